/*
 * Lets a screen react to the back key while the soft keyboard is still shown, since that key
 * reaches this view through onKeyPreIme before the keyboard handles it. A listener is set with
 * setOnBackPressListener and is called once per press.
 */
package com.evvanex.android.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key pressed while the keyboard is up (onKeyPreIme).
 */
public class BackPressEditText extends EditText {
    private OnBackPressListener onBackPressListener;

    public interface OnBackPressListener {
        void onBackPressed();
    }

    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        onBackPressListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so the down and up events of one press give a single call; with
        // no listener set, nothing is called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackPressListener != null) {
            onBackPressListener.onBackPressed();
        }
        // The event is not consumed here, so the default handling still runs after the listener.
        return super.onKeyPreIme(keyCode, event);
    }
}
