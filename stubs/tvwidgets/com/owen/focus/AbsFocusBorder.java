// Stand-in for AbsFocusBorder of zhousuqiang's FocusBorder library, written for this app from its
// calls.
package com.owen.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A view laid over the whole screen content that draws the border around the focused view. The
 * border is placed from the view's on-screen rect at every draw, so it follows the view when its
 * list or page scrolls. Scaling is immediate (no animation).
 */
public abstract class AbsFocusBorder extends View implements FocusBorder {

    /**
     * Only NOLL is defined in this stub, so animMode has nothing else to choose from; the
     * library's Mode also lists animated modes.
     */
    public enum Mode {
        NOLL
    }

    private final float padding;
    private final RectF borderRect = new RectF();
    private final RectF drawnRect = new RectF();
    private final int[] location = new int[2];
    private View focusView;
    private Options options;
    private boolean visible;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (visible && findBorderRect(borderRect) && !borderRect.equals(drawnRect)) {
                invalidate();
            }
            return true;
        }
    };

    protected AbsFocusBorder(Context context, float padding) {
        super(context);
        this.padding = padding;
    }

    /**
     * Draws the border on the rect (the view's rect grown by the padding).
     */
    protected abstract void onDrawBorder(Canvas canvas, RectF rect, float radius);

    @Override
    public void onFocus(View focusView, Options options) {
        if (this.focusView != null && this.focusView != focusView) {
            scale(this.focusView, 1f, 1f);
        }
        this.focusView = focusView;
        this.options = options;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null && parent.indexOfChild(this) != parent.getChildCount() - 1) {
            bringToFront();
        }
        setVisible(true);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (focusView != null && options != null) {
            scale(focusView, visible ? options.scaleX : 1f, visible ? options.scaleY : 1f);
        }
        invalidate();
    }

    @Override
    public void setVisible(boolean visible, boolean animated) {
        // The animated flag is ignored in this stub, which always shows or hides the border and
        // scales the view at once; the library can animate the change.
        setVisible(visible);
    }

    @Override
    public View getView() {
        return this;
    }

    private static void scale(View view, float scaleX, float scaleY) {
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    /**
     * The focused view's rect as drawn (with its scale), in this view's coordinates, grown by the
     * padding; false while there is no shown view to put the border around.
     */
    private boolean findBorderRect(RectF out) {
        if (focusView == null || !focusView.isAttachedToWindow() || !focusView.isShown()) {
            return false;
        }
        focusView.getLocationOnScreen(location);
        float left = location[0];
        float top = location[1];
        getLocationOnScreen(location);
        left -= location[0];
        top -= location[1];
        out.set(left, top, left + focusView.getWidth() * focusView.getScaleX(),
                top + focusView.getHeight() * focusView.getScaleY());
        out.inset(-padding, -padding);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawnRect.setEmpty();
        if (visible && findBorderRect(drawnRect)) {
            onDrawBorder(canvas, drawnRect, options.roundRadius + padding);
        }
    }
}
