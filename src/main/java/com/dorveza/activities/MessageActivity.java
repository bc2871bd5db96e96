/*
 * Screen that creates or edits one scheduled message (SMS, or e-mail in mail-planner mode)
 * attached to a holiday record. onCreate reads the record id, type and mail flag from the
 * launching intent, wires the views and adapts them to planner or mail-planner mode, then calls
 * readFromDB so stored values replace the defaults. Recipients shown in mTvNumbers come back from
 * the contact picker and removal screens through onActivityResult. Saving writes the holiday (on
 * create), the contacts and the message through DBController, then starts NotificationService;
 * removing cancels both alarms and deletes the rows.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.ads.AdView;
import com.dorveza.R;
import com.dorveza.controllers.DBController;
import com.dorveza.database.DatabaseContract.Congratulations;
import com.dorveza.models.CongratulationModel;
import com.dorveza.models.MessageModel;
import com.dorveza.sevices.NotificationService;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.ContactsUtil;
import com.dorveza.utils.GetPreferencesData;
import com.dorveza.utils.PreferenceUtil;
import com.dorveza.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Диалоговое окно для редактирования и создания нового сообщения поздравления
 */
public class MessageActivity extends Activity {

	
	/**
	 * Root layout whose height is watched to guess whether the on-screen keyboard is open.
	 */
	private FrameLayout layoutRoot;
	private AdView ad;	
	private EditText mEtHolidayName;
	private TextView mTvHolidayName;
	private EditText mEtNumbers;
	private TextView mTvNumbers;
	private TextView mTvNumbersName;
	private EditText mEtMessge;
	private CheckBox mCbReminder;
	private Spinner mSprFrequency;
	private Spinner mSprCyclicRecurrence;

	private TimePicker mTpHolidayTime;
	private DatePicker mDpHolidayDate;
	private EditText mEtMessageTitle;
	private TextView mTvMessageTitle;

	/**
	 * Filled by readFromDB; stays null when the record has no stored holiday.
	 */
	private CongratulationModel congratulationModel = null;
	/**
	 * Null until a stored message is read; writeToDB creates a new one when still null, and the
	 * remove button acts only on a non-null model.
	 */
	private MessageModel messageModel = null;

	// ----------------------------------------------------------------------
	// Ids

	/** Добавление контактов */
	public static final int REQ_ADD_CONTACTS = 0;
	/** Внедрения изображения изображение */
	public static final int REQ_IMAGES = 1;
	/** Удаление контактов */
	public static final int REQ_REMOVE_CONTACTS = 2;

	/**
	 * -1 means no stored record; on create writeToDB replaces it with the id returned by the
	 * insert.
	 */
	private int mHolidayId;
	private int mHolidayType;

	
	private static final String TAG = MessageActivity.class.getSimpleName();
	private static final boolean LOGV = false;

	// ----------------------------------------------------------------------
	// Actions

	/** Стартовое действие вызывает окно создания сообщения */
	public static final String ACTION_CREATE = "com.forward.activities.action.CreateMessage";
	/** Стартовое действие вызывает окно редактирования сообщения */
	public static final String ACTION_EDIT = "com.forward.activities.action.EditMessage";

	
	/**
	 * Switches recipients from phone numbers to e-mail addresses in filtering, picker extras,
	 * input type, signature and the saved action preference key.
	 */
	private boolean isMailPlanner = false;
	/**
	 * Last detected keyboard state, so the ad is hidden or shown only on a change, not on every
	 * layout pass.
	 */
	private boolean keyboardVisible = false;
	
	/**
	 * Group ids returned by the contact picker, sent back to it on the next open; null until the
	 * picker first returns.
	 */
	private ArrayList<String> idGroups;

	/**
	 * Нажатия на кнопки
	 */
	public void btnOnClick(View btn) {
		switch (btn.getId()) {

			case R.id.btnMessageActivity_findPhoneNumbers:
				/**
				 * Запускаем окно поиска и добавления телефонов из
				 * записной книжки
				 */
				Intent intent = new Intent();
				// The shown recipient text is stripped of "tel:" and "e-mail:" prefixes, line
				// breaks and spaces, then split on commas, so "+111,\n+222" becomes ["+111",
				// "+222"], the list the picker compares against.
				String[] num =  ((String) mTvNumbers.getText())
						.replace("tel:", "").replace("e-mail:", "").replace("\n", "").replace(" ", "")
						.split(",");
				ArrayList<String> comparingList = StringUtil.getArrayList(num);

				// "data1" is the generic contacts data column, holding the number for phone rows
				// and the address for e-mail rows.
				intent.putExtra("comparing_column_type",
						"data1");
				intent.putExtra("return_column_type",
						"data1");
				intent.putExtra("comparing_list", comparingList);
				intent.putExtra("return_groups_list", idGroups);

				intent.putExtra("email_key",isMailPlanner);
				intent.setClass(this, PickContactsActivity.class);

				this.startActivityForResult(intent, REQ_ADD_CONTACTS);
				break;
			// The picked image is handled in onActivityResult under REQ_IMAGES, where only its
			// file path is looked up and logged.
			case R.id.btnMessageActivity_addImage:
				intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), REQ_IMAGES);
				break;
			case R.id.btnMessageActivity_save:
				// In mail-planner mode the stored sender address must match the e-mail pattern and
				// the password must be non-empty, otherwise a toast is shown; the save below runs
				// in both cases.
				if (isMailPlanner) {
					String email =  PreferenceUtil.getString(this, 
							getString(R.string.pref_email_address_key));
					String pass = PreferenceUtil.getString(this, 
							getString(R.string.pref_email_password_key));
					if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || 
							pass.length() < 1) {
						Toast.makeText(this, R.string.ac_addmessage_email_failed, 
								Toast.LENGTH_LONG).show();
					}
				}
				writeToDB();
				this.finish();
				// The service is started after the message has been written and the screen
				// finished.
				startService(new Intent(this, NotificationService.class));
				break;
			case R.id.btnMessageActivity_remove:
				// Only a stored message with a holiday id can be removed; otherwise the screen
				// just closes.
				if (messageModel != null && messageModel.getHolidayId() != -1) {
					// Both alarms built from this model, the SMS send and the reminder, are
					// cancelled before the rows they refer to are deleted.
					AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					mgr.cancel(NotificationService.getSMSPendingIntent(
							getBaseContext(), messageModel));
					mgr.cancel(NotificationService.getNotifyPendingIntent(
							getBaseContext(), messageModel));

					// Contacts, then the message, then the holiday row are deleted for the same
					// id.
					DBController.deleteContacts(this, messageModel.getHolidayId());
					DBController.deleteMessage(this, messageModel.getHolidayId());
					DBController.deleteHolidayToDB(getBaseContext(), messageModel
							.getHolidayId(), -1);

				}
				this.finish();
				break;
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent intent) {
		// A cancelled or failed result leaves all fields as they were.
		if (resCode == RESULT_OK) {
			ArrayList<String> ret;
			switch (reqCode) {
				// The picker's list rebuilds both the number and the name views, and its group ids
				// replace the saved ones.
				case REQ_ADD_CONTACTS:
					ret = intent.getStringArrayListExtra("return_list");
					showNumbers(ret);
					showNames(ret);
					idGroups = intent.getStringArrayListExtra("return_groups_list");
					break;
				case REQ_IMAGES:
					// get the Uri for the picked image
					String filePath = null;
					Uri uri = intent.getData();

					// Asks the content provider for the DATA column of the picked image's Uri.
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.ImageColumns.DATA },
							null, null, null);

					// move to first row; a provider may answer with no cursor or without the DATA
					// column, and then there is no path to log
					if (cursor != null && cursor.moveToFirst()
							&& cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) >= 0) {
						filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
						Log.v(TAG, "file path=" + filePath);
					}
					if (cursor != null)
						cursor.close();
					break;
				// The removal screen returns the remaining recipients; saved group ids are kept.
				case REQ_REMOVE_CONTACTS:
					ret = intent.getStringArrayListExtra("return_list");
					showNumbers(ret);
					showNames(ret);
					break;
				}
		}
	}

	@Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Must run before setContentView, or the platform rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Intent intent = getIntent();
        // -1 when the caller passes no id, which readFromDB and writeToDB treat as a new record.
        mHolidayId = intent.getIntExtra("congratulation_id", -1);
        // Type 3 is the planner and type 4 the mail planner; other values are holiday types, my
        // holidays being the default.
        mHolidayType = intent.getIntExtra("congatulation_type_id", Congratulations.TYPE_MY_HOLIDAYS);
        isMailPlanner = intent.getBooleanExtra("email_key", false); 

        setContentView(R.layout.ac_message_activity);
        
        layoutRoot = (FrameLayout) findViewById(R.id.flMessageActivity);
        ad = (AdView) findViewById(R.id.admob);
        // Прячем рекламу, пока экранная клавиатура занимает место
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() { 
                	public void onGlobalLayout() {
                		Display display = getWindowManager().getDefaultDisplay();     
                		DisplayMetrics dm = new DisplayMetrics();
                		display.getMetrics(dm);  
                		// Keyboard is assumed open when the root is shorter than the screen minus
                		// 150 dp: at 1920 px height and density 2.0 the limit is 1920 - 300 = 1620
                		// px, so a root of 1100 px hides the ad and growing back above 1620 px
                		// shows it again.
                		int dip = 150;
                		if (layoutRoot.getHeight() < dm.heightPixels - dip * dm.density &&
                				!keyboardVisible) {
                			Log.d(TAG, "Keyboard is visible!");
                			keyboardVisible = true;
                			ad.setVisibility(View.GONE);
                		}
                		else if (layoutRoot.getHeight() > dm.heightPixels - dip * dm.density && 
                				keyboardVisible) {
                			Log.d(TAG, "Keyboard is invisible!");
                			keyboardVisible = false;
                			ad.setVisibility(View.VISIBLE);
                		}
                	} 
                });
        mEtHolidayName = (EditText) findViewById(R.id.etMessageActivity_holidayName);
        mEtMessageTitle = (EditText) findViewById(R.id.etMessageActivity_messageTitle);
        mEtNumbers = (EditText) findViewById(R.id.etMessageActivity_phoneNumbers);
        mEtMessge = (EditText) findViewById(R.id.etMessageActivity_message);
        mTvHolidayName = (TextView) findViewById(R.id.tvMessageActivity_holidayName);
        mTvNumbers = (TextView) findViewById(R.id.tvMessageActivity_numbers);
        mTvNumbersName = (TextView) findViewById(R.id.tvMessageActivity_numbers_name);
        
		// Tapping the recipient area opens the removal screen with the current list; its answer
		// arrives as REQ_REMOVE_CONTACTS.
		LinearLayout ll = (LinearLayout) findViewById(R.id.llNumbers);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		           Intent intent = new Intent();
		            String[] num =  ((String) mTvNumbers.getText())
		            		.replace("tel:", "").replace("e-mail:", "").replace("\n", "").replace(" ", "")
		            		.split(",");
		            ArrayList<String> comparingList = StringUtil.getArrayList(num);
		 
		            intent.putExtra("comparing_list", comparingList);
		            intent.putExtra("is_emails",isMailPlanner);
		            intent.setClass(getBaseContext(), DeletePickedContactsActivity.class);

		            startActivityForResult(intent, REQ_REMOVE_CONTACTS);
			}
		});
    
        mTvMessageTitle = (TextView) findViewById(R.id.tvMessageActivity_messageTitle);
        mSprFrequency = (Spinner) findViewById(R.id.sprMessageActivity_frequency);
        mSprCyclicRecurrence = (Spinner) findViewById(R.id.sprMessageActivity_cyclicRecurrence);
        mCbReminder = (CheckBox) findViewById(R.id.cbMessageActivity_reminder);
        mDpHolidayDate = (DatePicker) findViewById(R.id.dpMessageActivity_date);
        mTpHolidayTime = (TimePicker) findViewById(R.id.tpMessageActivity_time);

        GetPreferencesData gpd = new GetPreferencesData(this);
        mTpHolidayTime.setIs24HourView(gpd.getTimeType(this));
        
        // Phone keyboard by default; mail-planner mode below switches to e-mail text input.
        mEtNumbers.setInputType(InputType.TYPE_CLASS_PHONE);
        if (mHolidayType == 3
        		|| mHolidayType == 4) {
        	// The signature starts with two spaces and comes from the SMS sign setting outside
        	// mail mode or the e-mail sign setting in mail mode; with the setting off the message
        	// starts empty.
        	String signature = "";
        	if (GetPreferencesData.messageSmsSign(this) &&  !isMailPlanner) {
        		signature = "  " + GetPreferencesData.getMessageSign(this);
        	}
        	if (GetPreferencesData.messageEmailSign(this) && isMailPlanner) {
        		signature = "  " +  GetPreferencesData.getMessageSign(this);
        	}
        	mEtMessge.setText(signature);
        	if (mHolidayType == 4) {
        		mTvHolidayName.setText(R.string.tvMailPlanner);
        		((TextView) findViewById(R.id.tvMessageActivity_phoneNumbers)).setText(R.string.tvMessageActivity_email);
        		mEtNumbers.setInputType(InputType.TYPE_CLASS_TEXT | 
        				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        	} else {
        		mTvHolidayName.setText(R.string.tvPlanner);
        	}
        }
        // Replaces "#X" in the reminder label with the configured reminder days, "2" when unset.
        mCbReminder.setText(getString(R.string.cbMessageActivity_reminder).
        		replace("#X", PreferenceUtil.getString(this,
	    				getString(R.string.etPreferencesActivity_reminderDaysKey),
	            		"2")));

        // Editing: the shown notification whose id equals the holiday id is cancelled and the name
        // field is hidden, since the name is read from the database.
        if (intent.getAction().equals(ACTION_EDIT)) {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(mHolidayId);
            mEtHolidayName.setVisibility(View.GONE);
            if (isMailPlanner) {
            	mEtMessageTitle.setVisibility(View.VISIBLE);
            	mTvMessageTitle.setVisibility(View.VISIBLE);
            }
        }

        // Creating with a given name: the name is fixed in the hidden edit field, which writeToDB
        // reads, and shown in the label; without the extra the field stays editable.
        if (intent.getAction().equals(ACTION_CREATE)) { 
            if(intent.getCharSequenceExtra("congratulation_name") != null) {
                mEtHolidayName.setText(intent.getCharSequenceExtra("congratulation_name"));
                mEtHolidayName.setVisibility(View.GONE);
                if (isMailPlanner) {
                	mEtMessageTitle.setVisibility(View.VISIBLE);
                	mTvMessageTitle.setVisibility(View.VISIBLE);
                }
                mTvHolidayName.setText(intent.getCharSequenceExtra("congratulation_name"));
            }
        }

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getBaseContext(), R.array.sprMessageActivity_frequency,
                android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSprFrequency.setAdapter(adapter);		
        // Frequency defaults to the last entry of the array.
        mSprFrequency.setSelection(getResources().getStringArray(R.array.sprMessageActivity_frequency).length - 1);
		         
        ArrayAdapter<CharSequence> adapterCyclicRecurrence = ArrayAdapter.createFromResource(
                getBaseContext(), R.array.sprMessageActivity_cyclicRecurrence,
                android.R.layout.simple_spinner_dropdown_item);   
        adapterCyclicRecurrence.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSprCyclicRecurrence.setAdapter(adapterCyclicRecurrence);
        mSprCyclicRecurrence.setSelection(0);
        
        // Default time 10:00, replaced by readFromDB when a message is stored.
        mTpHolidayTime.setCurrentHour(10);
        mTpHolidayTime.setCurrentMinute(0);
        
        // Runs last so stored values override the defaults set above.
        readFromDB();
    }
    
	@Override
	protected void onResume() {
			// Preference-based styling is reapplied on every resume, so changed settings show when
			// the user returns.
			FrameLayout l = (FrameLayout) findViewById(R.id.flMessageActivity);
			TextView tvMessageActivity_cyclicRecurrence = (TextView) findViewById(R.id.tvMessageActivity_cyclicRecurrence);
			TextView tvMessageActivity_message = (TextView) findViewById(R.id.tvMessageActivity_message);
			TextView tvMessageActivity_phoneNumbers = (TextView) findViewById(R.id.tvMessageActivity_phoneNumbers);
			TextView tvMessageActivity_frequency = (TextView) findViewById(R.id.tvMessageActivity_frequency);
			GetPreferencesData.setPreferences(this, l, mTvHolidayName,
					mTvNumbers, mTvNumbersName, tvMessageActivity_phoneNumbers, 
					tvMessageActivity_message, tvMessageActivity_cyclicRecurrence,
					mCbReminder, tvMessageActivity_frequency, mTvMessageTitle);
			ComponentsUtils.setViewsSettings(l);
		super.onResume();
	}
	
	/**
	 * Читаем данные из БД
	 */
    private void readFromDB() {
        // Nothing is read for a new record.
        if (mHolidayId != -1) {
            messageModel = DBController.readMessageModel(getApplicationContext(), mHolidayId);

            if (messageModel != null) {
            	// Contacts are read once per view; both views filter the same list the same way,
            	// so names line up with numbers.
            	showNumbers(DBController.readContacts(getApplicationContext(), mHolidayId));
            	showNames(DBController.readContacts(getApplicationContext(), mHolidayId));
                mEtMessge.setText(messageModel.getMessageText());
                if (isMailPlanner) {
                	mEtMessageTitle.setText(messageModel.getMessageTitle());
                }
                mSprFrequency.setSelection(messageModel.getNotificationFequency());
                mSprCyclicRecurrence.setSelection(messageModel.getCyclicRecurrence());
                mCbReminder.setChecked(messageModel.isNotification());
                // setDate fills from the stored "M.D" string, then updateDate sets the date again
                // from the model's month and day, so the later call decides what the picker shows.
                setDate(messageModel.getMessageDate(), messageModel.getMessageYear());

                mDpHolidayDate.updateDate(messageModel.getMessageYear(),
                        messageModel.getMonthOfYear() - 1, messageModel.getDayOfMonth());
                mTpHolidayTime.setCurrentHour(messageModel.getHours());
                mTpHolidayTime.setCurrentMinute(messageModel.getMinutes());
            }
        
        // The holiday name is shown only for holiday types, not planner types; without a stored
        // message the holiday's own date is used in the current year.
        congratulationModel = DBController.readCongratulationModel(getApplicationContext(), mHolidayId);
        if (congratulationModel != null
        			&& mHolidayType != 3
        			&& mHolidayType != 4) {
            	mTvHolidayName.setText(congratulationModel.getHolidayName());
            	if (messageModel == null) {
            		setDate(congratulationModel.getHolidayDate(), 
            				Calendar.getInstance().get(Calendar.YEAR));
            	}
         	}
        }
    }
    

    
    /** Утанавливаем дату */
	private void setDate(String holidayDate, int year) {
		// holidayDate is "month.day", e.g. "3.8" with year 2024 gives updateDate(2024, 2, 8), as
		// DatePicker months start at 0; null or dot-less strings are ignored and non-numeric parts
		// are only logged.
		try {
			if (holidayDate != null && holidayDate.contains(".")) {
				String[] date = StringUtil.split(holidayDate, ".", 2);
				mDpHolidayDate.updateDate(year,
				        Integer.parseInt(date[0]) - 1,
				        Integer.parseInt(date[1]));
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "Parse date problem holidayDate=" + holidayDate, e);
		}
	}

    /**
     * Отображение выбраных телефоних номеров
     */
    private void showNumbers(ArrayList<String> numbers) {
    // Each entry loses spaces and parentheses (phone mode also hyphens), e.g. "(123) 45-67"
    // becomes "1234567"; entries failing StringUtil's e-mail or phone check, or phone entries of
    // two chars or less, are skipped, and the rest are joined with ",\n".
    StringBuilder num = new StringBuilder();
    boolean comma = false;
    for(String n: numbers) {
    	if (isMailPlanner) {
    		n = n.trim().replace(" ", "").replace("(", "").replace(")", "");
        	if (!StringUtil.isEmail(n)) {
        		continue;
        	}
            if (comma) {
                num.append(",\n");
            } else {
                comma = true;
            }	
            num.append(n);
    	}
    	else {
        n = n.trim().replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
        if (!StringUtil.isTelNumber(n)) {
            continue;
        }
        if (n.length() > 2) {
            if (comma) {
                num.append(",\n");
            } else {
                comma = true;
            }            	
            num.append(n); 
        	}
        }
    }
        mTvNumbers.setVisibility(View.VISIBLE);
        mTvNumbers.setText(num.toString());
    }
    
    /**
     * Отображение имен
     */
    private void showNames(ArrayList<String> numbers) {
    // Applies the same filter as showNumbers so names keep the same order, but appends the display
    // name looked up from the raw entry before it is normalized.
    StringBuilder num = new StringBuilder();
    boolean comma = false;
    String name;
    for(String number: numbers) {
    	if (isMailPlanner) {
        	name = ContactsUtil.getEmailDistplayName(this, number, "data1");
    		number = number.trim().replace(" ", "").replace("(", "").replace(")", "");
        	if (!StringUtil.isEmail(number)) {
        		continue;
        	}
            if (comma) {
                num.append(",\n");
            } else {
                comma = true;
            }
            num.append(name);
    	} else {
        	name = ContactsUtil.getContactDistplayName(this, number, "data1");
            number = number.trim().replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
        	if (!StringUtil.isTelNumber(number)) {
        		continue;
        	}
            if (number.length() > 2) {
                if (comma) {
                    num.append(",\n");
                } else {
                    comma = true;
                }                    	
                num.append(name);  
        	}
    	}
     }
        mTvNumbersName.setVisibility(View.VISIBLE);
        mTvNumbersName.setText(num.toString());
    }

    /**----------------------------------------------------------------------
     * write Data to database
     */
    private void writeToDB() {
        // Date stored as "month.day" without padding, e.g. March 8 gives "3.8", the form setDate
        // parses.
        String date = String.format("%d.%d", mDpHolidayDate.getMonth() + 1,
                mDpHolidayDate.getDayOfMonth());
        if (getIntent().getAction().equals(ACTION_CREATE)) {


            // On create the holiday row is inserted first, as the message and contacts are keyed
            // by its new id.
            mHolidayId = DBController.insertHolidayToDB(getApplicationContext(),
                    mEtHolidayName.getText().toString(), "",
                    date, mHolidayType, -1);
        }

        if (mHolidayId != -1) {
            if (messageModel == null) {
                messageModel = new MessageModel();
            } else if (messageModel.getWasCyclics() >= NotificationService.CYCLIC_RECURRENCE[mSprCyclicRecurrence.getSelectedItemPosition()]) {
                messageModel.setWasCyclics(0);
            }

            mTpHolidayTime.clearFocus();

            messageModel.setMessageText(mEtMessge.getText().toString());

            messageModel.setMessageYear(mDpHolidayDate.getYear());
            messageModel.setNotificationFequency(mSprFrequency.getSelectedItemPosition());
            messageModel.setCyclicRecurrence(mSprCyclicRecurrence.getSelectedItemPosition());
            messageModel.setNotification(mCbReminder.isChecked());
            messageModel.setMessageDate(date);
            if (isMailPlanner) {
                messageModel.setAction(PreferenceUtil.getBoolean(getBaseContext(), 
                        "action_mail_planner_key", false));
            	messageModel.setMessageTitle(mEtMessageTitle.getText().toString());
            }
            else {
                messageModel.setAction(PreferenceUtil.getBoolean(getBaseContext(), 
                        "action_planner_key", false));
            }

            // Time stored as "hour.minute" without padding, e.g. 10:05 gives "10.5".
            messageModel.setMessageTime(mTpHolidayTime.getCurrentHour()
                    + "." + mTpHolidayTime.getCurrentMinute());
            messageModel.setHolidayId(mHolidayId);
			// Recipients are the shown list plus any text typed in the number field, joined by ",
			// "; with no shown list the typed text is used alone.
			String numbers =  ((String) mTvNumbers.getText())
							 .replace("tel:", "").replace("e-mail:", "");
			if (numbers.equals("")) {
				numbers = mEtNumbers.getText().toString();
			}
			else {
				numbers += mEtNumbers.getText().toString().trim().length() == 0 ? "" : 
					", " +  mEtNumbers.getText().toString();
			}
            // Contacts and message are written only when at least one recipient text exists; the
            // list is split on commas.
            if (!numbers.equals("")) {

                DBController.writeContacts(getApplicationContext(), mHolidayId,
                                StringUtil.getArrayList(numbers.split(",")));
                DBController.writeMessageModel(getApplicationContext(), messageModel);
            }
        }
    }


}
