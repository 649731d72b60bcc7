/*
 * Shows a read-only dump of app and runtime settings: onCreate builds one string in initDebugInfo
 * and puts it into the injected TextView.
 */
package top.bdz.buduozhuan.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.util.AppUtils;
import top.bdz.buduozhuan.util.Constants;

/**
 * 说明:配置信息的展示
 */
@ContentView(R.layout.activity_debug)
public class DebugActivity extends BaseActivity {

    @ViewInject(R.id.debug_info_tv)
    private TextView debugInfoTv;

    @ViewInject(R.id.test_btn)
    private Button testBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The text is built once on create and is not refreshed in onResume.
        String info = initDebugInfo();
        debugInfoTv.setText(info);

    }
    /**
     * 说明:初始化Debug信息
     */
    private String initDebugInfo(){
        // Each entry is written as "KEY:value" plus a newline, in a fixed order, so the view shows
        // one setting per line.
        StringBuffer result = new StringBuffer();
        result.append("APP_NAME:").append(getResources().getString(R.string.app_name)).append("\n");
        result.append("PACKAGE_NAME:").append(getPackageName()).append("\n");
        result.append("CHANNEL:").append(Constants.CHANNEL).append("\n");
        result.append("SERVER_CONFIG:").append(Constants.ALL_CONFIG_INFO).append("\n");
        result.append("IP_INFO:").append(Constants.IP_INFO).append("\n");
        // MD5 and SIGN come from the AppUtils certificate helpers, called with this activity as
        // the context.
        result.append("MD5:").append(AppUtils.loadCertificate(this)).append("\n");
        result.append("SIGN:").append(AppUtils.checkCertificate(this)).append("\n");
        result.append("CITY:").append(Constants.S_CITY).append("\n");
        return result.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



}
