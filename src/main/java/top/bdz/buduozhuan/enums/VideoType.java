/*
 * Lists the video ad source modes with their int codes, and looks a mode up by code.
 */
package top.bdz.buduozhuan.enums;

public enum VideoType {
    TT(0, "穿山甲"), TX(1, "优量汇"), HALF(2, "穿山甲优量汇各一半");
    public int code;
    public String msg;

    VideoType(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * An unknown code falls back to TT, the same result as code 0. For example, getVideoType(5)
     * returns TT.
     */
    public static VideoType getVideoType(int code) {
        VideoType type = TT;
        for (VideoType v : VideoType.values()) {
            if (v.code == code) {
                type = v;
                break;
            }
        }
        return type;
    }
}
