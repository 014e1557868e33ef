package io.newfaces.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button, used by name in layouts. It adds nothing to Button.
 */
public class MyButton extends Button {

    public MyButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor; without it, inflating this view by
     * name fails.
     */
    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
