/*
 * Builds a non-cancelable two-button prompt in an inner Dialog, which the constructor creates at
 * once and showDialog then displays; showDialog shows that inner dialog rather than this object.
 * Each button dismisses the inner dialog and then calls the matching listener, if one was passed.
 * setAgreeTv and setRejectTv change the button labels after construction through the views found
 * while building.
 */
package top.bdz.buduozhuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import top.bdz.buduozhuan.R;

public class CommonDialog extends Dialog{
    private Dialog mDialog;
    private TextView agreeTv;
    private TextView rejectTv;
    private AgreeListener agreeListener;
    private RejectListener rejectListener;


    public CommonDialog(Context context,String text,AgreeListener al,RejectListener rl) {
        super(context);
         // The listeners are stored after the views are built, which works because the click
         // handlers read these fields only when a button is tapped.
         mDialog = dialog(context,text);
         this.agreeListener = al;
         this.rejectListener = rl;
    }

    //显示对话框
    public CommonDialog showDialog() {
        mDialog.show();
        return this;
    }

    public Dialog dialog(Context context,String content) {
        Dialog  mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setCancelable(false);
        View  v = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        TextView tv = v.findViewById(R.id.content_tv);
        // Text over 20 characters gets two full-width spaces as a first-line indent and keeps the
        // layout's gravity; shorter text is centered with no indent, e.g. a 12-character message.
        if(content.length() > 20){
            tv.setText("　　"+content);
        }else{
            tv.setText(content);
            tv.setGravity(Gravity.CENTER);
        }
        agreeTv = v.findViewById(R.id.agree_tv);

        rejectTv = v.findViewById(R.id.reject_tv);

        v.findViewById(R.id.agree_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                mDialog.dismiss();
                if(agreeListener != null){
                    agreeListener.onClick(v);
                }
            }
        });
        v.findViewById(R.id.reject_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                mDialog.dismiss();
                if(rejectListener != null){
                    rejectListener.onClick(v);
                }
            }
        });
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(v);
        return mDialog;

    }

    public void setAgreeTv(String text) {
        agreeTv.setText(text);
    }

    public interface AgreeListener {
        void onClick(View v);
    }

    public void setRejectTv(String text) {
        rejectTv.setText(text);
    }


    public interface RejectListener {
        void onClick(View v);
    }
}
