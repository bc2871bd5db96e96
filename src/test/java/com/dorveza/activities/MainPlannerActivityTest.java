package com.dorveza.activities;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorveza.R;
import com.dorveza.database.DatabaseOpenHelper;
import com.dorveza.sevices.AnswerphoneService;
import com.dorveza.sevices.StartObserversService;
import com.dorveza.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPlannerActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainPlannerActivity a;

	private void open() {
		a = Robolectric.buildActivity(MainPlannerActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String boxes() {
		String s = "";
		for (int id : new int[] { R.id.cbPlanner, R.id.cbMailPlanner, R.id.cbEvents, R.id.cbForwarding, R.id.cbAnswerphone }) {
			s += ((CheckBox) a.findViewById(id)).isChecked() ? "1" : "0";
		}
		return s;
	}

	/** "messenger,congratulations" action of the planned messages 101 (type 3), 102 (type 4), 103 (type 2). */
	private String actions() {
		SQLiteDatabase db = new DatabaseOpenHelper(app).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT group_concat(a, ' ') FROM (SELECT m.action || ',' || c.action AS a"
				+ " FROM messenger m, congratulations c WHERE m._id = c._id AND m._id > 100 ORDER BY m._id)", null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		db.close();
		return s;
	}

	private List<String> started() {
		List<String> names = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void boxesSwitchPreferencesGroupsAndAnswerphone() {
		SQLiteDatabase db = new DatabaseOpenHelper(app).getWritableDatabase();
		int[] types = { 3, 4, 2 }; // planner, mail planner, events
		// an event whose message was deleted keeps its row but has no messenger row
		db.execSQL("INSERT INTO congratulations (_id, language, name, congratulation_type_id, description, date,"
				+ " column_for_search) VALUES (100, -1, 'n', 2, 'd', '1.1', 'n')");
		for (int k = 0; k < 3; k++) {
			db.execSQL("INSERT INTO congratulations (_id, language, name, congratulation_type_id, description, date,"
					+ " column_for_search) VALUES (?, -1, 'n', ?, 'd', '1.1', 'n')", new Object[] { 101 + k, types[k] });
			db.execSQL("INSERT INTO messenger (_id, action, notification, notification_frequency, message_year)"
					+ " VALUES (?, 0, 0, 8, 2030)", new Object[] { 101 + k });
		}
		db.close();
		// First launch with planned messages stored: the planner comes up on, its messages active.
		open();
		assertEquals("10000", boxes());
		assertEquals("1,1 0,0 0,0", actions());
		assertEquals(true, started().contains(StartObserversService.class.getName()));

		click(R.id.cbMailPlanner);
		click(R.id.cbEvents);
		click(R.id.cbPlanner);
		click(R.id.cbForwarding);
		assertEquals("0,0 1,1 1,1", actions());
		click(R.id.cbAnswerphone);
		assertEquals(true, started().contains(AnswerphoneService.class.getName()));
		click(R.id.cbAnswerphone);
		assertEquals(AnswerphoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// A new start shows the saved states; the first-launch rule does not run again.
		open();
		assertEquals("01110", boxes());
		assertEquals("0,0 1,1 1,1", actions());
	}

	@Test
	public void eachRowOpensItsScreen() {
		open();
		int[] rows = { R.id.llForwarding, R.id.llAnswerphone, R.id.llEvents, R.id.llPlanner, R.id.llMailPlanner };
		Intent[] next = new Intent[5];
		for (int k = 0; k < 5; k++) {
			click(rows[k]);
			next[k] = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(ForwardingActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(AnswerphoneActivity.class.getName(), next[1].getComponent().getClassName());
		assertEquals(CongratulationsActivity.class.getName(), next[2].getComponent().getClassName());
		assertEquals(2, next[2].getIntExtra("congatulation_type_id", -1));
		assertEquals(a.getString(R.string.tvEvents), next[2].getStringExtra("type_name"));
		assertEquals(a.getString(R.string.tvPlanner), plannerTitle(next[3]));
		assertEquals(a.getString(R.string.tvMailPlanner), plannerTitle(next[4]));
	}

	private static String plannerTitle(Intent intent) {
		PlannerActivity p = Robolectric.buildActivity(PlannerActivity.class, intent).setup().get();
		return ((TextView) p.findViewById(R.id.tvPlannerActivity_plannerTitle)).getText().toString();
	}

	/** What a started intent does, in short. */
	private static String what(Intent i) {
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
			Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
			String[] to = send.getStringArrayExtra(Intent.EXTRA_EMAIL);
			return send.getAction() + (to == null ? " " + send.getStringExtra(Intent.EXTRA_TEXT) : " to " + to[0]);
		}
		return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString();
	}

	@Test
	public void eachMenuItemStartsItsIntent() {
		open();
		List<String> titles = Arrays.asList(a.getResources().getStringArray(R.array.menuCongratulationTypesActivity_buttonMenu));
		// By title: other apps, upgrade, e-mail us, rate, share, help, settings, twitter.
		List<String> expected = Arrays.asList("market://search?q=pub:Sample+Publisher", "market://details?id=com.smsman",
				Intent.ACTION_SEND + " to contact@apps.example", "market://details?id=com.dorveza",
				Intent.ACTION_SEND + " " + a.getString(R.string.shareText),
				"http://www.google.com/gwt/x?source=wax&u=http://docs.example/i/guide.htm&ei=nqpHUZmEJ8jm_Aar_oGYAw&wsc=fa&whp=3Atop",
				".activities.CustomPreferencesActivity", "https://twitter.com/sample_dev");
		Menu menu = new RoboMenu(a); // as the host hands it to the screen
		assertEquals(true, a.onCreateOptionsMenu(menu));
		assertEquals(8, menu.size());
		for (int k = 0; k < menu.size(); k++) {
			String title = menu.getItem(k).getTitle().toString();
			shadowOf(a).clickMenuItem(menu.getItem(k).getItemId());
			assertEquals(title, expected.get(titles.indexOf(title)), what(shadowOf(a).getNextStartedActivity()));
		}
	}

	@Test
	public void headerMailFlipsForwardingAndIconsOpenTheirScreens() {
		open();
		ImageView mail = (ImageView) a.findViewById(R.id.mailImage);
		assertEquals(R.drawable.common_off, shadowOf(mail.getDrawable()).getCreatedFromResId());
		mail.performClick();
		assertEquals(true, PreferenceUtil.getBoolean(app, "action_forwarding_key", false));
		assertEquals(R.drawable.common_on, shadowOf(mail.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.settingsImage).performClick();
		assertEquals(".activities.CustomPreferencesActivity", what(shadowOf(a).getNextStartedActivity()));
		a.findViewById(R.id.shareImage).performClick();
		assertEquals("market://details?id=com.smsman", what(shadowOf(a).getNextStartedActivity()));

		// The next screen's icon follows the stored state; a second click turns forwarding off.
		open();
		mail = (ImageView) a.findViewById(R.id.mailImage);
		assertEquals(R.drawable.common_on, shadowOf(mail.getDrawable()).getCreatedFromResId());
		mail.performClick();
		assertEquals(false, PreferenceUtil.getBoolean(app, "action_forwarding_key", true));
		assertEquals(R.drawable.common_off, shadowOf(mail.getDrawable()).getCreatedFromResId());
	}
}
