/*
 * Catalogues each source of gold, pairing a byte code with two ints (count, num) and a Chinese
 * label. It offers three linear lookups by code. Codes are not unique: all eight LOTTERY entries
 * use 37, so a lookup by 37 stops at the first one declared, LOTTERY_1. Each lookup handles an
 * unknown code differently: isInclude returns false, getByCode returns NO_NO, and getDesc returns
 * "未知".
 */
package top.bdz.buduozhuan.enums;

public enum GoldType {
    /**
     * Codes in use run 0 to 2, 4 to 13, 21 to 41 and 51 to 60, all small enough for the byte
     * casts. Codes 3, 14 to 20 and 42 to 50 are unassigned.
     */
    NO_NO((byte) 0, 50, 1, "默认值"),
    WALK((byte) 1, 50, 1, "计步所得"),
    DATE((byte) 2, 50, 1, "签到所得"),
    DOUMOU((byte) 4, 50, 1, "豆盟赠送"),
    PK_VICTORY((byte) 5, 60, 1, "pk胜利"),
    LOGIN((byte) 6, 20, 1, "今日登录"),
    STEP_1000((byte) 7, 5, 1, "1000步"),
    STEP_2000((byte) 8, 10, 1, "2000步"),
    STEP_4000((byte) 9, 15, 1, "4000步"),
    STEP_8000((byte) 10, 20, 1, "8000步"),
    STEP_12000((byte) 11, 30, 1, "12000步"),
    STEP_20000((byte) 12, 40, 1, "20000步"),
    STEP_40000((byte) 13, 50, 1, "40000步"),
    DATE_1((byte) 21, 5, 1, "签到1天"),
    DATE_2((byte) 22, 10, 1, "签到2天"),
    DATE_3((byte) 23, 15, 1, "签到3天"),
    DATE_4((byte) 24, 20, 1, "签到4天"),
    DATE_5((byte) 25, 25, 1, "签到5天"),
    DATE_6((byte) 26, 30, 1, "签到6天"),
    DATE_7((byte) 27, 35, 1, "签到7天"),
    INVITE((byte) 28, 500, 1, "邀请用户"),
    SHARE((byte) 29, 10, 3, "分享链接"),
    NEW_PERSON((byte) 30, 100, 1, "新人注册"),
    COMPLETE_INFO((byte) 31, 10, 1, "完善信息"),
    GOOD_COMMENT((byte) 32, 10, 1, "给个好评"),
    WATCH_VIDEO((byte) 33, 20, 10, "福利视频"),
    USER_PK((byte) 34, 15, 1, "发起PK"),
    GIFT((byte) 35, 5, 3, "免费抽奖"),
    MORE_VIDEO((byte) 36, 20, 10, "更多金币"),
    /**
     * These entries differ only in count, so a lookup by code cannot tell them apart.
     */
    LOTTERY_1((byte) 37, 1, 10, "抽奖金币"),
    LOTTERY_10((byte) 37, 10, 10, "抽奖金币"),
    LOTTERY_20((byte) 37, 20, 10, "抽奖金币"),
    LOTTERY_5((byte) 37, 5, 10, "抽奖金币"),
    LOTTERY_15((byte) 37, 15, 10, "抽奖金币"),
    LOTTERY_90((byte) 37, 90, 10, "抽奖金币"),
    LOTTERY_70((byte) 37, 70, 10, "抽奖金币"),
    LOTTERY_50((byte) 37, 50, 10, "抽奖金币"),
    LOTTERY_40((byte) 37, 40, 10, "抽奖金币"),
    CALENDAR((byte) 38, 20, 1, "添加日程"),
    WIDGET((byte) 39, 100, 1, "添加小工具"),
    GIFT_RAIN((byte) 40, 1, 10, "红包雨"),
    BROKEN((byte) 41, 1, 10, "碎片金币"),
    WATER_1((byte) 51, 5, 1, "第1杯水"),
    WATER_2((byte) 52, 5, 1, "第2杯水"),
    WATER_3((byte) 53, 5, 1, "第3杯水"),
    WATER_4((byte) 54, 5, 1, "第4杯水"),
    WATER_5((byte) 55, 5, 1, "第5杯水"),
    WATER_6((byte) 56, 5, 1, "第6杯水"),
    WATER_7((byte) 57, 5, 1, "第7杯水"),
    WATER_8((byte) 58, 5, 1, "第8杯水"),
    CLICK_AD((byte) 59, 40, 10, "点击广告"),
    INSTALL_AD((byte) 60, 100, 10, "安装广告"),
    ;
    /**
     * Lookups compare against this field in declaration order, so declaration order decides which
     * entry wins when codes repeat.
     */
    public byte code;
    public int count;
    public int num;
    public String desc;

    GoldType(byte code, int count, int num, String desc) {
        this.code = code;
        this.count = count;
        this.num = num;
        this.desc = desc;
    }

    /**
     * The byte field is widened to int before comparing. For example, isInclude(300) is false,
     * because no byte code can equal 300.
     */
    public static boolean isInclude(int code) {
        boolean result = false;
        for (GoldType g : GoldType.values()) {
            if (g.code == code) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * An unknown code and code 0 both return NO_NO, so the result alone does not show whether the
     * code was found.
     */
    public static GoldType getByCode(byte code) {
        GoldType result = NO_NO;
        for (GoldType g : GoldType.values()) {
            if (code == g.code) {
                result = g;
                break;
            }
        }
        return result;
    }

    /**
     * For code 37 this returns "抽奖金币". Every lottery entry has that same label, so the first-match
     * rule does not change the text.
     */
    public static String getDesc(byte code) {
        String desc = "未知";
        for (GoldType goldType : GoldType.values()) {
            if (goldType.code == code) {
                desc = goldType.desc;
                break;
            }
        }
        return desc;
    }

}
