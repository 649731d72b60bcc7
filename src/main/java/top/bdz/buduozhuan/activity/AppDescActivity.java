/*
 * Screen whose layout BaseActivity injects. It only switches to the light status bar and closes
 * when the back icon is tapped.
 */
package top.bdz.buduozhuan.activity;

import android.os.Bundle;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import top.bdz.buduozhuan.R;

/**
 * 如何赚钱：金币的获得与提取
 */
@ContentView(R.layout.activity_app_desc)
public class AppDescActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();
    }

    @Event(R.id.back_iv)
    private void pageClick(View view) {
        finish();
    }
}
