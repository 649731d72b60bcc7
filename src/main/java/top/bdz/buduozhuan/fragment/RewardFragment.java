/*
 * Reward tab that shows how many lottery, brick-breaking and gift-rain plays remain today, the
 * gold earned today, and a scrolling marquee of reward messages. Counts are read from preferences
 * in onResume so they refresh after each game screen closes. The marquee list is set once in
 * onViewCreated, and flipping runs only between onStart and onStop. Taps on the four game buttons
 * open their activities.
 */
package top.bdz.buduozhuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sunfusheng.marqueeview.MarqueeView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.activity.BrokenActivity;
import top.bdz.buduozhuan.activity.GiftRainActivity;
import top.bdz.buduozhuan.activity.LotteryActivity;
import top.bdz.buduozhuan.activity.WinActivity;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.RandomStr;

@ContentView(R.layout.fragment_reward)
public class RewardFragment extends BaseFragment {
    @ViewInject(R.id.lottery_count_tv)
    private TextView lotteryCountTv;

    @ViewInject(R.id.broken_count_tv)
    private TextView brokenCountTv;

    @ViewInject(R.id.gift_rain_tv)
    private TextView giftRainTv;

    @ViewInject(R.id.reward_today_count_tv)
    private TextView rewardTodayCountTv;

    /**
     * Marquee filled once with generated text; started and stopped with the fragment's visible
     * lifetime.
     */
    @ViewInject(R.id.reward_tv_banner)
    private MarqueeView tvBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTvBanner();
    }

    /**
     * Each game allows 10 plays; the remaining count is 10 minus the stored use count, e.g. 3
     * lotteries used shows "剩余7次". A missing key reads as 0, so a fresh install shows 10.
     */
    private void initUI() {
        lotteryCountTv.setText("剩余"+(10-PreferenceUtil.getInt(PreferenceUtil.LOTTERY_USE_COUNT, 0))+"次");
        brokenCountTv.setText("剩余"+(10-PreferenceUtil.getInt(PreferenceUtil.BROKEN_COUNT, 0))+"次");
        giftRainTv.setText("剩余"+(10-PreferenceUtil.getInt(PreferenceUtil.GIFT_RAIN_COUNT, 0))+"次");
        // Shows the stored gold total earned from rewards, 0 if nothing is stored.
        rewardTodayCountTv.setText(""+PreferenceUtil.getInt(PreferenceUtil.REWARD_GOLD_COUNT, 0));
    }

    private void initTvBanner() {
        // The list is generated once per view, so the messages stay the same until the view is
        // recreated.
        tvBanner.startWithList(RandomStr.randomReward());
    }

    /**
     * xUtils routes clicks on these four ids here; each one starts its game activity.
     */
    @Event({R.id.lottery_btn_iv, R.id.broken_btn_iv, R.id.gift_rain_iv, R.id.win_btn_iv})
    private void onPageClick(View v) {
        switch (v.getId()) {
            case R.id.lottery_btn_iv:
                startActivity(new Intent(getContext(), LotteryActivity.class));
                break;
            case R.id.broken_btn_iv:
                startActivity(new Intent(getContext(), BrokenActivity.class));
                break;
            case R.id.gift_rain_iv:
                startActivity(new Intent(getContext(), GiftRainActivity.class));
                break;
            case R.id.win_btn_iv:
                startActivity(new Intent(getContext(), WinActivity.class));
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        initUI();
    }

    /**
     * Sticky main-thread subscriber; PERMISSION_NO_AUTH is matched but nothing is done with it,
     * and other event types are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getType()){
            case PERMISSION_NO_AUTH:

                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flipping is paused in onStop so the marquee does not animate while the fragment is not
        // visible.
        tvBanner.startFlipping();
    }

    @Override
    public void onStop() {
        super.onStop();
        tvBanner.stopFlipping();
    }



}
