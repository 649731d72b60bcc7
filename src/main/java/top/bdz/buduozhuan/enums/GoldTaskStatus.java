/*
 * Maps the claim state of a gold task to codes 0 to 2: nothing to claim, waiting to be claimed,
 * and claimed.
 */
package top.bdz.buduozhuan.enums;

public enum GoldTaskStatus {
    NO(0, "无须领取"), GET(1, "待领取"), GOT(2, "已领取");
    public int code;
    public String desc;

    GoldTaskStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
