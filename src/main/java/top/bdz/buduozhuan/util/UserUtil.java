/*
 * Static accessors over the logged-in user's profile, which is kept as one JSON string under
 * PreferenceUtil.USER_INFO. Each getter reads and parses that string again and returns a neutral
 * value (0, an empty string or false) when nothing is stored; a user id of 0 counts as logged out.
 * The gold helpers rewrite the whole JSON after changing one field. Step counts are stored per
 * user and per date under STEP_DAY_RECORD keys, with a running maximum that sets the chart scale,
 * and getTargetStep derives a daily goal from the BMI computed by getBMI.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;

import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.enums.GoldTaskStatus;

/**
 * @Description: 提供用户信息的工具类
 */

public class UserUtil {

    public static long getUserId() {
        // 本地存储
        String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (TextUtils.isEmpty(userInfoStr)) {
            return 0L;
        }
        JSONObject userJson = JSONObject.parseObject(userInfoStr);
        // getLongValue gives 0 when id is missing, so a profile without an id also reads as logged
        // out.
        return userJson.getLongValue("id");
    }

    /**
     * 获取性别
     * @return
     */
    public static int getGender() {
        String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (TextUtils.isEmpty(userInfoStr)) {
            return 0;
        }
        JSONObject userJson = JSONObject.parseObject(userInfoStr);
        return userJson.getIntValue("gender");
    }

    /**
     * 获取用户头像
     *
     * @return
     */
    public static String getPotrait() {
        String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        // A stored literal null text is treated like a missing profile, and the same check is
        // applied to the portrait field itself.
        if (TextUtils.isEmpty(userInfoStr)||"null".equalsIgnoreCase(userInfoStr)) {
            return "";
        }
        JSONObject userJson = JSONObject.parseObject(userInfoStr);
        String portait =  userJson.getString("portrait");
        if(TextUtils.isEmpty(portait)||"null".equalsIgnoreCase(portait)){
            portait = "";
        }
        return portait;
    }

    /**
     * 获取用户的总金币数
     */
    public static int getTotalGoldCount() {
        String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (TextUtils.isEmpty(userInfoStr)) {
            return 0;
        }
        JSONObject userJson = JSONObject.parseObject(userInfoStr);
        return userJson.getIntValue("gold");
    }

    /**
     * 添加金币
     *
     * @param goldCount
     */
    public static void addGold(int goldCount) {
        String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (TextUtils.isEmpty(userInfoStr)) {
            return;
        }
        JSONObject userJson = JSONObject.parseObject(userInfoStr);
        // Only the local copy changes: gold is read, increased and the whole profile is written
        // back. With no profile nothing is stored, and a negative goldCount lowers the total.
        userJson.put("gold", userJson.getIntValue("gold") + goldCount);
        PreferenceUtil.putString(PreferenceUtil.USER_INFO, userJson.toString());
    }

    /**
     * 增加已提现金币数
     *
     * @param goldCount
     */
    public static void withdraw(int goldCount) {
        String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (TextUtils.isEmpty(userInfoStr)) {
            return;
        }
        JSONObject userJson = JSONObject.parseObject(userInfoStr);
        // Adds to goldWithdraw, the running total of withdrawn gold, and leaves the gold balance
        // as it is.
        userJson.put("goldWithdraw", userJson.getIntValue("goldWithdraw") + goldCount);
        PreferenceUtil.putString(PreferenceUtil.USER_INFO, userJson.toString());
    }

    /**
     * 存入当前用户当天步数
     */
    public static void saveTodayStep(int todaySteps) {
        // The key joins the prefix, the user id and today's date, for example the prefix + 42 +
        // today's date. Each user therefore gets one value per day, and a later save on the same
        // day overwrites it.
        PreferenceUtil.putInt(
                PreferenceUtil.STEP_DAY_RECORD + getUserId() + DateUtil.getCurrentDate(), todaySteps);

        // The maximum only grows: with 6000 stored, saving 7200 raises it and saving 5000 leaves
        // it unchanged.
        if (PreferenceUtil.getInt(PreferenceUtil.STEP_DAY_RECORD_MAX, 0) < todaySteps) {
            PreferenceUtil.putInt(PreferenceUtil.STEP_DAY_RECORD_MAX, todaySteps);
        }
    }

    /**
     * 获取最近的最大值，以便画图表
     */
    public static int getMaxLine() {
        int max = PreferenceUtil.getInt(PreferenceUtil.STEP_DAY_RECORD_MAX, 0);
        // The chart maximum never drops below 5000: a stored 3200 gives 5000, and 8400 gives 8400.
        if (max < 5000) {
            return 5000;
        }
        return max;
    }

    /**
     * 获取某一天的步数
     *
     * @param offset
     * @return
     */
    public static int getSteps(int offset) {
        Date date = DateUtil.getPreviousOrNextDaysOfNow(offset);
        // The date is formatted as yyyy-MM-dd here, and it must match the text
        // DateUtil.getCurrentDate produced when saveTodayStep wrote the key, or the lookup returns
        // 0.
        String curDate = DateUtil.getSpecifyDate(date, "yyyy-MM-dd");
        return PreferenceUtil.getInt(PreferenceUtil.STEP_DAY_RECORD + getUserId() + curDate, 0);
    }

    /**
     * 解析BMI，体质指数,设置目标步数
     * <p>
     * 体质	    BMI
     * 偏瘦	    <18.6 7000
     * 正常	    18.6 -23.9 8000
     * 超重	    24 - 27.9 10000
     * 肥胖	    >=28 12000
     */
    public static int getTargetStep() {
        double bmi = getBMI();
        // A BMI of 0 means no profile, or no height or weight, and it gets the normal goal of
        // 8000.
        if (bmi == 0) {
            return 8000;
        }

        // Upper bounds are exclusive, so 18.6 gives 8000 and 23.9 gives 10000. Example: a height
        // of 170 and a weight of 65 give a BMI of 22.49, hence 8000.
        if (bmi < 18.6) {
            return 7000;

        } else if (bmi < 23.9) {

            return 8000;

        } else if (bmi < 27.9) {

            return 10000;

        } else {

            return 12000;
        }
    }

    /**
     * 获取BMI值
     *
     * @return
     */
    public static double getBMI() {
        String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (TextUtils.isEmpty(userInfoStr)) {
            return 0;
        }

        JSONObject userJson = JSONObject.parseObject(userInfoStr);
        long height = userJson.getLongValue("height");
        long weight = userJson.getLongValue("weight");
        if (height == 0 || weight == 0) {
            return 0;
        }

        // Height is divided by 100 and rounded half-up to two places, so 170 becomes 1.70. Its
        // square, 2.89, then divides a weight of 65 into 22.49, again rounded half-up to two
        // places.
        BigDecimal heightMetre = new BigDecimal(height).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP);
        double square = heightMetre.multiply(heightMetre).doubleValue();
        return new BigDecimal(weight).divide(new BigDecimal(square), 2, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 是否可以匹配，当前总是返回false
     *
     * @return
     */
    public static boolean isCanbeMatch() {
        String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (TextUtils.isEmpty(userInfoStr)) {
            return false;
        }

        JSONObject userJson = JSONObject.parseObject(userInfoStr);
        int id = userJson.getIntValue("id");
        if (id == 0) {
        }
        return false;
    }

    /**
     * 金币=》元
     *
     * @param gold
     * @return
     */
    public static String gold2Money(int gold) {
        BigDecimal money = new BigDecimal(gold);
        // 1000 gold make one unit of money, truncated toward zero to two decimals: 1234 gives 1.23
        // and 999 gives 0.99.
        return money.divide(new BigDecimal(1000), 2, BigDecimal.ROUND_DOWN).toString();
    }

    public static void goLogin(Context context) {
        // Opens the login screen only for a logged-out user (id 0); for a logged-in user the call
        // does nothing.
        if (getUserId() == 0) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 判断信息是否完整
     */
    public static boolean isCompleteInfo() {
        // Complete means logged in with a nonzero gender, age, height and weight; the first zero
        // field ends the check with false.
        if (getUserId() == 0) {
            return false;
        }
        JSONObject jsonObject = JSONObject.parseObject(PreferenceUtil.getString(PreferenceUtil.USER_INFO, ""));
        if (jsonObject.getIntValue("gender") == 0) {
            return false;
        }
        if (jsonObject.getIntValue("age") == 0) {
            return false;
        }
        if (jsonObject.getIntValue("height") == 0) {
            return false;
        }
        if (jsonObject.getIntValue("weight") != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 金币领取状态
     *
     * @param field
     * @return
     */
    public static boolean goldShow(String field) {
        // A logged-out user always sees the reward. Otherwise the status comes from the server
        // config: without goldTaskStatusVo nothing is shown, and a field missing from it reads as
        // 0.
        if (getUserId() == 0) {
            return true;
        }
        JSONObject goldTaskStatusVo = Constants.SERVER_CONFIG_DATA.getJSONObject("goldTaskStatusVo");
        if (goldTaskStatusVo == null) {
            return false;
        }
        int sta = goldTaskStatusVo.getIntValue(field);
        // A field whose name begins with stepCount stays visible until its status is GOT; any
        // other field is shown only while its status is GET.
        if (field.startsWith("stepCount") && sta != GoldTaskStatus.GOT.code) {
            return true;
        }
        return sta == GoldTaskStatus.GET.code;
    }

    /**
     * 返回邀请码
     *
     * @return
     */
    public static String inviteCode() {
        if (getUserId() == 0) {
            // A logged-out user gets a placeholder of nine zeros instead of a real code.
            return "000000000";
        }
        JSONObject jsonObject = JSONObject.parseObject(PreferenceUtil.getString(PreferenceUtil.USER_INFO, ""));
        return jsonObject.getString("invitationCode");
    }

    /**
     * 获取账号创建至今的天数
     */
    public static String stickDaysTime() {
        String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (TextUtils.isEmpty(userInfoStr)) {
            return "0";
        }
        JSONObject userJson = JSONObject.parseObject(userInfoStr);
        // DateUtil.getDatePoor works out and formats the difference between now and the account's
        // creation time.
        Date gmtCreate = userJson.getDate("createdTime");
        return DateUtil.getDatePoor(new Date(), gmtCreate);
    }
}
