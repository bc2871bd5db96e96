package com.dorveza.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorveza.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomPreferencesActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private ActivityController<CustomPreferencesActivity> c;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open() {
		// As ComponentsUtils.startSettings starts it.
		c = Robolectric.buildActivity(CustomPreferencesActivity.class,
				new Intent(Intent.ACTION_VIEW).setClassName(app, CustomPreferencesActivity.class.getName())).setup();
		idle();
	}

	private Spinner spinner(int id) {
		return (Spinner) c.get().findViewById(id);
	}

	private void pick(int id, int position) {
		spinner(id).setSelection(position);
		idle();
	}

	private String[] array(int id) {
		return app.getResources().getStringArray(id);
	}

	@Test
	public void chosenColoursAreAppliedOnTheNextScreen() {
		String[] backgrounds = array(R.array.background_color_values), fonts = array(R.array.font_color_values);
		MainPlannerActivity m = Robolectric.buildActivity(MainPlannerActivity.class).setup().get();
		assertEquals("color_blue", backgrounds[0]); // the default, drawn as a drawable
		assertEquals(R.drawable.background_blue,
				shadowOf(m.findViewById(R.id.llMainPlannerActivity).getBackground()).getCreatedFromResId());

		// Background 1 forces text colour 0, background 2 text colour 1.
		for (int bg = 1; bg <= 2; bg++) {
			open();
			pick(R.id.spnTextColor, 2 - bg);
			pick(R.id.spnBackground, bg);
			assertEquals(bg - 1, spinner(R.id.spnTextColor).getSelectedItemPosition());
			c.pause();
			assertNull(shadowOf(c.get()).getNextStartedActivity()); // language untouched: no restart
			m = Robolectric.buildActivity(MainPlannerActivity.class).setup().get();
			int id = app.getResources().getIdentifier(backgrounds[bg], "color", app.getPackageName());
			assertEquals(app.getColor(id), ((ColorDrawable) m.findViewById(R.id.llMainPlannerActivity).getBackground()).getColor());
			id = app.getResources().getIdentifier(fonts[bg - 1], "color", app.getPackageName());
			assertEquals(app.getColor(id), ((TextView) m.findViewById(R.id.tvPlanner)).getCurrentTextColor());
		}
	}

	@Test
	public void mailAccountAndLanguageAreSaved() {
		open();
		int[] rows = { R.id.llEmailAdress, R.id.llEmailPass, R.id.llEmailSMTPS, R.id.llEmailPort };
		int[] keys = { R.string.pref_email_address_key, R.string.pref_email_password_key,
				R.string.pref_email_smtp_server_key, R.string.pref_email_smtp_port_key };
		String[] values = { "me@example.org", "secret", "smtp.example.org", "2525" };
		for (int k = 0; k < 4; k++) {
			c.get().findViewById(rows[k]).performClick();
			idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(d).getView()).setText(values[k]);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		for (int k = 0; k < 4; k++) {
			assertEquals(values[k], prefs.getString(app.getString(keys[k]), null));
		}

		// The system language (the last entry) is the default; a new choice restarts the app in it.
		assertEquals(array(R.array.language_value).length - 1, spinner(R.id.spnLanguage).getSelectedItemPosition());
		pick(R.id.spnLanguage, 1);
		((EditText) c.get().findViewById(R.id.etSign)).setText("Ann");
		c.get().findViewById(R.id.buttonSave).performClick();
		c.pause();
		assertEquals(1, prefs.getInt(app.getString(R.string.lvPreferencesActivity_languageKey), -1));
		Intent restart = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(ForwardingActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
		ForwardingActivity next = Robolectric.buildActivity(ForwardingActivity.class, restart).setup().get();
		assertEquals("Пересылка", ((TextView) next.findViewById(R.id.tvTitle)).getText().toString());
		open();
		assertEquals(1, spinner(R.id.spnLanguage).getSelectedItemPosition());
		assertEquals("Ann", ((EditText) c.get().findViewById(R.id.etSign)).getText().toString());
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(Locale.US);
	}

	@Test
	public void playableSoundPlaysItsPreviewOthersFallBackToNone() {
		String[] sounds = array(R.array.sound_value);
		List<DataSource> sources = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			sources.add(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + sounds[i])));
			ShadowMediaPlayer.addMediaInfo(sources.get(i), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		open();
		assertEquals(0, players.size()); // the saved picks shown on opening do not play
		pick(R.id.spnSoundOk, 1);
		List<DataSource> playing = new ArrayList<>();
		for (ShadowMediaPlayer p : players) {
			if (p.getState() == ShadowMediaPlayer.State.STARTED) {
				playing.add(p.getDataSource());
			}
		}
		assertEquals(sources.subList(1, 2), playing);
		assertEquals(1, players.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the preview plays to its end
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		pick(R.id.spnSoundError, 4);
		assertEquals(sounds.length - 1, spinner(R.id.spnSoundError).getSelectedItemPosition());
		c.pause();
		assertEquals(sounds[1], prefs.getString(app.getString(R.string.lvPreferencesActivity_soundGoodKey), null));
		assertEquals(sounds[sounds.length - 1], prefs.getString(app.getString(R.string.lvPreferencesActivity_soundErrorKey), null));
	}
}
