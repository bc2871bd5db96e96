/*
 * Shows a check box as an image, choosing between two drawables from a boolean flag. It also
 * carries an int id that callers set and read; the view never uses that id itself. Every state
 * change goes through setChecked, which redraws the image.
 */
package com.dorveza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorveza.R;

/**
 * Simple CheckBox imageView with checked state
 * if checked displays btn_check_on else btn_check_off
 */
public class MyCheckBoxView extends ImageView {

	private boolean mChecked = false;
	/**
	 * Stays 0 until setElementId is called.
	 */
	private int mElementId = 0;

	public MyCheckBoxView(Context context) {
		super(context);
		refreshState();
	}

	public MyCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshState();
	}

	public MyCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		refreshState();
	}

	public int getElementId() {
		return mElementId;
	}
	
	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * All three constructors call this, so the view shows btn_check_off at once, since mChecked
	 * starts false, whatever image the layout gave it.
	 */
	private void refreshState() {
		if (mChecked) {
			this.setImageResource(R.drawable.btn_check_on);
		} else {
			this.setImageResource(R.drawable.btn_check_off);
		}
		this.invalidate();		
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		refreshState();
	}

	public void setElementId(int elementId) {
		mElementId = elementId;
	}
}
