package com.dorveza.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.text.Editable;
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

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: picking contacts or groups, as ForwardingActivity opens the picker. */
@RunWith(RobolectricTestRunner.class)
public class PickContactsActivityTest {

	private Activity forwarding;
	private Intent started;

	@Before
	public void setUp() {
		HostStandIns.register();
		Context context = RuntimeEnvironment.getApplication();
		HostStandIns.addPhone(context, 1, "Ann", "+15550001111");
		HostStandIns.addEmail(context, 1, "Ann", "ann@mail.com");
		HostStandIns.addPhone(context, 2, "Bob", "+15550002222");
		HostStandIns.addEmail(context, 2, "Bob", "bob@mail.com");
		HostStandIns.addPhone(context, 3, "Carl", "+15559993333");
		HostStandIns.addEmail(context, 3, "Carl", "carl.at.home");
		HostStandIns.addEmail(context, 3, "Carl", "carl.with.a.very.long.mailbox.name@mail.com");
		HostStandIns.addGroup(context, "Friends", 1, 2);
		forwarding = ForwardingActivityTest.start().get();
	}

	private PickContactsActivity open(int button) {
		forwarding.findViewById(button).performClick();
		started = shadowOf(forwarding).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(PickContactsActivity.class, started).setup().get();
	}

	private static ListView list(Activity picker) {
		ListView list = picker.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	/** Types the text into the search field key by key, or deletes keys when it is empty. */
	private static void type(Activity picker, String keys) {
		Editable search = ((EditText) picker.findViewById(android.R.id.edit)).getText();
		if (keys.isEmpty()) {
			while (search.length() > 0) {
				search.delete(search.length() - 1, search.length());
			}
		}
		for (char key : keys.toCharArray()) {
			search.append(key);
		}
	}

	private static ArrayList<String> ok(Activity picker) {
		picker.findViewById(android.R.id.button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent().getStringArrayListExtra("return_list");
	}

	@Test
	public void searchByNameAndNumberAndTheCheckedRowsComeBack() {
		Activity picker = open(R.id.btnFindNumbers);
		assertEquals(3, list(picker).getCount());
		type(picker, "bo");
		assertEquals(1, list(picker).getCount());
		assertEquals(0, shadowOf(list(picker)).findIndexOfItemContainingText("Bob"));
		type(picker, "");
		type(picker, "nn");
		// a key typed before the text searches the whole field's text
		((EditText) picker.findViewById(android.R.id.edit)).getText().insert(0, "A");
		assertEquals(1, list(picker).getCount());
		assertEquals(0, shadowOf(list(picker)).findIndexOfItemContainingText("Ann"));
		type(picker, "");
		type(picker, "999");
		assertEquals(1, list(picker).getCount());
		shadowOf(list(picker)).clickFirstItemContainingText("Carl");
		type(picker, "");
		ListView all = list(picker);
		assertEquals(3, all.getCount());
		assertTrue(all.isItemChecked(shadowOf(all).findIndexOfItemContainingText("Carl")));
		assertFalse(all.isItemChecked(shadowOf(all).findIndexOfItemContainingText("Ann")));
		ArrayList<String> picked = ok(picker);
		assertTrue(picked.contains("+15559993333"));
		assertFalse(picked.contains("+15550001111") || picked.contains("+15550002222"));

		// the next picker shows the chosen number checked; unticking it drops it
		Intent result = shadowOf(picker).getResultIntent();
		shadowOf(forwarding).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals("+15559993333", ((TextView) forwarding.findViewById(R.id.tvForvard_numbers)).getText().toString());
		picker = open(R.id.btnFindNumbers);
		all = list(picker);
		assertTrue(all.isItemChecked(shadowOf(all).findIndexOfItemContainingText("Carl")));
		shadowOf(all).clickFirstItemContainingText("Carl");
		assertFalse(ok(picker).contains("+15559993333"));
	}

	@Test
	public void aChosenGroupComesBackAsItsMembersNumbersOrAddresses() {
		Activity picker = open(R.id.btnFindNumbers);
		picker.findViewById(R.id.buttonGroups).performClick();
		assertEquals(1, list(picker).getCount());
		shadowOf(list(picker)).clickFirstItemContainingText("Friends(2)");
		ArrayList<String> picked = ok(picker);
		assertTrue(picked.containsAll(Arrays.asList("+15550001111", "+15550002222")));
		assertFalse(picked.contains("+15559993333"));
		assertEquals(1, shadowOf(picker).getResultIntent().getStringArrayListExtra("return_groups_list").size());

		// back to contacts, the members show checked
		picker = open(R.id.btnFindNumbers);
		picker.findViewById(R.id.buttonGroups).performClick();
		shadowOf(list(picker)).clickFirstItemContainingText("Friends");
		picker.findViewById(R.id.buttonContacts).performClick();
		// a restart requeries each cursor the activity manages, so none of them may be closed
		for (Cursor managed : shadowOf(picker).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
		ListView all = list(picker);
		assertTrue(all.isItemChecked(shadowOf(all).findIndexOfItemContainingText("Bob")));
		assertFalse(all.isItemChecked(shadowOf(all).findIndexOfItemContainingText("Carl")));

		picker = open(R.id.btnFindEmails);
		picker.findViewById(R.id.buttonGroups).performClick();
		shadowOf(list(picker)).clickFirstItemContainingText("Friends");
		picked = ok(picker);
		assertTrue(picked.containsAll(Arrays.asList("ann@mail.com", "bob@mail.com")));
		assertFalse(picked.contains("+15550001111") || picked.contains("+15550002222"));
	}

	@Test
	public void aGroupWithALongIdComesBackAsItsMembersOnly() {
		Context context = RuntimeEnvironment.getApplication();
		ContentValues work = new ContentValues();
		work.put("_id", 12345);
		work.put("title", "Work");
		context.getContentResolver().insert(Uri.parse("content://com.android.contacts/groups"), work);
		HostStandIns.addData(context, 3, null, GroupMembership.CONTENT_ITEM_TYPE, "12345");
		HostStandIns.addPhone(context, 4, "Dan", "12345"); // a number that equals the group's id
		Activity picker = open(R.id.btnFindNumbers);
		picker.findViewById(R.id.buttonGroups).performClick();
		shadowOf(list(picker)).clickFirstItemContainingText("Work");
		ArrayList<String> picked = ok(picker);
		assertTrue(picked.contains("+15559993333"));
		assertFalse(picked.contains("12345"));
	}

	@Test
	public void emailModeListsAddressesOnly() {
		Activity picker = open(R.id.btnFindEmails);
		ListView all = list(picker);
		// no phone rows, no value without '@' or with its '@' past the 30th character
		assertEquals(2, all.getCount());
		assertEquals(0, shadowOf(all).findIndexOfItemContainingText("e-mail: ann@mail.com"));
		assertEquals(1, shadowOf(all).findIndexOfItemContainingText("e-mail: bob@mail.com"));
		type(picker, "bo");
		assertEquals(1, list(picker).getCount());
		shadowOf(list(picker)).clickFirstItemContainingText("Bob");
		ArrayList<String> picked = ok(picker);
		assertTrue(picked.contains("bob@mail.com"));
		assertFalse(picked.contains("ann@mail.com"));
	}
}
