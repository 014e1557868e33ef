package io.newfaces.layout;

/**
 * Told when the back key is pressed while a {@link KeyboardAwareEditText} has the keyboard
 * open, that is when that press closes the keyboard.
 */
public interface BackPressedListener {
    /**
     * Runs on key release, before the system handles the key.
     */
    void onBackPressed(KeyboardAwareEditText editText);
}
