/*
 * Hosts four tab fragments in one container. All are added hidden in a single synchronous
 * transaction, and showTab hides the current one, shows the chosen one and recolours the labels.
 * On first run a licence dialog must be accepted before SDK setup. loadConfig fetches the user's
 * server parameters into shared Constants and posts a sticky INIT event for fragments, both at
 * creation and after a fresh login. A granted step-permission result is forwarded as an EventBus
 * event.
 */
package top.bdz.buduozhuan.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.BootApp;
import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.LicenceDialog;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.fragment.BaseFragment;
import top.bdz.buduozhuan.fragment.GoldFragment;
import top.bdz.buduozhuan.fragment.HomeFragment;
import top.bdz.buduozhuan.fragment.MyFragment;
import top.bdz.buduozhuan.fragment.RewardFragment;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;

/**
 * 主页：首页、金币、奖励、我的 四个标签
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.tab_home_tv)
    private TextView tabHomeTv;
    @ViewInject(R.id.tab_gold_tv)
    private TextView tabGoldTv;
    @ViewInject(R.id.tab_reward_tv)
    private TextView tabRewardTv;
    @ViewInject(R.id.tab_my_tv)
    private TextView tabMyTv;

    private List<TextView> tabs;
    /**
     * Same order as tabs, so one index selects both a label and its fragment.
     */
    private final List<BaseFragment> fragments = Arrays.asList(
            new HomeFragment(), new GoldFragment(), new RewardFragment(), new MyFragment());
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, because xUtils injection there is what fills these fields;
        // before it they are null.
        tabs = Arrays.asList(tabHomeTv, tabGoldTv, tabRewardTv, tabMyTv);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BaseFragment fragment : fragments) {
            transaction.add(R.id.main_content, fragment).hide(fragment);
        }
        // commitNow applies the adds at once, so showTab can act on them right away. In that first
        // call currentTab and index are both 0, so the same fragment is hidden and then shown, and
        // it ends up visible.
        transaction.commitNow();
        showTab(0);

        //首次启动先同意用户协议和隐私政策，之后才初始化SDK
        if (!PreferenceUtil.getBool(PreferenceUtil.SHOW_LICENCE, false)) {
            new LicenceDialog(this, new LicenceDialog.AgreeListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtil.putBool(PreferenceUtil.SHOW_LICENCE, true);
                    ((BootApp) getApplication()).initAllSdk();
                }
            }, new LicenceDialog.RejectListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).showDialog();
        }
        // This onCreate already calls loadConfig itself, so clearing the flag stops the following
        // onResume from fetching a second time.
        Constants.IS_NEW_LOGIN = false;
        loadConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刚登录完成，重新拉取服务器参数
        if (Constants.IS_NEW_LOGIN) {
            // Cleared before loading, so each raised flag triggers exactly one fetch.
            Constants.IS_NEW_LOGIN = false;
            loadConfig();
        }
    }

    @Event({R.id.tab_home_tv, R.id.tab_gold_tv, R.id.tab_reward_tv, R.id.tab_my_tv})
    private void tabClick(View view) {
        // indexOf maps the tapped label to its position, 0 to 3 in tab order.
        showTab(tabs.indexOf(view));
    }

    private void showTab(int index) {
        getSupportFragmentManager().beginTransaction()
                .hide(fragments.get(currentTab))
                .show(fragments.get(index))
                .commitNow();
        currentTab = index;
        for (int i = 0; i < tabs.size(); i++) {
            // Only the selected label gets the primary colour; the other three turn gray.
            tabs.get(i).setTextColor(getResources().getColor(i == index ? R.color.colorPrimaryDark : R.color.text_gray));
        }
        // initPage runs on every switch, including a tap on the tab already shown.
        fragments.get(index).initPage();
    }

    /**
     * 拉取当前用户的服务器参数
     */
    private void loadConfig() {
        // Guests have no server parameters to fetch.
        if (UserUtil.getUserId() == 0) {
            return;
        }
        RequestParams params = new RequestParams(HttpUtil.LOAD_CONFIG);
        params.addBodyParameter("userId", UserUtil.getUserId());
        HttpUtil.get(this, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                // The raw text and the parsed object are both kept. Posting sticky means
                // subscribers that register later still receive INIT.
                Constants.ALL_CONFIG_INFO = content;
                Constants.SERVER_CONFIG_DATA = JSONObject.parseObject(content);
                EventBus.getDefault().postSticky(MessageEvent.newInstance(MessageType.INIT));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and only for the step-permission request code.
        if (requestCode == HomeFragment.PERMISSION_STEP && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(MessageEvent.newInstance(MessageType.STEP_PERMISSION_OK));
        }
    }
}
