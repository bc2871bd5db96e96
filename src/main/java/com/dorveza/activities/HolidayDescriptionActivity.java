/*
 * Shows one holiday passed in through intent extras and lets the user save it to the database.
 * onCreate reads the id, name, date and description from the launching intent, and
 * addToSelectedOnClick stores those same fields and closes the screen. An id of -1, which is the
 * default when the id extra is missing, leaves the texts unset and makes the add button do
 * nothing. Like the forwarding screen, it hides the ad while the soft keyboard shrinks the root
 * layout.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.dorveza.R;
import com.dorveza.controllers.DBController;
import com.dorveza.database.DatabaseContract.Congratulations;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.DateUtil;
import com.dorveza.utils.GetPreferencesData;

public class HolidayDescriptionActivity extends Activity {

	private final static String TAG = HolidayDescriptionActivity.class.getSimpleName();
	private final static boolean LOGV = false;

	private String mHolidayName;
	private String mHolidayDescription;
	private String mHolidayDate;
	/**
	 * -1 when the intent carried no congratulation_id; this value guards both the display and the
	 * save.
	 */
	private int mHolidayId;

	private TextView mTVHolidayName;
	private TextView mTVHolidayDescription;
	
	private RelativeLayout layoutRoot;
	private AdView ad;
	private boolean keyboardVisible = false;

	public void addToSelectedOnClick(View view) {
		if (mHolidayId != -1) {
			// Stores the fields read in onCreate as a selected holiday with language -1, then
			// finishes the activity.
			DBController.insertHolidayToDB(this, mHolidayName, mHolidayDescription, mHolidayDate, Congratulations.TYPE_SELECTED_HOLIDAYS, -1);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_holiday_description_activity);
		layoutRoot = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		ad = (AdView) findViewById(R.id.admob);
		// Hide the ad while the soft keyboard takes up the screen
		layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Same 150 dp limit and once-per-change toggling as in ForwardingActivity.
				if (layoutRoot.getHeight() < metrics.heightPixels - metrics.density * 150 && !keyboardVisible) {
					Log.d(TAG, "Keyboard is visible!");
					keyboardVisible = true;
						ad.setVisibility(View.GONE);
				} else if (layoutRoot.getHeight() > metrics.heightPixels - metrics.density * 150 && keyboardVisible) {
					Log.d(TAG, "Keyboard is invisible!");
					ad.setVisibility(View.VISIBLE);
					keyboardVisible = false;
				}
			}
		});
		mTVHolidayName = (TextView) findViewById(R.id.tvHolidayDescriptionActivity_holidayName);
		mTVHolidayDescription = (TextView) findViewById(R.id.tvHolidayDescriptionActivity_holidayDescription);

		Intent intent = getIntent();
		mHolidayId = intent.getIntExtra("congratulation_id", -1);
		if (mHolidayId != -1) {
			mHolidayName = intent.getStringExtra("congratulation_name");
			mHolidayDate = intent.getStringExtra("congratulation_date");
			mHolidayDescription = intent.getStringExtra("congratulation_description");

			// Builds a tab-indented date line, a blank line, then the description. A missing date
			// or description leaves that part out, so the text never contains "null".
			StringBuilder fullInfo = new StringBuilder();
			fullInfo.append("\t ");
			if (mHolidayDate != null) {
				// Only the displayed date is converted; the unconverted mHolidayDate is the value
				// that gets saved.
				fullInfo.append(DateUtil.convertCheckedDDMMIntoMMDD(mHolidayDate));
			}
			fullInfo.append("\n\n");
			if (mHolidayDescription != null) {
				fullInfo.append(mHolidayDescription);
			}

			mTVHolidayName.setText(mHolidayName);
			mTVHolidayDescription.setText(fullInfo.toString());
		}
	}

	protected void onResume() {
		RelativeLayout l = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		TextView textView3 = (TextView) findViewById(R.id.textView3);

		// Reapplied on every resume, after the texts were set in onCreate.
		GetPreferencesData.setPreferences(this, l, mTVHolidayDescription, mTVHolidayName,
				textView1, textView3);
		ComponentsUtils.setViewsSettings(l);
		super.onResume();
	}
}
