/*
 * Shows a loading dialog with an animated PageLoadingView and an optional message, and hides it
 * again. The dialog is built once per instance and cached in mDialog, so later showDialog calls
 * reuse it and ignore a new message. dissDialog stops the animation before dismissing.
 */
package top.bdz.buduozhuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.view.PageLoadingView;

public class DialogLoadUtils {
    private Dialog mDialog;
    private PageLoadingView mPageLoadingView;

    public DialogLoadUtils(){}

    //显示对话框
    public DialogLoadUtils showDialog(Context context, String... msg) {
        mDialog = dialog(context,msg);
        // Skips show() when the reused dialog is already on screen.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    //对话框消失
    public void dissDialog() {
        if (mPageLoadingView != null) {
            mPageLoadingView.stopAnimation();
        }
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    public Dialog dialog(Context context,String... dialogMsg) {
        if (mDialog != null) {
            return mDialog;
        }
        mPageLoadingView = new PageLoadingView(context);

        Dialog dialog = new Dialog(context, R.style.Theme_Light_Dialog);
        View loadingView = LayoutInflater.from(context).inflate(R.layout.progress_bar,null);
        TextView message = loadingView.findViewById(R.id.tv_pro_text);
        PageLoadingView pageLoadingView = loadingView.findViewById(R.id.loading_bar);
        // Keeps the inflated view so that dissDialog stops the animation of the view actually on
        // screen.
        mPageLoadingView = pageLoadingView;
        pageLoadingView.setVisibility(View.VISIBLE);
        // Only the first message is used, with three dots appended, e.g. "Loading" becomes
        // "Loading..."; with no argument the layout's own text stays.
        if (dialogMsg != null && dialogMsg.length > 0) {
            message.setText(dialogMsg[0]+"...");
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(loadingView, params);
        return dialog;
    }

}
