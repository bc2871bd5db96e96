/*
 * Shows the app's main screen, a list of rows that each open a feature screen, each with a
 * checkbox that turns that feature on or off. Checkbox states are kept in boolean preferences read
 * through PreferenceUtil. A change is written straight back, and some features also update
 * DBController or start or stop AnswerphoneService. Every checkbox change, and the back key,
 * refreshes all home-screen widgets whose ids are stored in preferences. The options menu routes
 * to helpers in ComponentsUtils, or opens the store page for this package directly.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorveza.R;
import com.dorveza.controllers.DBController;
import com.dorveza.database.DatabaseContract.Congratulations;
import com.dorveza.sevices.AnswerphoneService;
import com.dorveza.sevices.StartObserversService;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.GetPreferencesData;
import com.dorveza.utils.PreferenceUtil;
import com.dorveza.widgets.WidgetProvider;

import java.util.ArrayList;

/**
 * Registers one shared row listener and one shared checkbox listener, and both branch on the view
 * id, so a new row needs its id added to the listener's switch as well.
 */
public class MainPlannerActivity extends Activity {

    private static final String TAG = null;
    /**
     * Intent extra key holding a boolean: false for the planner row and true for the mail-planner
     * row, which both open PlannerActivity.
     */
    public static final String EMAIL_KEY = "email_key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //should be before setContentView
        setContentView(R.layout.ac_main_planner_activity);

        // The observer service is started on every creation of this screen, not only on first
        // launch.
        Intent intent = new Intent(this, StartObserversService.class);
        startService(intent);

        RowOnClickListener rowOnClickListener = new RowOnClickListener();
        findViewById(R.id.llPlanner).setOnClickListener(rowOnClickListener);
        findViewById(R.id.llForwarding).setOnClickListener(rowOnClickListener);
        findViewById(R.id.llAnswerphone).setOnClickListener(rowOnClickListener);
        findViewById(R.id.llMailPlanner).setOnClickListener(rowOnClickListener);
        findViewById(R.id.llEvents).setOnClickListener(rowOnClickListener);

        BoxOnChangeListener boxOnChangeListener = new BoxOnChangeListener();
        CheckBox cbPlanner = (CheckBox) findViewById(R.id.cbPlanner);
        CheckBox cbForwarding = (CheckBox) findViewById(R.id.cbForwarding);
        CheckBox cbAnswerphone = (CheckBox) findViewById(R.id.cbAnswerphone);
        CheckBox cbMailPlanner = (CheckBox) findViewById(R.id.cbMailPlanner);
        CheckBox cbEvents = (CheckBox) findViewById(R.id.cbEvents);

        // Listeners are attached before the saved states are applied below. So any setChecked that
        // changes a box's current state also runs BoxOnChangeListener: it writes the same value
        // back, re-applies the group action or starts the service, and refreshes widgets.
        cbPlanner.setOnCheckedChangeListener(boxOnChangeListener);
        cbForwarding.setOnCheckedChangeListener(boxOnChangeListener);
        cbAnswerphone.setOnCheckedChangeListener(boxOnChangeListener);
        cbMailPlanner.setOnCheckedChangeListener(boxOnChangeListener);
        cbEvents.setOnCheckedChangeListener(boxOnChangeListener);

        // A missing key reads as true, so this branch runs once per install; the flag is cleared
        // before the count check so it never runs again.
        boolean isFirstLaunch = PreferenceUtil.getBoolean(getBaseContext(), "first_launch_key", true);
        if (isFirstLaunch) {
            // Active and update only first application launch
            PreferenceUtil.putBoolean(getBaseContext(), "first_launch_key", false);
            // The planner is switched on at first launch only when stored messages already exist;
            // otherwise its preference stays unset and reads as false below.
            if (DBController.readMessageCount(getApplicationContext()) != 0) { // 0 - no one data item
                PreferenceUtil.putBoolean(getBaseContext(), "action_planner_key", true);
            }
        }

        boolean isPlannerActive = PreferenceUtil.getBoolean(getBaseContext(), "action_planner_key", false);
        cbPlanner.setChecked(isPlannerActive);

        boolean isMailPlannerActive = PreferenceUtil.getBoolean(getBaseContext(), "action_mail_planner_key", false);
        cbMailPlanner.setChecked(isMailPlannerActive);

        boolean isForwardingActive = PreferenceUtil.getBoolean(getBaseContext(), "action_forwarding_key", false);
        cbForwarding.setChecked(isForwardingActive);

        boolean isAnswerphoneActive = PreferenceUtil.getBoolean(getBaseContext(), "action_answerphone_key", false);
        cbAnswerphone.setChecked(isAnswerphoneActive);

        boolean isEventsActive = PreferenceUtil.getBoolean(getBaseContext(), "action_events_key", false);
        cbEvents.setChecked(isEventsActive);
    }

    @Override
    protected void onResume() {
        // Views are looked up again on every resume, so preference-driven styling set elsewhere
        // (for example in settings) shows up when the user returns.
        LinearLayout l = (LinearLayout) findViewById(R.id.llMainPlannerActivity);
        TextView tvActivate = (TextView) findViewById(R.id.tvActivate);
        TextView tvPlanner = (TextView) findViewById(R.id.tvPlanner);
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        TextView tvForwarding = (TextView) findViewById(R.id.tvForwarding);
        TextView tvAnswerphone = (TextView) findViewById(R.id.tvAnswerphone);
        TextView tvMail = (TextView) findViewById(R.id.tvMailPlanner);
        TextView tvEvents = (TextView) findViewById(R.id.tvEvents);
        GetPreferencesData.setPreferences(this, l, tvActivate, textView1, tvPlanner,
                tvForwarding, tvAnswerphone, tvMail, tvEvents);
        ComponentsUtils.setViewsSettings(l);
        // The superclass call comes after the styling here, not first.
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The string array must have at least eight entries, since indexes 0 to 7 are read.
        String[] appMenu = getResources().getStringArray(R.array.menuCongratulationTypesActivity_buttonMenu);
        int itemId = 0;
        menu.add(Menu.NONE, itemId, itemId, appMenu[itemId])
                .setIcon(android.R.drawable.ic_menu_myplaces);// 0
        // Arguments are evaluated left to right, so ++itemId makes the id, order and label index
        // all 1.
        menu.add(Menu.NONE, ++itemId, itemId, appMenu[itemId])
                .setIcon(android.R.drawable.ic_menu_upload);// 1
        // Ids and labels are deliberately not aligned here: label 2 gets id 7 (email) and label 7
        // gets id 2 (Twitter), matching the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 7, 7, appMenu[2])
                .setIcon(android.R.drawable.ic_menu_help);// 2
        menu.add(Menu.NONE, 3, 3, appMenu[3])
                .setIcon(android.R.drawable.star_big_off); // 3
        menu.add(Menu.NONE, 4, 4, appMenu[4])
                .setIcon(android.R.drawable.ic_menu_share); // 4
        menu.add(Menu.NONE, 5, 5, appMenu[5])
                .setIcon(android.R.drawable.ic_menu_info_details); // 5
        menu.add(Menu.NONE, 6, 6, appMenu[6])
                .setIcon(android.R.drawable.ic_menu_preferences); // 6
        menu.add(Menu.NONE, 2, 2, appMenu[7])
                .setIcon(R.drawable.twitter); // 7
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back refreshes the widgets before the superclass finishes the activity, so the
            // result set in updateWidget is in place when the activity closes.
            updateWidget(getBaseContext());
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each case matches an id given in onCreateOptionsMenu, not a label index; unknown ids
        // fall through to the superclass.
        switch (item.getItemId()) {
            case 0:
                ComponentsUtils.otherApp(this);
                break;
            case 1:
                ComponentsUtils.upgrade(MainPlannerActivity.this);
                break;
            case 2:
                ComponentsUtils.startTwitter(this);
                break;
            case 3:
                // Opens the market listing for this package; the catch covers devices where
                // nothing handles the market scheme, and it only logs.
                try {
                    String appPackageName = getPackageName();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appPackageName));
                    // NO_HISTORY keeps the store screen off the back stack once left, and
                    // NEW_DOCUMENT opens it as its own task entry.
                    marketIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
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
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the feature screen for the tapped row; taps on views with other ids do nothing.
     */
    private class RowOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llPlanner:
                    Intent intent = new Intent(view.getContext(), PlannerActivity.class);
                    intent.putExtra(EMAIL_KEY, false);
                    startActivity(intent);
                    break;

                case R.id.llForwarding:
                    startActivity(new Intent(view.getContext(), ForwardingActivity.class));
                    break;

                case R.id.llAnswerphone:
                    startActivity(new Intent(view.getContext(), AnswerphoneActivity.class));
                    break;

                case R.id.llMailPlanner:
                    Intent mailPlannerIntent = new Intent(view.getContext(), PlannerActivity.class);
                    mailPlannerIntent.putExtra(EMAIL_KEY, true);
                    startActivity(mailPlannerIntent);
                    break;

                case R.id.llEvents:
                    // The events screen gets the my-holidays type, the same one the events checkbox
                    // passes to setGroupAction, together with the localized title as its type name.
                    Intent eventsIntent = new Intent(view.getContext(), CongratulationsActivity.class);
                    eventsIntent.putExtra("congatulation_type_id", Congratulations.TYPE_MY_HOLIDAYS);
                    eventsIntent.putExtra("type_name", getResources().getString(R.string.tvEvents));
                    startActivity(eventsIntent);
                    break;
            }
        }
    }

    /**
     * Each box persists its own preference key; planner, mail planner and events also pass the
     * group numbers 3, 4 and 2 to setGroupAction, and forwarding changes only the preference.
     */
    private class BoxOnChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isActive) {
            switch (compoundButton.getId()) {
                case R.id.cbPlanner:
                    PreferenceUtil.putBoolean(getBaseContext(), "action_planner_key", isActive);
                    DBController.setGroupAction(getBaseContext(), isActive, 3);
                    break;
                case R.id.cbForwarding:
                    PreferenceUtil.putBoolean(getBaseContext(), "action_forwarding_key", isActive);
                    break;
                case R.id.cbAnswerphone:
                    PreferenceUtil.putBoolean(getBaseContext(), "action_answerphone_key", isActive);
                    // The service is started or stopped through the application context, so its
                    // lifetime is not tied to this activity.
                    Intent intent = new Intent(getApplicationContext(), AnswerphoneService.class);
                    if (isActive) {
                        getApplicationContext().startService(intent);
                    } else {
                        getApplicationContext().stopService(intent);
                    }
                    break;
                case R.id.cbMailPlanner:
                    PreferenceUtil.putBoolean(getBaseContext(), "action_mail_planner_key", isActive);
                    DBController.setGroupAction(getBaseContext(), isActive, 4);
                    break;
                case R.id.cbEvents:
                    PreferenceUtil.putBoolean(getBaseContext(), "action_events_key", isActive);
                    DBController.setGroupAction(getBaseContext(), isActive, Congratulations.TYPE_MY_HOLIDAYS);
                    break;
            }
            // Runs for every id, including ones not matched above, so any checkbox change
            // refreshes the widgets.
            updateWidget(compoundButton.getContext());
        }
    }

    /**
     * Reads the stored widget id list and redraws each widget through WidgetProvider. An empty
     * list redraws nothing and sets no result.
     */
    private void updateWidget(Context context) {
        ArrayList<Integer> widgetIds = PreferenceUtil.getIntegerArrayList(context, "smsplan2_widgets_ids");
        // The manager is fetched again on each pass; the same instance for the context would do.
        for (int appWidgetId : widgetIds) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Each pass overwrites the result, so with ids [5, 9] the activity finishes carrying
            // id 9.
            setResult(RESULT_OK, resultValue);
        }
    }
}
