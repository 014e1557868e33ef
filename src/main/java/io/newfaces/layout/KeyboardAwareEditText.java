package io.newfaces.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key, which closes the soft keyboard, to its
 * {@link BackPressedListener}. The key is then handled as usual.
 */
public class KeyboardAwareEditText extends EditText {
    private BackPressedListener backPressedListener;

    public KeyboardAwareEditText(Context context) {
        super(context);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
    }

    /**
     * onKeyPreIme sees the back key before the input method consumes it to close the keyboard.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release fires the listener, so one press calls it once, not twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backPressedListener != null) {
            backPressedListener.onBackPressed(this);
        }
        // The super call keeps normal handling, so the keyboard still closes.
        return super.onKeyPreIme(keyCode, event);
    }
}
