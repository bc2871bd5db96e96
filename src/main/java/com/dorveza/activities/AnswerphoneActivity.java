/*
 * Lets the user choose how the answerphone replies (SMS, SMS and call, or call), pick one of five
 * editable reply texts, and view or clear the history of answered numbers. onCreate inflates the
 * layout, installs a layout listener that hides the ad while the soft keyboard shrinks the root,
 * and wires the reply buttons through findViews. onResume reloads every control from preferences
 * through initViews and then applies shared styling. onPause writes everything back through
 * saveSettings and starts AnswerphoneService. mProposalsCheckedId is the index that ties together
 * the radio buttons, the edit texts and the saved selection.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Data;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.ads.AdView;
import com.dorveza.R;
import com.dorveza.sevices.AnswerphoneService;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.ContactsUtil;
import com.dorveza.utils.GetPreferencesData;
import com.dorveza.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class AnswerphoneActivity.
 */
public class AnswerphoneActivity extends Activity {
    
    /** The tag. */
    private static final String TAG = null;
    
    /** The radio group choosing what to answer with. */
    private RadioGroup mrgWhatAnswer;
    
    /** The mtv numbers. */
    private TextView mtvNumbers;
    
    /** The mrb proposal. */
    private RadioButton[] mrbProposal = new RadioButton[5];
    
    /** The m proposals checked id. */
    private int mProposalsCheckedId = 0;
    
    /** The met proposal. */
    private EditText[] metProposal = new EditText[5];
    
    /** The ad. */
    private AdView ad;
    
    /** The layout root. */
    private LinearLayout layoutRoot;
    
    /** The keyboard visible. */
    private boolean keyboardVisible = false;

    
    /**
     * On click listener.
     *
     * @param v the v
     */
    public void onClickListener(View v) {
        // Dispatches on the clicked view's id; any other id is ignored.
        switch (v.getId()) {
            case R.id.btnClearNumbersHistory:
                // Both history strings are cleared together, so the parallel lists stay aligned.
                // The next initViews stops at the first empty entry and shows nothing.
                PreferenceUtil.putString(getBaseContext(), "answerphone_phone_numbers_history_key", "");
                PreferenceUtil.putString(getBaseContext(), "answerphone_phone_numbers_history_time_key", "");
                mtvNumbers.setText("");
                mtvNumbers.setVisibility(View.GONE);
                break;
            case R.id.btnSave:
                // Nothing is saved here, because finishing triggers onPause, which persists all
                // settings.
                finish();
                break;
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.ac_answerphone_activity);

        layoutRoot = (LinearLayout) findViewById(R.id.ll_answerPhone);
        ad = (AdView) findViewById(R.id.admob);
        
        // Treats the keyboard as shown when the root is more than 150dp shorter than the screen.
        // For example, at density 2 and 1280px height the threshold is 980px: a 700px root hides
        // the ad, and a 1200px root shows it again. The keyboardVisible flag makes each branch act
        // once per change instead of on every layout pass.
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
        
        // Must run here, before onResume's initViews reads the mrbProposal and metProposal arrays.
        findViews();
    }
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Saves before super.onPause, so the service is started with the latest values.
        saveSettings();
        super.onPause();
    }

    /**
     * Find views.
     */
    private void findViews() {
        // One listener instance serves all five buttons and tells them apart by view id.
        OnProposalClickListener proposalChange = new OnProposalClickListener();
        
        mrbProposal[0] = (RadioButton) findViewById(R.id.rbProposal1);
        mrbProposal[1] = (RadioButton) findViewById(R.id.rbProposal2);
        mrbProposal[2] = (RadioButton) findViewById(R.id.rbProposal3);
        mrbProposal[3] = (RadioButton) findViewById(R.id.rbProposal4);
        mrbProposal[4] = (RadioButton) findViewById(R.id.rbProposal5);
        
        metProposal[0] = (EditText) findViewById(R.id.etProposal1);
        metProposal[1] = (EditText) findViewById(R.id.etProposal2);
        metProposal[2] = (EditText) findViewById(R.id.etProposal3);
        metProposal[3] = (EditText) findViewById(R.id.etProposal4);
        metProposal[4] = (EditText) findViewById(R.id.etProposal5);
        
        // Index i pairs radio button i with edit text i and with the preference suffix i + 1.
        for (int i = 0; i < 5; i++) {
            mrbProposal[i].setOnClickListener(proposalChange);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    public void onResume() {
        super.onResume();
        
        // Runs first because it assigns mtvNumbers, which is passed to setPreferences below.
        initViews();
        
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_answerPhone);
        TextView tw = (TextView) findViewById(R.id.textView1);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        TextView histoty = (TextView) findViewById(R.id.tvNumbersHistory);
        RadioButton rb = (RadioButton) findViewById(R.id.radioAnswerSMS);
        RadioButton rb1 = (RadioButton) findViewById(R.id.radioAnswerSMSAndCall);
        RadioButton  rb2= (RadioButton) findViewById(R.id.radioAnswerCall);
        GetPreferencesData.setPreferences(this, ll, title, rb, rb1, rb2, tw, mtvNumbers, histoty);
        ComponentsUtils.setViewsSettings(ll);
    }

   
    /**
     * Inits the views.
     */
    private void initViews() {
        // Resets every check mark and refills each text from its own saved slot.
        for (int i = 0; i < 5; i++) {
            mrbProposal[i].setChecked(false);
            String sign = "";
            // When signing is enabled, the sign is added after two spaces; otherwise sign stays
            // empty.
            if (GetPreferencesData.messageSmsSign(this)) {
                sign = "  " + GetPreferencesData.getMessageSign(this);
            } 
            // An unsaved slot falls back to the app name string.
            String text =  PreferenceUtil.getString(getBaseContext(), "answerphone_et_proposal_key" + (i + 1), getString(R.string.app_name));
            // Saved texts already include the sign, so it is appended only once. A stored "Busy
            // Ann" with sign "  Ann" is left unchanged. With an empty sign, endsWith is always
            // true and the text is used as is.
            if (!text.endsWith(sign)) {
                metProposal[i].setText(text + sign);
            } else {
                metProposal[i].setText(text);
            }
        }
        // The default is 0. The value indexes the arrays directly, so it must be 0 to 4; the
        // listener only ever writes values in that range.
        mProposalsCheckedId = PreferenceUtil.getInt(getBaseContext(), "answerphone_radio_proposal_key", 0);
        mrbProposal[mProposalsCheckedId].setChecked(true);
        
        mrgWhatAnswer = (RadioGroup) findViewById(R.id.radioGroupWhatAnswer);
        // The stored value is a radio button view id, not an index; the default is the SMS option.
        mrgWhatAnswer.check(PreferenceUtil.getInt(getBaseContext(), "answerphone_radio_what_answer_key", R.id.radioAnswerSMS));
        
        //Get numbers
        mtvNumbers = (TextView) findViewById(R.id.tvNumbers);
        
        // History is kept as two comma-separated strings, phone numbers and epoch-millisecond
        // times, matched by position.
        String[] numbers = PreferenceUtil.getString(getBaseContext(), "answerphone_phone_numbers_history_key", "").split(",");
        String[] time = PreferenceUtil.getString(getBaseContext(), "answerphone_phone_numbers_history_time_key", "").split(",");
        
        if (numbers != null && time != null) {
            StringBuilder mStringBuilder = new StringBuilder();
            boolean hasPrevious = false;
            int i = 0;
            // i advances alongside num so that time[i] lines up with the current number.
            for (String num : numbers) {
                // Stops at the shorter list. With numbers "111,222" and times "1000", only the
                // first entry is shown.
                if (i >= numbers.length || i >= time.length) {
                    break;
                }
                
                // An empty entry ends the list. Splitting an empty string yields one empty
                // element, so empty history produces no text.
                if (numbers[i].equals("") || time[i].equals("")) {
                    break;
                }
                // Puts ",\n" between entries but not before the first.
                if (hasPrevious) {
                    mStringBuilder.append(",\n");                   
                } else {
                    hasPrevious = true;
                }
                try {
                    // Prints the time as day.month.year : hour.minute.second, followed by two tabs
                    // and the contact name.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy : HH.mm.ss");
                    mStringBuilder.append(formatter.format(new Date(Long.parseLong(time[i].trim()))));
                    mStringBuilder.append("\t\t");
                    // Looks up a contact name for the trimmed number, passing the Data.DATA1
                    // column.
                    mStringBuilder.append(ContactsUtil.getContactDistplayName(getBaseContext(), num.trim(),  Data.DATA1));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Error to parse Long=" + time[i]);
                }
                i++;
            }
            // The view is made visible even when the built text is empty.
            mtvNumbers.setText(mStringBuilder.toString());
            mtvNumbers.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Save settings.
     */
    private void saveSettings() {
        // Saves the checked button's view id, which is the form initViews passes back to
        // RadioGroup.check.
        PreferenceUtil.putInt(getBaseContext(), "answerphone_radio_what_answer_key", mrgWhatAnswer.getCheckedRadioButtonId());
        PreferenceUtil.putInt(getBaseContext(), "answerphone_radio_proposal_key", mProposalsCheckedId);
        
        // Each slot is saved with any appended sign, which is why initViews checks endsWith before
        // re-adding it.
        PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key1", metProposal[0].getText().toString());
        PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key2", metProposal[1].getText().toString());
        PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key3", metProposal[2].getText().toString());
        PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key4", metProposal[3].getText().toString());
        PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key5", metProposal[4].getText().toString());
        
        // Also stores the selected reply's text under the unsuffixed key, separate from the five
        // slots.
        PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key",  metProposal[mProposalsCheckedId].getText().toString());
        
        Intent service = new Intent(getApplicationContext(), AnswerphoneService.class);
        // Starts the service only after every preference above has been written.
        startService(service);
    }

    /**
     * On create options menu.
     *
     * @param menu the menu
     * @return true, if successful
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // Item ids and strings do not follow the same order: strings[2] gets id 7 and strings[7]
        // gets id 2. Because each order value equals its id, the menu is sorted by id, not by
        // string index.
        String[] strings = this.getResources().getStringArray(R.array.menuCongratulationTypesActivity_buttonMenu);
        
        menu.add(Menu.NONE, 0, 0, strings[0]).setIcon(android.R.drawable.ic_menu_myplaces);
        menu.add(Menu.NONE, 1, 1, strings[1]).setIcon(android.R.drawable.ic_menu_upload);
        menu.add(Menu.NONE, 7, 7, strings[2]).setIcon(android.R.drawable.ic_menu_help);
        menu.add(Menu.NONE, 3, 3, strings[3]).setIcon(android.R.drawable.star_big_off);
        menu.add(Menu.NONE, 4, 4, strings[4]).setIcon(android.R.drawable.ic_menu_share);
        menu.add(Menu.NONE, 5, 5, strings[5]).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(Menu.NONE, 6, 6, strings[6]).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, 2, 2, strings[7]).setIcon(R.drawable.twitter);
        // Returning true makes the menu display.
        return true;
    }
    
    /**
     * On options item selected.
     *
     * @param item the item
     * @return true, if successful
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)    {
        // The ids match those assigned in onCreateOptionsMenu, so id 7 is strings[2] and id 2 is
        // strings[7].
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
                    // Builds a store details URI from this app's package name.
                    Intent ratingIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName));
                    // NO_HISTORY keeps the store screen out of the back stack, and
                    // CLEAR_WHEN_TASK_RESET drops it when the task is reset.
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
        // Returns the superclass result even when a case above handled the item.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Keeps only the clicked proposal radio button checked and remembers its index.
     */
    private class OnProposalClickListener implements View.OnClickListener {
        
        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            // Unchecks all five buttons, so only the one checked below stays selected.
            for (RadioButton rb : mrbProposal) {
                rb.setChecked(false);
            }
            
            // A view id not listed here keeps the previous index, and that button is rechecked.
            switch (v.getId()) {
                case R.id.rbProposal1:
                    mProposalsCheckedId = 0;
                    break;
                    
                case R.id.rbProposal2:
                    mProposalsCheckedId = 1;
                    break;
                    
                case R.id.rbProposal3:
                    mProposalsCheckedId = 2;
                    break;
                    
                case R.id.rbProposal4:
                    mProposalsCheckedId = 3;
                    break;
                    
                case R.id.rbProposal5:
                    mProposalsCheckedId = 4;
                    break;
            }
            mrbProposal[mProposalsCheckedId].setChecked(true);
        }
    }
    
}
