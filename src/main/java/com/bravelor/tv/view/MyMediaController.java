/*
 * Extends the platform media controller for remote-control use by reaching its private button and
 * progress-bar fields through reflection. When the controller is shown or becomes visible,
 * enableControls makes the buttons and progress bar focusable, tints them by focus state and
 * routes a BACK key-down to the back-press listener. When it is hidden or loses visibility,
 * disableControls takes focus and those listeners away again. The field names passed in must match
 * private fields declared on MediaController itself, otherwise the lookup throws and is only
 * logged. show(int) ignores its argument and uses a 1500 ms timeout.
 */
package com.bravelor.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;

import java.lang.reflect.Field;

public class MyMediaController extends MediaController {

	/**
	 * Receives BACK key-downs taken from the styled controls; while it is null, BACK is still
	 * consumed but nothing else happens.
	 */
	OnBackPressListener backPressListener;
	/**
	 * 禁用某个替换过焦点监听器的进度条.改为普通进度条样式
	 * @param fieldName 字段名
	 */
	private void disableSeekBar(String fieldName)
	{
		try
		{
			// getDeclaredField searches only MediaController's own fields, so an unknown name
			// lands in the outer catch and the bar is left as it was.
			Field field = MediaController.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			SeekBar seekBar = (SeekBar)field.get(MyMediaController.this);
			try {
				LayerDrawable drawable = (LayerDrawable)seekBar.getProgressDrawable();
				// Only layer index 2 of the progress drawable is tinted; if the drawable is not a
				// layer list or has no such layer, the inner catch logs it and the focus changes
				// below still run.
				drawable.getDrawable(2).setColorFilter(Color.parseColor("#aa2B2B"), PorterDuff.Mode.SRC);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
					seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			seekBar.setOnFocusChangeListener(null);
			seekBar.setFocusable(false);
			seekBar.setOnFocusChangeListener(null);
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * 禁用某个ImageButton.
	 * @param fieldName 控件的字段名
	 */
	private void disableButton(String fieldName)
	{
		try
		{
			Field field = MediaController.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			ImageView button = (ImageView)field.get(MyMediaController.this);
			button.setFocusable(false);
			button.clearFocus();
			button.setOnFocusChangeListener(null);
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 美化某个SeekBar
	 * @param fieldName SeekBar的字段名
	 */
	private void styleSeekBar(String fieldName)
	{
		try
		{
			Field field = MediaController.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			final SeekBar seekBar = (SeekBar)field.get(MyMediaController.this);
			seekBar.setOnKeyListener(new View.OnKeyListener()
			{

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					// Only the key-down is forwarded, so the listener fires once per press;
					// returning true keeps BACK from reaching the controller's own handling even
					// when no listener is set.
					if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
					{
						if(backPressListener!=null)
						{
							backPressListener.onBackPress(keyCode, event);
						}
						return true;
					}
					return false;
				}
			});
			try {
				LayerDrawable drawable = (LayerDrawable)seekBar.getProgressDrawable();
				drawable.getDrawable(2).setColorFilter(Color.parseColor("#aa2B2B"), PorterDuff.Mode.SRC);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
					seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			seekBar.setFocusable(true);
			seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// Tints the whole progress drawable rather than just layer 2, so a focus
					// change recolours every layer.
					seekBar.getProgressDrawable().setColorFilter(hasFocus?(Color.RED):(Color.parseColor("#aa2B2B")), PorterDuff.Mode.SRC_ATOP);
				}
			});
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 美化某个ImageButton.
	 * @param fieldName 控件的字段名
	 */
	private void styleButton(String fieldName)
	{
		try
		{
			Field field = MediaController.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			final ImageView button = (ImageView)field.get(MyMediaController.this);
			button.setFocusable(true);
			button.setOnKeyListener(new View.OnKeyListener()
			{

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
					{
						if(backPressListener!=null)
						{
							backPressListener.onBackPress(keyCode, event);
						}
						return true;
					}
					return false;
				}
			});
			button.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// Focused buttons take the #FD2B2B tint, unfocused ones white.
					button.setColorFilter(hasFocus?(Color.parseColor("#FD2B2B")):Color.WHITE);
				}
			});
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();
	}
	public MyMediaController(Context context)
	{
		super(context);
	}

	public MyMediaController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public OnBackPressListener getOnBackPressListener()
	{
		return backPressListener;
	}
	@Override
	public void hide()
    {
		super.hide();
        // Making the buttons unfocusable after hiding keeps the invisible controls out of remote
        // navigation.
        disableControls();
    }


	public void disableControls() {
		disableButton("mPauseButton");
		disableButton("mFfwdButton");
		disableButton("mRewButton");
		disableButton("mNextButton");
		disableButton("mPrevButton");
		disableSeekBar("mProgress");
	}

	public void enableControls()
	{
		//美化MediaController的 popular 按钮
		styleButton("mPauseButton");
		styleButton("mFfwdButton");
		styleButton("mRewButton");
		styleButton("mNextButton");
		styleButton("mPrevButton");
		styleSeekBar("mProgress");

	}

	@Override
	public void show()
    {
		super.show();
        enableControls();
    }
	@Override
	public void show(int timeout)
	{
		// The caller's timeout is overwritten, so every timed show lasts 1500 ms.
		timeout =1500;
		super.show(timeout);

	}
	@Override
	public void setAnchorView(View view)
	{
		super.setAnchorView(view);

	}
	@Override
	public void setMediaPlayer(MediaPlayerControl player)
	{

		super.setMediaPlayer(player);

	}

	public void setOnBackPressListener(OnBackPressListener listener)
	{
		this.backPressListener = listener;
	}
	public interface OnBackPressListener
	{
		public void onBackPress(int keyCode, KeyEvent keyEvent);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);

		// 控制器可见时启用多个按钮的焦点监听.
		if(visibility==View.VISIBLE)
		{
			// This callback also fires when an ancestor's visibility changes, so controls follow
			// the visibility reported for changedView.
			enableControls();
		}else
		{
			disableControls();
		}
	}
}
