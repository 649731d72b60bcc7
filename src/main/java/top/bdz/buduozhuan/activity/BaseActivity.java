/*
 * Shared base for the app's screens. onCreate runs the platform setup and then xUtils injection,
 * which applies the subclass's ContentView layout, fills its ViewInject fields and wires its Event
 * methods. Subclasses can therefore use those fields only after calling super.onCreate. It also
 * provides status-bar styling, toasts and a login gate.
 */
package top.bdz.buduozhuan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.xutils.x;

import top.bdz.buduozhuan.util.UserUtil;

/**
 * @Description: 页面基类：xUtils 注入布局、控件与点击事件
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    /**
     * 白色状态栏，深色图标
     */
    public void setWihteWindowColor() {
        getWindow().setStatusBarColor(Color.WHITE);
        // setSystemUiVisibility replaces the whole flag set, so any other system UI flags on the
        // decor view are cleared.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 未登录时打开登录页并返回 false
     */
    public boolean goLogin() {
        // Callers stop their action on false. The login screen is started, but this method does
        // not wait for its outcome.
        if (UserUtil.getUserId() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }
}
