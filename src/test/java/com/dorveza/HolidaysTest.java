package com.dorveza;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.dorveza.activities.CongratulationTypesActivity;
import com.dorveza.activities.CongratulationsActivity;
import com.dorveza.activities.HolidayDescriptionActivity;
import com.dorveza.activities.MessageActivity;
import com.dorveza.activities.MonthActivity;
import com.dorveza.controllers.DBController;
import com.dorveza.database.DatabaseContract;
import com.dorveza.sevices.NotificationService;
import com.dorveza.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HolidaysTest {

	private static final int LIST = R.id.lvCongratulationsActivity_congratulations;

	@Test
	public void monthListsItsHolidays() {
		assertEquals(Arrays.asList("St. Patrick's Day", "International Women's Day"), names(month(2).get()));
	}

	@Test
	public void searchNarrowsTheList() {
		Activity december = month(11).get();
		assertEquals(3, names(december).size());
		((EditText) december.findViewById(R.id.etCongratulationsActivity_search)).setText("Eve");
		assertEquals(Arrays.asList("Christmas Eve", "New Year's Eve"), names(december));
	}

	@Test
	public void descriptionAddsToSelected() {
		Activity description = Robolectric.buildActivity(HolidayDescriptionActivity.class,
				click(month(11).get(), LIST, 1)).setup().get();
		description.findViewById(R.id.btnHolidayDescriptionActivity_addToSelected).performClick();
		assertEquals(Arrays.asList("Christmas Day"), names(type(1).get()));
	}

	@Test
	public void myHolidayMessageIsStoredAndListed() {
		ActivityController<CongratulationsActivity> mine = type(2);
		writeMessage(mine.get(), 2030);
		mine.pause().resume();
		long id = ((ListView) mine.get().findViewById(LIST)).getItemIdAtPosition(0);
		assertEquals(Arrays.asList("Mum's birthday"), names(mine.get()));
		assertEquals("Happy birthday!", DBController.readMessageModel(mine.get(), (int) id).getMessageText());
		Cursor numbers = mine.get().getContentResolver().query(DatabaseContract.Contacts.CONTENT_URI,
				new String[] { "number" }, "holiday_id=?", new String[] { String.valueOf(id) }, null);
		numbers.moveToFirst();
		assertEquals("5551234", numbers.getString(0));
		numbers.close();
	}

	@Test
	public void notificationServiceSetsTheAlarm() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceUtil.putBoolean(context, "action_planner_key", true);
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		writeMessage(type(2).get(), year);
		// as the settings dialog stores the reminder days when its field is cleared
		PreferenceUtil.putString(context, context.getString(R.string.etPreferencesActivity_reminderDaysKey), "");
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar due = Calendar.getInstance();
		due.set(year, 0, 15, 10, 0, 0);
		assertEquals(due.getTimeInMillis() / 60000,
				shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() / 60000);
	}

	private static void writeMessage(Activity list, int year) {
		list.findViewById(R.id.btnCongratulationsActivity_newNotification).performClick();
		Activity message = Robolectric.buildActivity(MessageActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) message.findViewById(R.id.etMessageActivity_holidayName)).setText("Mum's birthday");
		((EditText) message.findViewById(R.id.etMessageActivity_phoneNumbers)).setText("5551234");
		((EditText) message.findViewById(R.id.etMessageActivity_message)).setText("Happy birthday!");
		((DatePicker) message.findViewById(R.id.dpMessageActivity_date)).updateDate(year, 0, 15);
		message.findViewById(R.id.btnMessageActivity_save).performClick();
	}

	private static ActivityController<CongratulationsActivity> month(int row) {
		Activity months = Robolectric.buildActivity(MonthActivity.class, click(types(), 0)).setup().get();
		return Robolectric.buildActivity(CongratulationsActivity.class, click(months, LIST, row)).setup();
	}

	private static ActivityController<CongratulationsActivity> type(int row) {
		return Robolectric.buildActivity(CongratulationsActivity.class, click(types(), row)).setup();
	}

	private static Intent click(Activity types, int row) {
		return click(types, R.id.lvCongratulationTypesActivity_types, row);
	}

	private static Activity types() {
		return Robolectric.buildActivity(CongratulationTypesActivity.class).setup().get();
	}

	private static Intent click(Activity activity, int list, int row) {
		shadowOf((ListView) activity.findViewById(list)).performItemClick(row);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static List<String> names(Activity activity) {
		ListView list = (ListView) activity.findViewById(LIST);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			names.add(row.getString(row.getColumnIndexOrThrow("name")));
		}
		return names;
	}
}
