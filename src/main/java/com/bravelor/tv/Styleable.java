package com.bravelor.tv;

import cn.xptt.tv.R;

/**
 * Attribute sets read by index. Each array lists its attributes in the order the code reads them
 * (R.styleable arrays are sorted by attribute id instead).
 */
public class Styleable {

    /** Read by GoodsViewGroup.initAttributes at indexes 0 to 9. */
    public static final int[] GoodsViewGroup = {
            R.attr.horizontalSpacing,
            R.attr.itemPaddingHorizontal,
            R.attr.selectorEnabled,
            R.attr.itemTextSize,
            R.attr.normalBackground,
            R.attr.normalTextColor,
            R.attr.selectedBackground,
            R.attr.selectedTextColor,
            R.attr.verticalSpacing,
            R.attr.itemPaddingVertical
    };
}
