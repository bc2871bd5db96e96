package com.dorveza.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.SmsManager;
import android.util.Log;

import com.dorveza.R;
import com.dorveza.controllers.DBController;
import com.dorveza.models.MessageModel;
import com.dorveza.sevices.NotificationService;
import com.dorveza.utils.GetPreferencesData;
import com.dorveza.utils.PreferenceUtil;
import com.dorveza.utils.StringUtil;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends planned messages when NotificationService's alarm fires, and sends single SMS or e-mails
 * for the other features.
 */
public class SmsSenderBroadcast extends BroadcastReceiver {
	private static final String TAG = SmsSenderBroadcast.class.getSimpleName();
	public static final String EXTRA_LIST_OF_SMS_NUMBERS = "list_of_sms_numbers";
	public static final String EXTRA_SMS_TEXT = "sms_text";
	public static final String EXTRA_SMS_TITLE = "sms_title";

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra(EXTRA_SMS_TEXT);
		String title = intent.getStringExtra(EXTRA_SMS_TITLE);
		for (String number : intent.getStringArrayListExtra(EXTRA_LIST_OF_SMS_NUMBERS)) {
			sendSms(context, number, text, title);
		}
		int holidayId = intent.getIntExtra("congratulation_id", -1);
		MessageModel message = DBController.readMessageModel(context, holidayId);
		// A limited number of repeats: count this one, NotificationService then cancels the alarm
		// after the last.
		if (message.getCyclicRecurrence() != 0) {
			DBController.setWasCyclics(context, message.getWasCyclics() + 1, holidayId);
			context.startService(new Intent(context, NotificationService.class));
		}
	}

	/**
	 * Sends text as an e-mail with subject title when number is an e-mail address, otherwise as SMS.
	 */
	public static void sendSms(Context context, String number, String text, String title) {
		if (StringUtil.isEmail(number)) {
			sendEmail(context, number, text, title);
			return;
		}
		try {
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts = smsManager.divideMessage(text);
			if (parts.size() > 1) {
				smsManager.sendMultipartTextMessage(number, null, parts, null, null);
			} else {
				smsManager.sendTextMessage(number, null, text, null, null);
			}
			playSound(context, 0);
		} catch (RuntimeException e) {
			Log.e(TAG, "Failed to send SMS", e);
			playSound(context, 1);
		}
	}

	/**
	 * Sends over SMTP with the account in settings, off the main thread. Port 465 means SSL,
	 * other ports STARTTLS when the server offers it.
	 */
	private static void sendEmail(final Context context, final String address, final String text,
			final String title) {
		new Thread() {
			@Override
			public void run() {
				String user = PreferenceUtil.getString(context, context.getString(R.string.pref_email_address_key));
				String password = PreferenceUtil.getString(context, context.getString(R.string.pref_email_password_key));
				String port = PreferenceUtil.getString(context, context.getString(R.string.pref_email_smtp_port_key),
						context.getString(R.string.mail_default_port));
				Properties props = new Properties();
				props.put("mail.smtp.host", PreferenceUtil.getString(context,
						context.getString(R.string.pref_email_smtp_server_key),
						context.getString(R.string.mail_gmail_smtp_server)));
				props.put("mail.smtp.port", port);
				props.put("mail.smtp.auth", "true");
				if ("465".equals(port)) {
					props.put("mail.smtp.ssl.enable", "true");
				} else {
					props.put("mail.smtp.starttls.enable", "true");
				}
				try {
					MimeMessage message = new MimeMessage(Session.getInstance(props));
					message.setFrom(new InternetAddress(user));
					message.setRecipients(Message.RecipientType.TO, address);
					message.setSubject(title);
					message.setText(text);
					Transport.send(message, user, password);
					playSound(context, 0);
				} catch (MessagingException e) {
					Log.e(TAG, "Failed to send e-mail", e);
					playSound(context, 1);
				}
			}
		}.start();
	}

	/**
	 * Plays the sound chosen in settings, 0 for success and 1 for failure, when sounds are on.
	 */
	private static void playSound(Context context, int which) {
		if (GetPreferencesData.sendSmsNotification(context)) {
			int soundId = context.getResources().getIdentifier(
					GetPreferencesData.getSounds(context).get(which), "raw", context.getPackageName());
			if (soundId != 0) {
				MediaPlayer.create(context, soundId).start();
			}
		}
	}
}
