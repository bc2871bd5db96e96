/*
 * Builds the rows of a checkable contact list from a cursor, one row per cursor position, with the
 * check state kept by a ListView rather than by the adapter. getView builds a new row in
 * createView when there is nothing to recycle, and otherwise rebinds a recycled row in editView by
 * finding its children by id, so both methods must agree on view ids and nesting. A click on a
 * row's CheckedTextView flips it, writes the new state to the ListView and calls back into the
 * context, which is cast to PickContactsActivity.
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
 * Provide functionality for checkable list of contacts.
 */

public class ContactCheckedCursorAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Parallel to mIds: column mCursorColNames[i] is shown in the view whose id is mIds[i], where
     * android.R.id.text1 takes the contact name and android.R.id.text2 the number or address; a
     * column with any other id is skipped.
     */
    private final String[] mCursorColNames;
    private final int[] mIds;
    private final Cursor mmCursor;
    private int textColor;
    /**
     * Optional layout weights indexed like the column arrays; when null the text block gets weight
     * 0.5f.
     */
    private float[] mWeight = null;
    /**
     * Chooses the prefix put before each text2 value, "e-mail: " when true and "tel: " otherwise;
     * the four-argument constructor leaves it false.
     */
    private boolean isMailPlanner;
    private ListView mLvContactList;


    public ContactCheckedCursorAdapter(Context context, Cursor cursor, String[] curNames, int[] ids) {

        super();

        mmCursor = cursor;
        mContext = context;
        mCursorColNames = curNames;
        mIds = ids;
        // The colour is resolved once here, so rows keep it until a new adapter is built.
        textColor = context.getResources().getColor(GetPreferencesData.getTextColor(mContext));
    }

    public ContactCheckedCursorAdapter(Context context, Cursor cursor, String[] curNames, int[] ids, float[] weight, boolean mailPl, ListView list) {

        super();

        mmCursor = cursor;
        mContext = context;
        mCursorColNames = curNames;
        mWeight = weight;
        mIds = ids;
        isMailPlanner = mailPl;
        mLvContactList = list;
        textColor = context.getResources().getColor(GetPreferencesData.getTextColor(mContext));
    }

    @Override
    public int getCount() {
        return mmCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // The adapter hands out its one shared cursor moved to the row; getView moves the same
        // cursor, so a caller must read the row before the next bind.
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
        String typeNumber;

        if (isMailPlanner) {
            typeNumber = "e-mail: ";
        } else {
            typeNumber = "tel: ";
        }

        LinearLayout llRoot = (LinearLayout) convertView;
        LinearLayout llRootForTV = null;

        // Rebinding expects convertView to come from createView with the same column setup, since
        // the inner layout and both text views are fetched by the ids assigned there; if the
        // cursor cannot reach the position, the recycled row is returned unchanged.
        if (mmCursor.moveToPosition(position)) {

            TextView tvItem;

            for (int i = 0; i < mCursorColNames.length; i++) {

                // Display contact's name, this data come with numbers/emails
                // from contact's group.
                if (mIds[i] == android.R.id.text1) {
                    // 123456 is the same literal id that createView gives the inner vertical
                    // layout holding the text views.
                    llRootForTV = (LinearLayout) convertView.findViewById(123456);
                    tvItem = (TextView) llRootForTV.findViewById(android.R.id.text1);
                    tvItem.setText(mmCursor.getString(mmCursor.getColumnIndex(mCursorColNames[i])));
                }

                // Display contact's numbers/emails.
                if (mIds[i] == android.R.id.text2) {
                    // When no text1 column has come first, the inner layout is fetched here
                    // instead.
                    if (llRootForTV == null) {
                        llRootForTV = (LinearLayout) convertView.findViewById(123456);
                    }

                    tvItem = (TextView) llRootForTV.findViewById(android.R.id.text2);
                    tvItem.setText(typeNumber + mmCursor.getString(mmCursor.getColumnIndex(mCursorColNames[i])));
                }
            }
            cbItem = (CheckedTextView) llRoot.findViewById(android.R.id.checkbox);
            // A recycled row still shows the check state of the row it displayed before, so the
            // state is read again from the ListView for this position.
            cbItem.setChecked(mLvContactList.isItemChecked(position));
            PickContactsActivity.refreshState(cbItem);

            // The listener is replaced on every bind so that a click on a recycled checkbox acts
            // on the current position, not on the one captured when the view was first built.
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

        String typeNumber;
        if (isMailPlanner) {
            typeNumber = "e-mail: ";
        } else {
            typeNumber = "tel: ";
        }

        // The row is a centred horizontal layout holding a vertical block of text views followed
        // by the checkbox.
        LinearLayout llRoot = new LinearLayout(mContext);
        llRoot.setOrientation(LinearLayout.HORIZONTAL);
        llRoot.setGravity(Gravity.CENTER);
        LinearLayout llRootForTV = null;

        if (mmCursor.moveToPosition(position)) {

            for (int i = 0; i < mCursorColNames.length; i++) {

                // Display contact's name, this data come with numbers/emails
                // from contact's group.
                if (mIds[i] == android.R.id.text1) {
                    // The name column creates the inner block, and its weight comes from mWeight
                    // at that same column index; for example, weights {0.6f, 0.6f} give the block
                    // 0.6f.
                    llRootForTV = new LinearLayout(mContext);
                    llRootForTV.setOrientation(LinearLayout.VERTICAL);
                    llRootForTV.setPadding(5, 3, 0, 3);
                    llRootForTV.setGravity(Gravity.CENTER);
                    llRootForTV.setId(123456);

                    if (mWeight != null) {
                        llRootForTV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mWeight[i]));
                    } else {
                        llRootForTV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                    }

                    TextView tvItem = new TextView(mContext);
                    tvItem.setId(android.R.id.text1);
                    tvItem.setTextSize(18);
                    tvItem.setPadding(3, 3, 0, 3);
                    tvItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    tvItem.setText(mmCursor.getString(mmCursor.getColumnIndex(mCursorColNames[i])));
                    llRootForTV.addView(tvItem);
                    tvItem.setTextColor(textColor);
                    llRoot.addView(llRootForTV);
                }

                // Display contact's numbers/emails.
                if (mIds[i] == android.R.id.text2) {

                    TextView tvItem = new TextView(mContext);
                    tvItem.setId(android.R.id.text2);
                    tvItem.setTextSize(14);
                    tvItem.setPadding(20, 3, 0, 3);
                    tvItem.setTextColor(textColor);
                    tvItem.setText(typeNumber + mmCursor.getString(mmCursor.getColumnIndex(mCursorColNames[i])));

                    if (llRootForTV == null) {  // In this case text1 not found.

                        // The number column builds the block only when no earlier name column did;
                        // a name column listed after it would then add a second block with the
                        // same id, so column order matters.
                        llRootForTV = new LinearLayout(mContext);
                        llRootForTV.setOrientation(LinearLayout.VERTICAL);
                        llRootForTV.setPadding(5, 3, 5, 3);
                        llRootForTV.setGravity(Gravity.CENTER);
                        llRootForTV.setId(123456);

                        if (mWeight != null) {
                            llRootForTV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mWeight[i]));
                        } else {
                            llRootForTV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                        }
                        llRoot.addView(llRootForTV);
                    }
                    // Adding to the existing block puts the number under the name in the same
                    // vertical column.
                    llRootForTV.addView(tvItem);
                }
            }

            // The checkbox is created only when the cursor reached the position, after the text
            // block, so it sits at the right end of the row.
            final CheckedTextView cbItem = new CheckedTextView(mContext);
            cbItem.setId(android.R.id.checkbox);
            cbItem.setPadding(0, 3, 3, 3);
            cbItem.setHapticFeedbackEnabled(false);
            // The initial state comes from the ListView, the single place where selections are
            // stored.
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
