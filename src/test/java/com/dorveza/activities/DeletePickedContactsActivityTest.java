package com.dorveza.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorveza.HostStandIns;
import com.dorveza.R;
import com.dorveza.utils.PreferenceUtil;
import com.dorveza.values.PreferenceKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: removing picked entries, as ForwardingActivity's number and e-mail rows open it. */
@RunWith(RobolectricTestRunner.class)
public class DeletePickedContactsActivityTest {

	/** Taps the row, unticks the entry holding the text, presses Ok and hands the result back. */
	private static void untick(Activity forwarding, int row, String entry, String... listed) {
		forwarding.findViewById(row).performClick();
		Intent started = shadowOf(forwarding).getNextStartedActivityForResult().intent;
		Activity delete = Robolectric.buildActivity(DeletePickedContactsActivity.class, started).setup().get();
		ListView list = delete.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		assertEquals(listed.length, list.getCount());
		for (int i = 0; i < listed.length; i++) {
			assertEquals(i, shadowOf(list).findIndexOfItemContainingText(listed[i]));
			assertTrue(list.isItemChecked(i));
		}
		shadowOf(list).clickFirstItemContainingText(entry);
		delete.findViewById(android.R.id.button1).performClick();
		shadowOf(forwarding).receiveResult(started, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void anUncheckedEntryLeavesTheListTheOthersStay() {
		HostStandIns.register();
		Context context = RuntimeEnvironment.getApplication();
		HostStandIns.addPhone(context, 1, "Ann", "+15550001111");
		HostStandIns.addEmail(context, 1, "Ann", "ann@mail.com");
		// as ForwardingActivity.onPause saved them
		PreferenceUtil.putString(context, PreferenceKey.FORWARDING_NUMBERS_KEY,
				" ,+15550001111,+15550002222 ,ann@mail.com,bob@mail.com");
		Activity forwarding = ForwardingActivityTest.start().get();

		untick(forwarding, R.id.llNumbersForward, "Ann", "Ann\n(+15550001111)", "+15550002222");
		assertEquals("+15550002222", text(forwarding, R.id.tvForvard_numbers));
		assertEquals("ann@mail.com,\nbob@mail.com", text(forwarding, R.id.tvForvard_emails));

		untick(forwarding, R.id.llEmailsForward, "bob@mail.com", "Ann\n(ann@mail.com)", "bob@mail.com");
		assertEquals("+15550002222", text(forwarding, R.id.tvForvard_numbers));
		assertEquals("ann@mail.com", text(forwarding, R.id.tvForvard_emails));
		assertEquals("Ann", text(forwarding, R.id.tvForvard_emails_name));
	}

	@Test
	public void eachRowStandsForItsOwnEntryWhateverSitsBetween() {
		HostStandIns.register();
		// "12" is too short for a number and no address: it is not listed, and comes back as it is
		ArrayList<String> comparing = new ArrayList<>(Arrays.asList("+15550001111", "ann@mail.com", "12", "+15550002222"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeletePickedContactsActivity.class)
				.putExtra(DeletePickedContactsActivity.EXTRA_COMPARING_LIST, comparing);
		Activity delete = Robolectric.buildActivity(DeletePickedContactsActivity.class, intent).setup().get();
		ListView list = delete.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		shadowOf(list).clickFirstItemContainingText("+15550001111");
		delete.findViewById(android.R.id.button1).performClick();
		assertEquals(Arrays.asList("ann@mail.com", "12", "+15550002222"),
				shadowOf(delete).getResultIntent().getStringArrayListExtra(DeletePickedContactsActivity.EXTRA_RETURN_LIST));
	}
}
