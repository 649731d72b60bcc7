/*
 * Shows a dialog with one pulsing share button. Tapping the button closes the dialog and passes a
 * web link, a title, a description and a decoded drawable thumbnail to WxShareUtils.shareWeb.
 * showDialog must run first: it stores the Context that shake and share later read from the field.
 * It also keeps the Dialog so that dissDialog can close it.
 */
package top.bdz.buduozhuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.WxShareUtils;

public class ShareDialog {
    private Dialog mDialog;
    private Context context;

    public ShareDialog showDialog(Context context) {
        this.context = context;
        mDialog = dialog(context);
        mDialog.show();
        return this;
    }

    /**
     * Does nothing if no dialog was shown yet or it is already closed, so calling it twice is
     * harmless.
     */
    public void dissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Builds a new Dialog on each call without storing it. The local mDialog shadows the field, so
     * only a dialog made through showDialog can later be closed by dissDialog.
     */
    public Dialog dialog(Context context) {
        Dialog mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setCancelable(false);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        ImageView shareBtn = mView.findViewById(R.id.share_btn_iv);
        // shake loads its animation with the context field, not this method's parameter, so it
        // relies on showDialog having set that field.
        shake(shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(mView);
        return mDialog;
    }

    private void shake(View mView) {
        ScaleAnimation shake = (ScaleAnimation) AnimationUtils
                .loadAnimation(context, R.anim.scale_dialog_more_btn);
        mView.startAnimation(shake);
    }

    private void share() {
        // The dialog is closed before the thumbnail is decoded and the share is started.
        dissDialog();
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon_white);
        WxShareUtils.shareWeb(context, Constants.WX_APPID, "https://a.app.qq.com/o/simple.jsp?pkgname=top.bdz.buduozhuan", "走路就能赚钱", "每一步都有钱进，注册即可赠送500金币", bmp, "task");
    }
}
