package top.bdz.buduozhuan.util;

/**
 * 服务器链接相关
 */

public class ServerUrls {
    /**
     * 服务器域名
     */
    public static final String BASE_URL = "http://sdk.service.example/";

    /**
     * SDK初始化接口
     */
    public static final String SDK_INIT_URL = BASE_URL + "/jdk/api/v1/sdk-init";

    /**
     * 创建订单
     */
    public static final String CREATE_ORDER_URL = BASE_URL + "/jdk/api/v1/create-order";

    /**
     * 加载参数
     */
    public static final String LOAD_CONFIG_URL = BASE_URL + "/jdk/api/v1/config";

    /**
     * 查看订单状态
     */
    public static final String CHECK_ORDER_STATUS_URL = BASE_URL + "/jdk/api/v1/order-status";
}
