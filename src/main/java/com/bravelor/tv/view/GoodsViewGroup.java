/*
 * Shows a list of named spec entries as fixed-size, selectable text items wrapped into rows, for
 * D-pad navigation. setItems replaces the entries and builds one SpecView per entry, styled from
 * XML attributes read once at construction. setGroupClickListener then makes Enter and D-pad
 * center presses report the item's position, looked-up value and name. The same press highlights
 * the item when selection is enabled. Measuring and layout share one wrap rule, in getViewHeight
 * and onLayout, and the two must stay in step.
 */
package com.bravelor.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.xptt.tv.R;

import com.bravelor.tv.Styleable;
import com.bravelor.tv.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsViewGroup extends ViewGroup {
    //每个组件之间的横向间距
    private int horizontalSpacing;
    //每个组件之间的纵向间距
    private int verticalSpacing;
    /**
     * Set in onMeasure from the width spec and read by the wrap test; it is 0 when the width is
     * UNSPECIFIED.
     */
    private int maxWidth;
    /**
     * Backs findValueByText; it is the same list object that was passed to setItems.
     */
    private List<SpecEntry> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnChildFocusChangeListener focusChangeListener;
    private boolean selectorEnabled;
    private Context context;
    private float textSize;
    private int normalBackground;
    private int normalTextColor;
    private int selectedBackground;
    private int selectedTextColor;

    public GoodsViewGroup(Context context) {
        this(context, null);
    }

    public GoodsViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        getResources().getColor(R.color.goods_item_text_normal);
        initAttributes(context, attrs);
    }

    private int resolveColor(int id) {
        return getResources().getColor(id);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // The numeric indexes below are positions in the Styleable.GoodsViewGroup array, not
        // resource ids.
        TypedArray attr = context.obtainStyledAttributes(attrs, Styleable.GoodsViewGroup);
        selectorEnabled = attr.getBoolean(2, true);
        textSize = attr.getDimensionPixelSize(3, 0);
        // A missing or zero text size falls back to the goods_item_text dimension.
        if (textSize == 0) {
            textSize = getResources().getDimensionPixelSize(R.dimen.goods_item_text);
        }
        horizontalSpacing = attr.getDimensionPixelSize(0, 20);
        verticalSpacing = attr.getDimensionPixelSize(8, 20);
        //读取后未使用
        attr.getDimensionPixelSize(1, 20);
        attr.getDimensionPixelSize(9, 10);
        normalBackground = attr.getResourceId(4,
                R.drawable.goods_item_btn_normal);
        selectedBackground = attr.getResourceId(6,
                R.drawable.goods_item_btn_selected);
        normalTextColor = attr.getColor(5, resolveColor(R.color.goods_item_text_normal));
        selectedTextColor = attr.getColor(7, resolveColor(R.color.goods_item_text_selected));



        attr.recycle();
    }

    /**
     * 添加单个元素
     */
    private void addItem(SpecEntry specEntry) {
        SpecView text = new SpecView(context);
        // Every item is 95 by 38 dp whatever the length of its text, so row wrapping depends only
        // on the item count and the available width.
        text.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(95.0F), DensityUtil.dpToPx(38.0F)));
        text.setBackgroundResource(normalBackground);
        //focus
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        setItemPadding(text);
        text.setTextColor(normalTextColor);
        // textSize is in pixels and SpecView takes sp.
        text.setTextSize(Math.round(textSize / getResources().getDisplayMetrics().scaledDensity));
        text.setText(specEntry.getName());

        addView(text);
    }

    private void setItemPadding(SpecView view) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows start verticalSpacing below the top, and each wrap moves down by verticalSpacing
        // plus the wrapping child's own height.
        int yLocation = verticalSpacing;
        //上一个子View的右边界
        int lastRight = horizontalSpacing;
        int xLocation = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int measuredHeight = child.getMeasuredHeight();
            int measuredWidth = child.getMeasuredWidth();

            // A child wraps when the previous right edge plus its width and one horizontalSpacing
            // would pass maxWidth; before the first child, lastRight starts at horizontalSpacing.
            // With maxWidth 300, spacing 20 and 100px children, the test gives 140, then 220, then
            // 340 > 300, so two children fit per row.
            if (lastRight + getItemWidth(i) > maxWidth) {
                yLocation += verticalSpacing + measuredHeight;
                xLocation = 0;
            }
            lastRight = xLocation + measuredWidth;
            // Rows are not offset by padding; the first child of each row sits at x 0.
            child.layout(xLocation, yLocation, lastRight, yLocation + measuredHeight);
            xLocation += measuredWidth + horizontalSpacing;
        }
    }

    private int getItemWidth(int i) {
        return getChildAt(i).getMeasuredWidth() + horizontalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a size that the setMeasuredDimension call below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        maxWidth = measureWidth(widthMeasureSpec);
        measureHeight(heightMeasureSpec);
        // Children are measured before getViewHeight reads their heights. maxWidth must be set
        // first, because the wrap test uses it.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(maxWidth, getViewHeight());
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = size;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = getSuggestedMinimumHeight();
                break;
        }
        return result;
    }

    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = size;
                break;
        }
        return result;
    }

    /**
     * Height is verticalSpacing plus the first child's height, then verticalSpacing plus a child's
     * height for each wrap, wrapping exactly where onLayout does. Three rows of 38px items with
     * spacing 20 give 20 + 38 + 2 * 58 = 174. With no children the result is verticalSpacing.
     */
    private int getViewHeight() {
        // Mirrors the loop in onLayout without placing any children, so a change to one wrap rule
        // must also be made in the other.
        int lastRight = horizontalSpacing;
        int xLocation = 0;
        int yLocation = verticalSpacing;
        if (getChildCount() > 0) {
            yLocation += getChildAt(0).getMeasuredHeight();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int measuredHeight = child.getMeasuredHeight();
            int measuredWidth = child.getMeasuredWidth();

            if (lastRight + getItemWidth(i) > maxWidth) {
                xLocation = 0;
                yLocation += verticalSpacing + measuredHeight;
            }
            lastRight = xLocation + measuredWidth;
            xLocation += measuredWidth + horizontalSpacing;
        }
        return yLocation;
    }

    public void setSelectedItem(int selectedIndex) {
        resetItemStyles();
        // An index at or past the child count leaves every item unselected. A negative index must
        // not be passed, since getChildAt then gives null.
        if (selectedIndex < getChildCount()) {
            SpecView textView = (SpecView) getChildAt(selectedIndex);
            textView.setBackgroundResource(selectedBackground);
            textView.setTextColor(selectedTextColor);
            textView.setSelected(true);
            setItemPadding(textView);
        }
    }


    /**
     * A null list is ignored. Otherwise all children are rebuilt, which drops the listeners set by
     * setGroupClickListener, so that method must be called again afterwards.
     */
    public void setItems(List<SpecEntry> items) {
        if (items != null) {
            this.items = items;
            removeAllViews();
            for (SpecEntry item : items) {
                this.addItem(item);
            }
        }
    }

    public OnChildFocusChangeListener getOnChildFocusChange() {
        return focusChangeListener;
    }


    public void setOnChildFocusChange(OnChildFocusChangeListener onChildFocusChangeListener) {
        this.focusChangeListener = onChildFocusChangeListener;
    }


    public void setGroupClickListener(final OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
        // Listeners go only to the children that exist at this call.
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            final SpecView childAt = (SpecView) getChildAt(i);
            childAt.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter or D-pad center is handled and consumed. Other
                    // keys and the key-up return false, so normal handling goes on.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        String text = ((SpecView) v).getText().toString();
                        // itemClickListener is the listener passed to this method and must be
                        // non-null. The value comes from matching the shown text against the
                        // entries' names.
                        itemClickListener.onItemClick(position, findValueByText(text), text);
                        if (selectorEnabled) {
                            setSelectedItem(position);
                        }

                        return true;
                    }
                    return false;
                }
            });
            childAt.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (focusChangeListener != null) {
                        focusChangeListener.onFocusChange(v, hasFocus);
                    }
                    // setFocusState runs after the external listener on every focus change, even
                    // when no external listener is set.
                    childAt.setFocusState(v, hasFocus);
                }
            });
        }
    }

    /**
     * Returns every item to the normal background and text colour and to the unselected state
     * before one item is highlighted.
     */
    private void resetItemStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            SpecView textView = (SpecView) getChildAt(i);
            textView.setBackgroundResource(normalBackground);
            textView.setTextColor(normalTextColor);
            textView.setSelected(false);
            setItemPadding(textView);
        }
    }


    /**
     * 按钮点击事件监听
     */
    public interface OnItemClickListener {
        /**
         * 标签点击事件监听
         *
         * @param position 标签索引
         * @param value    标签值
         * @param name     标签名称
         */
        void onItemClick(int position, String value, String name);
    }

    /**
     * Controls only whether a key press highlights the item; setSelectedItem still works when this
     * is false.
     */
    public void setSelector(boolean value) {
        selectorEnabled = value;
    }

    private String findValueByText(String text) {
        // Returns the value of the first entry whose name equals the text, so duplicate names all
        // map to the first value. No match gives an empty string.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(text)) {
                return items.get(i).getValue();
            }
        }
        return "";
    }

    public interface OnChildFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }
}
