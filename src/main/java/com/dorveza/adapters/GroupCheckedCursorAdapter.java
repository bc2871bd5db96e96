/*
 * Builds rows of a checkable list of contact groups from a cursor, each showing a group's name
 * with a number in parentheses next to a CheckedTextView whose state lives in a ListView. getView
 * either rebinds a recycled row by view id in editView or builds one in createView, and both read
 * the cursor columns as name/number pairs. Clicking a checkbox flips it, stores the state in the
 * ListView and notifies the context, cast to PickContactsActivity.
 */
package com.dorveza.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.dorveza.activities.PickContactsActivity;
import com.dorveza.utils.GetPreferencesData;

/**
 * Provide functionality for checkable list of contact groups.
 */

public class GroupCheckedCursorAdapter extends BaseAdapter {

    private final Cursor mmCursor;
    private final Context mContext;
    /**
     * Read in pairs: the entry at even index i names the text column and i + 1 an integer column
     * shown in parentheses after it; only pairs whose mIds[i] is android.R.id.text1 are displayed.
     */
    private final String[] mCursorColNames;
    private final int[] mIds;
    private ListView mLvContactList;
    private int textColor;

    public GroupCheckedCursorAdapter(Context context, Cursor cursor, String[] curNames, int[] ids) {

        super();

        mmCursor = cursor;
        mContext = context;
        mCursorColNames = curNames;
        mIds = ids;
        // Resolved once, so later colour changes need a new adapter.
        textColor = context.getResources().getColor(GetPreferencesData.getTextColor(mContext));
    }

    public GroupCheckedCursorAdapter(Context context, Cursor cursor, String[] curNames, int[] ids, ListView list) {

        super();

        mmCursor = cursor;
        mContext = context;
        mCursorColNames = curNames;
        mIds = ids;
        mLvContactList = list;
        textColor = context.getResources().getColor(GetPreferencesData.getTextColor(mContext));
    }


    @Override
    public int getCount() {
        return mmCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the one shared cursor positioned on the row; getView also moves it, so the row
        // must be read before the next bind.
        mmCursor.moveToPosition(position);
        return mmCursor;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        return convertView != null ? editView(convertView, position) : createView(position);
    }

    private View editView(View convertView, final int position) {

        CheckedTextView cbItem;

        LinearLayout llRoot = (LinearLayout) convertView;

        // If the cursor cannot reach the position, the recycled row is returned as it was.
        if (mmCursor.moveToPosition(position)) {

            TextView tvItem;

            // Stepping by two and stopping before the last index keeps i + 1 in range; with an odd
            // length the unpaired last column is ignored, for example length 3 visits only i = 0.
            for (int i = 0; i < mCursorColNames.length - 1; i += 2) {

                if (mIds[i] == android.R.id.text1) {
                    tvItem = (TextView) llRoot.findViewById(android.R.id.text1);
                    // For example, name "Friends" and count 5 give "Friends(5)", with no space
                    // before the parenthesis.
                    tvItem.setText(mmCursor.getString(mmCursor.getColumnIndex(mCursorColNames[i]))
                            + "(" + String.valueOf(mmCursor.getInt(mmCursor.getColumnIndex(mCursorColNames[i + 1]))) + ")");
                }
            }

            cbItem = (CheckedTextView) llRoot.findViewById(android.R.id.checkbox);
            // A recycled row carries the check state of the row it showed before, so the state is
            // read again for this position.
            cbItem.setChecked(mLvContactList.isItemChecked(position));
            PickContactsActivity.refreshState(cbItem);

            // Replaced on each bind so the click updates the current position rather than the one
            // captured when the view was built.
            cbItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cbItem.setChecked(!cbItem.isChecked());
                    mLvContactList.setItemChecked(position, cbItem.isChecked());
                    PickContactsActivity.refreshState(cbItem);
                    ((PickContactsActivity) mContext).refreshReturnList(position);
                }
            });
        }
        return llRoot;
    }

    private View createView(final int position) {

        LinearLayout llRoot = new LinearLayout(mContext);
        llRoot.setOrientation(LinearLayout.HORIZONTAL);
        llRoot.setGravity(Gravity.CENTER);

        if (mmCursor.moveToPosition(position)) {

            for (int i = 0; i < mCursorColNames.length - 1; i += 2) {

                if (mIds[i] == android.R.id.text1) {
                    TextView tvItem = new TextView(mContext);
                    tvItem.setId(android.R.id.text1);
                    tvItem.setTextSize(18);
                    tvItem.setPadding(8, 0, 0, 0);
                    tvItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                    tvItem.setText(mmCursor.getString(mmCursor.getColumnIndex(mCursorColNames[i]))
                            + "(" + String.valueOf(mmCursor.getInt(mmCursor.getColumnIndex(mCursorColNames[i + 1]))) + ")");
                    llRoot.addView(tvItem);
                    tvItem.setTextColor(textColor);
                }
            }

            // Added after the name view so it ends the horizontal row; it is built only when the
            // cursor reached the position.
            final CheckedTextView cbItem = new CheckedTextView(mContext);
            cbItem.setId(android.R.id.checkbox);
            cbItem.setPadding(0, 6, 8, 6);
            cbItem.setHapticFeedbackEnabled(false); // Disable long click impact.
            cbItem.setChecked(mLvContactList.isItemChecked(position));
            PickContactsActivity.refreshState(cbItem);

            cbItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cbItem.setChecked(!cbItem.isChecked());
                    mLvContactList.setItemChecked(position, cbItem.isChecked());
                    PickContactsActivity.refreshState(cbItem);
                    ((PickContactsActivity) mContext).refreshReturnList(position);
                }
            });

            cbItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.8f));
            llRoot.addView(cbItem);
        }
        return llRoot;
    }
}
