/*
 * A ScrollView that reports every change of scroll position to one optional listener, set through
 * setOnScrollChangedListener. The listener gets no offsets, so a caller that needs the position
 * must read it back from the view.
 */
package com.bravelor.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LoyeeScrollview extends ScrollView
{
	OnScrollListener listener;




	@Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy)
    {
		super.onScrollChanged(x, y, oldx, oldy);
		// With no listener set, scrolling only runs the base behaviour.
		if(listener!=null)
		{
			listener.onScrolled();
		}
    }

	public LoyeeScrollview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public LoyeeScrollview(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public LoyeeScrollview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LoyeeScrollview(Context context)
	{
		super(context);
	}


	public OnScrollListener getOnScrollChangedListener()
	{
		return listener;
	}

	public void setOnScrollChangedListener(OnScrollListener listener)
	{
		this.listener = listener;
	}

	public interface OnScrollListener
	{
		void onScrolled();
	}
}
