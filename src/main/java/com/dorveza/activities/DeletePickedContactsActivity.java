/*
 * Shows the phone numbers or email addresses passed in an intent extra as a checklist and returns
 * a filtered list when Ok is pressed. Each row is labelled with the matching contact's display
 * name when one is found. onCreate resolves names through the contacts Data table, builds the
 * header, list and button layout in code, then populates the list with every row checked. The
 * ListView in multiple-choice mode holds the check state; the adapter's check marks and the item
 * click listener both mirror it. The Ok handler works out which source entry each row stands for,
 * adds the checked ones and finishes with RESULT_OK.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Data;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorveza.R;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.GetPreferencesData;
import com.dorveza.utils.StringUtil;

import java.util.ArrayList;

/**
 * Activity for deleting picked phones or emails.
 */
public final class DeletePickedContactsActivity extends Activity {

    public static final String TAG = DeletePickedContactsActivity.class.getSimpleName();
    public static final boolean LOGV = false;
    /**
     * Intent extra keys: the caller supplies the string list and the emails flag, and the result
     * intent carries the kept list under EXTRA_RETURN_LIST.
     */
    public static final String EXTRA_COMPARING_LIST = "comparing_list";
    public static final String EXTRA_IS_EMAILS = "is_emails";
    public static final String EXTRA_RETURN_LIST = "return_list";

    private RelativeLayout mRlRoot;
    private ListView mLvContactList;
    /**
     * Source entries in the caller's order; the Ok handler walks this list again to map rows back
     * to entries.
     */
    private ArrayList<String> mComparingList;
    private boolean isEmails = false;
    /**
     * Row labels, one for each entry that passes the email or phone check, in the same order as
     * mComparingList; the adapter shows exactly these.
     */
    private ArrayList<String> mComparingListWithNames = new ArrayList<String>();

    /**
     * Called to find the person with the phone number.
     * @param phoneNumber the phone number
     * @return the contact name with this phone number
     */
    private String getContactName(String phoneNumber) {
        // Falls back to the argument itself when no Data row matches, so callers can tell a match
        // by comparing the result with the argument.
        String result = phoneNumber;
        Uri uri = Data.CONTENT_URI;
        String[] projection = new String[] {Data.DISPLAY_NAME, Data.DATA1};
        // Exact match on DATA1, which holds the number for phone rows and the address for email
        // rows; the value is bound through selectionArgs, not spliced into the SQL.
        String where = Data.DATA1 + "=?";
        String[] selectionArgs = { phoneNumber };
        // Only the first row is read, so when several rows match, the alphabetically first display
        // name wins.
        String sortOrder = Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        Cursor cur = getContentResolver().query(uri, projection, where, selectionArgs, sortOrder);
        if (cur.moveToFirst()) {
            int nameIdx = cur.getColumnIndexOrThrow(Data.DISPLAY_NAME);
            result = cur.getString(nameIdx);
        }
        cur.close();
        return result;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRlRoot = new RelativeLayout(this);
        mRlRoot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRlRoot.setGravity(Gravity.RIGHT);
        setContentView(mRlRoot);

        Intent intent = getIntent();
        mComparingList = intent.getStringArrayListExtra(EXTRA_COMPARING_LIST);
        isEmails = intent.getBooleanExtra(EXTRA_IS_EMAILS, false);

        // Entries that fail the check for the selected kind keep an empty name and get no row.
        // Example: [555123, x@y] with isEmails false gives one row, showing the display name, a
        // line break and "(555123)" if a contact has that number, else just "555123".
        for (String phone : mComparingList) {
            String name = "";
            if (isEmails && StringUtil.isEmail(phone))
                name = getContactName(phone);
            else if (!isEmails && StringUtil.isTelNumber(phone))
                name = getContactName(phone);
            if (!name.equals("")) {
                mComparingListWithNames.add(!name.equals(phone) ? name + "\n(" + phone + ")" : phone);
            }
        }

        // Inflated without a parent; its id serves as the BELOW anchor for the list.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.header_layout, null);

        mLvContactList = new ListView(this);
        // RelativeLayout rules refer to views by id, so the list and the button need fixed ids;
        // the button's id is the ABOVE anchor for the list.
        mLvContactList.setId(android.R.id.list);
        Drawable divider = getResources().getDrawable(R.drawable.line);
        mLvContactList.setDivider(divider);
        mLvContactList.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
        mLvContactList.setCacheColorHint(getResources().getColor(
                android.R.color.transparent));

        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText("Ok");
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The list is pinned between the header at the top and the button at the bottom, so its
        // rows scroll without covering either.
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParams.addRule(RelativeLayout.BELOW, layout.getId());
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        listParams.addRule(RelativeLayout.ABOVE, button.getId());
        button.setLayoutParams(buttonParams);
        layout.setLayoutParams(headerParams);
        mLvContactList.setLayoutParams(listParams);

        mRlRoot.addView(layout);
        mRlRoot.addView(button);
        mRlRoot.addView(mLvContactList);

        // In CHOICE_MODE_MULTIPLE the ListView has already toggled the row's checked state when
        // this runs, so the row's CheckedTextView is only synced to it and its drawable refreshed.
        mLvContactList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                    int position, long id) {
                CheckedTextView cbItem = (CheckedTextView) view
                        .findViewById(android.R.id.checkbox);
                cbItem.setChecked(mLvContactList.isItemChecked(position));
                refreshState(cbItem);
            }
        });

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ArrayList<String> result = new ArrayList<String>();

                // Entries that onCreate left out of the list are kept as they are; the listed
                // ones are collected in list order.
                ArrayList<String> listed = new ArrayList<String>();
                for (String phoneNum : mComparingList) {
                    if (isEmails && !StringUtil.isEmail(phoneNum) ||
                        !isEmails && !StringUtil.isTelNumber(phoneNum))
                        result.add(phoneNum);
                    else
                        listed.add(phoneNum);

                }

                // List row r shows listed[r]. Example: comparing list [123, a@x, 456] with
                // isEmails false gives listed [123, 456], so row 1 is 456.
                for (int i = 0; i < mLvContactList.getCount(); i++) {
                    // The contains check keeps each value once in the result even when the source
                    // list repeats it and both rows stay checked.
                    if (mLvContactList.isItemChecked(i) && !result.contains(listed.get(i)))
                        result.add(listed.get(i));
                }

                // The caller reads the list back under EXTRA_RETURN_LIST; listed entries left out
                // of it are the ones the user unchecked.
                setResult(Activity.RESULT_OK,
                        new Intent().putExtra(EXTRA_RETURN_LIST, result));
                finish();
            }
        });

        populateContactList();
    }

    @Override
    protected void onResume() {
        // Re-applies the preference-driven settings from GetPreferencesData and ComponentsUtils to
        // the whole root view tree each time the activity resumes.
        GetPreferencesData.setPreferences(this, mRlRoot);
        ComponentsUtils.setViewsSettings(mRlRoot);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs once at the end of onCreate, after mComparingListWithNames is filled; every row starts
     * checked, so pressing Ok at once returns the whole input.
     */
    private void populateContactList() {

        mLvContactList.setAdapter(new ContactCheckedAdapter(getBaseContext(),
                mComparingListWithNames));
        // The choice mode must be set first, because setItemChecked records nothing while the list
        // is in no-choice mode.
        mLvContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < mComparingListWithNames.size(); i++) {
            mLvContactList.setItemChecked(i, true);
        }
    }

    /**
     * Picks the check-mark drawable from cb's current checked state; postInvalidate queues a
     * redraw of the view.
     */
    private void refreshState(CheckedTextView cb) {
        if (cb.isChecked())
            cb.setCheckMarkDrawable(R.drawable.btn_check_on);
        else
            cb.setCheckMarkDrawable(R.drawable.btn_check_off);

        cb.postInvalidate();
    }

    /**
     * Builds each row from scratch, ignoring convertView: a label column and a CheckedTextView.
     * The check mark's state is read from and written back to mLvContactList, so the ListView
     * stays the single record of what is checked.
     */
    private class ContactCheckedAdapter extends BaseAdapter {
        private final Context mContext;
        private final ArrayList<String> mmNumbers;

        public ContactCheckedAdapter(Context context, ArrayList<String> numbers) {
            this.mContext = context;
            this.mmNumbers = numbers;
        }

        public int getCount() {
            return mmNumbers.size();
        }

        public Object getItem(int position) {
            return mmNumbers.get(position);
        }

        /**
         * The row position doubles as the item id.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                ViewGroup parent) {
            LinearLayout llRoot = new LinearLayout(mContext);
            llRoot.setOrientation(LinearLayout.HORIZONTAL);
            llRoot.setPadding(5, 3, 5, 3);
            llRoot.setGravity(Gravity.CENTER);

            // For a position past the label list, the row still gets a check mark but no label.
            if (mmNumbers.size() > position) {
                LinearLayout llRootForTV = new LinearLayout(mContext);
                llRootForTV.setOrientation(LinearLayout.VERTICAL);
                llRootForTV.setPadding(5, 3, 5, 3);
                llRootForTV.setGravity(Gravity.CENTER);
                llRootForTV.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.2f));

                TextView tvItem = new TextView(mContext);
                tvItem.setId(android.R.id.text1);
                tvItem.setTextSize(18);
                tvItem.setPadding(3, 3, 3, 3);
                tvItem.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                tvItem.setText(mmNumbers.get(position));
                GetPreferencesData.setPreferences(mContext, null, tvItem);

                llRootForTV.addView(tvItem);

                llRoot.addView(llRootForTV);
            }

            final CheckedTextView cbItem = new CheckedTextView(mContext);
            cbItem.setId(android.R.id.checkbox);
            cbItem.setPadding(3, 3, 3, 3);
            cbItem.setHapticFeedbackEnabled(false);
            // The initial state comes from the ListView, so rows scrolled back into view show the
            // choice made earlier.
            cbItem.setChecked(mLvContactList.isItemChecked(position));
            refreshState(cbItem);
            cbItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A view with its own click listener takes the tap, so the list's item click
                    // does not fire. The check mark is therefore toggled here and its new state
                    // pushed into the ListView, which is what the Ok handler reads.
                    cbItem.setChecked(!cbItem.isChecked());
                    refreshState(cbItem);
                    mLvContactList.setItemChecked(position, cbItem.isChecked());
                }

            });

            cbItem.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.8f));
            llRoot.addView(cbItem);
            return llRoot;
        }
    }

}
