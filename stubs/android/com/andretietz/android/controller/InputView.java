package com.andretietz.android.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the game-controller library's InputView, which no package registry serves: a view
 * that reports the pressed buttons, as a bit mask, to its listener. Only the members this app calls.
 */
public abstract class InputView extends View {
    private InputEventListener listener;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnButtonListener(InputEventListener listener) {
        this.listener = listener;
    }

    protected void notifyButtons(int buttons) {
        if (listener != null) {
            listener.onInputEvent(this, buttons);
        }
    }

    public interface InputEventListener {
        void onInputEvent(View view, int buttons);
    }
}
