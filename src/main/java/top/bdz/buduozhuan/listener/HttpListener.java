package top.bdz.buduozhuan.listener;

/**
 * @Description: 网络请求回调，onSuccess 收到返回的 data，onError 收到错误码和提示
 */
public abstract class HttpListener {

    public abstract void onSuccess(String content);

    public void onError(int code, String msg) {
    }
}
