/*
 * A plain Activity, not a BaseActivity, that only sets the activity_test layout and has no
 * behavior of its own.
 */
package top.bdz.buduozhuan.activity;

import android.app.Activity;
import android.os.Bundle;

import top.bdz.buduozhuan.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
