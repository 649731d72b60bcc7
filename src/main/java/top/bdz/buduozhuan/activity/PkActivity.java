/*
 * Shows a two-person step PK screen from the shared JSON in Constants.SERVER_CONFIG_DATA: whether
 * a match is pending or active, the opponent's profile, a step-target pie chart and the list of
 * daily results. initPKUi rebuilds the screen from that JSON on every resume and on sticky INIT or
 * UPDATE_STEPS_COUNT events, and in the paired state it fills both profiles, the chart and the
 * results. addPk sends a join request, replaces the shared JSON with the response and rebuilds the
 * screen. When Constants.SHOW_AD is set, one banner express ad is loaded and rendered into a
 * bottom container.
 */
package top.bdz.buduozhuan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zhl.cbdialog.CBDialogBuilder;
import com.zhl.cbdialog.pedant.SweetAlert.SweetAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.DialogLoadUtils;
import top.bdz.buduozhuan.dialog.DislikeDialog;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.DateUtil;
import top.bdz.buduozhuan.util.DensityUtil;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.TTAdManagerHolder;
import top.bdz.buduozhuan.util.UserUtil;

/**
 * The annotated fields are filled from the layout by xUtils injection; onCreate uses chart right
 * after super.onCreate, so binding must already have happened by then.
 */
@ContentView(R.layout.activity_pk)
public class PkActivity extends BaseActivity {

    private static final String TAG = "PkActivity";
    @ViewInject(R.id.head_pk_ii)
    private CircleImageView headPkIi;
    @ViewInject(R.id.pk_button_tv)
    private TextView pkButtonTv;
    @ViewInject(R.id.head_my_ii)
    private CircleImageView headMyIi;
    @ViewInject(R.id.pk_chart)
    private PieChartView chart;

    /**
     * Pie model, replaced each time generateData runs, so it always reflects the latest target and
     * step count.
     */
    private PieChartData data;
    @ViewInject(R.id.pk_victory_count_tv)
    private TextView pkVictoryCountTv;
    @ViewInject(R.id.pk_other_victory_count_tv)
    private TextView pkOtherVictoryCountTv;
    @ViewInject(R.id.gold_total_count_tv)
    private TextView goldTotalCountTv;
    @ViewInject(R.id.pk_money_count_tv)
    private TextView pkMoneyCountTv;
    @ViewInject(R.id.my_nike_tv)
    private TextView myNikeTv;
    @ViewInject(R.id.pk_nike_tv)
    private TextView pkNikeTv;
    @ViewInject(R.id.pking_ll)
    private LinearLayout pkingLl;
    @ViewInject(R.id.await_match_ll)
    private LinearLayout awaitMatchLl;

    /**
     * 广告容器Ad Container
     */
    @ViewInject(R.id.pk_express_container)
    private FrameLayout pkExpressContainer;
    /**
     * Created in onCreate even when ads are disabled; it is only used by loadExpressAd.
     */
    private TTAdNative mTTAdNative;
    /**
     * Holds the last ad from the most recent load so onDestroy can release it.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Flips to true on the first active download and is never reset.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * Time in ms when the latest render started; the render callbacks log elapsed time against it.
     */
    private long startTime = 0;
    private List<View> ttViews = new ArrayList<>();
    /**
     * Number of ads in the last load, lowered by one for each render failure.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();
        chart.setOnValueTouchListener(new ValueTouchListener());
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        // Ads load once per creation, not on resume, so returning to the screen does not request a
        // new banner.
        if (Constants.SHOW_AD) {
            loadExpressAd();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume lets changes made to the shared config while the screen was
        // hidden show up.
        initPKUi();
    }

    /**
     * Picks one of three states from isMatch: 1 means matching, so the button is disabled; 2 means
     * paired, so the PK panel is shown; any other value, including a missing key, for which
     * fastjson's getIntValue gives 0, leaves the button idle and clickable. Visibility is reset to
     * the waiting panel first so each call starts from the same layout, and initPkData switches it
     * back when paired. The button animation is restarted every time and cleared only for state 2.
     */
    private  void initPKUi(){
        int isMatch = Constants.SERVER_CONFIG_DATA.getIntValue("isMatch");
        awaitMatchLl.setVisibility(View.VISIBLE);
        pkingLl.setVisibility(View.GONE);
        shake(pkButtonTv);
        if(isMatch == 1){
            pkButtonTv.setClickable(false);
            pkButtonTv.setText("匹配中...");
        } else if(isMatch == 2){
            initPkData();
            pkButtonTv.clearAnimation();
        } else {
            pkButtonTv.setClickable(true);
            pkButtonTv.setText("点击匹配");
            pkButtonTv.setBackgroundResource(R.drawable.shape_corner_pk);
        }
    }

    /**
     * Switches panels before checking pkUserVo, so a missing opponent leaves the PK panel visible
     * but unfilled, with only a toast.
     */
    private void initPkData(){
        awaitMatchLl.setVisibility(View.GONE);
        pkingLl.setVisibility(View.VISIBLE);
        JSONObject pkUserVo = Constants.SERVER_CONFIG_DATA.getJSONObject("pkUserVo");
        if(pkUserVo==null){
            showToast("pk信息加载失败~~~");
            return;
        }
        //自己
        JSONObject user = JSONObject.parseObject(PreferenceUtil.getString(PreferenceUtil.USER_INFO,""));
        // Own profile comes from the user JSON cached in preferences, not from the server config.
        int myGender = user.getIntValue("gender");
        headMyIi.setBorderWidth(10);
        String portrait = user.getString("portrait");
        // With a portrait URL, a gender placeholder (1 gives male, anything else female) shows
        // until the async load swaps it; a failed load is ignored, so the placeholder stays.
        // Without a URL, only genders 1 and 2 set an image.
        if (!TextUtils.isEmpty(portrait)){
            if (myGender==1){
                headMyIi.setImageResource(R.drawable.default_head_male);
            }else {
                headMyIi.setImageResource(R.drawable.default_head_female);
            }
            x.image().loadDrawable(portrait, ImageOptions.DEFAULT, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                    headMyIi.setImageDrawable(drawable);
                }
                @Override
                public void onError(Throwable throwable, boolean b) {
                }
                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            if (myGender==1){
                headMyIi.setImageResource(R.drawable.default_head_male);
            }else if (myGender==2){
                headMyIi.setImageResource(R.drawable.default_head_female);
            }
        }
        String myNike = user.getString("nike");
        // A nickname equal to the phone number is masked: "13812345678" matches 3+4+4 digits and
        // becomes "138****5678"; any other nickname is shown as is.
        if(myNike.equalsIgnoreCase(user.getString("tel"))){
            myNike = myNike.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
        }
        myNikeTv.setText(myNike);
        //pk用户
        int gender = pkUserVo.getIntValue("gender");
        headPkIi.setBorderWidth(10);
        String portraitOther = pkUserVo.getString("portrait");
        // Same placeholder-then-load rule as above for the opponent, except that load errors are
        // logged.
        if (!TextUtils.isEmpty(portraitOther)){
            if (gender==1){
                headPkIi.setImageResource(R.drawable.default_head_male);
            }else {
                headPkIi.setImageResource(R.drawable.default_head_female);
            }
            x.image().loadDrawable(portraitOther, ImageOptions.DEFAULT, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                    headPkIi.setImageDrawable(drawable);
                }
                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e("Load_user_head", throwable.toString());
                }
                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            if (gender==1){
                headPkIi.setImageResource(R.drawable.default_head_male);
            }else if (gender==2){
                headPkIi.setImageResource(R.drawable.default_head_female);
            }
        }
        String pkNIke = pkUserVo.getString("nike");
        if(pkNIke.equalsIgnoreCase(pkUserVo.getString("tel"))){
            pkNIke = pkNIke.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
        }
        pkNikeTv.setText(pkNIke);
        // The chart is built before the results, and the results may open the completion dialog.
        generateData();
        initEveryDay();
    }

    /**
     * The two id lists run in parallel, and entry k of each is the text and icon of result slot
     * k+1, so both must keep exactly 21 entries in the same order.
     */
    private void initEveryDay(){
        List<Integer> tvId = Arrays.asList(R.id.pk_result_1_tv,R.id.pk_result_2_tv,R.id.pk_result_3_tv,R.id.pk_result_4_tv,R.id.pk_result_5_tv
                ,R.id.pk_result_6_tv,R.id.pk_result_7_tv,R.id.pk_result_8_tv,R.id.pk_result_9_tv,R.id.pk_result_10_tv
                ,R.id.pk_result_11_tv,R.id.pk_result_12_tv,R.id.pk_result_13_tv,R.id.pk_result_14_tv,R.id.pk_result_15_tv
                ,R.id.pk_result_16_tv,R.id.pk_result_17_tv,R.id.pk_result_18_tv,R.id.pk_result_19_tv,R.id.pk_result_20_tv
                ,R.id.pk_result_21_tv);
        List<Integer> ivId = Arrays.asList(R.id.pk_result_1_iv,R.id.pk_result_2_iv,R.id.pk_result_3_iv,R.id.pk_result_4_iv,R.id.pk_result_5_iv
                ,R.id.pk_result_6_iv,R.id.pk_result_7_iv,R.id.pk_result_8_iv,R.id.pk_result_9_iv,R.id.pk_result_10_iv
                ,R.id.pk_result_11_iv,R.id.pk_result_12_iv,R.id.pk_result_13_iv,R.id.pk_result_14_iv,R.id.pk_result_15_iv
                ,R.id.pk_result_16_iv,R.id.pk_result_17_iv,R.id.pk_result_18_iv,R.id.pk_result_19_iv,R.id.pk_result_20_iv
                ,R.id.pk_result_21_iv);
        // Each entry is read as an int, and 1 counts as a win; every other value is shown as a
        // loss.
        JSONArray pkResult = Constants.SERVER_CONFIG_DATA.getJSONArray("pkResult");
        // 只展示最近21天的结果，更早的只计入胜场
        int begin = 0;
        int all = pkResult.size();
        // With N results, begin = max(0, N - 21). For example, 25 results give begin = 4: indexes 0..3
        // only count toward wins, and 4..24 fill slots 1..21.
        if(all > 21){
            begin = all - 21;
        }
        int victorCount = 0;
        for(int i = 0; i< pkResult.size();i++){
            // Entries before the window only add to the win count; the trailing else continue
            // belongs to the inner if and has no further effect.
            if(i<begin)
                if(pkResult.getIntValue(i) == 1)
                    victorCount++;
                else
                    continue;
            else {
                // i - begin stays within 0..20 because of the window above, matching the 21 ids in
                // each list.
                TextView tv = findViewById(tvId.get(i-begin));
                // Slot icons are made visible only as results fill them, so unused slots keep
                // their layout visibility.
                ImageView iv = findViewById(ivId.get(i-begin));
                iv.setVisibility(View.VISIBLE);
                if(pkResult.getIntValue(i) == 1) {
                    victorCount++;
                    tv.setBackgroundResource(R.drawable.notify_shape_teachersign_victor);
                    iv.setImageResource(R.drawable.victor_icon);
                    // The last index is always inside the window, so PK_VICTOR is posted whenever
                    // the latest result is a win, on every rebuild. This activity's own handler
                    // ignores PK_VICTOR, so the post does not re-enter initPKUi.
                    if(pkResult.size()-1 == i) {
                        EventBus.getDefault().post(MessageEvent.newInstance(MessageType.PK_VICTOR, ""));
                    }
                } else {
                    tv.setBackgroundResource(R.drawable.notify_shape_teachersign_fail);
                    iv.setImageResource(R.drawable.fail_icon);
                }
            }
        }
        // The opponent's wins are total minus own wins: 25 results with 15 wins show 15 against
        // 10. Gold is wins times GoldType.PK_VICTORY.count, and the money text is that gold passed
        // through UserUtil.gold2Money.
        pkVictoryCountTv.setText(""+victorCount);
        pkOtherVictoryCountTv.setText(""+(pkResult.size()-victorCount));
        goldTotalCountTv.setText((victorCount*GoldType.PK_VICTORY.count)+"");
        pkMoneyCountTv.setText(UserUtil.gold2Money(victorCount*GoldType.PK_VICTORY.count));
        // The completion dialog appears only with more than 21 results, and at most once per
        // calendar day, because the flag key ends in today's date as yyyy-MM-dd.
        if(pkResult.size() > 21){
            String key = PreferenceUtil.SHOW_PK_END + DateUtil.getSpecifyDate(new Date(),"yyyy-MM-dd");
            boolean showEnd = PreferenceUtil.getBool(key,false);
            if(showEnd)
                return;
            new CBDialogBuilder(this)
                    .setCustomIcon(R.drawable.pk_icon)
                    .setTouchOutSideCancelable(false)
                    .showCancelButton(true)
                    .setTitle("PK完成")
                    .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                    .setMessage("恭喜你已坚持了21天完成了所有的PK，不仅收获了金币还收获了友谊，快去看看对方的联系方式吧，你也可以直接重新发起新的一轮pk哦~~")
                    .setConfirmButtonText("重新招人")
                    .setCancelButtonText("查看TA")
                    .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                    .setDialoglocation(10)
                    .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                        @Override
                        public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {

                            // Button 0 starts a new round through the same addPk checks; button 1
                            // shows the opponent's tel, read again from the current config at
                            // click time.
                            switch (whichBtn) {
                                case 0:
                                    addPk();
                                    break;
                                case 1:
                                    new SweetAlertDialog(PkActivity.this,2)
                                            .setTitleText("对方的联系方式")
                                            .setContentText("Tel:"+Constants.SERVER_CONFIG_DATA.getJSONObject("pkUserVo").getString("tel"))
                                            .show();
                                    break;
                            }
                        }
                    }).create().show();
            // The flag is stored right after showing, not on a button press, so closing the dialog
            // any way still suppresses it for the rest of that day.
            PreferenceUtil.putBool(key,true);
        }
    }

    /**
     * Requires a logged-in user (a user id of 0 counts as logged out) and complete body data. Each
     * missing condition opens the matching screen and returns before any request is sent.
     */
    private void addPk() {
        if(UserUtil.getUserId()==0L){
                showToast("请先登录...");
                startActivity(new Intent(PkActivity.this, LoginActivity.class));
                return ;
        }
        if(!UserUtil.isCompleteInfo()){
            showToast("请先完善身体数据...");
            startActivity(new Intent(PkActivity.this, UserDataActivity.class));
            return ;
        }
        // The loading dialog is dismissed in onSuccess here.
        final DialogLoadUtils dialog = new DialogLoadUtils().showDialog(PkActivity.this, "匹配提交中");
        RequestParams params = new RequestParams("https://api.pk-app.example//bdz/api/v1/user/add-pk");
        params.addBodyParameter("userId",UserUtil.getUserId());
        HttpUtil.get(PkActivity.this, params, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                dialog.dissDialog();
                // An empty or literal "null" body keeps the old config and leaves the screen as it
                // was; any other body replaces the whole shared config, which initPKUi then reads.
                if (!TextUtils.isEmpty(result)&&!"null".equalsIgnoreCase(result)){
                    Constants.SERVER_CONFIG_DATA = JSONObject.parseObject(result);
                    initPKUi();
                }
            }
        });
    }

    /**
     * 生成PK饼图数据：对方目标步数与自己今日步数
     */
    private void generateData() {
        // Builds two slices: index 0 is the opponent's target from pkStepCount, and index 1 is the
        // own CUR_STEPS_COUNT. With a target of 10000 and 4000 own steps, the pie splits about 71%
        // to 29%.
        List<SliceValue> values = new ArrayList<>();
        int max = Constants.SERVER_CONFIG_DATA.getIntValue("pkStepCount");
        // A missing or zero target becomes 1, so the opponent slice never has zero size.
        if(max==0)
            max=1;
        String[] colors = getResources().getStringArray(R.array.default_preview);
        // Colors come from entries 2 and 1 of the default_preview array, so that array needs at
        // least three parsable color strings.
        SliceValue sliceValue1 = new SliceValue(max, Color.parseColor(colors[2]));
        values.add(sliceValue1);
        SliceValue sliceValue2 = new SliceValue(Constants.CUR_STEPS_COUNT,Color.parseColor(colors[1]));
        values.add(sliceValue2);
        data = new PieChartData(values);
        data.setHasLabels(true);
        data.setHasLabelsOnlyForSelected(false);
        chart.setValueSelectionEnabled(true);
        data.setHasLabelsOutside(false);
        data.setHasCenterCircle(true);
        // 设置标签文本颜色
        data.setValueLabelsTextColor(getResources().getColor(R.color.white));
        // 设置饼图填充比例
        chart.setCircleFillRatio(0.7f);
        // This second ratio call is the one in effect, so the pie fills the whole view.
        chart.setCircleFillRatio(1f);
        data.setSlicesSpacing(2);
        data.setCenterText1("PK");
        data.setCenterText2("不蒸馒头争口气");
        chart.setPieChartData(data);
    }

    /**
     * 选择图上的不同部分切片会发生什么:显示Toast提示
     */
    private class ValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            // The index matches the slice order in generateData: arc 1 is your own steps, and any
            // other index is shown as the opponent's.
            showToast((arcIndex == 1 ? "今日你的步数: ":"今日对方的步数:")+value.getValue());
        }

        @Override
        public void onValueDeselected() {
        }
    }


    //onMessageEvent接收EventBus事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // The subscription is sticky, so the last INIT or UPDATE_STEPS_COUNT event is also
        // delivered on register in onStart. It runs on the main thread because initPKUi touches
        // views; other event types are ignored.
        switch (messageEvent.getType()){
            case INIT:
            case UPDATE_STEPS_COUNT:
                initPKUi();
                break;
        }
    }

    /**
     * Registering here and unregistering in onStop means step updates rebuild the screen only
     * while it is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        //EventBus注册订阅者
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        //EventBus取消注册订阅者
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last loaded ad is kept, so only that one is destroyed here.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    private void shake(View view){
        // The cast requires that anim resource to have a scale animation as its root.
        ScaleAnimation animation = (ScaleAnimation) AnimationUtils.loadAnimation(PkActivity.this,R.anim.scale_dialog_more_btn);
        view.startAnimation(animation);
    }

    /**
     * xUtils routes clicks on these three view ids to this method.
     */
    @Event({R.id.pk_question,R.id.pk_button_tv,R.id.back_iv})
    private void pageClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.pk_button_tv:
                addPk();
                break;
            case R.id.pk_question:
                // An information dialog whose button handler does nothing.
                new CBDialogBuilder(PkActivity.this)
                        .setTouchOutSideCancelable(false)
                        .showCancelButton(true)
                        .setTitle("PK描述")
                        .setView(R.layout.dialog_pk_layout)
                        .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                        .setConfirmButtonText("确定")
                        .setCancelButtonText("取消")
                        .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                        .setDialoglocation(10)
                        .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                            @Override
                            public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                            }
                        }).create().show();
                break;
            default:
                break;
        }
    }




    /**
     * 加载Express广告并发送广告请求
     */
    private void loadExpressAd() {
        //创建AdSlot对象
        DensityUtil densityUtil = new DensityUtil(this);
        // The screen width is converted from px to dp because the accepted express size is given
        // in dp, so the banner is as wide as the screen.
        float width = densityUtil.px2dip(densityUtil.getScreenWidth());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_PK_BOTTOM_BANNER_ID)
                .setSupportDeepLink(true)
                .setAdCount(1)
                //期望模板广告view的size,单位dp
                .setExpressViewAcceptedSize(width, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        //调用loadBannerExpressAd()，加载广告
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG,code+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result leaves the container untouched.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                count = ads.size();
                for(int i = 0;i<ads.size();i++){
                    // mTTAd is overwritten on each pass, so after the loop it refers to the last
                    // ad, and startTime to the last render start.
                    mTTAd = ads.get(i);
                    bindAdListener(mTTAd);
                    startTime = System.currentTimeMillis();
                    mTTAd.render();
                }
            }
        });
    }

    /**
     * 绑定广告监听器
     * @param ad
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        //设置广告互动监听回调
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                long currentTime = System.currentTimeMillis();
                Log.e("ExpressView", "render fail:" + (currentTime - startTime));
                // Failures reduce the count of ads from this load.
                count--;
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                long currentTime = System.currentTimeMillis();
                Log.e("ExpressView", "render suc:" + (currentTime - startTime));
                // Removing the view first means a second success callback for the same view does
                // not try to add a view that already has a parent in this container.
                pkExpressContainer.removeView(view);
                pkExpressContainer.addView(view);
            }
        });
        // Uses the default dislike style; the custom branch of bindDislike is not used from here.
        bindDislike(ad, false);
        // Download tracking is attached only to download-type ads.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }


    /**
     * 设置广告的不喜欢
     * @param ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom style needs filter words to offer. Without them it returns with no dislike
        // handling set, and the template's default is not applied either.
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(PkActivity.this, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    pkExpressContainer.removeAllViews();
                    // Choosing a reason empties and hides the container, and nothing in this
                    // activity shows it again.
                    pkExpressContainer.setVisibility(View.GONE);
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(PkActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Same result as the custom path: the banner is removed and the container hidden
                // for the rest of this activity's life.
                pkExpressContainer.removeAllViews();
                pkExpressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {

            }
        });
    }

}
