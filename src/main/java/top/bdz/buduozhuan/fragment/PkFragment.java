/*
 * Shows a step-count PK screen that sets the user against a matched opponent, driven entirely by
 * the shared JSON in Constants.SERVER_CONFIG_DATA. Each resume runs initPKUi, which reads isMatch
 * to pick one of three states: an idle match button, a waiting state, or the full PK panel built
 * by initPkData. The PK panel fills both players' avatars and nicknames, draws a two-slice pie of
 * today's steps in generateData, and lays out up to 21 daily results in initEveryDay. Every path
 * that starts a new match goes through addPk, which calls the server, replaces the shared config
 * with the reply and redraws.
 */
package top.bdz.buduozhuan.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.exampleenen.ruedy.imagelib.widget.IdentityImageView;
import com.zhl.cbdialog.CBDialogBuilder;
import com.zhl.cbdialog.pedant.SweetAlert.SweetAlertDialog;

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
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.UserDataActivity;
import top.bdz.buduozhuan.activity.WebViewActivity;
import top.bdz.buduozhuan.dialog.DialogLoadUtils;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.DateUtil;
import top.bdz.buduozhuan.util.HttpUitl;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;

@ContentView(R.layout.fragment_pk)
public class PkFragment extends BaseFragment {

    /**
     * Kept so initEveryDay can look up the 21 result slots by id, since those slots have no
     * injected fields.
     */
    private View rootView;

    @ViewInject(R.id.pk_chart)
    private PieChartView chart;

    @ViewInject(R.id.pk_button_tv)
    private TextView pkButtonTv;
    @ViewInject(R.id.await_match_ll)
    private LinearLayout awaitMatchLl;
    @ViewInject(R.id.pking_ll)
    private LinearLayout pkingLl;

    @ViewInject(R.id.head_my_ii)
    private IdentityImageView headMyIi;
    @ViewInject(R.id.head_pk_ii)
    private IdentityImageView headPkIi;
    @ViewInject(R.id.my_nike_tv)
    private TextView myNikeTv;
    @ViewInject(R.id.pk_nike_tv)
    private TextView pkNikeTv;
    @ViewInject(R.id.pk_victory_count_tv)
    private TextView pkVictoryCountTv;
    @ViewInject(R.id.pk_other_victory_count_tv)
    private TextView pkOtherVictoryCountTv;
    @ViewInject(R.id.gold_total_count_tv)
    private TextView goldTotalCountTv;
    @ViewInject(R.id.pk_money_count_tv)
    private TextView pkMoneyCountTv;

    /**
     * Rebuilt on each generateData call, with the opponent's slice at index 0 and the user's slice
     * at index 1.
     */
    private PieChartData data;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here because the injected chart exists by this point; slice taps then show a
        // step-count toast.
        chart.setOnValueTouchListener(new ValueTouchListener());

    }

    @Override
    public void onResume() {
        super.onResume();
        // The PK branch reads resources and views, which needs the fragment to be attached.
        if (isAdded()) {
            initPKUi();
        }
    }

    @Override
    public void initPage() {
        super.initPage();
    }

    @SuppressLint("SetTextI18n")
    private void initPKUi() {
        // A value of 1 means waiting for a match and 2 means paired; any other value, including a
        // missing key (read as 0), gives the idle state.
        int isMatch = Constants.SERVER_CONFIG_DATA.getIntValue("isMatch");
        // The waiting layout is restored first so that a redraw after a state change starts clean;
        // only the paired branch swaps it for pkingLl.
        awaitMatchLl.setVisibility(View.VISIBLE);
        pkingLl.setVisibility(View.GONE);
        if (isMatch == 1) {
            //匹配中
            pkButtonTv.setClickable(false);
            pkButtonTv.setText("匹配中...");
        } else if (isMatch == 2) {
            initPkData();
        } else {
            // Clickability is restored here because the waiting branch turns it off.
            pkButtonTv.setClickable(true);
            pkButtonTv.setText("点击匹配");
            pkButtonTv.setBackgroundResource(R.drawable.shape_corner_pk);
        }

    }

    @SuppressLint("SetTextI18n")
    private void initPkData() {
        awaitMatchLl.setVisibility(View.GONE);
        pkingLl.setVisibility(View.VISIBLE);
        JSONObject pkUserVo = Constants.SERVER_CONFIG_DATA.getJSONObject("pkUserVo");
        // Without opponent data the PK panel has already been made visible, so it stays shown but
        // unfilled, and only the toast reports the problem.
        if (pkUserVo == null) {
            shouToast("pk信息加载失败~~~");
            return;
        }

        // The user's own profile comes from the USER_INFO JSON stored in preferences, not from the
        // server config.
        JSONObject myUserInfo = JSONObject.parseObject(PreferenceUtil.getString(PreferenceUtil.USER_INFO, ""));
        int gender = myUserInfo.getIntValue("gender");
        headMyIi.setBorderWidth(10);
        headMyIi.setBorderColor(getResources().getColor(R.color.text_gray_2));
        // Gender 2 gets the female pictures; any other value gets the male ones.
        if (gender == 2) {
            headMyIi.getBigCircleImageView().setImageResource(R.drawable.default_head_female);
            headMyIi.getSmallCircleImageView().setImageResource(R.drawable.female_icon);
        } else {
            headMyIi.getBigCircleImageView().setImageResource(R.drawable.default_head_male);
            headMyIi.getSmallCircleImageView().setImageResource(R.drawable.male_icon);
        }
        String nike = myUserInfo.getString("nike");
        // The nickname is masked only when it is the phone number itself; for example 12345678901
        // becomes 123****8901, because the regex keeps the first 3 and last 4 digits of an
        // 11-digit run.
        if (nike.equalsIgnoreCase(myUserInfo.getString("tel"))) {
            nike = nike.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        myNikeTv.setText(nike);

        // The opponent's avatar and nickname follow the same gender and masking rules as the
        // user's.
        int pkGender = pkUserVo.getIntValue("gender");
        headPkIi.setBorderWidth(10);
        headPkIi.setBorderColor(getResources().getColor(R.color.text_gray_2));
        if (pkGender == 2) {
            headPkIi.getBigCircleImageView().setImageResource(R.drawable.default_head_female);
            headPkIi.getSmallCircleImageView().setImageResource(R.drawable.female_icon);
        } else {
            headPkIi.getBigCircleImageView().setImageResource(R.drawable.default_head_male);
            headPkIi.getSmallCircleImageView().setImageResource(R.drawable.male_icon);
        }

        String pkNike = pkUserVo.getString("nike");
        if (pkNike.equalsIgnoreCase(pkUserVo.getString("tel"))) {
            pkNike = pkNike.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        pkNikeTv.setText(pkNike);

        generateData();
        initEveryDay();

    }

    private void initEveryDay() {
        List<Integer> pkRs = Arrays.asList(R.id.pk_result_1_tv, R.id.pk_result_2_tv, R.id.pk_result_3_tv, R.id.pk_result_4_tv, R.id.pk_result_5_tv, R.id.pk_result_6_tv, R.id.pk_result_7_tv,
                R.id.pk_result_8_tv, R.id.pk_result_9_tv, R.id.pk_result_10_tv, R.id.pk_result_11_tv, R.id.pk_result_12_tv, R.id.pk_result_13_tv, R.id.pk_result_14_tv,
                R.id.pk_result_15_tv, R.id.pk_result_16_tv, R.id.pk_result_17_tv, R.id.pk_result_18_tv, R.id.pk_result_19_tv, R.id.pk_result_20_tv, R.id.pk_result_21_tv);
        List<Integer> ivs = Arrays.asList(R.id.pk_result_1_iv, R.id.pk_result_2_iv, R.id.pk_result_3_iv, R.id.pk_result_4_iv, R.id.pk_result_5_iv, R.id.pk_result_6_iv, R.id.pk_result_7_iv,
                R.id.pk_result_8_iv, R.id.pk_result_9_iv, R.id.pk_result_10_iv, R.id.pk_result_11_iv, R.id.pk_result_12_iv, R.id.pk_result_13_iv, R.id.pk_result_14_iv,
                R.id.pk_result_15_iv, R.id.pk_result_16_iv, R.id.pk_result_17_iv, R.id.pk_result_18_iv, R.id.pk_result_19_iv, R.id.pk_result_20_iv, R.id.pk_result_21_iv);


        // Each entry is one day's outcome: 1 is a win for the user, and any other value counts for
        // the opponent.
        JSONArray arrays = Constants.SERVER_CONFIG_DATA.getJSONArray("pkResult");
        int size = arrays.size();
        // only the last 21 results get a slot on screen
        int begin;
        // With 25 results, begin is 4, so indices 0 to 3 are only counted, and indices 4 to 24
        // fill slots 0 to 20. With 21 or fewer results, begin is 0 and every result gets a slot.
        if (size > 21) {
            begin = size - 21;
        } else {
            begin = 0;
        }

        int victoryCount = 0;
        // Every result adds to victoryCount, but only results from begin onward are drawn, so the
        // totals cover the whole array.
        for (int i = 0; i < arrays.size(); i++) {
            if (i < begin) {
                if (arrays.getIntValue(i) == 1) {
                    victoryCount += 1;
                }
                continue;
            }
            // i - begin always falls between 0 and 20 here, which matches the 21 ids in both
            // lists; the two lists must stay in the same order.
            TextView resultTv = rootView.findViewById(pkRs.get(i - begin));
            ImageView imageView = rootView.findViewById(ivs.get(i - begin));
            imageView.setVisibility(View.VISIBLE);
            if (arrays.getIntValue(i) == 1) {
                victoryCount += 1;
                resultTv.setBackgroundResource(R.drawable.notify_shape_teachersign_victor);
                imageView.setImageResource(R.drawable.victor_icon);

                // The PK_VICTOR event goes out only when the newest result, the last array
                // element, is a win.
                if (arrays.size() - 1 == i) {
                    EventBus.getDefault().post(MessageEvent.newInstance(MessageType.PK_VICTOR, ""));
                }

            } else {
                resultTv.setBackgroundResource(R.drawable.notify_shape_teachersign_fail);
                imageView.setImageResource(R.drawable.fail_icon);
            }

        }
        pkVictoryCountTv.setText("" + victoryCount);
        // The opponent's score is every result that is not 1, so the two counts always add up to
        // the array size.
        pkOtherVictoryCountTv.setText("" + (arrays.size() - victoryCount));
        // Gold is wins multiplied by GoldType.PK_VICTORY.count, and the money text is converted
        // from that same product by UserUtil.gold2Money.
        goldTotalCountTv.setText("" + victoryCount * GoldType.PK_VICTORY.count);
        pkMoneyCountTv.setText(UserUtil.gold2Money(victoryCount * GoldType.PK_VICTORY.count));

        // More than 21 results marks the end of a round and triggers the end-of-round dialog.
        if (arrays.size() > 21) {
            // The key includes today's date, so the dialog appears at most once per day, and it
            // can appear again on the next day.
            String key = PreferenceUtil.SHOW_PK_END + DateUtil.getSpecifyDate(new Date(), "yyyy-MM-dd");
            if (PreferenceUtil.getBool(key, false)) {
                return;
            }

            new CBDialogBuilder(getContext())
                    .setCustomIcon(R.drawable.pk_icon)
                    .setTouchOutSideCancelable(false)
                    .showCancelButton(true)
                    .setTitle("PK完成")
                    .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                    .setMessage("恭喜你已坚持了21天完成了所有的PK，不仅收获了金币还收获了友谊，快去看看对方的联系方式吧，你也可以直接重新发起新的一轮pk哦~~")
                    .setConfirmButtonText("重新招人")
                    .setCancelButtonText("查看TA")
                    .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).setDialoglocation(10)
                    .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                        @Override
                        public void onDialogbtnClick(Context context, Dialog dialog, int which) {
                            // Choice 1 shows the opponent's phone number and choice 0 starts a new
                            // match; any other value does nothing.
                            switch (which) {
                                case 1:
                                    SweetAlertDialog contactDialog = new SweetAlertDialog(getContext(), 2);
                                    contactDialog
                                            .setTitleText("对方的联系方式")
                                            .setContentText("Tel:" + Constants.SERVER_CONFIG_DATA.getJSONObject("pkUserVo").getString("tel"))
                                            .show();
                                    break;
                                case 0:
                                    addPk();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create().show();
            // The flag is set right after the dialog is shown, so closing it without pressing a
            // button still counts as shown for today.
            PreferenceUtil.putBool(key, true);

        }

    }

    private void generateData() {
        List<SliceValue> values = new ArrayList<SliceValue>();
        int pkStepCount = Constants.SERVER_CONFIG_DATA.getIntValue("pkStepCount");
        // Zero is replaced by 1 so the opponent's slice is never zero-sized.
        if (pkStepCount == 0) {
            pkStepCount = 1;
        }

        // Only the first two entries of default_preview are used, so the array needs at least two
        // parseable colour strings.
        String[] pkColor = getResources().getStringArray(R.array.default_preview);
        SliceValue sliceValue = new SliceValue(pkStepCount, Color.parseColor(pkColor[0]));
        values.add(sliceValue);

        // The user's steps come from Constants.CUR_STEPS_COUNT, not from the server config, and
        // sit at arc index 1, which ValueTouchListener relies on.
        SliceValue sliceValue2 = new SliceValue(Constants.CUR_STEPS_COUNT, Color.parseColor(pkColor[1]));
        values.add(sliceValue2);

        data = new PieChartData(values);
        data.setHasLabels(true);
        data.setHasLabelsOnlyForSelected(false);
        // Selection must stay enabled for taps to reach ValueTouchListener.
        chart.setValueSelectionEnabled(true);
        data.setHasLabelsOutside(false);
        data.setHasCenterCircle(true);

        data.setValueLabelsTextColor(getResources().getColor(R.color.white));

        chart.setCircleFillRatio(0.7f);
        chart.setCircleFillRatio(1);

        data.setSlicesSpacing(2);

        data.setCenterText1("PK");
        data.setCenterText2("不蒸馒头争口气");

        chart.setPieChartData(data);
    }

    /**
     * xUtils routes clicks on these three ids to this method, so a new clickable id must be added
     * both to this list and to the switch.
     */
    @Event(value = {R.id.pk_button_tv, R.id.what_pk_ll, R.id.doumeng_show})
    private void pageClick(View v) {
        switch (v.getId()) {
            case R.id.pk_button_tv:
                addPk();
                break;
            case R.id.what_pk_ll:
                // This explains PK through dialog_licence_layout; both buttons have empty cases,
                // so pressing either one does nothing more.
                CBDialogBuilder builder = new CBDialogBuilder(getContext());
                builder.setCustomIcon(R.drawable.quesion_icon)
                        .setTouchOutSideCancelable(false).showCancelButton(true)
                        .setTitle("PK描述")
                        .setView(R.layout.dialog_licence_layout)
                        .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                        .setConfirmButtonText("确定")
                        .setCancelButtonText("取消")
                        .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).setDialoglocation(10)
                        .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                            @Override
                            public void onDialogbtnClick(Context context, Dialog dialog, int which) {
                                switch (which) {
                                    case 1:
                                        break;
                                    case 0:
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create().show();
                break;
            case R.id.doumeng_show:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // WebViewActivity receives the url and title extras under these two keys.
                intent.putExtra("url", HttpUitl.DOUMOB_URL);
                intent.putExtra("title", "免费抢红包了~~~");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void addPk() {
        // A user id of 0 means nobody is logged in, so the user is sent to log in and no request
        // is made.
        if (UserUtil.getUserId() == 0L) {
            shouToast("请先登录...");
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // Gender 0 means the body data is incomplete; the user must fill it in before a match
        // request is sent.
        if (UserUtil.getGender() == 0) {
            shouToast("请先完善身体数据...");
            startActivity(new Intent(getActivity(), UserDataActivity.class));
            return;
        }

        // The loading dialog is dismissed in onSuccess, before the reply is checked.
        final DialogLoadUtils matchingDialog = new DialogLoadUtils().showDialog(getContext(), "匹配提交中");
        RequestParams params = new RequestParams("https://www.server.example//bdz/api/v1/user/add-pk");
        params.addBodyParameter("userId", UserUtil.getUserId());
        HttpUitl.get(getContext(), params, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                matchingDialog.dissDialog();
                // An empty or literal "null" reply leaves the shared config and the screen
                // unchanged.
                if (!TextUtils.isEmpty(result) && !"null".equalsIgnoreCase(result)) {
                    // This replaces the whole shared config, which every render method here reads.
                    Constants.SERVER_CONFIG_DATA = JSONObject.parseObject(result);
                    // The reply can arrive after the fragment has been detached, and in that case
                    // redrawing is skipped.
                    if (isAdded()) {
                        initPKUi();
                    }
                }
            }
        });
    }


    /**
     * Turns a tapped pie slice into a toast that shows that slice's step count.
     */
    private class ValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            // Arc 1 is the user's own slice, and any other index is labelled as the opponent's,
            // matching the order in generateData.
            Toast.makeText(getActivity(), (arcIndex==1?"今日你的步数: ":"今日对方的步数:")+ value.getValue(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {
        }
    }

    /**
     * 初始化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Only INIT is handled; it calls initPage, which here just passes through to BaseFragment.
        switch (messageEvent.getType()) {
            case INIT:
                initPage();
                break;
            default:
                break;
        }
    }
}
