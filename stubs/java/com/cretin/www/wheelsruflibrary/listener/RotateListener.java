/** Stand-in for the wheel library's RotateListener (not served by the registry): the wheel's callbacks. */
package com.cretin.www.wheelsruflibrary.listener;

import android.animation.ValueAnimator;
import android.widget.ImageView;

public interface RotateListener {

    /** Called on every frame while the wheel turns. */
    void rotating(ValueAnimator valueAnimator);

    /** Called when the wheel stops on {@code position} (1..7), with that sector's text. */
    void rotateEnd(int position, String des);

    /** Called when the start button is tapped; the caller may then call startRotate. */
    void rotateBefore(ImageView goImg);
}
