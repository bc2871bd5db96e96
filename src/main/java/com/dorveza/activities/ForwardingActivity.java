/*
 * Lets the user pick, type and save the phone numbers and e-mail addresses to forward to. The
 * chosen entries exist only as comma-and-newline separated text in mTvNumbers and mTvEmails. The
 * picker buttons and the two row layouts turn that text into a comparing list and start a picking
 * or deleting activity. onActivityResult then redraws the views from the returned list through
 * showSelectContacts. onPause joins the shown entries with the typed ones and saves each kind
 * under one of two preference keys, chosen by its checkbox, and onCreate reads both keys back, so
 * the saved text must stay comma separated.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.ads.AdView;
import com.dorveza.R;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.ContactsUtil;
import com.dorveza.utils.GetPreferencesData;
import com.dorveza.utils.PreferenceUtil;
import com.dorveza.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForwardingActivity extends Activity {
	private static final String TAG = "ForwardingActivity";

	/**
	 * Request codes for startActivityForResult. Only REQ_ADD_CONTACTS reads the returned group
	 * list, so a remove result keeps the previous idGroups.
	 */
	public static final int REQ_ADD_CONTACTS = 0;
	public static final int REQ_REMOVE_CONTACTS = 1;

	private TextView mTvNumbers;
	private TextView mTvNumbersName;
	private TextView mTvEmails;
	private TextView mTvEmailsName;

	private EditText mEtNumbers;
	private EditText mEtEmails;

	private CheckBox mChbEmail;
	private CheckBox mChbPhone;

	/**
	 * Group ids last returned by the picker under return_groups_list, sent back with every later
	 * pick; null until the first add result arrives.
	 */
	private ArrayList<String> idGroups;

	private LinearLayout layoutRoot;
	private AdView ad;
	/**
	 * Last keyboard state seen by the layout listener, so the ad visibility changes only when the
	 * state flips, not on every layout pass.
	 */
	private boolean keyboardVisible = false;

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent intent) {
		// A cancelled activity leaves the views and idGroups untouched. Both request codes redraw
		// all four views from the full returned list, so a result replaces the current selection
		// rather than adding to it.
		if (resCode == RESULT_OK) {
			ArrayList<String> ret;
			switch (reqCode) {
			case REQ_ADD_CONTACTS:
				ret = intent.getStringArrayListExtra("return_list");
				idGroups = intent.getStringArrayListExtra("return_groups_list");
				showSelectContacts(ret);
				break;
			case REQ_REMOVE_CONTACTS:
				ret = intent.getStringArrayListExtra("return_list");
				showSelectContacts(ret);
				break;
			}
		}
	}

	/**
	 * Listener for click and touch buttons
	 */
	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.btnSave:
			finish();
			break;

		case R.id.btnFindNumbers: {
			Intent intent = new Intent();
			// Strips the tel: prefix, spaces and newlines, so "+123,\n+456" becomes
			// ["+123","+456"]; an empty view splits into a single empty string.
			String[] num = ((String) mTvNumbers.getText()).replace("tel:", "").replace(" ", "").replace("\n", "").split(",");
			String[] numMail = ((String) mTvEmails.getText()).replace("e-mail:", "").replace(" ", "").replace("\n", "").split(",");
			// Numbers come first, then e-mails; the e-mail branch below reverses this order, and
			// both pass the entries already chosen of both kinds.
			ArrayList<String> comparingList = StringUtil.getArrayList(num);
			comparingList.addAll(StringUtil.getArrayList(numMail));
			intent.putExtra("comparing_column_type", Phone.NUMBER);
			intent.putExtra("return_column_type", Phone.NUMBER);
			intent.putExtra("comparing_list", comparingList);
			intent.putExtra("return_groups_list", idGroups);
			intent.putExtra("email_key", false);
			intent.setClass(this, PickContactsActivity.class);

			startActivityForResult(intent, REQ_ADD_CONTACTS);

		}

			break;
		// Same as the numbers branch except for the Email.DATA columns, email_key true and the
		// reversed order of the comparing list; it shares REQ_ADD_CONTACTS.
		case R.id.btnFindEmails: {
			Intent intentEmails = new Intent();
			String[] num = ((String) mTvNumbers.getText()).replace("tel:", "").replace(" ", "").replace("\n", "").split(",");
			String[] numMail = ((String) mTvEmails.getText()).replace("e-mail:", "").replace(" ", "").replace("\n", "").split(",");
			ArrayList<String> comparingList = StringUtil.getArrayList(numMail);
			comparingList.addAll(StringUtil.getArrayList(num));
			intentEmails.putExtra("comparing_column_type", Email.DATA);
			intentEmails.putExtra("return_column_type", Email.DATA);
			intentEmails.putExtra("comparing_list", comparingList);
			intentEmails.putExtra("return_groups_list", idGroups);
			intentEmails.putExtra("email_key", true);
			intentEmails.setClass(this, PickContactsActivity.class);

			startActivityForResult(intentEmails, REQ_ADD_CONTACTS);

		}

			break;
		}
	}

	/**
	 * Returns the shown numbers followed by the typed ones, joined by ", ". "".endsWith(x) is true
	 * only when x is empty, so both checks are emptiness tests: view "+1,\n+2" and field "+3" give
	 * "+1,+2, +3", an empty view returns the field alone, and an empty field returns the view
	 * text.
	 */
	private String getNumbers() {
		String tvText = ((String) mTvNumbers.getText()).replace("tel:", "").replace("\n", "").trim();
		String etText = mEtNumbers.getText().toString().trim();
		if (!"".endsWith(tvText)) {
			if ("".endsWith(etText)) {
				etText = tvText;
			} else {
				etText = tvText + ", " + etText;
			}
		}
		return etText;
	}

	/**
	 * Same joining as getNumbers, applied to the e-mail view and field.
	 */
	private String getEmails() {
		String tvText = ((String) mTvEmails.getText()).replace("e-mail:", "").replace("\n", "").trim();
		String etText = mEtEmails.getText().toString().trim();
		if (!"".endsWith(tvText)) {
			if ("".endsWith(etText)) {
				etText = tvText;
			} else {
				etText = tvText + ", " + etText;
			}
		}
		return etText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_forwarding_activity);
		Log.v(TAG, "log is here!");
		layoutRoot = (LinearLayout) findViewById(R.id.llForvardingActivity);
		ad = (AdView) findViewById(R.id.admob);
		// Hide the ad while the soft keyboard takes up the screen
		layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Treats the root as shrunk by the keyboard when it is more than 150 dp shorter
				// than the display. On a 1920 px screen at density 3 the limit is 1920 - 450 =
				// 1470 px. The keyboardVisible guard makes each branch fire once per change, and a
				// height exactly at the limit changes nothing.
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
		mTvNumbers = (TextView) findViewById(R.id.tvForvard_numbers);
		mTvNumbersName = (TextView) findViewById(R.id.tvForvard_numbers_name);
		mTvEmails = (TextView) findViewById(R.id.tvForvard_emails);
		mTvEmailsName = (TextView) findViewById(R.id.tvForvard_emails_name);
		mEtNumbers = (EditText) findViewById(R.id.etNumbers);
		mEtEmails = (EditText) findViewById(R.id.etEmails);
		mChbEmail = (CheckBox) findViewById(R.id.chbEmails);
		mChbPhone = (CheckBox) findViewById(R.id.chbNumbers);
		LinearLayout ll = (LinearLayout) findViewById(R.id.llNumbersForward);
		ll.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Unlike the picker buttons, both row listeners strip both prefixes from both
				// views and send the same combined list; is_emails is the only extra that differs
				// between the number row and the e-mail row.
				String[] num = ((String) mTvNumbers.getText()).replace("tel:", "").replace("e-mail:", "").replace("\n", "").replace(" ", "").split(",");
				String[] numMail = ((String) mTvEmails.getText()).replace("tel:", "").replace("e-mail:", "").replace("\n", "").replace(" ", "").split(",");
				ArrayList<String> comparingList = StringUtil.getArrayList(num);
				comparingList.addAll(StringUtil.getArrayList(numMail));
				intent.putExtra("comparing_list", comparingList);
				intent.putExtra("is_emails", false);
				intent.setClass(getBaseContext(), DeletePickedContactsActivity.class);
				startActivityForResult(intent, REQ_REMOVE_CONTACTS);

			}
		});
		LinearLayout llMail = (LinearLayout) findViewById(R.id.llEmailsForward);
		llMail.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				String[] num = ((String) mTvNumbers.getText()).replace("tel:", "").replace("e-mail:", "").replace("\n", "").replace(" ", "").split(",");
				String[] numMail = ((String) mTvEmails.getText()).replace("tel:", "").replace("e-mail:", "").replace("\n", "").replace(" ", "").split(",");
				ArrayList<String> comparingList = StringUtil.getArrayList(num);
				comparingList.addAll(StringUtil.getArrayList(numMail));
				intent.putExtra("comparing_list", comparingList);
				intent.putExtra("is_emails", true);
				intent.setClass(getBaseContext(), DeletePickedContactsActivity.class);
				startActivityForResult(intent, REQ_REMOVE_CONTACTS);
			}
		});

		try {
			String numbers = PreferenceUtil.getString(getBaseContext(), "forwarding_numbers_key");
			numbers = numbers.replace(",,", ",").replace(" ,", ",");
			if (numbers != null && !numbers.equals(",") && !numbers.equals("")) {
				List<String> num = Arrays.asList(numbers.split(","));
				for (String s : num) {
					if (StringUtil.isEmail(s)) {
						mChbEmail.setChecked(true);
					}
					if (StringUtil.isTelNumber(s)) {
						mChbPhone.setChecked(true);
					}
				}
			}
			// Appends the inactive entries, so the views show both kinds whatever their checkbox
			// state. The second cleanup merges the separator at the join: ",+1" plus " ,+2"
			// becomes ",+1,+2".
			numbers += PreferenceUtil.getString(getBaseContext(), "forwarding_numbers_not_send_key");
			numbers = numbers.replace(",,", ",").replace(" ,", ",");
			if (numbers != null && !numbers.equals(",") && !numbers.equals("")) {
				showSelectContacts(Arrays.asList(numbers.split(",")));
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "illegalArgument", e);
		} catch (ClassCastException e) {
			Log.e(TAG, "ClassCast", e);
		}

		RadioButton firstPart = (RadioButton) findViewById(R.id.radioFirstPart);
		RadioButton allParts = (RadioButton) findViewById(R.id.radioAll);
		// The setChecked calls run before the listener is attached, so restoring the saved state
		// writes nothing back; only firstPart's listener stores the preference.
		boolean firstPartOnly = PreferenceUtil.getBoolean(getBaseContext(), "forwarding_first_part_key", false);
		firstPart.setChecked(firstPartOnly);
		allParts.setChecked(!firstPartOnly);
		firstPart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.putBoolean(getBaseContext(), "forwarding_first_part_key", isChecked);
			}
		});

	}

	@Override
	protected void onResume() {
		// Reapplies the GetPreferencesData and ComponentsUtils settings on every resume, not only
		// once at creation.
		LinearLayout ll = (LinearLayout) findViewById(R.id.llForvardingActivity);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvForwardingNumbers = (TextView) findViewById(R.id.tvForwardingNumbers);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		RadioButton firstPart = (RadioButton) findViewById(R.id.radioFirstPart);
		RadioButton allParts = (RadioButton) findViewById(R.id.radioAll);
		GetPreferencesData.setPreferences(this, ll, mTvNumbers, mTvNumbersName, mTvEmails, mTvEmailsName, tvTitle, tvForwardingNumbers, textView1, firstPart, allParts);
		ComponentsUtils.setViewsSettings(ll);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		String activeNumbers = "";
		String notActiveNumbers = "";
		if (mChbPhone.isChecked()) {
			activeNumbers = " ," + getNumbers();
		} else {
			notActiveNumbers = " ," + getNumbers();
		}
		if (mChbEmail.isChecked()) {
			activeNumbers += " ," + getEmails();
		} else {
			notActiveNumbers += " ," + getEmails();
		}
		PreferenceUtil.putString(getBaseContext(), "forwarding_numbers_key", activeNumbers);
		PreferenceUtil.putString(getBaseContext(), "forwarding_numbers_not_send_key", notActiveNumbers);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String[] appMenu = getResources().getStringArray(R.array.menuCongratulationTypesActivity_buttonMenu);

		// The second argument is the item id matched in onOptionsItemSelected and the third is the
		// order, so appMenu[2] sits at position 7 and appMenu[7] at position 2.
		menu.add(Menu.NONE, 0, 0, appMenu[0]).setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(Menu.NONE, 1, 1, appMenu[1]).setIcon(android.R.drawable.ic_menu_upload);
		menu.add(Menu.NONE, 7, 7, appMenu[2]).setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, 3, 3, appMenu[3]).setIcon(android.R.drawable.star_big_off);
		menu.add(Menu.NONE, 4, 4, appMenu[4]).setIcon(android.R.drawable.ic_menu_share);
		menu.add(Menu.NONE, 5, 5, appMenu[5]).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, 6, 6, appMenu[6]).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, 2, 2, appMenu[7]).setIcon(R.drawable.twitter);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			ComponentsUtils.otherApp(this);
			break;
		case 1:
			ComponentsUtils.upgrade(this);
			break;
		case 2:
			ComponentsUtils.startTwitter(this);
			break;
		case 3:
			try {
				String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
				// Opens the store page through a market: URI; if no app can handle it,
				// startActivity throws and the exception is only logged.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(marketIntent);
			} catch (Exception ex) {
				Log.v(TAG, "Cannot open ActionView to paste rate.", ex);
			}
			break;
		case 4:
			ComponentsUtils.share(this);
			break;
		case 5:
			ComponentsUtils.startInstruction(this);
			break;
		case 6:
			ComponentsUtils.startSettings(this);
			break;
		case 7:
			ComponentsUtils.emailUs(this);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each helper scans the whole mixed list and keeps only its own kind, so numbers and e-mails
	 * may come in any order.
	 */
	private void showSelectContacts(List<String> numbers) {
		showNumbers(numbers);
		showNames(numbers);
		showEmails(numbers);
		showEmailNames(numbers);
	}

	/**
	 * Выводим все номера , но каждый с новой строки
	 */
	private void showNumbers(List<String> numbers) {
		// An empty list hides the view and clears it. Otherwise entries lose dashes, spaces and
		// brackets, and only those that StringUtil.isTelNumber accepts and that are longer than
		// two characters are kept, with ",\n" before each one after the first. "(12) 3-4" is shown
		// as "1234" if accepted.
		if (numbers.size() > 0) {
			StringBuilder num = new StringBuilder();
			boolean comma = false;
			for (String n : numbers) {
				n = n.trim().replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
				if (StringUtil.isTelNumber(n) && n.length() > 2) {
					if (comma) {
						num.append(",\n");
					} else {
						comma = true;
					}
					num.append(n);
				}
			}

			mTvNumbers.setVisibility(View.VISIBLE);
			mTvNumbers.setText(num.toString());

		} else {
			mTvNumbers.setVisibility(View.GONE);
			mTvNumbers.setText("");
		}
	}

	private void showEmails(List<String> numbers) {
		if (numbers.size() > 0) {
			StringBuilder num = new StringBuilder();
			boolean comma = false;
			for (String n : numbers) {
				// Dashes are not stripped here, unlike in showNumbers.
				n = n.trim().replace(" ", "").replace("(", "").replace(")", "");
				if (StringUtil.isEmail(n)) {
					if (comma) {
						num.append(",\n");
					} else {
						comma = true;
					}
					num.append(n);
				}
			}
			mTvEmails.setVisibility(View.VISIBLE);
			mTvEmails.setText(num.toString());

		} else {
			mTvEmails.setVisibility(View.GONE);
			mTvEmails.setText("");
		}
	}

	/**
	 * Looks up a display name for every entry but adds it only for entries that pass a number test
	 * like showNumbers', one per line; the view stays visible even when the list is empty.
	 */
	private void showNames(List<String> numbers) {
		StringBuilder num = new StringBuilder();
		boolean comma = false;
		for (String number : numbers) {
			String name = ContactsUtil.getContactDistplayName(this, number, Phone.NUMBER);
			number = number.trim().replace(" ", "").replace("(", "").replace(")", "");
			if (StringUtil.isTelNumber(number) && number.length() > 2) {
				if (comma) {
					num.append(",\n");
				} else {
					comma = true;
				}
				num.append(name);
			}
		}
		mTvNumbersName.setVisibility(View.VISIBLE);
		mTvNumbersName.setText(num.toString());
	}

	/**
	 * Same pattern for entries recognised as e-mails, using the name from
	 * ContactsUtil.getEmailDistplayName.
	 */
	private void showEmailNames(List<String> numbers) {
		StringBuilder numEmail = new StringBuilder();
		boolean comma = false;
		for (String number : numbers) {
			String nameMail = ContactsUtil.getEmailDistplayName(this, number, Phone.NUMBER);
			if (StringUtil.isEmail(number.trim().replace(" ", "").replace("(", "").replace(")", ""))) {
				if (comma) {
					numEmail.append(",\n");
				} else {
					comma = true;
				}
				numEmail.append(nameMail);
			}
		}

		mTvEmailsName.setVisibility(View.VISIBLE);
		mTvEmailsName.setText(numEmail.toString());
	}
}
