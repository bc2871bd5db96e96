package com.dorveza.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorveza.HostStandIns;
import com.dorveza.R;
import com.dorveza.sevices.AnswerphoneService;
import com.dorveza.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerphoneActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		HostStandIns.register();
	}

	private ActivityController<AnswerphoneActivity> open() {
		ActivityController<AnswerphoneActivity> c = Robolectric
				.buildActivity(AnswerphoneActivity.class, new Intent(app, AnswerphoneActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static String text(AnswerphoneActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void modeReplyAndTextsComeBack() {
		String unsaved = app.getString(R.string.app_name);

		ActivityController<AnswerphoneActivity> c = open();
		AnswerphoneActivity a = c.get();
		assertEquals(R.id.radioAnswerSMS, ((RadioGroup) a.findViewById(R.id.radioGroupWhatAnswer)).getCheckedRadioButtonId());
		assertTrue(((RadioButton) a.findViewById(R.id.rbProposal1)).isChecked());
		assertEquals(unsaved, text(a, R.id.etProposal1));

		((RadioButton) a.findViewById(R.id.radioAnswerCall)).performClick();
		a.findViewById(R.id.rbProposal3).performClick();
		((EditText) a.findViewById(R.id.etProposal3)).setText("In a meeting");
		a.findViewById(R.id.btnSave).performClick();
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();

		assertEquals(AnswerphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The text the service replies with is the chosen one.
		assertEquals("In a meeting", PreferenceUtil.getString(app, "answerphone_et_proposal_key"));

		a = open().get();
		assertEquals(R.id.radioAnswerCall, ((RadioGroup) a.findViewById(R.id.radioGroupWhatAnswer)).getCheckedRadioButtonId());
		assertTrue(((RadioButton) a.findViewById(R.id.rbProposal3)).isChecked());
		assertEquals(false, ((RadioButton) a.findViewById(R.id.rbProposal1)).isChecked());
		assertEquals("In a meeting", text(a, R.id.etProposal3));
		assertEquals(unsaved, text(a, R.id.etProposal1));
	}

	@Test
	public void historyShowsTimeAndNameAndClearEmptiesIt() {
		HostStandIns.addPhone(app, 1, "Ann Lee", "+111");
		long t1 = 1700000000000L, t2 = 1700000600000L;
		// As AnswerphoneService writes it.
		PreferenceUtil.putString(app, "answerphone_phone_numbers_history_key", "+111, +222");
		PreferenceUtil.putString(app, "answerphone_phone_numbers_history_time_key", t1 + ", " + t2);

		AnswerphoneActivity a = open().get();
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy : HH.mm.ss");
		assertEquals(f.format(new Date(t1)) + "\t\tAnn Lee,\n" + f.format(new Date(t2)) + "\t\t+222",
				text(a, R.id.tvNumbers));

		a.findViewById(R.id.btnClearNumbersHistory).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.tvNumbers).getVisibility());
		a = open().get();
		assertEquals("", text(a, R.id.tvNumbers));
	}
}
