/*
 * Renders and drives the home screen's daily check-in and task list, where each completed task is
 * rewarded with gold coins. initPage redraws the header, the seven-day check-in strip and every
 * task button from values held in PreferenceUtil, UserUtil and Constants. Clicks change those
 * values, then redraw the buttons; reward requests go through addGold or the check-in day
 * listener. A successful reward posts UPDATE_GOLD_COUNT on EventBus, and onMessageEvent answers it
 * by calling initPage again. The subscription exists only between onStart and onStop.
 */
package top.bdz.buduozhuan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.PkActivity;
import top.bdz.buduozhuan.activity.UserDataActivity;
import top.bdz.buduozhuan.activity.WebViewActivity;
import top.bdz.buduozhuan.activity.WidgetDescActivity;
import top.bdz.buduozhuan.dialog.GoldDialog;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.CalendarReminderUtils;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.DateUtil;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;
import top.bdz.buduozhuan.util.WxShareUtils;

/**
 * 首页-签到
 */
@ContentView(R.layout.fragment_gold)
public class GoldFragment extends BaseFragment {

    //签到信息
    @ViewInject(R.id.date_days_tv)
    private TextView dateDaysTv;
    @ViewInject(R.id.next_gold_tv)
    private TextView nextGoldTv;
    @ViewInject(R.id.pre_days_title_tv)
    private TextView preDaysTitleTv;
    //签到弹框
    GoldDialog goldDialog = new GoldDialog();
    //签到阶梯
    private List<GoldType> datesTypes = Arrays.asList(GoldType.DATE_1
            , GoldType.DATE_2, GoldType.DATE_3, GoldType.DATE_4
            , GoldType.DATE_5, GoldType.DATE_6, GoldType.DATE_7);

    // 首页标题
    @ViewInject(R.id.total_gold_count_tv)
    private TextView totalGoldCountTv;
    @ViewInject(R.id.gold_money_count_tv)
    private TextView moneyCountTv;
    //新手任务
    @ViewInject(R.id.task_share_btn_tv)
    private TextView taskShareBtnTv;
    @ViewInject(R.id.task_share_title_tv)
    private TextView taskShareTitleTv;
    @ViewInject(R.id.task_new_btn_tv)
    private TextView taskNewBtnTv;
    @ViewInject(R.id.task_info_btn_tv)
    private TextView taskInfoBtnTv;
    @ViewInject(R.id.task_good_btn_tv)
    private TextView taskGoodBtnTv;
    @ViewInject(R.id.task_video_title_tv)
    private TextView taskVideoTitleTv;
    @ViewInject(R.id.task_video_btn_tv)
    private TextView taskVideoBtnTv;
    @ViewInject(R.id.task_pk_btn_tv)
    private TextView taskPkBtnTv;

    //抽奖任务
    @ViewInject(R.id.task_gift_title_tv)
    private TextView taskGiftTitleTv;
    @ViewInject(R.id.task_gift_btn_tv)
    private TextView taskGiftBtnTv;

    //特色任务
    @ViewInject(R.id.task_calendar_btn_tv)
    private TextView taskCalenderBtnTv;

    @ViewInject(R.id.task_widget_btn_tv)
    private TextView taskWidgetBtnTv;

    @ViewInject(R.id.go_comment_rl)
    private RelativeLayout goCommentRl;
    @ViewInject(R.id.watch_video_rl)
    private RelativeLayout watchVideoRl;
    @ViewInject(R.id.gift_rl)
    private RelativeLayout giftRl;
    @ViewInject(R.id.doumeng_show)
    private LottieAnimationView douMengShow;

    /**
     * Holds the view returned by onCreateView. initPage does nothing while it is null, and init
     * looks up the seven day cells through it.
     */
    private View rootView = null;

    /**
     * Two-step state for the daily draw, kept only in memory. A click with false opens the draw
     * page and sets it to true; the next click claims the reward and sets it back to false. A
     * newly created fragment starts at false.
     */
    private Boolean giftStatus = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated view, which the xUtils @ContentView base class is expected to
        // produce, so later redraws can find views that are not injected fields.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds that contain this tag in their channel string hide the store-review task
        // entirely. This runs on every resume, so the row stays hidden after returning from other
        // screens.
        if(Constants.CHANNEL.contains("huawei")){
            goCommentRl.setVisibility(View.GONE);
        }

        // Redraws everything on each resume, so any state changed in another activity is shown
        // when the user comes back: a finished share, filled-in profile, widget or watched video.
        initPage();

        // With ads turned off, the video task, the draw task and the animated entry that opens the
        // same draw page are all hidden.
        if(!Constants.SHOW_AD){
            watchVideoRl.setVisibility(View.GONE);
            giftRl.setVisibility(View.GONE);
            douMengShow.setVisibility(View.GONE);
        }
    }

    /**
     * 加载页面
     */
    @Override
    public void initPage() {
        // Events can arrive before the view exists, because sticky events are delivered on
        // registration. The null check stops the injected views from being touched too early.
        if (rootView == null) {
            return;
        }
        initHead();
        //每日签到
        everyDay(rootView);
        //任务
        initTask();
    }

    /**
     * 初始化任务
     */
    private void initTask() {
        //分享有礼
        int shareSize = PreferenceUtil.getInt(PreferenceUtil.TASK_SHARE, 0);
        // The share counter comes from preferences under TASK_SHARE, the same key handed to the
        // share utility when a share is started. For example, "(1/3)" would mean one share
        // recorded out of GoldType.SHARE.num.
        taskShareTitleTv.setText("分享好友(" + shareSize + "/" + GoldType.SHARE.num + ")");
        // Each task block clears the previous animation first. Without this, a button that was
        // shaking as claimable would keep shaking after it turns into "去完成" or "已完成".
        taskShareBtnTv.clearAnimation();
        // SHARE_TAG 0 means a reward is waiting, and it wins over the counter. Clicking in this
        // state sets it to 1 and pays GoldType.SHARE.
        if (Constants.SHARE_TAG == 0) {
            taskShareBtnTv.setClickable(true);
            taskShareBtnTv.setText("去领取");
            taskShareBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_geting);
            shake(taskShareBtnTv);
        } else if (shareSize >= GoldType.SHARE.num) {
            taskShareBtnTv.setClickable(false);
            taskShareBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_got);
            taskShareBtnTv.setText("已完成");
        } else {
            taskShareBtnTv.setClickable(true);
            taskShareBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_get);
            taskShareBtnTv.setText("去完成");
        }

        //新手有礼
        taskNewBtnTv.clearAnimation();
        // A user ID of 0 is treated as not logged in. A guest always sees "去完成", and the click
        // handler's login check stops the click before any reward.
        if (UserUtil.getUserId() == 0) {
            taskNewBtnTv.setClickable(true);
            taskNewBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_get);
            taskNewBtnTv.setText("去完成");
        }else if (!PreferenceUtil.getBool(PreferenceUtil.TASK_NEW_PERSON, false)) {
            taskNewBtnTv.setClickable(true);
            taskNewBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_geting);
            taskNewBtnTv.setText("去领取");
            shake(taskNewBtnTv);
        } else {
            taskNewBtnTv.setClickable(false);
            taskNewBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_got);
            taskNewBtnTv.setText("已完成");
        }

        //完善信息
        taskInfoBtnTv.clearAnimation();
        // The claim state needs both a login and a complete profile. Until then, a click opens
        // UserDataActivity.
        if (UserUtil.getUserId() == 0 || !UserUtil.isCompleteInfo()) {
            taskInfoBtnTv.setClickable(true);
            taskInfoBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_get);
            taskInfoBtnTv.setText("去完成");
        } else if (!PreferenceUtil.getBool(PreferenceUtil.TASK_COMPLETE_INFO, false)) {
            taskInfoBtnTv.setClickable(true);
            taskInfoBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_geting);
            taskInfoBtnTv.setText("去领取");
            shake(taskInfoBtnTv);
        } else {
            taskInfoBtnTv.setClickable(false);
            taskInfoBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_got);
            taskInfoBtnTv.setText("已完成");
        }

        //好评有礼
        taskGoodBtnTv.clearAnimation();
        // TASK_GOOD is set when the store page is opened, and TASK_GOOD_COMPLETE when the reward
        // is claimed. The three states follow from these two flags.
        if (UserUtil.getUserId() == 0 || !PreferenceUtil.getBool(PreferenceUtil.TASK_GOOD, false)) {
            taskGoodBtnTv.setClickable(true);
            taskGoodBtnTv.setText("去完成");
            taskGoodBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_get);
        } else if (PreferenceUtil.getBool(PreferenceUtil.TASK_GOOD, false)
                && !PreferenceUtil.getBool(PreferenceUtil.TASK_GOOD_COMPLETE, false)) {
            taskGoodBtnTv.setClickable(true);
            taskGoodBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_geting);
            taskGoodBtnTv.setText("去领取");
            shake(taskGoodBtnTv);
        } else {
            taskGoodBtnTv.setClickable(false);
            taskGoodBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_got);
            taskGoodBtnTv.setText("已完成");
        }

        //观看视频
        int watchSize = PreferenceUtil.getInt(PreferenceUtil.TASK_VIDEO, 0);
        taskVideoBtnTv.clearAnimation();
        // Unlike the other tasks, the video task has no separate claim step. Each click goes
        // straight to Constants.goWatchVideo until the watched counter reaches
        // GoldType.WATCH_VIDEO.num.
        taskVideoTitleTv.setText("福利视频(" + watchSize + "/" + GoldType.WATCH_VIDEO.num + ")");
        if (watchSize >= GoldType.WATCH_VIDEO.num) {
            taskVideoBtnTv.setClickable(false);
            taskVideoBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_got);
            taskVideoBtnTv.setText("已完成");
        } else {
            taskVideoBtnTv.setClickable(true);
            taskVideoBtnTv.setText("去领取");
            taskVideoBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_geting);
            shake(taskVideoBtnTv);
        }

        //pk
        Integer isMatch = Constants.SERVER_CONFIG_DATA.getIntValue("isMatch");
        taskPkBtnTv.clearAnimation();
        // isMatch comes from the server configuration. A value of 0 keeps the button at "去完成", and
        // a click then opens PkActivity instead of paying.
        if(UserUtil.getUserId()==0 || isMatch == 0){
            taskPkBtnTv.setClickable(true);
            taskPkBtnTv.setText("去完成");
            taskPkBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_get);
        }else if (!PreferenceUtil.getBool(PreferenceUtil.TASK_PK, false)){
            taskPkBtnTv.setClickable(true);
            taskPkBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_geting);
            taskPkBtnTv.setText("去领取");
            shake(taskPkBtnTv);
        }else {
            taskPkBtnTv.setClickable(false);
            taskPkBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_got);
            taskPkBtnTv.setText("已完成");
        }

        //每日抽奖
        int giftSize = PreferenceUtil.getInt(PreferenceUtil.TASK_GIFT, 0);
        taskGiftTitleTv.setText("每日抽奖(" + giftSize + "/" + GoldType.GIFT.num + ")");
        taskGiftBtnTv.clearAnimation();
        // The order matters here: the daily limit is checked first, so a finished quota shows
        // "已完成" even when giftStatus is still true.
        if (giftSize >= GoldType.GIFT.num) {
            taskGiftBtnTv.setClickable(false);
            taskGiftBtnTv.setText("已完成");
            taskGiftBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_got);
        }else if( UserUtil.getUserId()==0 || !giftStatus){
            taskGiftBtnTv.setClickable(true);
            taskGiftBtnTv.setText("去完成");
            taskGiftBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_get);
        }else if (giftStatus) {
            taskGiftBtnTv.setClickable(true);
            taskGiftBtnTv.setText("去领取");
            taskGiftBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_geting);
            shake(taskGiftBtnTv);
        }


        //日历提醒
        boolean calenderloaded = PreferenceUtil.getBool(PreferenceUtil.TASK_CALENDAR, false);
        taskCalenderBtnTv.clearAnimation();
        // Only the finished state is set. Otherwise the button keeps whatever look the layout or
        // an earlier redraw gave it.
        if (calenderloaded) {
            taskCalenderBtnTv.setClickable(false);
            taskCalenderBtnTv.setText("已完成");
            taskCalenderBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_got);
        }

        //桌面 widget
        boolean getWidget = PreferenceUtil.getBool(PreferenceUtil.TASK_WIDGET_GET, false);
        boolean compeleteWidget = PreferenceUtil.getBool(PreferenceUtil.TASK_WIDGET, false);
        taskWidgetBtnTv.clearAnimation();
        // TASK_WIDGET means the widget has been added and TASK_WIDGET_GET means its reward has
        // been taken. Claimed is checked first, then not added, then ready to claim.
        if (getWidget) {
            taskWidgetBtnTv.setClickable(false);
            taskWidgetBtnTv.setText("已完成");
            taskWidgetBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_got);
        } else if (!compeleteWidget) {
            taskWidgetBtnTv.setClickable(true);
            taskWidgetBtnTv.setText("去完成");
            taskWidgetBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_get);
        } else {
            taskWidgetBtnTv.setClickable(true);
            taskWidgetBtnTv.setText("去领取");
            taskWidgetBtnTv.setBackgroundResource(R.drawable.shape_corner_gold_geting);
            shake(taskWidgetBtnTv);
        }
    }

    /**
     * xUtils binds every listed view to this one handler. Branches that end in break fall through
     * to the initTask redraw at the end, and branches that return skip it.
     */
    @Event(value = {R.id.task_share_btn_tv, R.id.task_new_btn_tv, R.id.task_info_btn_tv
            , R.id.task_good_btn_tv,R.id.task_video_btn_tv, R.id.task_calendar_btn_tv
            , R.id.task_pk_btn_tv
            , R.id.task_gift_btn_tv, R.id.task_widget_btn_tv, R.id.doumeng_show})
    private void eventClick(View view) {
        // Any click stops here if login reports false, so no preference flag is changed and no
        // reward is requested for a guest.
        if (!login(getContext(), true)) {
            return;
        }
        switch (view.getId()) {
            // 日历提醒
            case R.id.task_calendar_btn_tv:
                // The flag is set only when the calendar entry is added. A failure leaves the task
                // open and only shows a toast.
                if (CalendarReminderUtils.addCalendarEventMore(getActivity())) {
                    PreferenceUtil.putBool(PreferenceUtil.TASK_CALENDAR, true);
                    addGold(GoldType.CALENDAR);
                } else {
                    shouToast("添加失败，请稍后再试~");
                }
                break;
            case R.id.task_widget_btn_tv:
                // The first click opens the widget instructions and returns without a redraw.
                // TASK_WIDGET is expected to be set elsewhere once the widget exists, and the next
                // click then pays.
                if (!PreferenceUtil.getBool(PreferenceUtil.TASK_WIDGET, false)) {
                    Intent intent = new Intent(getContext(), WidgetDescActivity.class);
                    getActivity().startActivity(intent);
                    return;
                } else if (!PreferenceUtil.getBool(PreferenceUtil.TASK_WIDGET_GET, false)) {
                    addGold(GoldType.WIDGET);
                    PreferenceUtil.putBool(PreferenceUtil.TASK_WIDGET_GET, true);
                    return;
                }
                break;
            case R.id.task_info_btn_tv:
                // In every branch that pays, the flag is written before addGold. The task is
                // therefore marked done whatever the server request returns.
                if (!UserUtil.isCompleteInfo()) {
                    Intent intent = new Intent(getContext(), UserDataActivity.class);
                    getActivity().startActivity(intent);
                } else if (!PreferenceUtil.getBool(PreferenceUtil.TASK_COMPLETE_INFO, false)) {
                    PreferenceUtil.putBool(PreferenceUtil.TASK_COMPLETE_INFO, true);
                    addGold(GoldType.COMPLETE_INFO);
                }
                break;
            case R.id.task_gift_btn_tv:
                // true means the draw page was opened earlier, so this click claims. It increments
                // TASK_GIFT, which is the counter the title shows against GoldType.GIFT.num.
                if(giftStatus){
                    giftStatus = false;
                    PreferenceUtil.addIntNum(PreferenceUtil.TASK_GIFT, 1);
                    addGold(GoldType.GIFT);
                }else{
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", HttpUtil.DOUMOB_URL);
                    intent.putExtra("title", "免费抽大奖~~~");
                    startActivity(intent);
                    // Set after startActivity, so the claim becomes available once the user
                    // returns and the redraw shows "去领取".
                    giftStatus = true;
                }
                break;
            case R.id.task_video_btn_tv:
                Constants.goWatchVideo(getContext(), GoldType.WATCH_VIDEO.code);
                break;
            case R.id.task_good_btn_tv:
                // The flag is set before the store is launched. Even if the store cannot be
                // opened, the next redraw offers the claim.
                if (!PreferenceUtil.getBool(PreferenceUtil.TASK_GOOD, false)) {
                    PreferenceUtil.putBool(PreferenceUtil.TASK_GOOD, true);
                    shouToast("好评后可以领取10个金币哦");
                    //启动到应用商店
                    try {
                        // The market: scheme asks the installed app store for this package's
                        // details page. If no app can handle it, startActivity throws and the
                        // catch shows a toast instead.
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());//直接打开本应用的软件详情
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        shouToast("打开应用市场失败,请收到打开并搜索本应用");
                    }
                    return;
                } else if (!PreferenceUtil.getBool(PreferenceUtil.TASK_GOOD_COMPLETE, false)) {
                    PreferenceUtil.putBool(PreferenceUtil.TASK_GOOD_COMPLETE, true);
                    addGold(GoldType.GOOD_COMMENT);
                }
                break;
            case R.id.task_new_btn_tv:
                if (!PreferenceUtil.getBool(PreferenceUtil.TASK_NEW_PERSON, false)) {
                    PreferenceUtil.putBool(PreferenceUtil.TASK_NEW_PERSON, true);
                    addGold(GoldType.NEW_PERSON);
                }
                break;
            case R.id.task_pk_btn_tv:

                // This reads the same server value as the redraw, so the click and the button's
                // look agree on whether PK has happened.
                Integer pkStatus = Constants.SERVER_CONFIG_DATA.getIntValue("isMatch");
                if(pkStatus==0){
                    Intent intent = new Intent(getActivity(), PkActivity.class);
                    startActivity(intent);
                    shouToast("发起pk 可获取10个金币");
                    return;
                }else if (!PreferenceUtil.getBool(PreferenceUtil.TASK_PK, false)) {
                    PreferenceUtil.putBool(PreferenceUtil.TASK_PK, true);
                    addGold(GoldType.USER_PK);
                }
                break;
            case R.id.task_share_btn_tv:
                //分享有礼
                if (Constants.SHARE_TAG == 1) {
                    // The share is started with TASK_SHARE as its key, which ties it to the
                    // counter shown in the title. The reward itself is paid later, from the
                    // SHARE_TAG 0 state.
                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.share_icon_white);
                    WxShareUtils.shareWeb(getContext(), Constants.WX_APPID, "https://a.app.qq.com/o/simple.jsp?pkgname=top.bdz.buduozhuan", "走路就能赚钱", "每一步都有钱进，注册即可赠送500金币", bitmap, PreferenceUtil.TASK_SHARE);
                    shouToast("完成分享后 请点击返回此软件");
                } else {
                    // Setting the tag back to 1 ends the pending state, so the redraw shows the
                    // counter-based state again.
                    Constants.SHARE_TAG = 1;
                    addGold(GoldType.SHARE);
                }
                break;
            // Opens the same draw page as the gift task but does not change giftStatus. The case
            // has no break, so control falls into default and then reaches the redraw.
            case R.id.doumeng_show:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", HttpUtil.DOUMOB_URL);
                intent.putExtra("title", "免费抢红包了~~~");
                startActivity(intent);
            default:
        }
        // Redraws the buttons right away so the flags written above show at once, without waiting
        // for the server's reply.
        initTask();
    }


    /**
     * 金币处理 并展示
     *
     * @param goldType
     */
    private void addGold(GoldType goldType) {
        //展示金币彩蛋
        goldDialog.showDialog(getActivity(), goldType);
        //请求接口 成功后增加金币
        RequestParams req = new RequestParams("https://api.goldapp.example//bdz/api/v1/gold/add-gold");
        // The body carries the task code, the user ID and the coin count from the GoldType. The
        // server is not asked how many coins to give.
        req.addBodyParameter("type", goldType.code);
        req.addBodyParameter("userId", UserUtil.getUserId());
        req.addBodyParameter("count", goldType.count);
        // The dialog has already been shown above, before this request. A failed request therefore
        // still shows the coin dialog but leaves the local total unchanged.
        HttpUtil.get(getContext(), req, new HttpListener() {
            @Override
            public void onSuccess(String data) {
                // The local total grows only after success. The posted event makes onMessageEvent
                // call initPage, which refreshes the header figures.
                UserUtil.addGold(goldType.count);
                EventBus.getDefault().post(MessageEvent.newInstance(MessageType.UPDATE_GOLD_COUNT));
            }
        });
    }


    /**
     * Works out the streak state from two per-user keys, the day count and the last check-in date
     * (both suffixed with the user ID), then calls everyDayView with how many days to mark and
     * whether today is done.
     */
    private void everyDay(View view) {
        // Falls back to looking the view up in the given root. If that also fails, it returns
        // before any preference is read.
        if(dateDaysTv == null){
            dateDaysTv = view.findViewById(R.id.date_days_tv);
            if(dateDaysTv == null){
                return;
            }
        }
        //获取已经签到的天数
        int dateCount = PreferenceUtil.getInt(PreferenceUtil.DATE_COUNT+UserUtil.getUserId(), 0);
        //获取上次签到的时间
        String preTime = PreferenceUtil.getString(PreferenceUtil.DATE_PRE_TIME + UserUtil.getUserId(), "");
        //设置已经签到的天数
        dateDaysTv.setText(dateCount + "天");


        //异常 不在0到7天 直接返回 不初始化数据
        if (dateCount < 0 || dateCount > 7) {
            // A count outside 0..7 leaves the strip as the layout drew it, and the stored values
            // are kept.
            return;
        }
        //最后一天 且已加载时间不是今天
        if (dateCount == 7 && !preTime.equalsIgnoreCase(DateUtil.getCurrentDate())) {
            // A full seven-day streak checked on a later day starts over. For example, count 7
            // with last date yesterday becomes count 0 and an empty date, and day 1 becomes
            // claimable.
            PreferenceUtil.putInt(PreferenceUtil.DATE_COUNT+UserUtil.getUserId(), 0);
            PreferenceUtil.putString(PreferenceUtil.DATE_PRE_TIME + UserUtil.getUserId(), "");
            dateDaysTv.setText("0天");
            everyDayView(view, 0, false);
            return;
        }

        // The branches compare stored date strings. The yesterday check formats the date as
        // yyyy-MM-dd, so getCurrentDate has to give the same format for a match.
        if (TextUtils.isEmpty(preTime)) {//首次签到
            everyDayView(view, 0, false);
        } else if (preTime.equalsIgnoreCase(DateUtil.getCurrentDate())) {
            everyDayView(view, dateCount, true);
        } else if (preTime.equalsIgnoreCase(DateUtil.getSpecifyDate(DateUtil.getPreviousOrNextDaysOfNow(-1), "yyyy-MM-dd"))) {
            // Yesterday's check-in keeps the streak going. With count 3, days 1 to 3 show as
            // signed and day 4 becomes the claimable cell.
            everyDayView(view, dateCount, false);
        } else if (!preTime.equalsIgnoreCase(DateUtil.getSpecifyDate(DateUtil.getPreviousOrNextDaysOfNow(-1), "yyyy-MM-dd"))) {
            //清空前置状态
            PreferenceUtil.putInt(PreferenceUtil.DATE_COUNT+UserUtil.getUserId(), 0);
            // Any other gap breaks the streak, and both keys are cleared the same way as after a
            // finished streak.
            PreferenceUtil.putString(PreferenceUtil.DATE_PRE_TIME + UserUtil.getUserId(), "");
            dateDaysTv.setText("0天");
            //重新开始计数呗
            everyDayView(view, 0, false);
        }

    }

    /**
     * dateCount is the number of days already signed, and signedToday says whether today's
     * check-in is done. The layout, gold and label ID lists have seven entries in the same day
     * order as datesTypes, from index 0 for day 1 to index 6 for day 7.
     */
    private void everyDayView(View rootView, final int dateCount, boolean signedToday) {

        List<Integer> goldLayoutIds = Arrays.asList(R.id.day1_gold_ll, R.id.day2_gold_ll, R.id.day3_gold_ll, R.id.day4_gold_ll, R.id.day5_gold_ll,R.id.day6_gold_ll,R.id.day7_gold_ll);
        List<Integer> goldTvIds = Arrays.asList(R.id.day1_tv, R.id.day2_tv, R.id.day3_tv, R.id.day4_tv, R.id.day5_tv,R.id.day6_tv,R.id.day7_tv);
        List<Integer> dateTvIds = Arrays.asList(R.id.date_time1_tv, R.id.date_time2_tv, R.id.date_time3_tv, R.id.date_time4_tv, R.id.date_time5_tv,R.id.date_time6_tv,R.id.date_time7_tv);
        // Resets all seven cells first, because the loop below only marks signed cells. Without
        // this, marks left from a streak that has just been reset would stay visible.
        init(goldTvIds, dateTvIds);

        // When today is done, the label shows tomorrow's reward. With count 3 this is
        // datesTypes.get(3), the day 4 reward; with count 7 it wraps to day 1.
        if (signedToday) {//今天已经打卡了
            preDaysTitleTv.setText("明日签到可得");
            if (dateCount < 7) {
                nextGoldTv.setText(datesTypes.get(dateCount).count + "");
            } else {
                nextGoldTv.setText(datesTypes.get(0).count + "");
            }
        } else {
            preDaysTitleTv.setText("今日签到可得");
            // Here dateCount is always below 7, because everyDay resets a count of 7 unless today
            // is signed. That keeps this index within the seven entries.
            nextGoldTv.setText(datesTypes.get(dateCount).count + "");
        }

        // Runs to dateCount inclusive. Indexes before it are marked signed, and the final index is
        // either skipped when today is done or made the clickable cell.
        for (int i = 0; i <= dateCount; i++) {

            // This exit also covers dateCount 7 with today signed, so index 7 is never looked up
            // in the seven-entry lists.
            if (dateCount == i && signedToday) break;
            if (i == dateCount && !signedToday) {
                final int finalIndex = i;
                // Only this one cell gets a listener and the shake animation. Listeners set on
                // other cells by earlier redraws are not removed here.
                final View currentDateLl = rootView.findViewById(goldLayoutIds.get(finalIndex));
                shake(currentDateLl);
                currentDateLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // A guest is sent to LoginActivity before anything is stored, so no streak
                        // progress is recorded without a user ID.
                        if(UserUtil.getUserId()==0){
                            shouToast("请先登录");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            return;
                        }

                        // Disabling the cell and stopping its shake stops a second tap from
                        // writing the count twice.
                        view.setClickable(false);
                        currentDateLl.clearAnimation();
                        //设置签到数据
                        PreferenceUtil.putString(PreferenceUtil.DATE_PRE_TIME + UserUtil.getUserId(), DateUtil.getCurrentDate());
                        // The date and the count are saved before the request. everyDay then finds
                        // today's date and redraws with signedToday true, and the count has moved
                        // forward by one.
                        PreferenceUtil.putInt(PreferenceUtil.DATE_COUNT+UserUtil.getUserId(), dateCount+1);
                        everyDay(rootView);
                        //请求接口 成功后增加金币
                        RequestParams req = new RequestParams("https://api.goldapp.example//bdz/api/v1/gold/add-gold");
                        req.addBodyParameter("type", datesTypes.get(finalIndex).code);
                        req.addBodyParameter("userId", UserUtil.getUserId());
                        req.addBodyParameter("count", datesTypes.get(finalIndex).count);
                        // Unlike addGold, this listener shows the coin dialog only after the
                        // server reports success, together with the local gold increase and the
                        // refresh event.
                        HttpUtil.get(getContext(), req, new HttpListener() {
                            @Override
                            public void onSuccess(String data) {
                                //增加对应的金币
                                UserUtil.addGold(datesTypes.get(finalIndex).count);
                                EventBus.getDefault().post(MessageEvent.newInstance(MessageType.UPDATE_GOLD_COUNT,""));
                                //金币彩蛋
                                goldDialog.showDialog(getActivity(), datesTypes.get(finalIndex));
                            }
                        });
                    }
                });
            } else {
                // A day already signed gets the signed icon and the "已签" label. init sets these
                // back on the next redraw.
                TextView goldTv = rootView.findViewById(goldTvIds.get(i));
                goldTv.setBackgroundResource(R.drawable.home_gold_dated_icon);

                TextView dateTime = rootView.findViewById(dateTvIds.get(i));
                dateTime.setText("已签");
            }
        }
    }

    /**
     * 抖动吧 骚年
     *
     * @param view
     */
    private void shake(View view) {
        // Loads R.anim.scale each time, so each call starts a fresh animation. clearAnimation in
        // the redraws stops it.
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.scale);//加载动画资源文件
        view.startAnimation(shake); //给组件播放动画效果
    }

    /**
     * 初始化头数据
     */
    public void initHead() {
        // Skips the header when its injected views are not there yet. The header is shown on the
        // next initPage after the view is created.
        if (totalGoldCountTv == null || moneyCountTv == null) return;
        totalGoldCountTv.setText(UserUtil.getTotalGoldCount() + "");
        BigDecimal totalGoldCount = new BigDecimal(UserUtil.getTotalGoldCount());
        // Converts gold to money at 1000 gold per unit, cut down to two decimals. For example,
        // 12345 gold gives 12.345, shown as 12.34元.
        double moneyCount = totalGoldCount.divide(new BigDecimal(1000), 2, BigDecimal.ROUND_DOWN).doubleValue();
        moneyCountTv.setText(moneyCount+ "元");
    }

    /**
     * Sticky delivery means the most recent sticky MessageEvent reaches this method as soon as
     * register runs in onStart. It is delivered on the main thread, so views can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getType()) {
            case INIT: //初始化
            case UPDATE_GOLD_COUNT://更新金币
                // INIT and UPDATE_GOLD_COUNT both lead to a full redraw: header, check-in strip
                // and tasks.
                initPage();
                break;
            case PERMISSION_NO_AUTH: //更新任务状态
                // Only the task buttons are redrawn, because this event changes no coin totals or
                // streak values.
                initTask();
                break;
            default:
        }
    }


    @Override
    public void onStart() {
        // Registering here and unregistering in onStop means events are received only while the
        // fragment is started. Changes made meanwhile are picked up by the redraw in onResume.
        super.onStart();
        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //解绑
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any coin dialog still showing, so it does not outlive the fragment's view.
        goldDialog.dissDialog();
    }

    /**
     * Puts each of the seven day cells back to the unsigned icon, its reward count from datesTypes
     * and its day label, so everyDayView starts from a clean strip.
     */
    private void init(List<Integer> goldTvIds, List<Integer> dateTvIds) {
        // Counts down from index 6 to 0. The pre-decrement in the condition means 7 itself is
        // never used as an index.
        for (int i = 7; --i >= 0; ) {
            TextView goldTv = rootView.findViewById(goldTvIds.get(i));
            TextView dateTime = rootView.findViewById(dateTvIds.get(i));
            goldTv.setBackgroundResource(R.drawable.home_gold_icon);
            goldTv.setText(datesTypes.get(i).count + "");
            // Labels are numbered from 1. Index 0 shows "1天" and index 6 shows "7天".
            dateTime.setText((i+1) + "天");
        }
    }

}
