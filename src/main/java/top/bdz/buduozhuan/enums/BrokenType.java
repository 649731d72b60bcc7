/*
 * Lists four prize items, each with an int code from 1 to 4 and a Chinese display name.
 */
package top.bdz.buduozhuan.enums;

public enum BrokenType {
    P30(1, "p30手机"), HEADSET(2, "蓝牙耳机"), WEIGH(3, "脂肪秤"), XIAOMI(4, "小米手环");
    public int code;
    public String desc;

    BrokenType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
