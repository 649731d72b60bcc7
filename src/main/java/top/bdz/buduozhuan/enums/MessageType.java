/*
 * Names the kinds of messages passed within the app, from rewards and gold updates to login and
 * permission results. Codes do not follow declaration order: STEP_PERMISSION_OK uses 111 and sits
 * between the entries for 11 and 12.
 */
package top.bdz.buduozhuan.enums;

public enum MessageType {
    PK_VICTOR(1, "pk胜利奖励"),
    UPDATE_GOLD_COUNT(2, "更新金币数"),
    LOGIN_OUT(3, "软件退出"),
    INIT(4, "拉取服务器配置进行初始化"),
    LOGIN(5, "登录"),
    UPDATE_GOLD_VIEW(6, "更新动画金币"),
    TASK_SHARE_SUCCESS(7, "分享成功"),
    GO_PK(8, "开启pk"),
    UPDATE_STEPS_COUNT(9, "更新步数"),
    SERVER_PARAM(10, "服务器参数"),
    PERMISSION_OK(11, "获取权限OK"),
    STEP_PERMISSION_OK(111, "获取步数权限OK"),
    PERMISSION_NO_AUTH(12, "未授定位权限"),
    ;

    private String desc;
    private int code;

    MessageType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
