/*
 * Describes withdrawal states, each with an int code and a label. It maps a status byte to a label
 * and to a color resource ID for display. Unknown codes get the label "未知" and the same color as a
 * withdrawal in progress.
 */
package top.bdz.buduozhuan.enums;

import top.bdz.buduozhuan.R;

public enum WithdrawStatus {
    INT(0, "未知"),
    WITHDRAW_ING(1, "提取中"),
    WITHDRAW_SUCCESS(2, "提取成功"),
    /**
     * Both failure entries share the label "提取失败", so getDesc returns the same text for codes 3
     * and 4.
     */
    WITHDRAW_FAIL_UN_BIND_WX(3, "提取失败"),
    WITHDRAW_FAIL_INVALID_USER(4, "提取失败"),
    ;
    public int code;
    public String desc;

    WithdrawStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public static boolean isInclude(int code) {
        boolean result = false;
        for (WithdrawStatus g : WithdrawStatus.values()) {
            if (g.code == code) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static String getDesc(byte code) {
        String desc = "未知";
        for (WithdrawStatus status : WithdrawStatus.values()) {
            if (status.code == code) {
                desc = status.desc;
                break;
            }
        }
        return desc;
    }

    /**
     * Returns an R.color resource ID, not a resolved color. Codes 0 and 4 and any unknown code
     * fall through to the same ID as WITHDRAW_ING.
     */
    public static int getColor(byte status) {
        if (status == WITHDRAW_ING.code) {
            return R.color.gold_page_main;
        } else if (status == WITHDRAW_SUCCESS.code) {
            return R.color.colorPrimaryDark;
        } else if (status == WITHDRAW_FAIL_UN_BIND_WX.code) {
            return R.color.gold;
        }
        return R.color.gold_page_main;
    }
}
