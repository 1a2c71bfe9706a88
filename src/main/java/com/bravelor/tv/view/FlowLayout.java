/*
 * Lays children out left to right in rows and starts a new row when the next child's margin box
 * would pass the right padding edge. onMeasure measures every child, then runs computeSizes to
 * place them and get the content size. It then picks its own size from the width and height modes.
 * onLayout only applies the stored rectangles. A row's height is its tallest child, including
 * vertical margins.
 */
package com.bravelor.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Child positions are computed during measure and stored as a Rect in each child's tag, which
 * onLayout reads back. Any other tag value is overwritten, and children get MarginLayoutParams.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(final Context context) {
        super(context);
    }

    public FlowLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * layoutWidth is the right edge available to content, that is, the width minus the right
     * padding. The map carries "allChildWidth" and "allChildHeight" back to onMeasure. Example
     * with no padding or margins, layoutWidth 200 and three 80x30 children: the third would end at
     * 240, so it wraps to top 30, giving width 200 and height 60.
     */
    private Map<String, Integer> computeSizes(final int layoutWidth) {
        //当前行已占用的宽度
        int currentWidth = getPaddingLeft();
        //当前行的顶部位置
        int currentTop = getPaddingTop();
        //是否只有一行
        boolean oneLine = true;
        //一行的最大高度，因为一行里面有多个view，每个view的高度不一致，最后移动时ChildHeight根据这一行中最高的那个View高度进行移动
        int maxChildHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

            int childRealWidth = cWidth + params.leftMargin + params.rightMargin;
            int childRealHeight = cHeight + params.topMargin + params.bottomMargin;

            //放不下时换行
            if (currentWidth + childRealWidth > layoutWidth) {
                currentWidth = getPaddingLeft();
                //子view所占高度需要加上一行中最高的View高度
                currentTop += maxChildHeight;
                //最大的View高度变为当前view的高度(一行中的第一个)
                maxChildHeight = childRealHeight;
                oneLine = false;
            }
            //最大View高度
            maxChildHeight = Math.max(maxChildHeight, childRealHeight);
            currentWidth += childRealWidth;
            // The rect is the child's margin box moved in by each margin, in this view's
            // coordinates.
            Rect rect = new Rect(currentWidth - childRealWidth + params.leftMargin,
                    params.topMargin + currentTop,
                    currentWidth - params.rightMargin,
                    childRealHeight + currentTop - params.bottomMargin);
            child.setTag(rect);
        }
        // On one line the width is the right edge of the last child, which includes the left
        // padding but not the right padding.
        int width = oneLine ? currentWidth : layoutWidth;
        int height = currentTop + maxChildHeight + getPaddingBottom();
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("allChildWidth", width);
        map.put("allChildHeight", height);
        return map;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives margin params to every child inflated into this layout, which the
        // MarginLayoutParams cast in computeSizes relies on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Relies on the last onMeasure having set a Rect tag on this child.
            Rect vRect = (Rect) getChildAt(i).getTag();
            v.layout(vRect.left, vRect.top, vRect.right, vRect.bottom);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Children must be measured before computeSizes reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = 0;
        int measuredHeight = 0;
        Map<String, Integer> map = this.computeSizes(width - getPaddingRight());
        // In UNSPECIFIED mode the width stays 0, while the height is that of the rows.
        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = width;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = map.get("allChildWidth");
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = map.get("allChildHeight");
        }
        setMeasuredDimension(widthSize, measuredHeight);
    }
}
