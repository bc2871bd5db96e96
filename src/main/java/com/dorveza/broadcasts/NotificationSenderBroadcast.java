package com.dorveza.broadcasts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dorveza.R;
import com.dorveza.activities.MessageActivity;
import com.dorveza.controllers.DBController;
import com.dorveza.database.DatabaseContract.Congratulations;
import com.dorveza.database.DatabaseContract.Congratulations.CongratulationsColumns;

/**
 * Reminds of a planned message by a status-bar notification whose id is the holiday id; tapping
 * it opens the message for editing.
 */
public class NotificationSenderBroadcast extends BroadcastReceiver {
	public static final String EXTRA_HOLIDAY_ID = "congratulation_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		int holidayId = intent.getIntExtra(EXTRA_HOLIDAY_ID, -1);
		Intent edit = new Intent(MessageActivity.ACTION_EDIT);
		edit.setClass(context, MessageActivity.class);
		edit.putExtra("congratulation_id", holidayId);
		// The holiday's row gives the title, and its stored type opens the message as it was
		// written: 4 is the mail planner.
		Cursor holiday = context.getContentResolver().query(Congratulations.CONTENT_URI,
				new String[] { CongratulationsColumns.NAME, CongratulationsColumns.CONGRATULATION_TYPE_ID },
				Congratulations._ID + "=?", new String[] { String.valueOf(holidayId) }, null);
		holiday.moveToFirst();
		String name = holiday.getString(0);
		int typeId = holiday.getInt(1);
		holiday.close();
		edit.putExtra("congatulation_type_id", typeId);
		edit.putExtra("email_key", typeId == 4);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(name)
				.setContentText(DBController.readMessageModel(context, holidayId).getMessageText())
				.setContentIntent(PendingIntent.getActivity(context, holidayId, edit, 0))
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(holidayId, notification);
	}
}
