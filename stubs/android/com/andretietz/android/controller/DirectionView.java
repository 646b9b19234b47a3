package com.andretietz.android.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stand-in for the game-controller library's direction pad, which no package registry serves: a
 * round pad whose touch reports the side pressed, left 1, up 4, right 16, down 64.
 */
public class DirectionView extends InputView {
    public static final int LEFT = 1, UP = 4, RIGHT = 16, DOWN = 64;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            if (Math.abs(dx) > Math.abs(dy)) {
                notifyButtons(dx < 0 ? LEFT : RIGHT);
            } else {
                notifyButtons(dy < 0 ? UP : DOWN);
            }
        }
        return true;
    }
}
