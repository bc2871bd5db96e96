/*
 * Stand-in for the ad service's banner view (com.google.ads.AdView). The ad service is not
 * rebuilt here: this view takes its place in the layouts and shows nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
