// Stand-in for ColorFocusBorder of zhousuqiang's FocusBorder library, written for this app from its
// calls.
package com.owen.focus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * A focus border drawn as a rounded rectangle outline in one colour, with a glow of the shadow
 * colour around it.
 */
public class ColorFocusBorder extends AbsFocusBorder {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ColorFocusBorder(Context context, float padding, int borderColor, float borderWidth,
                             int shadowColor, float shadowWidth) {
        super(context, padding);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        if (shadowWidth > 0) {
            paint.setShadowLayer(shadowWidth, 0, 0, shadowColor);
        }
    }

    @Override
    protected void onDrawBorder(Canvas canvas, RectF rect, float radius) {
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    /**
     * Shimmer, breathing and animation settings are accepted for the call chain; this border has
     * none of them.
     */
    public static class Builder {
        private int borderColorRes;
        private int borderWidthUnit = TypedValue.COMPLEX_UNIT_PX;
        private float borderWidth;
        private int shadowColorRes;
        private int shadowWidthUnit = TypedValue.COMPLEX_UNIT_PX;
        private float shadowWidth;
        private float padding;

        public Builder borderColorRes(int colorRes) {
            borderColorRes = colorRes;
            return this;
        }

        public Builder borderWidth(int unit, float width) {
            borderWidthUnit = unit;
            borderWidth = width;
            return this;
        }

        public Builder shadowColorRes(int colorRes) {
            shadowColorRes = colorRes;
            return this;
        }

        public Builder shadowWidth(int unit, float width) {
            shadowWidthUnit = unit;
            shadowWidth = width;
            return this;
        }

        /**
         * Gap in pixels between the view and the border.
         */
        public Builder padding(float padding) {
            this.padding = padding;
            return this;
        }

        public Builder noShimmer() {
            return this;
        }

        public Builder noBreathing() {
            return this;
        }

        public Builder animDuration(long duration) {
            return this;
        }

        public Builder animMode(AbsFocusBorder.Mode mode) {
            return this;
        }

        /**
         * Adds the border over the content of the fragment's activity (android.R.id.content).
         */
        public FocusBorder build(Fragment fragment) {
            Activity activity = fragment.getActivity();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            ColorFocusBorder border = new ColorFocusBorder(activity, padding,
                    ContextCompat.getColor(activity, borderColorRes),
                    TypedValue.applyDimension(borderWidthUnit, borderWidth, metrics),
                    ContextCompat.getColor(activity, shadowColorRes),
                    TypedValue.applyDimension(shadowWidthUnit, shadowWidth, metrics));
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(border, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return border;
        }
    }
}
