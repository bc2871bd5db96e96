/*
 * Main category screen: it starts an SmsObserver to monitor incoming SMS, lists categories from a
 * string array, and opens a month, planner or congratulations screen depending on the row tapped.
 * Each screen receives the row position and row text as extras. Like AnswerphoneActivity, it hides
 * the ad while the keyboard shrinks the root layout and offers the same eight-item options menu.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.dorveza.R;
import com.dorveza.monitors.SmsObserver;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.GetPreferencesData;

/**
 * The Class CongratulationTypesActivity.
 */
public class CongratulationTypesActivity extends Activity {
    
    /** The Constant LOGV. */
    private static final boolean LOGV = false;
    
    /** The tag. */
    private static final String TAG = CongratulationTypesActivity.class.getSimpleName();
    
    /** The Constant EMAIL. */
    public static final String EMAIL = "contact@app.example";
    
    /** The ad. */
    private AdView ad;
    
    /** The layout root. */
    private LinearLayout layoutRoot;
    
    /** The keyboard visible. */
    private boolean keyboardVisible = false;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Has to precede setContentView below, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //запускаем слушателя для отслеживания входящих SMS
        SmsObserver smsObserver = new SmsObserver(getApplicationContext(), new Handler());
        // The Handler is created on the main thread in onCreate, so it is bound to the main
        // looper. Only the first observer is registered, and it holds the application, not this
        // activity, so a recreated activity is not kept alive by it.
        smsObserver.registerMonitor();
        
        setContentView(R.layout.ac_congratulation_types_activity);
        
        layoutRoot = (LinearLayout) findViewById(R.id.llCongratulationTypesActivity_root);
        ad = (AdView) findViewById(R.id.admob);

        // Uses the same 150dp rule as AnswerphoneActivity: at density 3 and 1920px height, a root
        // shorter than 1470px counts as keyboard shown. The flag limits each ad change to one per
        // transition.
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                if (layoutRoot.getHeight() < dm.heightPixels - (dm.density * 150) && !keyboardVisible) {
                    Log.d(TAG, "Keyboard is visible!");
                    keyboardVisible = true;
                    ad.setVisibility(View.GONE);
                } else if (layoutRoot.getHeight() > dm.heightPixels - (dm.density * 150) && keyboardVisible) {
                    Log.d(TAG, "Keyboard is invisible!");
                    keyboardVisible = false;
                    ad.setVisibility(View.VISIBLE);
                }
            }});
        
        // With simple_list_item_1, each row is a TextView with id text1, which is why the click
        // handler can cast target to TextView.
        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.lvCongratulationTypesActivity_mainMenu));
        ListView lstTypesHolidays = (ListView) findViewById(R.id.lvCongratulationTypesActivity_types);
        lstTypesHolidays.setAdapter(mArrayAdapter);
        lstTypesHolidays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adView, View target, int position, long id) {
                // Row 3 opens the planner, row 0 the month screen, and every other row the
                // congratulations screen. For example, tapping row 2 starts
                // CongratulationsActivity with type id 2.
                if (position == 3) {
                    // Passes the row's visible text as the type name.
                    openPlannerActivity(position, ((TextView) target).getText());
                } else {
                    if (position == 0) { //month activity
                        openMonthActivity(position, ((TextView) target).getText());
                    } else {
                        openCongratulationsActivity(position, ((TextView) target).getText());
                    }
                }
            }
        });
        
        // Looks up the same root view as layoutRoot again, then applies preference-based and
        // common view settings to it.
        LinearLayout l = (LinearLayout) findViewById(R.id.llCongratulationTypesActivity_root);
        GetPreferencesData.setPreferences(this, l);
        ComponentsUtils.setViewsSettings(l);
    }
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // Uses the same string array and id mapping as AnswerphoneActivity, so both menus match.
        String[] strings = this.getResources().getStringArray(R.array.menuCongratulationTypesActivity_buttonMenu);
        
        menu.add(Menu.NONE, 0, 0, strings[0]).setIcon(android.R.drawable.ic_menu_myplaces);
        menu.add(Menu.NONE, 1, 1, strings[1]).setIcon(android.R.drawable.ic_menu_upload);
        menu.add(Menu.NONE, 7, 7, strings[2]).setIcon(android.R.drawable.ic_menu_help);
        menu.add(Menu.NONE, 3, 3, strings[3]).setIcon(android.R.drawable.star_big_off);
        menu.add(Menu.NONE, 4, 4, strings[4]).setIcon(android.R.drawable.ic_menu_share);
        menu.add(Menu.NONE, 5, 5, strings[5]).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(Menu.NONE, 6, 6, strings[6]).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, 2, 2, strings[7]).setIcon(R.drawable.twitter);
        return true;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids follow the add calls above, so id 7 is strings[2] and id 2 is strings[7].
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
                    String packageName = getPackageName();
                    Intent ratingIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName));
                    // NO_HISTORY keeps the store screen out of the back stack, and the reset flag
                    // clears it on a task reset.
                    ratingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(ratingIntent);
                } catch (Exception e) {
                    Log.v(TAG , "Cannot open ActionView to paste rate.", e);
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
        // Returns the superclass result even after a case above has run.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Открываем активити с видом праздника
     * @param typeId
     * @param typeName
     */
    private void openCongratulationsActivity(int typeId, CharSequence typeName) {
        Intent mIntent = new Intent();
        mIntent.setClass(this, CongratulationsActivity.class);
        // All three open methods write the same two extra keys, spelled exactly as here, so every
        // target screen receives the position and title the same way.
        mIntent.putExtra("congatulation_type_id", typeId);
        mIntent.putExtra("type_name", typeName);
        startActivity(mIntent);
    }

    /**
     * Open month activity.
     *
     * @param typeId the type id
     * @param typeName the type name
     */
    private void openMonthActivity(int typeId, CharSequence typeName) {
        Intent mIntent = new Intent();
        // Only row 0 reaches this method, so typeId is always 0 here.
        mIntent.setClass(this, MonthActivity.class);
        mIntent.putExtra("congatulation_type_id", typeId);
        mIntent.putExtra("type_name", typeName);
        startActivity(mIntent);
    }
    
    /**
     * Открываем активити с видом планера
     * @param typeId
     * @param typeName
     */
    private void openPlannerActivity(int typeId, CharSequence typeName) {
        Intent mIntent = new Intent();
        // Only row 3 reaches this method, so the planner always receives type id 3.
        mIntent.setClass(this, PlannerActivity.class);
        mIntent.putExtra("congatulation_type_id", typeId);
        mIntent.putExtra("type_name", typeName);
        startActivity(mIntent);
    }

}
