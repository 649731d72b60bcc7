/*
 * Shows a static description screen whose only action is the back arrow, which closes it.
 */
package top.bdz.buduozhuan.activity;

import android.os.Bundle;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import top.bdz.buduozhuan.R;

@ContentView(R.layout.activity_widget_desc)
public class WidgetDescActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWihteWindowColor();

    }

    /**
     * Only back_iv is bound, so the switch has a single case.
     */
    @Event({R.id.back_iv})
    private void pageOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }
}
