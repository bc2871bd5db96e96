package com.dorveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorveza.activities.MessageActivity;
import com.dorveza.controllers.DBController;
import com.dorveza.models.MessageModel;
import com.dorveza.sevices.NotificationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** Job 12: NotificationService's alarms send planned messages and remind of them. */
@RunWith(RobolectricTestRunner.class)
public class PlannedSendingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	/** A daily planned SMS (type 3) or e-mail (type 4) in five days, sent twice (cyclic recurrence 1). */
	private int plan(int type, String recipient, boolean reminder) {
		HostServices.installSms();
		int id = DBController.insertHolidayToDB(app, "Birthday", "", "1.1", type, -1);
		DBController.writeContacts(app, id, new ArrayList<String>(Arrays.asList(recipient)));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 5);
		MessageModel message = new MessageModel();
		message.setHolidayId(id);
		message.setMessageText("Happy birthday");
		message.setMessageTitle("Greetings");
		message.setMessageDate((day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.DAY_OF_MONTH));
		message.setMessageYear(day.get(Calendar.YEAR));
		message.setMessageTime("10.0");
		message.setAction(true);
		message.setNotification(reminder);
		message.setNotificationFequency(4);
		message.setCyclicRecurrence(1);
		DBController.writeMessageModel(app, message);
		return id;
	}

	private void fireNextAlarm() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsOnAlarmCountsRepeatsAndStopsAfterLast() {
		int id = plan(3, "+15550001", false);
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		for (int sent = 1; sent <= 2; sent++) {
			fireNextAlarm();
			TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			assertEquals("+15550001 Happy birthday", sms.getDestinationAddress() + " " + sms.getText());
			assertEquals(sent, DBController.readMessageModel(app, id).getWasCyclics());
			HostServices.installSms();
			HostServices.runStartedService(NotificationService.class);
		}
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void reminderOfPlannedEmailOpensItAsWritten() {
		int id = plan(4, "friend@example.com", true);
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		fireNextAlarm();
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
		assertEquals("Birthday", shadowOf(notification).getContentTitle());
		assertEquals("Happy birthday", shadowOf(notification).getContentText());
		Intent edit = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.ACTION_EDIT, edit.getAction());
		assertEquals(id, edit.getIntExtra("congratulation_id", -1));
		MessageActivity opened = Robolectric.buildActivity(MessageActivity.class, edit).setup().get();
		assertEquals("friend@example.com", ((TextView) opened.findViewById(R.id.tvMessageActivity_numbers)).getText().toString());
		EditText subject = (EditText) opened.findViewById(R.id.etMessageActivity_messageTitle);
		assertEquals(View.VISIBLE, subject.getVisibility());
		assertEquals("Greetings", subject.getText().toString());
	}
}
