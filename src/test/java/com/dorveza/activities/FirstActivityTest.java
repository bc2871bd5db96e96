package com.dorveza.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorveza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	private Activity start() {
		ShadowDialog.reset();
		return Robolectric.buildActivity(FirstActivity.class).setup().get();
	}

	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String enterPin(Dialog dialog, String pin) {
		((EditText) dialog.findViewById(R.id.etDlgFirstActivityEnterPin_pin)).setText(pin);
		click(dialog, R.id.btnDlgFirstActivityEnterPin_ok);
		return ((TextView) dialog.findViewById(R.id.tvDlgFirstActivityEnterPin_message)).getText().toString();
	}

	/** The dialog's own texts stand out from its root's background. */
	private static void assertReadable(Dialog dialog, int rootId, int textId) {
		int background = ((ColorDrawable) dialog.findViewById(rootId).getBackground()).getColor();
		int text = ((TextView) dialog.findViewById(textId)).getCurrentTextColor();
		assertTrue(Math.abs(Color.luminance(background) - Color.luminance(text)) > 0.5f);
	}

	private static String forwardedTo(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void setPinThenAskForIt() {
		Activity activity = start();
		assertReadable(dialog(), R.id.rlDlgFirstActivityAskPin_root, R.id.tvDlgFirstActivityAskPin_attention);
		click(dialog(), R.id.btnDlgFirstActivityAskPin_yes);
		Dialog enter = dialog();
		assertReadable(enter, R.id.rlDlgFirstActivityEnterPin_root, R.id.tvDlgFirstActivityEnterPin_title);
		assertEquals(activity.getString(R.string.errDlgFirstActivityEnterPin_IncorrectLength), enterPin(enter, "12"));
		assertNull(forwardedTo(activity));
		enterPin(enter, "1234");
		assertEquals(ForwardingActivity.class.getName(), forwardedTo(activity));

		activity = start();
		enter = dialog();
		assertNotNull(enter.findViewById(R.id.etDlgFirstActivityEnterPin_pin));
		assertEquals(activity.getString(R.string.errDlgFirstActivityEnterPin_IncorrectPin), enterPin(enter, "4321"));
		assertNull(forwardedTo(activity));
		enterPin(enter, "1234");
		assertEquals(ForwardingActivity.class.getName(), forwardedTo(activity));
	}

	@Test
	public void declineForGoodThenRemovePinOffersItAgain() {
		Activity activity = start();
		Dialog ask = dialog();
		((CheckBox) ask.findViewById(R.id.chbDlgFirstActivityAskPin_doNotAskAgain)).setChecked(true);
		click(ask, R.id.btnDlgFirstActivityAskPin_no);
		assertEquals(ForwardingActivity.class.getName(), forwardedTo(activity));

		activity = start();
		assertEquals(ForwardingActivity.class.getName(), forwardedTo(activity));

		ActivityController<CustomPreferencesActivity> settings = Robolectric.buildActivity(CustomPreferencesActivity.class).setup();
		((CheckBox) settings.get().findViewById(R.id.chbRemovePin)).setChecked(true);
		settings.get().findViewById(R.id.buttonSave).performClick();
		settings.pause();

		activity = start();
		assertNotNull(dialog().findViewById(R.id.btnDlgFirstActivityAskPin_yes));
		assertNull(forwardedTo(activity));
	}
}
