/*
 * Shows a settings screen whose checkboxes, spinners and signature field mirror values in the
 * default shared preferences. onCreate finds the views and attaches the listeners, then
 * setDefaultParameters copies the stored values into the widgets. onPause writes the widget state
 * back through savePreferences and, if the language was changed by the user, starts
 * ForwardingActivity in a cleared task. The email rows open text-entry dialogs built by
 * onCreateDialog, and their OK button commits straight to the same preferences. The boolean flags
 * keep the selection callbacks fired by the initial setSelection calls from playing sounds or
 * switching the locale.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;
import com.dorveza.R;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.GetPreferencesData;
import com.dorveza.utils.SystemUtil;

import java.util.Locale;

public class CustomPreferencesActivity extends Activity implements View.OnClickListener {
	private CheckBox pin;
	private CheckBox onNotice;
	private LinearLayout layoutRoot;
	private AdView ad;
	private Spinner soundOk;
	private Spinner soundError;
	private Spinner colorBcg;
	private Spinner signClient;
	private Spinner colorText;
	private EditText signText;
	private Spinner language;
	
	// flag for check changed item in sounds when applying a selected settings  
	private boolean itemChange = false;
	/**
	 * Stays false until the language spinner's first selection callback has run, so the selection
	 * made by setDefaultParameters is not taken as a user choice.
	 */
	private boolean languageItemChange = false;
	/**
	 * Set once the user has really picked a language; together with languageItemChange it decides
	 * whether onPause restarts ForwardingActivity.
	 */
	private boolean languageChange = false;
	
	/* Dialog identifiers */
	private final int IDD_NOTIF = 123;
	private final int IDD_EMAIL = 124;
	private final int IDD_PASS  = 125;
	private final int IDD_SMPT  = 126;
	private final int IDD_PORT  = 127;
	// Keyboard visibility
	private boolean keyboardVisible = false;
	/** Frees a sound preview's player when it has played to the end. */
	private final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_preferences);
		
		layoutRoot = (LinearLayout) findViewById(R.id.llPref);
		ad = (AdView) findViewById(R.id.admob);

		// Hide the ad while the soft keyboard shrinks the layout
		layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {

				public void onGlobalLayout() {
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// The keyboard counts as shown when the root is more than 150 dp shorter than
					// the display. For example, with heightPixels 1920 and density 3 the limit is
					// 1920 - 450 = 1470, so a root height of 1000 hides the ad. The
					// keyboardVisible flag makes each branch act only on a change of state, not on
					// every layout pass.
					if ((layoutRoot.getHeight() < metrics.heightPixels - 150
							* metrics.density) && !keyboardVisible) {
						keyboardVisible = true;
						ad.setVisibility(View.GONE);
					} else if ((layoutRoot.getHeight() > metrics.heightPixels
							- 150 * metrics.density) && keyboardVisible) {
						keyboardVisible = false;
						ad.setVisibility(View.VISIBLE);
					}
				}
			});

		String[] arraySounds = getResources().getStringArray(R.array.sound_value);
		
		// One adapter is shared by both sound spinners. Its enabled positions and its gray
		// drop-down rows must stay in step with each other and with the position checks in the
		// sound listeners.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arraySounds) {
			@Override
			public boolean isEnabled(int position) {
				// Only positions 0, 1 and 9 can be chosen in the drop-down; every other row is
				// shown but ignores taps.
				if (position < 2 || position == 9) {
					return true;
				} else {
					return false;
				}
			}

			// Some items are disabled
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = convertView;

				// This code block is skipped if the view has already been
				// created
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					// New rows are inflated only when the list has no recycled view to offer. A
					// reused row still gets its text and color reset below, so it never keeps a
					// stale state.
					v = vi.inflate(R.layout.adpr_sound_item, null);
				}
				CheckedTextView chText = (CheckedTextView) v
						.findViewById(R.id.chtwAdpr_sound_radio_button);
				chText.setText(arraySounds[position]);
				chText.setFocusable(false);
				chText.setClickable(false);
				
				// make item gray if they disabled
				if (position > 1 && position < 9) {
					chText.setTextColor(Color.parseColor("#BDBDBD"));
				} else {
					chText.setTextColor(Color.BLACK);
				}
				return v;
			}
		};

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		pin = (CheckBox) findViewById(R.id.chbRemovePin);
		onNotice = (CheckBox) findViewById(R.id.cbSoundSettings);
		
		language = (Spinner) findViewById(R.id.spnLanguage);
		language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first callback comes from the initial setSelection and only arms the flag.
				// Later callbacks set the default Locale and update the base context's resources.
				if (languageItemChange) {
					languageChange = true;
					String[] arrayLang = getResources().getStringArray(R.array.language_value);
					Locale locale;
					// The last entry of language_value stands for "use the system language", which
					// SystemUtil.getLanguage supplies. Every other entry is used directly as a
					// language code.
					if (position != arrayLang.length - 1) {
						locale = new Locale(arrayLang[position]);
					} else {
						locale = new Locale(SystemUtil.getLanguage(CustomPreferencesActivity.this));
					}
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					getBaseContext().getResources().updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());
				}
				languageItemChange = true;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		soundOk = (Spinner) findViewById(R.id.spnSoundOk);
		soundOk.setAdapter(adapter);
		soundOk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String[] arraySounds = getResources().getStringArray(R.array.sound_value);
				if (itemChange && position < 2) {
					String soundsName = "android.resource://" + getPackageName() + "/raw/"
							+ arraySounds[position];
					Uri uri = Uri.parse(soundsName);
					// A new player is created and started on every preview; it releases itself
					// once the preview has played.
					MediaPlayer player = MediaPlayer.create(CustomPreferencesActivity.this, uri);
					player.setOnCompletionListener(releaseOnCompletion);
					player.start();
				} else if (itemChange && position >= 2) {
					soundOk.setSelection(arraySounds.length - 1);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		soundError = (Spinner) findViewById(R.id.spnSoundError);
		soundError.setAdapter(adapter);
		soundError.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String[] arraySounds = getResources().getStringArray(R.array.sound_value);

				// Same preview and reset rules as the OK-sound spinner. The assignment at the end
				// arms itemChange for both spinners after this spinner's first callback, which is
				// the one caused by the initial selection.
				if (itemChange && position < 2) {
					String soundsName = "android.resource://" + getPackageName() + "/raw/"
							+ arraySounds[position];
					Uri uri = Uri.parse(soundsName);
					MediaPlayer player = MediaPlayer.create(CustomPreferencesActivity.this, uri);
					player.setOnCompletionListener(releaseOnCompletion);
					player.start();
				} else if (itemChange && position >= 2) {
					soundError.setSelection(arraySounds.length - 1);
				}
				itemChange = true;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		colorBcg = (Spinner) findViewById(R.id.spnBackground);
		colorBcg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Choosing background 1 forces text color 0, and background 2 forces text color 1;
				// other backgrounds leave the text color alone. colorText is assigned further down
				// in onCreate and is only read inside this callback.
				if (position == 1) {
					colorText.setSelection(0);
				} else if (position == 2) {
					colorText.setSelection(1);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		colorText = (Spinner) findViewById(R.id.spnTextColor);
		signClient = (Spinner) findViewById(R.id.spSign);
		// The signature spinner is set up so it does not react to taps. Its selection is only set
		// in setDefaultParameters.
		signClient.setClickable(false);
		signClient.setSelected(false);
		signText = (EditText) findViewById(R.id.etSign);
		
		LinearLayout email = (LinearLayout) findViewById(R.id.llEmailAdress);
		email.setOnClickListener(this);
		LinearLayout password = (LinearLayout) findViewById(R.id.llEmailPass);
		password.setOnClickListener(this);
		LinearLayout mailPort = (LinearLayout) findViewById(R.id.llEmailPort);
		mailPort.setOnClickListener(this);
		LinearLayout mailSmtp = (LinearLayout) findViewById(R.id.llEmailSMTPS);
		mailSmtp.setOnClickListener(this);
		
		Button save = (Button) findViewById(R.id.buttonSave);
		save.setOnClickListener(this);

		// This runs after every spinner has its adapter and listener, so the selections it makes
		// go through the flag-guarded callbacks described above.
		setDefaultParameters();
	}

	@Override
	protected void onResume() {
		LinearLayout root = (LinearLayout) findViewById(R.id.llPref);
		TextView presfSettingsTitle = (TextView) findViewById(R.id.tvPresfSettings);
		TextView backgroundTitle = (TextView) findViewById(R.id.tvBackground);
		TextView textColorTitle = (TextView) findViewById(R.id.tvTextColor);
		TextView soundOkTitle = (TextView) findViewById(R.id.tvSoundOkTitle);
		TextView soundOkSummary = (TextView) findViewById(R.id.tvsoundOkSummary);
		TextView soundErrorSummary = (TextView) findViewById(R.id.tvsoundErrorSummary);
		TextView soundSettingsTitle = (TextView) findViewById(R.id.tvSoundSettingsTitle);
		TextView soundSettingsSummary = (TextView) findViewById(R.id.tvSoundSettingsSummary);
		TextView emailSettingsTitle = (TextView) findViewById(R.id.tvEmailSettings);
		TextView emailAddressTitle = (TextView) findViewById(R.id.tvEmailAdressTitle);
		TextView emailAddressSummary = (TextView) findViewById(R.id.tvEmailAdressSummary);
		TextView emailPassTitle = (TextView) findViewById(R.id.tvEmailPassTitle);
		TextView emailPassSummary = (TextView) findViewById(R.id.tvEmailPassSummary);
		TextView emailPortTitle = (TextView) findViewById(R.id.tvEmailPortTitle);
		TextView emailPortSummary = (TextView) findViewById(R.id.tvEmailPortSummary);
		TextView emailSmtpTitle = (TextView) findViewById(R.id.tvEmailSMTPtitle);
		TextView emailSmtpSummary = (TextView) findViewById(R.id.tvEmailSMTPSummary);
		TextView languageTitle = (TextView) findViewById(R.id.tvLanguage);

		// Every label and the root are looked up again on each resume and handed to the preference
		// and view helpers. Their appearance is therefore reapplied whenever the screen returns to
		// the foreground.
		GetPreferencesData.setPreferences(this, root, presfSettingsTitle, backgroundTitle, textColorTitle,
				soundOkTitle, soundOkSummary, soundErrorSummary, soundSettingsTitle, 
				soundSettingsSummary, emailSettingsTitle, emailAddressTitle, emailAddressSummary, 
				emailPassTitle, emailPassSummary, emailPortTitle, emailPortSummary, 
				emailSmtpTitle, emailSmtpSummary, languageTitle);

		ComponentsUtils.setViewsSettings(root);

		ImageView settings = (ImageView) findViewById(R.id.settingsImage);
		settings.setClickable(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saving comes before the restart, so the committed values, including the new language
		// index, are stored before ForwardingActivity is started.
		savePreferences();
		restartForwardingActivityIfNeed();
		super.onPause();
	}

	private void restartForwardingActivityIfNeed() {
		// Both flags must be true. languageItemChange alone is set by the initial selection
		// callback, while languageChange is set only by a later user selection.
		if (languageItemChange && languageChange) {
			Intent intent = new Intent(this, ForwardingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Sounds, background and text color are stored as the string value at the selected position of
	 * their arrays. Language is stored as a bare position index. The commit is synchronous, so the
	 * values are written when this method returns.
	 */
	private void savePreferences() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(getString(R.string.cbPreferencesActivity_soundCheckKey), onNotice
				.isChecked());
		editor.putBoolean(getString(R.string.cbPreferencesActivity_removePinKey), pin.isChecked());
		editor.putString(getString(R.string.lvPreferencesActivity_signTextKey), signText.getText().toString());

		String[] arraySounds = getResources().getStringArray(R.array.sound_value);
		String[] arrayColors = getResources().getStringArray(R.array.background_color_values);
		String[] arrayTextColors = getResources().getStringArray(R.array.font_color_values);
		int sOk = soundOk.getSelectedItemPosition();
		int sErr = soundError.getSelectedItemPosition();
		int bcg = colorBcg.getSelectedItemPosition();
		int textColor = colorText.getSelectedItemPosition();
		int lang = language.getSelectedItemPosition();
		
		
		// Indexing by the selected position assumes each spinner's entries line up one-to-one with
		// its value array.
		editor.putString(getString(R.string.lvPreferencesActivity_soundGoodKey), arraySounds[sOk]);
		editor.putString(getString(R.string.lvPreferencesActivity_soundErrorKey), arraySounds[sErr]);
		editor.putString(getString(R.string.lvPreferencesActivity_backgroundKey), arrayColors[bcg]);
		editor.putInt(getString(R.string.lvPreferencesActivity_languageKey), lang);
		editor.putString(getString(R.string.lvPreferencesActivity_font_colorKey), arrayTextColors[textColor]);

		editor.commit();
	}

	private void setDefaultParameters() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean pinPref = settings.getBoolean(getString(R.string.cbPreferencesActivity_removePinKey),
				false);
		pin.setChecked(pinPref);
		boolean notice = settings.getBoolean(
				getString(R.string.cbPreferencesActivity_soundCheckKey), false);
		onNotice.setChecked(notice);
		
		String[] arraySounds = getResources().getStringArray(R.array.sound_value);
		String[] arrayColors = getResources().getStringArray(R.array.background_color_values);
		String[] arrayTextColors = getResources().getStringArray(R.array.font_color_values);
		// The defaults are the first two sound values, the first color of each color array, and
		// index 3 for both the signature and the language. A first run with empty preferences
		// therefore still gets a full selection.
		String okSound = settings.getString(getString(R.string.lvPreferencesActivity_soundGoodKey),
				arraySounds[0]);
		String errorSound = settings.getString(
				getString(R.string.lvPreferencesActivity_soundErrorKey), arraySounds[1]);
		String bcg = settings.getString(getString(R.string.lvPreferencesActivity_backgroundKey),
				arrayColors[0]);
		String textColor = settings.getString(getString(R.string.lvPreferencesActivity_font_colorKey),
				arrayTextColors[0]);
		int sign = settings.getInt(getString(R.string.lvPreferencesActivity_signKey), 3);
		int lang = settings.getInt(getString(R.string.lvPreferencesActivity_languageKey), 3);

		// The language index is applied directly with no range check, so the stored value must be
		// a valid position in the language spinner.
		language.setSelection(lang);

		String textSign = settings.getString(getString(R.string.lvPreferencesActivity_signTextKey),
				"");
		signText.setText(textSign);

		// Each stored string is matched against its value array, and the first equal entry becomes
		// the selection. If nothing matches, for example after the array's values change, the
		// spinner keeps whatever selection it already had.
		for (int i = 0; i < arraySounds.length; i++) {
			if (arraySounds[i].equals(okSound)) {
				soundOk.setSelection(i);
				break;
			}
		}

		for (int i = 0; i < arraySounds.length; i++) {
			if (arraySounds[i].equals(errorSound)) {
				soundError.setSelection(i);
				break;
			}
		}

		for (int i = 0; i < arrayColors.length; i++) {
			if (arrayColors[i].equals(bcg)) {
				colorBcg.setSelection(i);
				break;
			}
		}

		for (int i = 0; i < arrayTextColors.length; i++) {
			if (arrayTextColors[i].equals(textColor)) {
				colorText.setSelection(i);
				break;
			}
		}

		// Stored signature values 0, 1 and 2 map to the same position; every other value,
		// including the default 3, selects position 3.
		if (sign == 0) {
			signClient.setSelection(0);
		} else if (sign == 1) {
			signClient.setSelection(1);
		} else if (sign == 2) {
			signClient.setSelection(2);
		} else {
			signClient.setSelection(3);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String message = "title";
		String keyPref = "";
		String defValue = "";
		int idDialog = id;
		
		// The id chooses the prompt, the preference key and a default. Email and password have an
		// empty default, and only these two set a special input type. An id outside the switch
		// reads and writes under an empty key with the placeholder prompt "title".
		EditText text = new EditText(this);
		
		switch (id) {
			case IDD_NOTIF: {
				message = getString(R.string.etPreferencesActivity_reminderTitleDays);
				keyPref = getString(R.string.etPreferencesActivity_reminderDaysKey);
				defValue = "2";
				break;
			}		
			case IDD_EMAIL: {
				message = getString(R.string.pref_email_address_dialog_title);
				keyPref = getString(R.string.pref_email_address_key);
				text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			}	
			case IDD_PASS: {
				message = getString(R.string.pref_email_password_dialog_title);
				keyPref = getString(R.string.pref_email_password_key);
				text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
			}	
			case IDD_SMPT: {
				message = getString(R.string.pref_email_smtp_server_dialog_title);
				keyPref = getString(R.string.pref_email_smtp_server_key);
				defValue = getString(R.string.mail_gmail_smtp_server);
				break;
			}	
			case IDD_PORT: {
				message = getString(R.string.pref_email_smtp_port_dialog_title);
				keyPref = getString(R.string.pref_email_smtp_port_key);
				defValue = getString(R.string.mail_default_port);
				break;
			}	
		}

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		text.setText(settings.getString(keyPref, defValue));

		AlertDialog.Builder builderEditText = new AlertDialog.Builder(this);
		builderEditText.setView(text);
		builderEditText.setMessage(message);
		
		builderEditText.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {

			// The key is worked out again from the captured id, and it matches the keyPref chosen
			// above for each case. The entered text is committed immediately, apart from
			// savePreferences, so cancelling the screen later does not undo it.
			public void onClick(DialogInterface dialog, int which) {
				String key = "";
				
				switch (idDialog) {
					case IDD_NOTIF: {
						key = getString(R.string.etPreferencesActivity_reminderDaysKey);
						break;
					}		
					case IDD_EMAIL: {
						key = getString(R.string.pref_email_address_key);
						break;
					}	
					case IDD_PASS: {
						key = getString(R.string.pref_email_password_key);
						break;
					}	
					case IDD_SMPT: {
						key = getString(R.string.pref_email_smtp_server_key);
						break;
					}	
					case IDD_PORT: {
						key = getString(R.string.pref_email_smtp_port_key);
						break;
					}	
				}
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(key, text.getText().toString());
				editor.commit();
				dialog.dismiss();
			}
		});

		builderEditText.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {

			// Cancel writes nothing; the dialog closes on its own.
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return builderEditText.create();
	}

	/**
	 * Each email row opens its own dialog id. The save button only finishes the activity, which
	 * leaves the actual saving and any language restart to onPause.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llEmailAdress: {
				showDialog(IDD_EMAIL);
				break;
			}
			case R.id.llEmailPass: {
				showDialog(IDD_PASS);
				break;
			}
			case R.id.llEmailPort: {
				showDialog(IDD_PORT);
				break;
			}
			case R.id.llEmailSMTPS: {
				showDialog(IDD_SMPT);
				break;
			}
			case R.id.buttonSave: {
				finish();
				break;
			}
		}
	}

}
