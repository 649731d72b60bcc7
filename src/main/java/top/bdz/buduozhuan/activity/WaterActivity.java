/*
 * Drives an eight-cup water check-in screen whose state comes from the time of day and from
 * per-cup boolean flags kept through PreferenceUtil under WATER_CUP plus the cup number. initUi
 * runs on every onResume and after each check-in. It matches the current hour and minute against
 * fixed windows, paints each cup icon as done, missed or current, and stores the cup that may be
 * checked in now in currentStep. Tapping the check-in area stores that cup's flag, shows a gold
 * dialog, asks the server to add the cup's gold and re-renders. When the current cup is already
 * done, goDownTime starts a background thread that ticks once a second and posts the remaining
 * time through mHandler to the button text on the main thread.
 */
package top.bdz.buduozhuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.GoldDialog;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.DateUtil;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;

@ContentView(R.layout.activity_water)
public class WaterActivity extends BaseActivity {

    @ViewInject(R.id.cup_time_tv)
    private TextView cupTimeTv;
    @ViewInject(R.id.water_content_tv)
    private TextView waterContentTv;

    /**
     * Cup icons in order; each time branch of initUi sets some of them to cup_yes, cup_no or
     * cup_ing.
     */
    @ViewInject(R.id.cup_water_1_iv)
    private ImageView cupWater1Iv;
    @ViewInject(R.id.cup_water_2_iv)
    private ImageView cupWater2Iv;
    @ViewInject(R.id.cup_water_3_iv)
    private ImageView cupWater3Iv;
    @ViewInject(R.id.cup_water_4_iv)
    private ImageView cupWater4Iv;
    @ViewInject(R.id.cup_water_5_iv)
    private ImageView cupWater5Iv;
    @ViewInject(R.id.cup_water_6_iv)
    private ImageView cupWater6Iv;
    @ViewInject(R.id.cup_water_7_iv)
    private ImageView cupWater7Iv;
    @ViewInject(R.id.cup_water_8_iv)
    private ImageView cupWater8Iv;

    /**
     * Button label that shows the current cup prompt, the countdown text or the end-of-day status;
     * initUi and goDownTime both disable it.
     */
    @ViewInject(R.id.cup_water_btn_tv)
    private TextView cupWaterBtnTv;

    /**
     * Cup number (1 to 8) that may be checked in now, or 0 when there is none; only initUi sets it
     * and onPageClick reads it, so it reflects the latest initUi call.
     */
    private Integer currentStep = 0;
    private boolean currentWater = false;

    /**
     * One dialog instance reused for every check-in.
     */
    private GoldDialog goldDialog = new GoldDialog();

    /**
     * Maps a cup number to the GoldType whose code and count are sent to the server.
     */
    private Map<Integer, GoldType> waterMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWihteWindowColor();

        // The map is built once per activity instance, before any click can read it; rendering is
        // left to onResume.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Keys 1 to 8 match every value initUi can put in currentStep, so a non-zero step always
        // finds an entry.
        waterMap.put(1, GoldType.WATER_1);
        waterMap.put(2, GoldType.WATER_2);
        waterMap.put(3, GoldType.WATER_3);
        waterMap.put(4, GoldType.WATER_4);
        waterMap.put(5, GoldType.WATER_5);
        waterMap.put(6, GoldType.WATER_6);
        waterMap.put(7, GoldType.WATER_7);
        waterMap.put(8, GoldType.WATER_8);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-rendering on every resume recomputes the time window, so coming back to the screen
        // after a window boundary shows the new cup.
        initUi();
    }

    @Event({R.id.back_iv, R.id.go_water_rl})
    private void onPageClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.go_water_rl:
                // A user id of 0 is treated as signed out: the login screen opens and nothing is
                // recorded.
                if (UserUtil.getUserId() == 0L) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                // currentStep is 0 before 08:00, between windows, after 21:15 and when the current
                // cup is already done, so a tap then records nothing.
                if (currentStep != 0) {
                    // The flag is written before re-rendering so that the initUi call below sees
                    // this cup as done and switches to the countdown. Example: a tap at 10:00 sets
                    // WATER_CUP+2, then initUi paints cup 2 as cup_yes and counts down to 11:30.
                    PreferenceUtil.putBool(PreferenceUtil.WATER_CUP + currentStep, true);
                    showToast("第" + currentStep + "杯水打卡成功");
                    // A null result would skip both the dialog and the server call, while the flag
                    // and toast above still apply.
                    final GoldType goldType = waterMap.get(currentStep);
                    if (goldType != null) {
                        // The dialog appears before the request is sent, so it does not wait for
                        // the server's answer.
                        goldDialog.showDialog(this, goldType);

                        // 请求添加签到金币
                        RequestParams urlParams = new RequestParams("https://gold-service.example//bdz/api/v1/gold/add-gold");
                        // type and count come from this cup's GoldType, and userId comes from the
                        // signed-in user.
                        urlParams.addBodyParameter("type", goldType.code);
                        urlParams.addBodyParameter("userId", UserUtil.getUserId());
                        urlParams.addBodyParameter("count", goldType.count);
                        // This listener only overrides onSuccess. On success it raises the local
                        // gold total by the same count and posts UPDATE_GOLD_COUNT on the default
                        // EventBus for any subscriber that shows the gold total.
                        HttpUtil.get(this, urlParams, new HttpListener() {
                            @Override
                            public void onSuccess(String result) {
                                UserUtil.addGold(goldType.count);
                                EventBus.getDefault().post(MessageEvent
                                        .newInstance(MessageType.UPDATE_GOLD_COUNT));
                            }
                        });
                    }
                    // Re-render at once so the button moves from the check-in prompt to the
                    // countdown.
                    initUi();
                }
                break;
        }
    }

    /**
     * 初始化视图样式
     */
    private void initUi() {

        // Reset first, because only the branch for the current window sets a step. A time between
        // windows, such as 08:50, then leaves it at 0 rather than keeping the cup from the
        // previous render.
        currentStep = 0;
        // Hour and minute are read from one Date, so both describe the same instant.
        Date now = new Date();
        int hour = DateUtil.getHour(now);
        int minute = DateUtil.getMinute(now);

        // The time branches below are separate ifs, but their ranges do not overlap, so at most
        // one of them runs per call. Windows: cup 1 08:00–08:45, cup 2 09:00–11:15, cup 3
        // 11:30–13:15, cup 4 13:30–14:45, cup 5 15:00–17:15, cup 6 17:30–18:45, cup 7 19:00–20:15,
        // cup 8 20:30–21:15. Times outside them, such as 08:46–08:59, match no branch and leave
        // the views as last painted.
        if (hour == 8 && minute <= 45) {
            cupTimeTv.setText(getResources().getText(R.string.water_time_1_tips));
            waterContentTv.setText(getResources().getText(R.string.water_1_tips));
            // Cup already done: the button counts down to 09:00, when the next window opens.
            // Example: at 08:40:00 the delay is 20 minutes, 1,200,000 ms, and the first tick shows
            // 1,199,000 ms.
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "1", false)) {
                cupWater1Iv.setImageResource(R.drawable.cup_yes);
                try {
                    goDownTime(DateUtil.getDateByPattern(
                            DateUtil.getSpecifyDate(new Date(), "yyyy-MM-dd") + "  09:00",
                            "yyyy-MM-dd HH:mm").getTime() - new Date().getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                currentWater = true;
            } else {
                // Not done yet: mark cup 1 as current and make it the cup that a tap will record.
                cupWater1Iv.setImageResource(R.drawable.cup_ing);
                cupWaterBtnTv.setText("第1杯水开卡");
                currentStep = 1;
            }
        }

        if ((hour >= 9 && hour < 11) || (hour == 11 && minute <= 15)) {
            cupTimeTv.setText(getResources().getText(R.string.water_time_2_tips));
            waterContentTv.setText(getResources().getText(R.string.water_2_tips));
            // Earlier cups in this and later branches only show done or missed from their flags;
            // they can no longer be recorded.
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "1", false)) {
                cupWater1Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater1Iv.setImageResource(R.drawable.cup_no);
            }
            // If cup 2 is done, count down to 11:30, the start of the next window.
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "2", false)) {
                cupWater2Iv.setImageResource(R.drawable.cup_yes);
                try {
                    goDownTime(DateUtil.getDateByPattern(
                            DateUtil.getSpecifyDate(new Date(), "yyyy-MM-dd") + "  11:30",
                            "yyyy-MM-dd HH:mm").getTime() - new Date().getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                currentWater = true;
            } else {
                cupWater2Iv.setImageResource(R.drawable.cup_ing);
                cupWaterBtnTv.setText("第2杯水开卡");
                currentStep = 2;
            }
        }

        if (((hour > 11) && (hour < 13)) || (hour == 13 && minute <= 15) || (hour == 11 && minute >= 30)) {
            cupTimeTv.setText(getResources().getText(R.string.water_time_3_tips));
            waterContentTv.setText(getResources().getText(R.string.water_3_tips));
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "1", false)) {
                cupWater1Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater1Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "2", false)) {
                cupWater2Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater2Iv.setImageResource(R.drawable.cup_no);
            }
            // If cup 3 is done, count down to 13:30, the start of the next window.
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "3", false)) {
                cupWater3Iv.setImageResource(R.drawable.cup_yes);
                try {
                    goDownTime(DateUtil.getDateByPattern(
                            DateUtil.getSpecifyDate(new Date(), "yyyy-MM-dd") + "  13:30",
                            "yyyy-MM-dd HH:mm").getTime() - new Date().getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                currentWater = true;
            } else {
                cupWater3Iv.setImageResource(R.drawable.cup_ing);
                cupWaterBtnTv.setText("第3杯水开卡");
                currentStep = 3;
            }
        }

        if ((hour == 13 && minute >= 30) || (hour == 14 && minute <= 45)) {
            cupTimeTv.setText(getResources().getText(R.string.water_time_4_tips));
            waterContentTv.setText(getResources().getText(R.string.water_4_tips));
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "1", false)) {
                cupWater1Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater1Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "2", false)) {
                cupWater2Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater2Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "3", false)) {
                cupWater3Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater3Iv.setImageResource(R.drawable.cup_no);
            }
            // If cup 4 is done, count down to 15:00, the start of the next window.
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "4", false)) {
                cupWater4Iv.setImageResource(R.drawable.cup_yes);
                try {
                    goDownTime(DateUtil.getDateByPattern(
                            DateUtil.getSpecifyDate(new Date(), "yyyy-MM-dd") + "  15:00",
                            "yyyy-MM-dd HH:mm").getTime() - new Date().getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                currentWater = true;
            } else {
                cupWater4Iv.setImageResource(R.drawable.cup_ing);
                cupWaterBtnTv.setText("第4杯水开卡");
                currentStep = 4;
            }
        }

        if ((hour >= 15 && hour < 17) || (hour == 17 && minute <= 15)) {
            cupTimeTv.setText(getResources().getText(R.string.water_time_5_tips));
            waterContentTv.setText(getResources().getText(R.string.water_5_tips));
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "1", false)) {
                cupWater1Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater1Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "2", false)) {
                cupWater2Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater2Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "3", false)) {
                cupWater3Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater3Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "4", false)) {
                cupWater4Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater4Iv.setImageResource(R.drawable.cup_no);
            }
            // If cup 5 is done, count down to 17:30, the start of the next window.
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "5", false)) {
                cupWater5Iv.setImageResource(R.drawable.cup_yes);
                try {
                    goDownTime(DateUtil.getDateByPattern(
                            DateUtil.getSpecifyDate(new Date(), "yyyy-MM-dd") + "  17:30",
                            "yyyy-MM-dd HH:mm").getTime() - new Date().getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                currentWater = true;
            } else {
                cupWater5Iv.setImageResource(R.drawable.cup_ing);
                cupWaterBtnTv.setText("第5杯水开卡");
                currentStep = 5;
            }
        }

        if ((hour == 17 && minute >= 30) || (hour == 18 && minute <= 45)) {
            cupTimeTv.setText(getResources().getText(R.string.water_time_6_tips));
            waterContentTv.setText(getResources().getText(R.string.water_6_tips));
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "1", false)) {
                cupWater1Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater1Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "2", false)) {
                cupWater2Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater2Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "3", false)) {
                cupWater3Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater3Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "4", false)) {
                cupWater4Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater4Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "5", false)) {
                cupWater5Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater5Iv.setImageResource(R.drawable.cup_no);
            }
            // If cup 6 is done, count down to 19:00, the start of the next window.
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "6", false)) {
                cupWater6Iv.setImageResource(R.drawable.cup_yes);
                try {
                    goDownTime(DateUtil.getDateByPattern(
                            DateUtil.getSpecifyDate(new Date(), "yyyy-MM-dd") + "  19:00",
                            "yyyy-MM-dd HH:mm").getTime() - new Date().getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                currentWater = true;
            } else {
                cupWater6Iv.setImageResource(R.drawable.cup_ing);
                cupWaterBtnTv.setText("第6杯水开卡");
                currentStep = 6;
            }
        }

        if ((hour == 19) || (hour == 20 && minute <= 15)) {
            cupTimeTv.setText(getResources().getText(R.string.water_time_7_tips));
            waterContentTv.setText(getResources().getText(R.string.water_7_tips));
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "1", false)) {
                cupWater1Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater1Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "2", false)) {
                cupWater2Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater2Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "3", false)) {
                cupWater3Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater3Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "4", false)) {
                cupWater4Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater4Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "5", false)) {
                cupWater5Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater5Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "6", false)) {
                cupWater6Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater6Iv.setImageResource(R.drawable.cup_no);
            }
            // If cup 7 is done, count down to 20:30, the start of the next window.
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "7", false)) {
                cupWater7Iv.setImageResource(R.drawable.cup_yes);
                try {
                    goDownTime(DateUtil.getDateByPattern(
                            DateUtil.getSpecifyDate(new Date(), "yyyy-MM-dd") + "  20:30",
                            "yyyy-MM-dd HH:mm").getTime() - new Date().getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                currentWater = true;
            } else {
                cupWater7Iv.setImageResource(R.drawable.cup_ing);
                cupWaterBtnTv.setText("第7杯水开卡");
                currentStep = 7;
            }
        }

        if ((hour == 20 && minute >= 30) || (hour == 21 && minute <= 15)) {
            cupTimeTv.setText(getResources().getText(R.string.water_time_8_tips));
            waterContentTv.setText(getResources().getText(R.string.water_8_tips));
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "1", false)) {
                cupWater1Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater1Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "2", false)) {
                cupWater2Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater2Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "3", false)) {
                cupWater3Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater3Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "4", false)) {
                cupWater4Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater4Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "5", false)) {
                cupWater5Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater5Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "6", false)) {
                cupWater6Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater6Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "7", false)) {
                cupWater7Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater7Iv.setImageResource(R.drawable.cup_no);
            }
            // The last window has no window after it, so a done cup 8 disables the button with the
            // finished label instead of starting a countdown.
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "8", false)) {
                cupWater8Iv.setImageResource(R.drawable.cup_yes);
                cupWaterBtnTv.setEnabled(false);
                cupWaterBtnTv.setText("今日已完成");
            } else {
                cupWater8Iv.setImageResource(R.drawable.cup_ing);
                cupWaterBtnTv.setText("第8杯水开卡");
                currentStep = 8;
            }
        }

        // Before 08:00 only cup 1 is painted as current, and the button counts down to 08:00.
        // currentStep stays 0, so a tap cannot record cup 1 yet, and cupTimeTv is not set in this
        // branch.
        if (hour < 8) {
            cupWater1Iv.setImageResource(R.drawable.cup_ing);
            waterContentTv.setText(getResources().getText(R.string.water_1_tips));
            try {
                goDownTime(DateUtil.getDateByPattern(
                        DateUtil.getSpecifyDate(new Date(), "yyyy-MM-dd") + "  8:00",
                        "yyyy-MM-dd HH:mm").getTime() - new Date().getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // After 21:15 every cup shows cup_yes or cup_no from its flag, and the button is disabled
        // with the day-over label; currentStep stays 0.
        if ((hour == 21 && minute > 15) || hour > 21) {
            cupTimeTv.setText(getResources().getText(R.string.water_time_8_tips));
            waterContentTv.setText(getResources().getText(R.string.water_8_tips));
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "1", false)) {
                cupWater1Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater1Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "2", false)) {
                cupWater2Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater2Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "3", false)) {
                cupWater3Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater3Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "4", false)) {
                cupWater4Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater4Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "5", false)) {
                cupWater5Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater5Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "6", false)) {
                cupWater6Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater6Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "7", false)) {
                cupWater7Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater7Iv.setImageResource(R.drawable.cup_no);
            }
            if (PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + "8", false)) {
                cupWater8Iv.setImageResource(R.drawable.cup_yes);
            } else {
                cupWater8Iv.setImageResource(R.drawable.cup_no);
            }
            cupWaterBtnTv.setEnabled(false);
            cupWaterBtnTv.setText("今日已结束");
        }

    }

    /**
     * 倒计时
     */
    private void goDownTime(final long downTime) {

        // Disables the button for the countdown, then interrupts any earlier countdown thread so
        // that it stops posting ticks once its sleep is interrupted.
        cupWaterBtnTv.setEnabled(false);
        if (downTimeThread != null) {
            downTimeThread.interrupt();
        }
        // Each tick subtracts 1000 ms before posting, so the first label shows one second less
        // than downTime. Example: a downTime of 2500 posts 1500, 500 and -500, then the loop ends
        // because the value is no longer positive. A zero or negative downTime posts nothing.
        downTimeThread = new Thread(() -> {
            long newTime = downTime;
            while (newTime > 0) {
                newTime = newTime - 1000;
                Message message = new Message();
                message.what = HANDLER_DOWN_TIME;
                Bundle bundle = new Bundle();
                bundle.putLong("time", newTime);
                message.setData(bundle);
                mHandler.sendMessage(message);
                try {
                    // An interrupt during the sleep ends the thread; goDownTime and onDestroy rely
                    // on this to stop it.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        downTimeThread.start();
    }

    /**
     * The current countdown thread, replaced on each goDownTime call.
     */
    private Thread downTimeThread;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting here stops the thread from sending further ticks after the activity is
        // destroyed.
        if (downTimeThread != null) {
            downTimeThread.interrupt();
        }
    }

    /**
     * Message code that marks a countdown tick for mHandler.
     */
    private static final int HANDLER_DOWN_TIME = 99;

    /**
     * Created along with the activity on the main thread, so handleMessage runs there and may
     * update the button; the countdown thread only sends messages to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == HANDLER_DOWN_TIME) {
                Bundle bundle = msg.getData();

                // Remaining milliseconds come from the bundle key "time" set by the countdown
                // thread, and DateUtil.getGapTime turns them into the text after the label prefix.
                cupWaterBtnTv.setText("下杯水" + DateUtil.getGapTime(bundle.getLong("time", 0L)));
            }
        }
    };
}
