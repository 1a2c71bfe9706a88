/*
 * A RadioGroup that wraps its children into rows, like text flowing across a page, and reports the
 * trimmed text of a clicked child to a listener. onMeasure rebuilds the Row list from scratch on
 * every pass, and onLayout then places the children from that list, so layout depends on measure
 * having run first. Each Row tracks its summed width and its tallest child as views are added. It
 * also attaches the click listener to each view it adds.
 */
package com.bravelor.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomRadioGroup extends RadioGroup {
    private Context context;

    private List<Row> rows;
    /**
     * Raw pixels until a setter replaces it with a value converted from dp.
     */
    private int horizontalSpacing = 20;//每个组件之间的横向间距
    private int verticalSpacing = 10;//每个组件之间的纵向间距
    private OnItemSelectedListener listener;

    public CustomRadioGroup(Context context) {
        this(context, null);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rows = new ArrayList<>();
    }

    /**
     * Rounds to the nearest pixel: 7dp at density 1.5 gives (int)(10.5 + 0.5) = 11.
     */
    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs the RadioGroup layout first; the layout calls below then replace those positions
        // for every child held in a row.
        super.onLayout(changed, l, t, r, b);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (i > 0) {
                Row lastRow = rows.get(i - 1);
                // Each row starts below the previous one by that row's tallest child plus
                // verticalSpacing.
                top += lastRow.getHeight() + verticalSpacing;
            }
            List<View> views = row.getViews();
            for (int j = 0; j < views.size(); j++) {
                View view = views.get(j);
                if (j == 0) {
                    view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
                } else {
                    View lastView = views.get(j - 1);
                    int childLeft = lastView.getRight() + horizontalSpacing;
                    // Later children share the row's top and keep their own height.
                    view.layout(childLeft, lastView.getTop(), childLeft + view.getMeasuredWidth(),
                            lastView.getTop() + view.getMeasuredHeight());
                }
            }
        }
    }

    //测量尺寸
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //清空布局
        rows.clear();
        //重新布局
        Row currentRow = null;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //减去左右的间距
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        int sumHeight = 0;
        //布局中孩子的数量
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            //获取孩子
            View view = getChildAt(i);
            //测量孩子
            view.measure(0, 0);
            if (currentRow == null) {
                currentRow = new Row();
            }
            //满足添加到该行的条件
            if (currentRow.getViews().size() == 0 || (currentRow.getWidth() + horizontalSpacing + view.getMeasuredWidth() <= maxWidth)) {
                currentRow.addView(view);
            } else {
                rows.add(currentRow);
                currentRow = new Row();//创建新的一行
                currentRow.addView(view);
            }
            //最后一个剩余的添加到数据中
            if (i == getChildCount() - 1) {
                rows.add(currentRow);
            }
        }
        //计算出总高度
        sumHeight += getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            sumHeight += row.getHeight();
        }
        sumHeight = sumHeight + (rows.size() - 1) * verticalSpacing;
        setMeasuredDimension(width, sumHeight);
        // Replaces the earlier result, which with no rows would include -verticalSpacing.
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        }
    }

    /**
     * 设置每个选项之间的横向间距
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        // Takes dp and stores pixels. It takes effect on the next measure pass, which this setter
        // does not request.
        this.horizontalSpacing = dp2px(context, horizontalSpacing);
    }

    /**
     * 标签选择监听
     */
    public void setListener(OnItemSelectedListener listener) {
        // The click listeners read this field at click time, so setting it after the rows exist
        // still takes effect.
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String text);
    }

    /**
     * 设置每个选项之间的纵向间距
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = dp2px(context, verticalSpacing);
    }

    class Row {
        //存放每一行View ,其实也是组件里面每一个具体的子元素
        private List<View> views = new ArrayList<>();
        //该行的总宽度
        private int width;
        //该行中最高组件的高度
        private int height;


        public Row() {
            super();
        }

        public int getHeight() {
            return height;
        }

        /**
         * Every child is cast to RadioButton here, so the group must hold only RadioButtons. A
         * view already in this row is made focusable and then skipped.
         */
        public void addView(View view) {
            view.setFocusable(true);
            if (views.contains(view)) {
                return;
            }
            ((RadioButton) view).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemSelected(((RadioButton) view).getText().toString().trim());
                    }
                }
            });

            // Width counts horizontalSpacing only between children: widths 100 and 80 give 100 +
            // 20 + 80 = 200.
            width = views.size() == 0 ? view.getMeasuredWidth() : width + view.getMeasuredWidth() + horizontalSpacing;
            height = Math.max(view.getMeasuredHeight(), height);
            views.add(view);
        }

        public List<View> getViews() {
            return views;
        }

        public int getWidth() {
            return width;
        }
    }

}
