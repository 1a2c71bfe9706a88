/*
 * Draws an arrow pointer at pointerX, pointerY and turns D-pad key events passed to handleKeyEvent
 * into pointer moves, page scrolls and synthetic taps. Pointer coordinates are used directly as
 * web-view touch coordinates, so the view must have the web view's size and position. Pointer
 * state lives only in the two float fields, which onSizeChanged, move and click share.
 */
package com.bravelor.tv.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.bravelor.tv.util.DensityUtil;

/**
 * A pointer drawn over a web view of the same size. The D-pad moves it, scrolling the page when
 * it is at an edge, and OK/Enter taps the page where it points.
 */
public class MouseView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    /**
     * The pointer moves 20 dp per key press, converted once using the system density.
     */
    private final int step = DensityUtil.dpToPx(20);
    /**
     * A value of -1 marks the pointer as not yet placed, so onSizeChanged centres it on the first
     * size it gets.
     */
    private float pointerX = -1;
    private float pointerY = -1;

    public MouseView(Context context) {
        this(context, null);
    }

    public MouseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = DensityUtil.dpToPx(24);
        arrow.moveTo(0, 0);
        arrow.lineTo(0, size);
        // The arrow's tip sits at the origin, so translating the canvas to the pointer puts the
        // tip exactly on the point that click taps.
        arrow.lineTo(size * 0.3f, size * 0.75f);
        arrow.lineTo(size * 0.7f, size * 0.7f);
        arrow.close();
        paint.setStrokeWidth(DensityUtil.dpToPx(1.5f));
        // Not focusable, so focus never lands on the overlay itself.
        setFocusable(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Starts in the middle; later size changes only keep it inside.
        if (pointerX < 0) {
            pointerX = w / 2f;
            pointerY = h / 2f;
        }
        // Clamped to the last pixel, so shrinking to 800 px wide moves an x of 900 to 799.
        pointerX = Math.min(pointerX, w - 1);
        pointerY = Math.min(pointerY, h - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(pointerX, pointerY);
        // The same path is filled white and then stroked black, giving a white body with a black
        // outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(arrow, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawPath(arrow, paint);
        canvas.restore();
    }

    /**
     * Acts on key down only (repeats included); key up and other keys are ignored.
     */
    public void handleKeyEvent(WebView webView, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                move(webView, -step, 0);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                move(webView, step, 0);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                move(webView, 0, -step);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                move(webView, 0, step);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                click(webView);
                break;
        }
    }

    /**
     * Moves the pointer; the part of the move that would leave the view scrolls the page instead.
     */
    private void move(WebView webView, int dx, int dy) {
        float x = Math.max(0, Math.min(getWidth() - 1, pointerX + dx));
        float y = Math.max(0, Math.min(getHeight() - 1, pointerY + dy));
        // Whatever the clamp removed becomes the scroll. For example, with width 960, x 950 and dx
        // 20, x clamps to 959 and scrollX is 970 - 959 = 11, so the page scrolls 11 px right.
        int scrollX = (int) (pointerX + dx - x);
        int scrollY = (int) (pointerY + dy - y);
        pointerX = x;
        pointerY = y;
        if (scrollX != 0 || scrollY != 0) {
            webView.scrollBy(scrollX, scrollY);
        }
        // Redraws even when the pointer stayed pinned at an edge and only the page scrolled.
        invalidate();
    }

    private void click(WebView webView) {
        long time = SystemClock.uptimeMillis();
        // Builds a down and an up event at the same point, 50 ms apart, in this view's
        // coordinates, which are also the web view's coordinates.
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pointerX, pointerY, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, pointerX, pointerY, 0);
        webView.dispatchTouchEvent(down);
        webView.dispatchTouchEvent(up);
        // Both events came from MotionEvent.obtain, so they are returned to the pool once
        // dispatched.
        down.recycle();
        up.recycle();
    }
}
