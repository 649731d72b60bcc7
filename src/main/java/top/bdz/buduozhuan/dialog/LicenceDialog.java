/*
 * Asks the user to accept the user agreement and the privacy policy, in a dialog that back presses
 * and outside taps cannot close. Agree and reject each dismiss the inner dialog built in the
 * constructor and then call their listener. The body text comes from a string resource in which
 * two character ranges are made clickable and recolored. Each range opens WebViewActivity with a
 * url from HttpUtil and a title, and LinkMovementMethod is what makes those ranges respond to
 * taps.
 */
package top.bdz.buduozhuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.activity.WebViewActivity;
import top.bdz.buduozhuan.util.HttpUtil;

public class LicenceDialog extends Dialog{
    private Dialog mDialog;
    private AgreeListener agreeListener;
    private RejectListener rejectListener;
    private Context context;

    public LicenceDialog(Context context, AgreeListener al, RejectListener rl) {
        super(context);
        this.context = context;
         // The dialog is built before the listeners are stored; both are called on tap without a
         // null check, so each must be non-null.
         mDialog = dialog(context);
         this.agreeListener = al;
         this.rejectListener = rl;
    }

    //显示对话框
    public LicenceDialog showDialog() {
        mDialog.show();
        return this;
    }

    public Dialog dialog(Context context) {
        Dialog  mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setCancelable(false);
        View  v = LayoutInflater.from(context).inflate(R.layout.dialog_licence, null);
        
        v.findViewById(R.id.agree_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                mDialog.dismiss();
                agreeListener.onClick(v);
            }
        });
        v.findViewById(R.id.reject_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                mDialog.dismiss();
                rejectListener.onClick(v);
            }
        });

        TextView licenceTv = v.findViewById(R.id.licence_tv);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(context.getResources().getString(R.string.licence_tip));
        // The page url and the title reach WebViewActivity as the "url" and "title" extras.
        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url",HttpUtil.getUserPolicy());
                intent.putExtra("title","用户协议");
                context.startActivity(intent);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url",HttpUtil.getUserPrivacy());
                intent.putExtra("title","隐私政策");
                context.startActivity(intent);
            }
        };

        //设置部分文字点击事件
        sb.setSpan(policySpan, 8, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The ranges are end-exclusive character offsets into licence_tip: 8 to 13 covers
        // characters 8 through 12, five characters, and 15 to 20 works the same way. They must
        // match where the two titles sit in that string, and an end past its length makes setSpan
        // throw.
        sb.setSpan(privacySpan, 15, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each range gets its own color span objects, since one span instance can be attached at
        // only one place in a text.
        ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimaryDark));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimaryDark));
        BackgroundColorSpan bcs = new BackgroundColorSpan(context.getResources().getColor(R.color.white));
        BackgroundColorSpan bcs2 = new BackgroundColorSpan(context.getResources().getColor(R.color.white));
        sb.setSpan(fcs, 8, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(bcs2, 8, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(fcs2, 15, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(bcs, 15, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        licenceTv.setMovementMethod(LinkMovementMethod.getInstance());//重点,很重要，如果不设置点击事件不会有效果
        licenceTv.setText(sb);

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(v);
        return mDialog;

    }



    public interface AgreeListener {
        void onClick(View v);
    }

    public interface RejectListener {
        void onClick(View v);
    }
}
