/**
 * Stand-in for the ad SDK's express (template) ad (not served by the registry): render() reports
 * success at once with its own placeholder view; dislike and download settings are only kept.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Arrays;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private final float width;
    private View view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TTDislikeDialogAbstract dislikeDialog;
    private TTAppDownloadListener downloadListener;

    TTNativeExpressAd(Context context, float width) {
        this.context = context;
        this.width = width;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The stub calls onRenderSuccess at once on the caller's thread and never calls onRenderFail.
     * The real SDK renders the ad template and can report a failure.
     */
    public void render() {
        if (view == null) {
            view = AdPlaceholder.make(context, AdPlaceholder.bannerHeightPx(context));
        }
        listener.onRenderSuccess(view, width, AdPlaceholder.BANNER_HEIGHT_DP);
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    /**
     * The callback is only stored, so no dislike choice is ever shown or reported.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo(Arrays.asList(
                new FilterWord("不感兴趣"), new FilterWord("内容质量差"), new FilterWord("看过了")));
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public void destroy() {
        view = null;
        listener = null;
        dislikeCallback = null;
        dislikeDialog = null;
        downloadListener = null;
    }
}
