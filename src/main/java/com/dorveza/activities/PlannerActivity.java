/*
 * Shows a list of scheduled SMS or email entries, chosen by the "email_key" extra, and switches
 * between upcoming entries and past ones (history). showlist queries the database for the current
 * date and time and feeds the cursor to a PlannerAdapter. It runs on every onStart, and onStop
 * closes the cursor and the helper. The same mCursor backs the list and both delete dialogs; the
 * single delete finds its entry's row in it by id. Tapping a row opens the edit action. A
 * long-press asks whether to delete that one entry, and in history mode the new-entry button
 * becomes a bulk clear.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.dorveza.R;
import com.dorveza.adapters.PlannerAdapter;
import com.dorveza.controllers.DBController;
import com.dorveza.database.DatabaseOpenHelper;
import com.dorveza.sevices.NotificationService;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.GetPreferencesData;

import java.util.Calendar;

/**
 * PlannerActivity - shows list of future and old notification
 * 
 */

public class PlannerActivity extends Activity {

    protected static final String TAG = PlannerActivity.class.getSimpleName(); // tag for log messages
    protected static final boolean LOGV = false;

    /**
     * Ids passed to showDialog and dispatched in onCreateDialog; the activity creates each dialog
     * once and reuses it afterwards.
     */
    private static final int IDD_REMOVE_HOLIDAY_NUMBER = 1;
    private static final int IDD_REMOVE_HISTORY = 2;

    /**
     * Replaced on every showlist call, which closes the previous cursor first; the delete dialogs
     * read from its current position.
     */
    private Cursor mCursor; // Cursor with data of planned congratulation
    private ListView mLvEntries; // Planned congratulation list
    private DatabaseOpenHelper dbhelper;
    private TextView mTvTitle;
    /**
     * Set by the long-press handler just before the single-delete dialog is shown; that dialog's
     * Yes button deletes this id.
     */
    private int mIdForDeleteDialog; // Congratulation id for delete for Dialog
    private boolean isMailPlanner = false; // Is it Mail Planner
    /**
     * Selects the past or future query in showlist, decides whether the delete rule applies, and
     * changes what the new-entry button and Back do.
     */
    private boolean forHistory = false; // Is it Planed or History
    private Button history;
    /**
     * Makes the layout listener act only on a change of state, so the ad is hidden or shown once
     * per transition.
     */
    private boolean keyboardVisible = false; // whether the soft keyboard is shown
    private RelativeLayout layoutRoot;

    private AdView ad;

    /**
     * Activity onCreate() callback method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.ac_planner_activity);
	layoutRoot = (RelativeLayout) findViewById(R.id.llPlannerActivity_root);
	// Treats the keyboard as shown when the root is more than 150dp shorter than the screen; e.g.
	// heightPixels 1280 at density 2 gives a threshold of 980, so a 700px root hides the ad. A
	// height exactly equal to the threshold changes nothing.
	layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	    @Override
	    public void onGlobalLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if ((layoutRoot.getHeight() < (metrics.heightPixels - (150 * metrics.density)))&& !keyboardVisible) {
		    Log.d(TAG, "Keyboard is visible!");
		    keyboardVisible = true;
		    ad.setVisibility(RelativeLayout.GONE);
		} else if ((layoutRoot.getHeight() > (metrics.heightPixels - (150 * metrics.density)))&& keyboardVisible) {
		    Log.d(TAG, "Keyboard is invisible!");
		    keyboardVisible = false;
		    ad.setVisibility(RelativeLayout.VISIBLE);
		}
	    }
	});
	// The listener above reads ad only on later layout passes, so this lookup happens before it is
	// first used.
	ad = (AdView) findViewById(R.id.admob);
	// The launching intent must carry an extras bundle; a missing key reads as false, which
	// selects SMS mode.
	isMailPlanner = getIntent().getExtras().getBoolean("email_key");
	dbhelper = new DatabaseOpenHelper(getApplicationContext());
	mTvTitle = (TextView) findViewById(R.id.tvPlannerActivity_plannerTitle);
	history = (Button) this.findViewById(R.id.btnPlannerActivity_history);
	history.setVisibility(View.VISIBLE);
	if (isMailPlanner)
	    mTvTitle.setText(R.string.tvMailPlanner);
	else
	    mTvTitle.setText(R.string.tvPlanner);
	mLvEntries = (ListView) findViewById(R.id.lvPlannerActivity_enrties);
	final Drawable divider = getResources().getDrawable(R.drawable.line);
	mLvEntries.setDivider(divider);
	mLvEntries.setOnItemLongClickListener(new OnItemLongClickListener() {
	    @Override
	    public boolean onItemLongClick(AdapterView<?> adView, View target, int position, long id) {
		// List positions map one to one onto cursor rows; removeHolidayDialog later finds this
		// row again by its id and reads its recurrence columns.
		if (mCursor.moveToPosition(position)) {
		    mIdForDeleteDialog = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
		    showDialog(IDD_REMOVE_HOLIDAY_NUMBER);
		}
		return true;
	    }
	});
	mLvEntries.setOnItemClickListener(new OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> adView, View target, int position, long id) {
		// The adapter's item id for the row is narrowed to int and used as the entry id for
		// editing.
		openMessageActivity((int) adView.getAdapter().getItemId(position));
	    }
	});
	// A delete dialog left open is restored with the activity, so the entry it asks about and the
	// mode it was opened in come back too.
	if (savedInstanceState != null) {
	    mIdForDeleteDialog = savedInstanceState.getInt("id_for_delete_dialog");
	    if (savedInstanceState.getBoolean("for_history"))
		onClickListener(history);
	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	outState.putInt("id_for_delete_dialog", mIdForDeleteDialog);
	outState.putBoolean("for_history", forHistory);
    }

    @Override
    protected void onResume() {
	// Reapplies the stored preferences to the root and text views on every resume, so settings
	// changed elsewhere show up when the user returns.
	RelativeLayout l = (RelativeLayout) findViewById(R.id.llPlannerActivity_root);
	TextView tvPlannerActivity_entries = (TextView) findViewById(R.id.tvPlannerActivity_entries);
	GetPreferencesData.setPreferences(this, l, mTvTitle, tvPlannerActivity_entries);
	ComponentsUtils.setViewsSettings(l);
	super.onResume();
    }

    /**
     * Activity onDestroy() callback method.
     */
    @Override
    public void onDestroy() {
	super.onDestroy();
    }

    /**
     * Callback for creating dialogs that are managed (saved and restored) for you by the activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
	// Unknown ids fall through and return null.
	Dialog dialog = null;
	switch (id) {
	case IDD_REMOVE_HOLIDAY_NUMBER:
	    dialog = removeHolidayDialog();
	    break;
	case IDD_REMOVE_HISTORY:
	    dialog = removeHistoryDialog();
	    break;
	}
	return dialog;
    }

    /**
     * Activity onStart() callback method.
     */
    @Override
    public void onStart() {
	super.onStart();
	// Pairs with onStop: the list is queried again each time the activity becomes visible,
	// reopening the database through the helper.
	showlist();
    }

    /**
     * The activity is no longer visible (it is now "stopped").
     */
    @Override
    public void onStop() {
	super.onStop();
	// The cursor is always non-null here, because onStart has already run showlist.
	mCursor.close();
	dbhelper.close();
    }

    @Override
    public void onBackPressed() {
	// From history, Back restarts this activity with its original intent in planned mode, and
	// super then finishes the current instance.
	if (forHistory) {
	    forHistory = false;
	    startActivity(getIntent());
	}
	super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	// The array is indexed 0 to 7, but item ids do not follow that order: appMenu[2] gets id 7 and
	// appMenu[7] gets id 2. onOptionsItemSelected dispatches on these ids, and since order equals
	// id, display order follows the ids.
	String[] appMenu = getResources().getStringArray(R.array.menuCongratulationTypesActivity_buttonMenu);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case 5:
	    ComponentsUtils.startInstruction(this);
	    break;
	case 6:
	    ComponentsUtils.startSettings(this);
	    break;
	case 3:
	    try {
		String appPackageName = this.getPackageName(); // get
							       // current
							       // package
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		// Failures to start the store view, such as no app handling market links, are only logged.
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(marketIntent);
	    } catch (Exception ex) {
		Log.v(TAG, "Cannot open ActionView to paste rate.", ex);
	    }
	    break;
	case 7:
	    ComponentsUtils.emailUs(this);
	    break;
	case 4:
	    ComponentsUtils.share(this);
	    break;
	case 2:
	    ComponentsUtils.startTwitter(this);
	    break;
	case 1:
	    ComponentsUtils.upgrade(this);
	    break;
	case 0:
	    ComponentsUtils.otherApp(this);
	    break;
	}
	return super.onOptionsItemSelected(item);
    }

    /**
     * Open MessageActivity for choose, edit, create congratulation message
     * @param holidayId
     *            - id of congratulation in {@link DatabaseOpenHelper.TABLE_CONTACT}
     */
    private void openMessageActivity(int holidayId) {
	Log.v(TAG, "open message activity");
	// Used only when the launching intent lacks the type extra: 4 in mail mode, 3 in SMS mode.
	int defHoliday = (isMailPlanner) ? 4 : 3;
	Intent intent = new Intent();
	intent.putExtra("congratulation_id", holidayId);
	intent.putExtra("congatulation_type_id", getIntent().getIntExtra("congatulation_type_id", defHoliday));
	// Implicit action; the receiving activity is resolved by the system from this action string.
	intent.setAction("com.forward.activities.action.EditMessage");
	intent.putExtra("email_key", isMailPlanner);
	startActivity(intent);
    }

    private AlertDialog removeHolidayDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	// Set data to dialog
	builder.setMessage(R.string.ttlDialogRemove).setCancelable(false);
	final Activity activity = this;
	builder.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		// Finds the long-pressed entry's row again, as the cursor is requeried each time the
		// activity starts. In history mode a repeating entry with sends left (cyclic_recurrence
		// indexes NotificationService.CYCLIC_RECURRENCE, was_cyclics counts sends) is kept and a
		// toast explains why; e.g. 3 (5 sends) and 4 is kept, 0 and 0 is deleted. In planned mode
		// every entry is deleted.
		for (mCursor.moveToFirst(); !mCursor.isAfterLast()
			&& mCursor.getInt(mCursor.getColumnIndexOrThrow("_id")) != mIdForDeleteDialog; mCursor.moveToNext());
		int cyclic = mCursor.getInt(mCursor.getColumnIndexOrThrow("cyclic_recurrence"));
		int wasCyclic = mCursor.getInt(mCursor.getColumnIndexOrThrow("was_cyclics"));
		if ((NotificationService.CYCLIC_RECURRENCE[cyclic] > wasCyclic) && (cyclic != 0) && forHistory) {
		    Toast.makeText(getApplicationContext(), R.string.messageNoDelete, Toast.LENGTH_LONG).show();
		} else {
		    DBController.deleteContact(activity, mIdForDeleteDialog);
		    // Requeries so the deleted row disappears, replacing mCursor.
		    showlist(); // show list after deleting
		}
		dismissDialog(IDD_REMOVE_HOLIDAY_NUMBER);
	    }
	});
	builder.setNegativeButton(R.string.btnNo, null);
	return builder.create();
    }

    private AlertDialog removeHistoryDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	// Set data to dialog
	builder.setMessage(R.string.ttlDialogRemoveHistory).setCancelable(false);
	builder.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		boolean wasNotDelete = false;
		// Walks every row of the history cursor, deleting rows that fail the same keep rule as
		// single delete.
		for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
		    int cyclic = mCursor.getInt(mCursor.getColumnIndexOrThrow("cyclic_recurrence"));
		    int wasCyclic = mCursor.getInt(mCursor.getColumnIndexOrThrow("was_cyclics"));
		    if ((NotificationService.CYCLIC_RECURRENCE[cyclic] > wasCyclic) && (cyclic != 0)) {
			wasNotDelete = true;
		    } else {
			int entryId = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
			DBController.deleteContact(PlannerActivity.this, entryId);
		    }
		}
		// One toast covers any number of kept entries.
		if (wasNotDelete) {
		    Toast.makeText(getApplicationContext(), R.string.messageNoDelete, Toast.LENGTH_LONG).show();
		}
		// Requeries only after the loop, because showlist closes the cursor being iterated.
		showlist();
		dismissDialog(IDD_REMOVE_HISTORY);
	    }
	});
	builder.setNegativeButton(R.string.btnNo, null);
	return builder.create();
    }

    /**
     * Show list of planed congratulation
     */
    private void showlist() {
	// Prevents the old cursor leaking before it is replaced.
	if (mCursor != null)
	    mCursor.close();
	Calendar cal = Calendar.getInstance();
	// The deprecated Date getters are offset: getYear counts from 1900 and getMonth is zero-based,
	// so month 0 becomes 1. Each getTime call reflects the same calendar instant, so the fields
	// agree.
	int year = cal.getTime().getYear() + 1900;
	int month = cal.getTime().getMonth() + 1;
	int day = cal.getTime().getDate();
	int hour = cal.getTime().getHours();
	int minutes = cal.getTime().getMinutes();
	if (isMailPlanner) {
	    if (forHistory) {
		mCursor = DBController.selectEntriesForEmeilLast(dbhelper.getReadableDatabase(), year, month, day, hour,
			minutes);
	    } else {
		mCursor = DBController.selectEntriesForEmeilFuture(dbhelper.getReadableDatabase(), year, month, day, hour,
			minutes);
	    }
	} else {
	    if (forHistory) {
		mCursor = DBController.selectEntriesForSmsLast(dbhelper.getReadableDatabase(), year, month, day, hour,
			minutes);
	    } else {
		mCursor = DBController.selectEntriesForSmsFuture(dbhelper.getReadableDatabase(), year, month, day, hour,
			minutes);
	    }
	}
	// The adapter also receives the mode so it can render history rows differently.
	PlannerAdapter adapter = new PlannerAdapter(this, mCursor, forHistory);
	mLvEntries.setAdapter(adapter);
    }

    /**
     * Handles both buttons by view id. In history mode the new-entry button clears history;
     * otherwise it starts the create action with the same default type rule as openMessageActivity
     * and passes the title text as the name.
     */
    public void onClickListener(View view) {
	if (view.getId() == R.id.btnPlannerActivity_newNotification) {
	    if (forHistory) {
		showDialog(IDD_REMOVE_HISTORY);
	    } else {
		int defHoliday = isMailPlanner ? 4 : 3;
		Intent intent = new Intent();
		intent.putExtra("congatulation_type_id", getIntent().getIntExtra("congatulation_type_id", defHoliday));
		intent.putExtra("congratulation_name", mTvTitle.getText());
		intent.putExtra("email_key", isMailPlanner);
		intent.setAction("com.forward.activities.action.CreateMessage");
		startActivity(intent);
	    }
	}
	if (view.getId() == R.id.btnPlannerActivity_history) {
	    // Enters history mode: hides the history button, relabels the new-entry button as clear,
	    // and requeries past entries. Leaving this mode happens only through onBackPressed.
	    forHistory = true;
	    history.setVisibility(View.GONE);
	    Button newNotification = (Button) this.findViewById(R.id.btnPlannerActivity_newNotification);
	    newNotification.setText(getString(R.string.btnClear));
	    showlist();
	}

    }
}
