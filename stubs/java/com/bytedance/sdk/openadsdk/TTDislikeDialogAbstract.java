/** Stand-in for the ad SDK's base of an app's own dislike dialog (not served by the registry). */
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
