package com.dorveza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorveza.HostStandIns;
import com.dorveza.R;
import com.dorveza.controllers.DBController;
import com.dorveza.sevices.NotificationService;
import com.dorveza.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 10 and 11: the planned SMS / e-mail list and the screen that writes one. */
@RunWith(RobolectricTestRunner.class)
public class PlannerActivityTest {

	private static final int ONCE = 8, DAILY = 4;
	private Application app;
	private ActivityController<PlannerActivity> planner;

	@Before
	public void setUp() {
		HostStandIns.register();
		app = RuntimeEnvironment.getApplication();
		// what MainPlannerActivity's cbPlanner / cbMailPlanner store when switched on
		PreferenceUtil.putBoolean(app, "action_planner_key", true);
		PreferenceUtil.putBoolean(app, "action_mail_planner_key", true);
	}

	@Test
	public void newSmsIsListedWithNamesFrequencyAndNextTimeThenEditedAndRemoved() {
		HostStandIns.addPhone(app, 1, "Anna", "5550100");
		HostStandIns.addPhone(app, 2, "Boris", "5550101");
		// as MainPlannerActivity's llPlanner row starts it
		open(new Intent(app, PlannerActivity.class).putExtra("email_key", false));
		Intent create = pressNew();
		assertEquals(MessageActivity.ACTION_CREATE, create.getAction());
		assertEquals(3, create.getIntExtra("congatulation_type_id", -1));

		Calendar when = Calendar.getInstance();
		when.add(Calendar.YEAR, 1);
		when.set(when.get(Calendar.YEAR), Calendar.MARCH, 8, 9, 5);
		MessageActivity message = message(create);
		// a picture from a provider that gives no file path leaves the message open
		message.findViewById(R.id.btnMessageActivity_addImage).performClick();
		Intent pick = shadowOf(message).getNextStartedActivityForResult().intent;
		shadowOf(message).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures.example/1")));
		fill(message, "5550100, 5550101", "Happy day", when, ONCE, 0);
		save(message);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		List<String[]> rows = rows();
		assertEquals(1, rows.size());
		assertRow(rows.get(0), "Anna, Boris", "Once", "08.03." + when.get(Calendar.YEAR) + ":09.05", "Happy day");

		// a tap on the row opens the stored message for editing
		Intent edit = clickRow(0);
		assertEquals(MessageActivity.ACTION_EDIT, edit.getAction());
		message = message(edit);
		assertEquals("5550100,\n5550101", text(message, R.id.tvMessageActivity_numbers));
		assertEquals("Anna,\nBoris", text(message, R.id.tvMessageActivity_numbers_name));
		assertEquals("Happy day", text(message, R.id.etMessageActivity_message));
		assertEquals(2, ((DatePicker) message.findViewById(R.id.dpMessageActivity_date)).getMonth());
		fill(message, "", "Edited", when, DAILY, 0);
		save(message);
		rows = rows();
		assertEquals(1, rows.size());
		assertRow(rows.get(0), "Anna, Boris", "Every day", "08.03." + when.get(Calendar.YEAR) + ":09.05", "Edited");

		message = message(clickRow(0));
		message.findViewById(R.id.btnMessageActivity_remove).performClick();
		assertTrue(message.isFinishing());
		back();
		assertEquals(0, rows().size());
	}

	@Test
	public void historyHoldsPastMessagesAndKeepsRepeatsWithSendsLeft() {
		// as CongratulationTypesActivity's row 3 starts it
		open(new Intent(app, PlannerActivity.class).putExtra("congatulation_type_id", 3)
				.putExtra("type_name", "Planner"));
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		lastYear.set(Calendar.HOUR_OF_DAY, 9);
		lastYear.set(Calendar.MINUTE, 5);
		Calendar daysAgo = Calendar.getInstance();
		daysAgo.add(Calendar.DAY_OF_YEAR, -6);
		write("5550001", "Once, long ago", lastYear, ONCE, 0);
		write("5550002", "Five times", daysAgo, DAILY, 3);
		write("5550003", "Twice", daysAgo, DAILY, 1);
		// the repeats are still planned; SmsSenderBroadcast counts their sends: 4 of 5, 2 of 2
		ListAdapter planned = list().getAdapter();
		assertEquals(2, planned.getCount());
		int sendsLeft = (int) planned.getItemId(0), usedUp = (int) planned.getItemId(1);
		DBController.setWasCyclics(app, 4, sendsLeft);
		DBController.setWasCyclics(app, 2, usedUp);
		planner.pause().stop().restart().resume();

		planner.get().findViewById(R.id.btnPlannerActivity_history).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String[]> rows = rows();
		assertEquals(3, rows.size());
		assertRow(rows.get(0), "5550001", "Once",
				new SimpleDateFormat("dd.MM.yyyy:HH.mm").format(lastYear.getTime()), "Once, long ago");
		assertEquals("Five times", rows.get(1)[3]);

		// a repeat with a send left stays, also when its dialog outlasts a stop and a recreation
		ListView list = list();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
		planner.pause().stop().restart().start().resume();
		planner.recreate();
		planner.get().showDialog(1); // as the framework shows a managed dialog again; Robolectric does not
		confirm();
		assertEquals(3, rows().size());
		longPressRowAndConfirm(0); // a past single message goes
		rows = rows();
		assertEquals(2, rows.size());
		assertEquals("5550002", rows.get(0)[0]);

		Button clear = (Button) planner.get().findViewById(R.id.btnPlannerActivity_newNotification);
		assertEquals("Clear", clear.getText().toString());
		clear.performClick();
		confirm();
		rows = rows();
		assertEquals(1, rows.size());
		assertEquals("Five times", rows.get(0)[3]);
		assertEquals(null, DBController.readMessageModel(app, usedUp));
	}

	@Test
	public void mailPlannerKeepsAddressAndTitle() {
		HostStandIns.addEmail(app, 1, "Anna", "anna@example.com");
		// as MainPlannerActivity's llMailPlanner row starts it
		open(new Intent(app, PlannerActivity.class).putExtra("email_key", true));
		assertEquals("E-mail planner", text(planner.get(), R.id.tvPlannerActivity_plannerTitle));
		Intent create = pressNew();
		assertTrue(create.getBooleanExtra("email_key", false));
		assertEquals(4, create.getIntExtra("congatulation_type_id", -1));
		MessageActivity message = message(create);
		assertEquals(View.VISIBLE, message.findViewById(R.id.etMessageActivity_messageTitle).getVisibility());
		((EditText) message.findViewById(R.id.etMessageActivity_messageTitle)).setText("Greetings");
		Calendar when = Calendar.getInstance();
		when.add(Calendar.YEAR, 1);
		fill(message, "anna@example.com", "Hello", when, ONCE, 0);
		save(message);
		List<String[]> rows = rows();
		assertEquals(1, rows.size());
		assertEquals("Anna", rows.get(0)[0]);
		assertEquals("Hello", rows.get(0)[3]);

		Intent edit = clickRow(0);
		assertTrue(edit.getBooleanExtra("email_key", false));
		message = message(edit);
		assertEquals("Greetings", text(message, R.id.etMessageActivity_messageTitle));
		assertEquals("anna@example.com", text(message, R.id.tvMessageActivity_numbers));
	}

	// ---------------------------------------------------------------- helpers

	private void open(Intent intent) {
		planner = Robolectric.buildActivity(PlannerActivity.class, intent).setup();
	}

	/** Presses "new" and returns the intent it started; the planner goes to the background. */
	private Intent pressNew() {
		planner.get().findViewById(R.id.btnPlannerActivity_newNotification).performClick();
		return next();
	}

	private Intent clickRow(int position) {
		ListView list = list();
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		return next();
	}

	private Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(planner.get()).getNextStartedActivity();
		assertNotNull(started);
		planner.pause().stop();
		return started;
	}

	private void back() {
		planner.restart().resume();
	}

	private MessageActivity message(Intent started) {
		return Robolectric.buildActivity(MessageActivity.class, started).setup().get();
	}

	private void fill(MessageActivity m, String to, String text, Calendar when, int frequency, int repeats) {
		((EditText) m.findViewById(R.id.etMessageActivity_phoneNumbers)).setText(to);
		((EditText) m.findViewById(R.id.etMessageActivity_message)).setText(text);
		((DatePicker) m.findViewById(R.id.dpMessageActivity_date)).updateDate(when.get(Calendar.YEAR),
				when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) m.findViewById(R.id.tpMessageActivity_time);
		time.setCurrentHour(9);
		time.setCurrentMinute(5);
		((Spinner) m.findViewById(R.id.sprMessageActivity_frequency)).setSelection(frequency);
		((Spinner) m.findViewById(R.id.sprMessageActivity_cyclicRecurrence)).setSelection(repeats);
	}

	private void save(MessageActivity m) {
		m.findViewById(R.id.btnMessageActivity_save).performClick();
		assertTrue(m.isFinishing());
		back();
	}

	private void write(String to, String text, Calendar when, int frequency, int repeats) {
		MessageActivity m = message(pressNew());
		fill(m, to, text, when, frequency, repeats);
		save(m);
	}

	private void longPressRowAndConfirm(int position) {
		ListView list = list();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
		confirm();
	}

	private void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each row of the planner list: recipients, frequency, next time, text. */
	private List<String[]> rows() {
		ListView list = list();
		ListAdapter adapter = list.getAdapter();
		List<String[]> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(new String[] { text(row, R.id.tvAdprPlannerActivity_recipientValue),
					text(row, R.id.tvAdprPlannerActivity_frequencyValue),
					text(row, R.id.tvAdprPlannerActivity_occurrenceValue),
					text(row, R.id.tvAdprPlannerActivity_MessageLine) });
		}
		return rows;
	}

	private static void assertRow(String[] row, String... expected) {
		assertEquals(String.join(" | ", expected), String.join(" | ", row));
	}

	private ListView list() {
		return (ListView) planner.get().findViewById(R.id.lvPlannerActivity_enrties);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
