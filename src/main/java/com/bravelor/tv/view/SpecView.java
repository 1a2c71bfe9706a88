/*
 * A framed item that inflates a spec layout holding a name label and a selection icon. The label
 * is set to one centred line that scrolls as an endless marquee, but it scrolls only while
 * setFocusState marks it selected, so callers must drive focus through that method. setSelected is
 * overridden to toggle only the icon and leaves the view's own selected state untouched.
 */
package com.bravelor.tv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xptt.tv.R;

public class SpecView extends FrameLayout {

	private TextView label;
	private ImageView selectedIcon;

	public SpecView(Context context) {
		super(context);
		initView(context);
	}

	public SpecView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SpecView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		//初始化
		View view = LayoutInflater.from(context).inflate(R.layout.item_goods_spec, null);
		selectedIcon = view.findViewById(R.id.ivSelected);
		label = view.findViewById(R.id.tvName);
		label.setGravity(Gravity.CENTER);
		label.setSingleLine();
		label.setEllipsize(TextUtils.TruncateAt.MARQUEE);//滚动显示
		label.setMarqueeRepeatLimit(-1);//无限循环
		addView(view);
	}

	/**
	 * 设置焦点状态
	 * @param isFocused
	 */
	public void setFocusState(View v, boolean isFocused) {
		// Marking the label selected starts its marquee without the label taking real focus.
		label.setSelected(isFocused);//只有text view 获取了焦点才能滚动
		label.onWindowFocusChanged(isFocused);//标签更新焦点状态
	}

	/**
	 * 获取规格名称文本
	 */
	public CharSequence getText() {
		return label.getText();
	}

	/**
	 * 设置是否选中
	 */
	@Override
	public void setSelected(boolean selected) {
		// Unselected hides the icon but keeps its space, so the layout does not shift.
		selectedIcon.setVisibility(selected?VISIBLE:INVISIBLE);
	}

	/**
	 * 设置文本
	 */
	public void setText(String text) {
		label.setText(text);
	}

	/**
	 * 设置文本颜色
	 */
	public void setTextColor(int textColor) {
		label.setTextColor(textColor);
	}

	/**
	 * 设置文本字体大小
	 */
	public void setTextSize(int textSize) {
		label.setTextSize(textSize);
	}
}
