/*
 * Fills the rows of a list of planned messages from a cursor, using one inflated layout per row to
 * show recipients, frequency name, next occurrence and message text. getView moves the shared
 * cursor to the row, and the helper methods each read columns of that current row, so they must be
 * called only after the move. Recipient names come from stored numbers looked up in the device
 * contacts. The occurrence text is computed from the stored date, time and frequency, and history
 * mode changes what is shown for past and cyclic messages.
 */
package com.dorveza.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorveza.R;
import com.dorveza.controllers.DBController;
import com.dorveza.models.MessageModel;
import com.dorveza.sevices.NotificationService;
import com.dorveza.utils.GetPreferencesData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Provide functionality for List of planned messages.
 */

public class PlannerAdapter extends BaseAdapter {

    private final Cursor mCursor;
    private final Context mContext;
    /**
     * When true, past one-off messages still show their date, and cyclic messages show how many
     * were sent instead of how many remain.
     */
    private boolean history;

    public PlannerAdapter(Context context, Cursor cursor, boolean isHistory) {

        super();
        mCursor = cursor;
        mContext = context;
        history = isHistory;
    }

    /**
     * Retrive contact name by specific number.
     *
     * @param number Number to retrive for.
     * @return Contact name.
     */
    private String getContactName(String number) {

        // Falls back to the number itself when no contact row matches it.
        String name = number;
        Uri uri = ContactsContract.Data.CONTENT_URI;

        String[] projection = new String[]{
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        // Matches the stored phone number exactly as a string, so the same number written in
        // another format finds no contact.
        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
        String[] selectionArgs = {number};
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        Cursor contactCursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

        // When several rows match, the first one in localized name order is used.
        if (contactCursor.moveToFirst()) {

            name = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
        }

        contactCursor.close();

        return name;
    }

    @Override
    public int getCount() {
        return mCursor.getCount();
    }

    /**
     * Set the notification frequency into textView.
     *
     * @param c Cursor to retrive data from.
     * @return Name of the notification frequency.
     */
    private String getFrequency(Cursor c) {

        String[] frequency = mContext.getResources().getStringArray(R.array.sprMessageActivity_frequency);

        // The stored value is used directly as an index into the frequency names, so it must lie
        // within that array.
        int pos = c.getInt(c.getColumnIndexOrThrow("notification_frequency"));
        return frequency[pos];
    }

    @Override
    public Object getItem(int position) {
        mCursor.moveToPosition(position);
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        long id;

        // Returns the message's holiday_id, or -1 when the cursor is closed or cannot reach the
        // position.
        if (mCursor.isClosed()) {
            id = -1;
        } else if (mCursor.moveToPosition(position)) {
            id = mCursor.getLong(mCursor.getColumnIndexOrThrow("holiday_id"));
        } else {
            id = -1;
        }

        return id;
    }

    /**
     * Resolve the next message occurrence and print it into the textView.
     *
     * @param c Cursor to retrive data from.
     * @return Next occurrence text.
     */
    private String getOccurrence(Cursor c) {

        // The dashes are returned whenever no occurrence can be shown.
        String s = "---------------";
        MessageModel mm = new MessageModel();
        mm.setMessageDate(c.getString(c.getColumnIndexOrThrow("message_date")));
        mm.setMessageTime(c.getString(c.getColumnIndexOrThrow("message_time")));
        mm.setMessageYear(c.getInt(c.getColumnIndexOrThrow("message_year")));
        mm.setNotificationFequency(c.getInt(c.getColumnIndexOrThrow("notification_frequency")));
        mm.setWasCyclics(c.getInt(c.getColumnIndexOrThrow("was_cyclics")));
        mm.setCyclicRecurrence(c.getInt(c.getColumnIndexOrThrow("cyclic_recurrence")));
        mm.setAction(c.getInt(c.getColumnIndexOrThrow("action")) == 1);

        // Flow control for obsolet message without outstanding cyclic recurrenc situation.
        if (!mm.isAction() || (mm.getCyclicRecurrence() != 0 && (NotificationService.CYCLIC_RECURRENCE[mm.getCyclicRecurrence()] <= mm.getWasCyclics()))) {
            return s;
        }

        Calendar calendar = Calendar.getInstance();

        // Variables for time calculation.
        long interval;
        long month;
        long year;
        SimpleDateFormat messageDateFormat;

        // A month and a year are measured as the distance from now to the same moment one month or
        // one year ahead, so their length follows the current calendar, for example 30 or 31 days.
        calendar.add(Calendar.MONTH, 1);
        month = calendar.getTimeInMillis() - System.currentTimeMillis();
        calendar.add(Calendar.MONTH, -1);
        calendar.add(Calendar.YEAR, 1);
        year = calendar.getTimeInMillis() - System.currentTimeMillis();

        // Step lengths in milliseconds, indexed by notification_frequency: one hour, three hours,
        // eight hours, twelve hours, one day, one week, then the month and year measured above.
        long[] frequency = new long[]{3600000l, 10800000l, 28800000l, 43200000l, 86400000l, 604800000l, month, year};

        // Starting from now means fields not set below, such as seconds, keep the current time's
        // values.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, mm.getHours()); // Set the Hours.
        calendar.set(Calendar.MINUTE, mm.getMinutes()); // Set the Minutes.
        calendar.set(Calendar.MONTH, mm.getMonthOfYear() - 1); // Month is 0 based.
        calendar.set(Calendar.DAY_OF_MONTH, mm.getDayOfMonth()); // Set the Day of the month.
        calendar.set(Calendar.YEAR, mm.getMessageYear());
        long alertTime = calendar.getTimeInMillis();

        // Here the calculation of the next plane starts.
        if (mm.getNotificationFequency() < frequency.length) {

            // The stored time moves forward by whole steps until it is no longer in the past; for
            // example, a daily message starting at 09:00 two days ago, viewed at 10:00 today,
            // advances three times to 09:00 tomorrow.
            while (alertTime < System.currentTimeMillis()) {

                interval = frequency[mm.getNotificationFequency()];
                alertTime += interval;
            }

            // The result has the form day.month.year:hour.minute.
            messageDateFormat = new SimpleDateFormat("dd.MM.yyyy:HH.mm");
            s = messageDateFormat.format(new Date(alertTime));

            if (mm.getCyclicRecurrence() != 0) {

                String tmp;
                if (!history) { // Flow control for correct string value adaptation.
                    // Outside history, the line shows the sends still left, the recurrence count
                    // minus was_cyclics, so 5 and 2 give 3.
                    tmp = mContext.getString(R.string.wordTimes) + " " + (NotificationService.CYCLIC_RECURRENCE[mm.getCyclicRecurrence()] - mm.getWasCyclics());
                } else {
                    // In history, the line shows how many sends were done.
                    tmp = mContext.getString(R.string.wordOnesSend) + " " + mm.getWasCyclics();
                }
                s += "\n" + tmp;
            }

        } else if (alertTime > System.currentTimeMillis() || history) {

            // A frequency index beyond the table gets no stepping: the date is shown only while it
            // is still ahead, or always in history mode.
            messageDateFormat = new SimpleDateFormat("dd.MM.yyyy:HH.mm");
            s = messageDateFormat.format(new Date(alertTime));
        }

        return s;
    }

    /**
     * Set recipient(s) name(s) of message into the textView.
     *
     * @param c Cursor to retrive data from.
     * @return Comma separated recipient names.
     */
    private String getRecipient(Cursor c) {

        // holiday_id is read as a string and parsed to an int to fetch this message's stored
        // numbers.
        ArrayList<String> numbers = DBController.readContacts(mContext, Integer.parseInt(c.getString(c.getColumnIndexOrThrow("holiday_id"))));
        String names = "";

        for (String num : numbers) {
            names += getContactName(num) + ", ";
        }

        // The trailing ", " is cut off, so names A and B give "A, B".
        return names.substring(0, names.length() - 2);
    }

    /**
     * Set the message text into the textView.
     *
     * @param c Cursor to retrive data from.
     * @return Message text.
     */
    private String getMessage(Cursor c) {

        return c.getString(c.getColumnIndexOrThrow("text"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout llRoot;
        TextView tvRecipientValue, tvOccurrenceValue, tvMessage, tvFrequencyValue;

        // A recycled row is reused as is, and only its texts are replaced below.
        View view = convertView == null ? inflater.inflate(R.layout.adpr_planner_activity_adapter, parent, false) : convertView;

        llRoot = (LinearLayout) view.findViewById(R.id.llAdprPlannerActivity_root);
        tvRecipientValue = (TextView) llRoot.findViewById(R.id.tvAdprPlannerActivity_recipientValue);
        tvOccurrenceValue = (TextView) llRoot.findViewById(R.id.tvAdprPlannerActivity_occurrenceValue);
        tvMessage = (TextView) llRoot.findViewById(R.id.tvAdprPlannerActivity_MessageLine);
        tvFrequencyValue = (TextView) llRoot.findViewById(R.id.tvAdprPlannerActivity_frequencyValue);

        // If the cursor is closed or cannot reach the position, the value views keep the text the
        // layout or recycled row already had.
        if (!mCursor.isClosed() && mCursor.moveToPosition(position)) {

            tvRecipientValue.setText(getRecipient(mCursor));
            tvFrequencyValue.setText(getFrequency(mCursor));
            tvOccurrenceValue.setText(getOccurrence(mCursor));
            tvMessage.setText(getMessage(mCursor));
        }

        TextView tvAdprPlannerActivity_occurrence = (TextView) llRoot.findViewById(R.id.tvAdprPlannerActivity_occurrence);
        TextView tvAdprPlannerActivity_frequency = (TextView) llRoot.findViewById(R.id.tvAdprPlannerActivity_frequency);
        TextView tvAdprPlannerActivity_recipient = (TextView) llRoot.findViewById(R.id.tvAdprPlannerActivity_recipient);

        // Called on every bind, including rows whose values were not updated above, with both the
        // value views and the label views.
        GetPreferencesData.setPreferences(mContext, null, tvRecipientValue,
                tvOccurrenceValue, tvFrequencyValue,
                tvAdprPlannerActivity_recipient,
                tvAdprPlannerActivity_frequency,
                tvAdprPlannerActivity_occurrence,
                tvMessage);

        return llRoot;
    }
}
