/*
 * Main-thread Handler that forwards each message to an IHandler held only through a weak
 * reference; once that target is collected, messages are dropped silently.
 */
package top.bdz.buduozhuan.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * @Description: 只弱引用回调对象的主线程 Handler，页面关闭后不会被消息拖住
 */
public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> mRef;

    public WeakHandler(IHandler handler) {
        // Bound to the main looper whichever thread creates it.
        super(Looper.getMainLooper());
        mRef = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = mRef.get();
        if (handler != null) {
            handler.handleMsg(msg);
        }
    }
}
