/*
 * Shows a non-cancelable prompt from a fixed layout with an agree and a reject control. Tapping
 * either one dismisses the inner dialog built in the constructor and then calls the listener given
 * for that choice. showDialog displays that inner dialog rather than this object.
 */
package top.bdz.buduozhuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import top.bdz.buduozhuan.R;

public class FunPermissionDialog extends Dialog{
    private Dialog mDialog;
    private AgreeListener agreeListener;
    private RejectListener rejectListener;
    private Context context;

    public FunPermissionDialog(Context context,AgreeListener al,RejectListener rl) {
        super(context);
        this.context = context;
         // The dialog is built before the listeners are stored, which works since the handlers
         // read the fields only on tap; both listeners are called without a null check, so each
         // must be non-null.
         mDialog = dialog(context);
         this.agreeListener = al;
         this.rejectListener = rl;
    }

    //显示对话框
    public FunPermissionDialog showDialog() {
        mDialog.show();
        return this;
    }

    public Dialog dialog(Context context) {
        Dialog  mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setCancelable(false);
        View  v = LayoutInflater.from(context).inflate(R.layout.dialog_fun_permission, null);
        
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

        // Back presses and outside touches cannot close it, so the user leaves it through the two
        // buttons.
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
