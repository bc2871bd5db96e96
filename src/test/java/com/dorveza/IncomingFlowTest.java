package com.dorveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SmsManager;

import com.dorveza.monitors.SmsObserver;
import com.dorveza.sevices.AnswerphoneService;
import com.dorveza.sevices.CallHistoryScanService;
import com.dorveza.sevices.SmsHistoryScanService;
import com.dorveza.sevices.StartObserversService;
import com.dorveza.utils.PreferenceUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4 and 8: incoming SMS are forwarded; the answerphone replies to SMS and missed calls. */
@RunWith(RobolectricTestRunner.class)
public class IncomingFlowTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
	private ShadowSmsManager sms;

	@Before
	public void setUp() {
		HostStandIns.register();
		HostServices.installSms();
		sms = shadowOf(SmsManager.getDefault());
		greenMail.start();
		greenMail.setUser("me@example.com", "me@example.com", "secret");
		PreferenceUtil.putString(app, app.getString(R.string.pref_email_address_key), "me@example.com");
		PreferenceUtil.putString(app, app.getString(R.string.pref_email_password_key), "secret");
		PreferenceUtil.putString(app, app.getString(R.string.pref_email_smtp_server_key), "127.0.0.1");
		PreferenceUtil.putString(app, app.getString(R.string.pref_email_smtp_port_key), "" + greenMail.getSmtp().getPort());
		PreferenceUtil.putString(app, "forwarding_numbers_key", " ,+15550001 , ,friend@example.com");
		// SmsObserver keeps "registered" in a static, which outlives the app of an earlier test.
		ReflectionHelpers.setStaticField(SmsObserver.class, "registered", false);
		Robolectric.buildService(StartObserversService.class).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		greenMail.stop();
	}

	private void receiveSms(String body) {
		HostStandIns.receiveSms(app, "+15559999", body);
		HostServices.runStartedService(SmsHistoryScanService.class);
	}

	private void assertSent(String number, String text) {
		assertEquals(number + " " + text, sms.getLastSentTextMessageParams().getDestinationAddress() + " "
				+ sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void forwardsBySmsAndEmail() throws Exception {
		PreferenceUtil.putBoolean(app, "action_forwarding_key", true);
		receiveSms("Hello there");
		assertSent("+15550001", "+15559999: Hello there");
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals("friend@example.com", mail.getAllRecipients()[0].toString());
		assertEquals("+15559999: Hello there", GreenMailUtil.getBody(mail).trim());
	}

	@Test
	public void forwardsOnlyTheFirstPart() {
		PreferenceUtil.putBoolean(app, "action_forwarding_key", true);
		PreferenceUtil.putBoolean(app, "forwarding_first_part_key", true);
		PreferenceUtil.putString(app, "forwarding_numbers_key", "+15550001");
		receiveSms(new String(new char[400]).replace('\0', 'x'));
		assertNull(sms.getLastSentMultipartTextMessageParams());
		assertTrue(sms.getLastSentTextMessageParams().getText().startsWith("+15559999: xxx"));
	}

	@Test
	public void forwardsNothingWhileOff() {
		receiveSms("Hello there");
		assertNull(sms.getLastSentTextMessageParams());
		assertFalse(greenMail.waitForIncomingEmail(1000, 1));
	}

	@Test
	public void answerphoneRepliesToSmsAndMissedCall() {
		PreferenceUtil.putBoolean(app, "action_answerphone_key", true);
		PreferenceUtil.putInt(app, "answerphone_radio_what_answer_key", R.id.radioAnswerSMSAndCall);
		PreferenceUtil.putString(app, "answerphone_et_proposal_key", "In a meeting");
		Robolectric.buildService(AnswerphoneService.class).create().startCommand(0, 1);
		receiveSms("Call me");
		assertSent("+15559999", "In a meeting");
		HostStandIns.call(app, "+15550002", CallHistoryScanService.TYPE_MISSED);
		HostServices.runStartedService(CallHistoryScanService.class);
		assertSent("+15550002", "In a meeting");
		assertEquals("+15559999, +15550002", PreferenceUtil.getString(app, "answerphone_phone_numbers_history_key"));
		assertEquals(2, PreferenceUtil.getString(app, "answerphone_phone_numbers_history_time_key").split(", ").length);
	}

	@Test
	public void answerphoneWithNoSavedSettingsRepliesToSms() {
		PreferenceUtil.putBoolean(app, "action_answerphone_key", true);
		Robolectric.buildService(AnswerphoneService.class).create().startCommand(0, 1);
		receiveSms("Call me");
		assertSent("+15559999", app.getString(R.string.app_name));
	}
}
