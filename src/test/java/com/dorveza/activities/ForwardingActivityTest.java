package com.dorveza.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorveza.HostStandIns;
import com.dorveza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: where to forward, as ForwardingActivity keeps it across a pause and a new start. */
@RunWith(RobolectricTestRunner.class)
public class ForwardingActivityTest {

	@Before
	public void setUp() {
		HostStandIns.register();
		Context context = RuntimeEnvironment.getApplication();
		HostStandIns.addPhone(context, 1, "Ann", "+15550001111");
		HostStandIns.addEmail(context, 1, "Ann", "ann@mail.com");
	}

	/** As FirstActivity and MainPlannerActivity start it. */
	static ActivityController<ForwardingActivity> start() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityController<ForwardingActivity> controller =
				Robolectric.buildActivity(ForwardingActivity.class, new Intent(context, ForwardingActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Opens the picker with the button, ticks the first row holding the text, presses Ok. */
	private static void pick(Activity forwarding, int button, String row) {
		forwarding.findViewById(button).performClick();
		Intent started = shadowOf(forwarding).getNextStartedActivityForResult().intent;
		PickContactsActivity picker = Robolectric.buildActivity(PickContactsActivity.class, started).setup().get();
		ListView list = picker.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		shadowOf(list).clickFirstItemContainingText(row);
		picker.findViewById(android.R.id.button1).performClick();
		shadowOf(forwarding).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void choicesSurviveAPauseAndANewStart() {
		ActivityController<ForwardingActivity> first = start();
		Activity forwarding = first.get();
		pick(forwarding, R.id.btnFindNumbers, "Ann");
		pick(forwarding, R.id.btnFindEmails, "Ann");
		assertEquals("+15550001111", text(forwarding, R.id.tvForvard_numbers));
		assertEquals("ann@mail.com", text(forwarding, R.id.tvForvard_emails));
		((EditText) forwarding.findViewById(R.id.etNumbers)).setText("+15550002222");
		((EditText) forwarding.findViewById(R.id.etEmails)).setText("bob@mail.com");
		forwarding.findViewById(R.id.chbNumbers).performClick();
		forwarding.findViewById(R.id.radioFirstPart).performClick();
		first.pause().stop().destroy();

		// picked and typed entries of both kinds come back; only numbers are switched on
		ActivityController<ForwardingActivity> second = start();
		forwarding = second.get();
		assertEquals("+15550001111,\n+15550002222", text(forwarding, R.id.tvForvard_numbers));
		assertTrue(text(forwarding, R.id.tvForvard_numbers_name).startsWith("Ann,\n"));
		assertEquals("ann@mail.com,\nbob@mail.com", text(forwarding, R.id.tvForvard_emails));
		assertTrue(text(forwarding, R.id.tvForvard_emails_name).startsWith("Ann,\n"));
		assertTrue(checked(forwarding, R.id.chbNumbers));
		assertFalse(checked(forwarding, R.id.chbEmails));
		assertTrue(checked(forwarding, R.id.radioFirstPart));
		assertFalse(checked(forwarding, R.id.radioAll));

		// the other way round: e-mails on, numbers off, the whole message
		forwarding.findViewById(R.id.chbNumbers).performClick();
		forwarding.findViewById(R.id.chbEmails).performClick();
		forwarding.findViewById(R.id.radioAll).performClick();
		second.pause().stop().destroy();

		forwarding = start().get();
		assertEquals("+15550001111,\n+15550002222", text(forwarding, R.id.tvForvard_numbers));
		assertEquals("ann@mail.com,\nbob@mail.com", text(forwarding, R.id.tvForvard_emails));
		assertFalse(checked(forwarding, R.id.chbNumbers));
		assertTrue(checked(forwarding, R.id.chbEmails));
		assertFalse(checked(forwarding, R.id.radioFirstPart));
		assertTrue(checked(forwarding, R.id.radioAll));
	}
}
