/*
 * Thin static wrapper over one shared SharedPreferences instance held in sp, plus the key names
 * the app stores under. init must run before any static getter or setter, because they all use sp
 * directly. Every read and write passes its key through dayKey, so per-day counter keys follow the
 * current date even when the process stays alive past midnight. Writes use commit, so each put
 * finishes before returning, and the counter helpers are built on getInt and putInt.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: preference工具
 */

public class PreferenceUtil {

    /**
     * Shared by all static methods and only assigned in init; until init runs, every call on it
     * throws a NullPointerException.
     */
    private static SharedPreferences sp = null;

    public static final String FILE_NAME = "buhuozhuan_data";

    public static final String SKY_CODE = "sky_net_code";

    public static final String USER_INFO = "bdz_user_info";

    public static final String SHOW_AD_LOCATE = "show_ad_locate";

    /**
     * Prefix only: UserUtil appends the user id and a date to get one key per user per day. No
     * daily constant matches this prefix, so dayKey leaves these keys as they are.
     */
    public static final String STEP_DAY_RECORD = "step_day_record_";

    /**
     * A single key holding the highest daily step count saved so far; it is not split per user or
     * per day.
     */
    public static final String STEP_DAY_RECORD_MAX = "step_day_record_max";

    public static final String WX_USER_INFO = "wx_user_info";

    public static final String INSTALL_APP = "install_app";

    public static final String BOOT_FIRST = "boot_first";

    public static final String DATE_PRE_TIME = "date_pre_time";

    public static final String DATE_COUNT = "date_count";

    public static final String SHOW_PK_END = "show_pk_end";

    public static final String STEPS_COUNT = "step_count";


    public static final String FIRST_TIME = "first_time";

    public static final String PERMISSION_CALENDER = "permission_calendar";

    public static final String SHOW_LICENCE = "show_licence";

    public static final String USER_IS_BLACKLIST = "user_is_blacklist";

    public static final String PERMISSION_FUN = "permission_fun";

    public static final String TEST_ADDRESS_NO_AD = "test_address_no_ad";

    //==========任务数据==========
    public static final String TASK_NEW_PERSON = "task_new_person";

    public static final String TASK_PK = "task_pk";

    public static final String TASK_GOOD = "task_good";

    public static final String TASK_GOOD_COMPLETE = "task_good_complete";

    public static final String TASK_CALENDAR = "task_calendar";

    public static final String TASK_WIDGET = "task_widget"; //小插件是否已经开启

    public static final String TASK_WIDGET_GET = "task_widget_get"; //小插件是否已经领取过奖励

    public static final String TASK_COMPLETE_INFO = "task_complete_info";

    /**
     * 任务领取奖励 每日领几次
     */
    public static final String LOTTERY_COUNT = "lottery_count" +  DateUtil.getCurrentDate();

    /**
     * The date suffix on this and the other daily keys is fixed when the class loads, and dayKey
     * swaps it for the current date on each access.
     */
    public static final String LOTTERY_USE_COUNT = "lottery_USE_count" +  DateUtil.getCurrentDate();

    public static final String TASK_SHARE = "task_share" +  DateUtil.getCurrentDate();

    public static final String TASK_VIDEO = "task_video" +  DateUtil.getCurrentDate();

    public static final String IS_FREE_BROKEN = "is_free_broken" +  DateUtil.getCurrentDate();

    public static final String IS_FREE_GIFT = "is_free_gift" +  DateUtil.getCurrentDate();

    public static final String TASK_GIFT = "task_gift" +  DateUtil.getCurrentDate();

    public static final String BROKEN_COUNT = "broken_count" +  DateUtil.getCurrentDate();

    public static final String GIFT_RAIN_COUNT = "gift_rain_count" +  DateUtil.getCurrentDate();

    public static final String REWARD_GOLD_COUNT = "reward_gold_count" +  DateUtil.getCurrentDate();

    public static final String EVERY_DAY_GOLD = "every_day_gold";

    public static final String EVERY_DAY_PK_VICTORY  = "every_day_pk_victory";

    public static final String WATER_CUP = "water_cup" + DateUtil.getCurrentDate();

    //每日键里的日期是类加载当天的，跨过零点后换成当天的日期
    private static final String KEY_DATE = DateUtil.getCurrentDate();

    /**
     * Maps a daily key to today's version. If the key starts with one of the date-suffixed
     * constants, the load-day date inside it is replaced with today's. Example: the class loaded
     * on day A and it is now day B, so the TASK_SHARE key ending in A is read and written as the
     * same text ending in B, and day A's value is left behind. Any other key is returned
     * unchanged. replace swaps every occurrence of the load date in the key, not only the suffix.
     */
    private static String dayKey(String key) {
        for (String daily : new String[]{LOTTERY_COUNT, LOTTERY_USE_COUNT, TASK_SHARE, TASK_VIDEO, IS_FREE_BROKEN,
                IS_FREE_GIFT, TASK_GIFT, BROKEN_COUNT, GIFT_RAIN_COUNT, REWARD_GOLD_COUNT, WATER_CUP}) {
            if (key.startsWith(daily)) {
                return key.replace(KEY_DATE, DateUtil.getCurrentDate());
            }
        }
        return key;
    }




    /**
     * 实例化SharedPreferences
     *
     * @param context
     * @param fileName
     */
    public void init(Context context, String fileName) {
        // Sets the shared instance used by all static methods; a later call with another file name
        // switches every caller to that file.
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 退出登录
     */
    public static void loginout() {
        // Clears every key in the file, not only login data, so task counters and flags are reset
        // as well.
        sp.edit().clear().commit();
    }


    public static void putBool(String key, boolean value) {
        // commit writes synchronously, so the value has been stored when this returns.
        sp.edit().putBoolean(dayKey(key), value).commit();
    }

    public static boolean getBool(String key, boolean defValue) {
        return sp.getBoolean(dayKey(key), defValue);
    }


    public static void putInt(String key, int value) {
        sp.edit().putInt(dayKey(key), value).commit();
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(dayKey(key), defValue);
    }


    public static void putLong(String key, long value) {
        sp.edit().putLong(dayKey(key), value).commit();
    }

    public static long getLong(String key, long defValue) {
        return sp.getLong(dayKey(key), defValue);
    }


    public static void putString(String key, String value) {
        sp.edit().putString(dayKey(key), value).commit();
    }

    public static String getString(String key, String defValue) {
        return sp.getString(dayKey(key), defValue);
    }

    /**
     * 累加运算
     * @param key
     * @param num
     */
    public static void addIntNum(String key, int num){
        // Read-modify-write starting from 0: with nothing stored, addIntNum(k, 5) stores 5, and a
        // second call stores 10.
        int value = getInt(key, 0);
        value += num;
        putInt(key, value);
    }

    /**
     * 相减计算
     * @param key
     * @param num
     */
    public static void subIntNum(String key, int num, int defValue){
        // Unlike addIntNum, this starts from the caller's default: with nothing stored,
        // subIntNum(k, 1, 3) stores 2. The result is allowed to go below zero.
        int value = getInt(key, defValue);
        value -= num;
        putInt(key, value);

    }




}
