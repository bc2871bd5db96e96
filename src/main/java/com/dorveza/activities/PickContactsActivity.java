/*
 * Shows a multi-select list of the device's contacts, keyed by phone number or, when the
 * "email_key" extra is set, by email address, or a list of contact groups, and returns the chosen
 * values to the caller. Intent extras set the comparing and return columns and the preselected
 * lists. Each edit of the search field requeries the Data table through getContacts or getEmails
 * into the shared mCursor, and the populate methods bind that cursor to the list and restore check
 * marks by matching the comparing column against mComparingList. Row clicks update that list
 * through refreshReturnList. The Groups button retargets the columns and the list to group entries
 * of id, six spaces and title; on Ok in group mode the chosen groups are expanded into contact
 * values before the result is set.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.dorveza.R;
import com.dorveza.adapters.ContactCheckedCursorAdapter;
import com.dorveza.adapters.GroupCheckedCursorAdapter;
import com.dorveza.utils.GetPreferencesData;

import java.util.ArrayList;

public final class PickContactsActivity extends Activity{
	/**
	 * Keys for the intent extras read in onCreate and written into the result on Ok;
	 * EXTRA_COMPARING_GROUP_LIST is both read as input and returned, so a caller can feed the
	 * returned groups back in to preselect them.
	 */
	final public static String
		EXTRA_COMPARING_COLUMN = "comparing_column_type"
		, EXTRA_RETURN_COLUMN = "return_column_type"
		, EXTRA_COMPARING_LIST = "comparing_list"
		, EXTRA_RETURN_LIST = "return_list"
		, EXTRA_RETURN_GROUPS = "return_groups"
		, EXTRA_COMPARING_GROUP_LIST = "return_groups_list"
	;
	
	/**
	 * Gates the verbose log of every search field edit in the input filter.
	 */
	final public static boolean LOGV = true;
	public static final String TAG = PickContactsActivity.class.getSimpleName();

	/**
	 * mComparingColumn names the cursor column whose values are stored in and matched against
	 * mComparingList; mComparingColumnSecond is set only in group mode, where it adds the group id
	 * prefix to each entry; mReturnColumn is the first column of each projection.
	 */
	private String 
		mComparingColumn
		, mComparingColumnSecond = null
		, mReturnColumn
	;
	
	private RelativeLayout mRlRoot;
	private ListView mLvContactList;
	/**
	 * Cursor behind the rows currently shown; refreshReturnList reads it by list position, so it
	 * must be the cursor the current adapter was built on.
	 */
	private Cursor mCursor;
	/**
	 * mComparingList is an alias, pointing at mComparingListContacts in contact mode and at
	 * mComparingListGroups in group mode, so adding to it changes the list it points at.
	 */
	private ArrayList<String> 
		mComparingList
		, mComparingListGroups
		, mComparingListContacts
	;
	private EditText mEtSearch;
	private boolean isMailPlanner;
	
	/**
	 * Selects phone rows whose name contains the search text lowercased, or with its first letter
	 * uppercased, or whose number contains it. Example: "ann" gives lower(name) like '%ann%' or
	 * name like '%Ann%' or number like '%ann%'; an empty search gives '%%', which matches every
	 * phone row. With no comparing column given, matching defaults to the phone number.
	 */
	private void getContacts(String search) {
		// escape quotes, the search text is placed inside SQL string literals
		search = search.replace("'", "''");
		Uri lUri = 	ContactsContract.Data.CONTENT_URI;
		String[] lProjection;

		if (mComparingColumn == null) {
			lProjection = new String[] {mReturnColumn, Contacts.DISPLAY_NAME, Phone.NUMBER};
			mComparingColumn = Phone.NUMBER;		
		} else {
			lProjection = new String[] {mReturnColumn, Contacts.DISPLAY_NAME, Phone.NUMBER, mComparingColumn};			
		}
		
		StringBuilder lSelection = new StringBuilder();
		lSelection.append(Data.MIMETYPE);
		lSelection.append("='"); 
		lSelection.append(Phone.CONTENT_ITEM_TYPE);
		lSelection.append("' AND ( lower(");
		lSelection.append(Contacts.DISPLAY_NAME);
		lSelection.append(") like '%"); 
		lSelection.append(search.toLowerCase());
		lSelection.append("%' or "); 
			lSelection.append(Contacts.DISPLAY_NAME);
			lSelection.append(" like '%"); 
			// The length checks keep substring in range: for an empty search both parts are empty
			// and nothing is added between the wildcards.
			lSelection.append(
					search.substring(
							0,search.length()>0 ?
									1 : 0)
							.
							toUpperCase()
							+ search.substring(
									search.length()>0 ?  
											1 : 0
							)
							
			);
			lSelection.append("%' OR ");
			lSelection.append(Phone.NUMBER);
			lSelection.append(" like '%"); 
			lSelection.append(search);
		lSelection.append("%') ");
		
		// No selection arguments: the search text is written into the SQL string itself, so the
		// quote doubling above is what keeps it inside one literal.
		String[] lSelectionArgs = null;
		
		String lOrderBy = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		// The previous search's cursor is replaced, so it is closed now instead of at destroy.
		if (mCursor != null) {
			stopManagingCursor(mCursor);
			mCursor.close();
		}
		// managedQuery ties the cursor to the activity lifecycle; rows come back in localized name
		// order and list positions equal cursor positions.
		mCursor = managedQuery(lUri, lProjection, lSelection.toString(), lSelectionArgs, lOrderBy);
	}
	
	/**
	 * Same search as getContacts over email rows, with the comparing column defaulting to the
	 * address. The trailing clauses keep only addresses with an '@' in their first 30 characters;
	 * an address whose '@' is at character 31 or later is excluded.
	 */
	private void getEmails(String search) {
		// escape quotes, the search text is placed inside SQL string literals
		search = search.replace("'", "''");
		Uri lUri = 	ContactsContract.Data.CONTENT_URI;


		String[] lProjection;

		if (mComparingColumn == null) {
			lProjection = new String[] {mReturnColumn, Contacts.DISPLAY_NAME, Email.DATA};
			mComparingColumn = Email.DATA;		
		} else {
			lProjection = new String[] {mReturnColumn, Contacts.DISPLAY_NAME, Email.DATA};			
		}
		
		StringBuilder selectionEmail = new StringBuilder();
		selectionEmail.append(Data.MIMETYPE);
		selectionEmail.append("='"); 
		selectionEmail.append(Email.CONTENT_ITEM_TYPE);
		selectionEmail.append("' AND ( lower(");
		selectionEmail.append(Contacts.DISPLAY_NAME);
		selectionEmail.append(") like '%"); 
		selectionEmail.append(search.toLowerCase());
		selectionEmail.append("%' or "); 
			selectionEmail.append(Contacts.DISPLAY_NAME);
			selectionEmail.append(" like '%"); 
			selectionEmail.append(
					search.substring(
							0,search.length()>0 ?
									1 : 0)
							.
							toUpperCase()
							+ search.substring(
									search.length()>0 ?  
											1 : 0
							)
				);
			selectionEmail.append("%' OR ");
			selectionEmail.append(Email.DATA);
			selectionEmail.append(" like '%"); 
			selectionEmail.append(search);
		selectionEmail.append("%') ");
		// The second '@' test implies the first, so the 30-character test is the one that decides.
		selectionEmail.append(" AND ");
		selectionEmail.append(Email.DATA);
		selectionEmail.append(" like '%@%'");
		selectionEmail.append(" AND ");
		selectionEmail.append("substr(");
		selectionEmail.append(Email.DATA);
		selectionEmail.append(", 1, 30) like '%@%'");
		
		String[] lSelectionArgs = null;
		
		String lOrderBy = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		if (mCursor != null) {
			stopManagingCursor(mCursor);
			mCursor.close();
		}
		mCursor = managedQuery(lUri, lProjection, selectionEmail.toString(), lSelectionArgs, lOrderBy);
	}
		
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// This flag picks email mode for every later population call in this activity.
		isMailPlanner = getIntent().getBooleanExtra("email_key", false);

		mRlRoot = new RelativeLayout(this);
		mRlRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mRlRoot.setGravity(Gravity.RIGHT);
		
		mEtSearch = new EditText(this);
		mEtSearch.setId(android.R.id.edit);
		mEtSearch.setPadding(10, 1, 3, 1);
		mEtSearch.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// The filter never alters input, since it returns source unchanged; it serves as a hook
		// that runs on each edit. It rebuilds the text the field will hold: dest before dstart,
		// the inserted source range, then dest after dend. Example: dest "an" with "n" typed at 2
		// gives "ann", which is searched before the field shows it.
		InputFilter[] filterArray = new InputFilter[] {new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (LOGV) {
					Log.v(TAG, "CharSequence " + source + ", int " + start + " int " + end + ", Spanned " + dest + ", int " + dstart + ",\tint " + dend
							  		+ "\n" + dest.subSequence(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
				}
				
				if (isMailPlanner) {
					populateEmailList(dest.subSequence(0, dstart) + "" + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
				} else {
					populateContactList(dest.subSequence(0, dstart) + "" + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
				}

				return source;
			}
		}};
		mEtSearch.setFilters(filterArray);
		
		setContentView(mRlRoot);
		
		Intent t = getIntent();
		
		// May be null; getContacts or getEmails then fills in a default.
		mComparingColumn = t.getStringExtra(EXTRA_COMPARING_COLUMN);
		mReturnColumn = t.getStringExtra(EXTRA_RETURN_COLUMN);
		
		mReturnColumn = mReturnColumn == null ? ContactsContract.Data.CONTACT_ID : mReturnColumn;
		// Missing lists become empty lists, so later contains and add calls never meet null.
		mComparingListContacts = 
				t.getStringArrayListExtra(EXTRA_COMPARING_LIST) == null
						? new ArrayList<String>()
						: t.getStringArrayListExtra(EXTRA_COMPARING_LIST);
		mComparingListGroups = 
				t.getStringArrayListExtra(EXTRA_COMPARING_GROUP_LIST) == null
						? new ArrayList<String>()
						: t.getStringArrayListExtra(EXTRA_COMPARING_GROUP_LIST);
		// The activity starts in contact mode, with selections going into the contacts list.
		mComparingList = mComparingListContacts;	
		
		mLvContactList = new ListView(this);
		mLvContactList.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mLvContactList.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		mLvContactList.setId(android.R.id.list);
		Drawable divider = getResources().getDrawable(R.drawable.line);
		mLvContactList.setDivider(divider);

		Button btnOk = new Button(this); 
		btnOk.setId(android.R.id.button1);
		btnOk.setText("Ok");
		
		// Inflated bar holding the Contacts and Groups buttons, which are looked up by id further
		// down.
		LinearLayout buttonsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.buttons_layout, null);

		// Layout: Ok at the bottom, search field above Ok, buttons bar at the top, list between
		// the bar and the search field.
		LayoutParams lParamsBtnOk = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lParamsBtnOk.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		LayoutParams lParamsEt = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lParamsEt.addRule(RelativeLayout.ABOVE, btnOk.getId());

		LayoutParams lParamsLv = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lParamsLv.addRule(RelativeLayout.BELOW, buttonsLayout.getId());
		lParamsLv.addRule(RelativeLayout.ABOVE, mEtSearch.getId());
		
		LayoutParams lParamsLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lParamsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		mEtSearch.setLayoutParams(lParamsEt);
		btnOk.setLayoutParams(lParamsBtnOk);		
		mLvContactList.setLayoutParams(lParamsLv);
		buttonsLayout.setLayoutParams(lParamsLayout);
		
		mRlRoot.addView(buttonsLayout);		
		mRlRoot.addView(btnOk);		
		mRlRoot.addView(mEtSearch);		
		mRlRoot.addView(mLvContactList);

		// An empty search lists every row of the mode's kind.
		if (isMailPlanner) {
			populateEmailList("");
		} else {
			populateContactList("");
		}
		
		// In multiple choice mode the ListView toggles the position before this runs, so
		// isItemChecked gives the new state; the row's check mark and mComparingList are then
		// brought in line with it.
		mLvContactList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				CheckedTextView cbItem = (CheckedTextView) view.findViewById(android.R.id.checkbox); // checkbox inside the row that shows the check mark
				boolean check = mLvContactList.isItemChecked(position);
				cbItem.setChecked(check);
				refreshState(cbItem);
				
				refreshReturnList(position);
			}
		});
		
		// One listener for Ok, Contacts and Groups, dispatching on the clicked view's id.
		OnClickListener btnListener =  new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				switch(v.getId()) {
					// In group mode the chosen groups are expanded into contact values merged into
					// the contacts list, and the result flags groups as true; the group list is
					// returned in both modes.
					case android.R.id.button1:
						boolean lItsGroups = false;
						if (mComparingColumnSecond != null) {
							lItsGroups = true;
							mComparingList = getListContactsFromGroups();
						}
						
						Intent returnIntent = new Intent();
						returnIntent.putExtra(EXTRA_RETURN_LIST,mComparingList);
						returnIntent.putExtra(EXTRA_RETURN_GROUPS,lItsGroups);
						returnIntent.putExtra(EXTRA_COMPARING_GROUP_LIST,mComparingListGroups);
						setResult(RESULT_OK,returnIntent);
						finish();
						
						break;
					
					// Leaving group mode merges the chosen groups' members into the contacts list,
					// which also resets mComparingColumn to the number or email column the rebuilt
					// list matches on. Example: pick a group, tap Contacts, and its members show
					// as checked.
					case R.id.buttonContacts:
						PickContactsActivity.this.mComparingColumnSecond = null;
						PickContactsActivity.this.mReturnColumn = ContactsContract.Data.CONTACT_ID;					
						PickContactsActivity.this.mEtSearch.setVisibility(View.VISIBLE);						
						PickContactsActivity.this.mComparingList = getListContactsFromGroups();
						
						if (isMailPlanner) {
							populateEmailList("");
						} else {
							populateContactList("");
						}
						
						break;
						
					// Group entries are matched as _ID, six spaces, then TITLE. Search is hidden
					// because the group list takes no filter.
					case R.id.buttonGroups:
						PickContactsActivity.this.mReturnColumn = Groups._ID;
						PickContactsActivity.this.mComparingColumn = Groups.TITLE;
						PickContactsActivity.this.mComparingColumnSecond = Groups._ID;						
						PickContactsActivity.this.mComparingList = mComparingListGroups;
						PickContactsActivity.this.mEtSearch.setVisibility(View.GONE);
						populateGrouplList();
						
						break;
					default:}
			}
		};
		
		// Found only because setContentView ran and the inflated bar was added to the root above.
		Button buttonContacts = (Button) findViewById(R.id.buttonContacts);		
		Button buttonGroups = (Button) findViewById(R.id.buttonGroups);
		
		btnOk.setOnClickListener(btnListener);
		buttonContacts.setOnClickListener(btnListener);
		buttonGroups.setOnClickListener(btnListener);
	}
	
	/**
	 * For each stored group entry, parses the leading id and collects member contact ids from
	 * group-membership rows, then reads each contact's first phone or email row in name order and
	 * adds that value to mComparingListContacts if absent. A contact with two numbers contributes
	 * only the first. Returns that same list object, and leaves mComparingColumn set to the number
	 * or email column.
	 */
	protected ArrayList<String> getListContactsFromGroups() {
		
		ArrayList<Long> idFinal = new ArrayList<Long>();
		
		Cursor cursor, c;
		
		String mimeType;
		if (isMailPlanner) {
			mComparingColumn = ContactsContract.CommonDataKinds.Email.DATA;
			mimeType = Email.CONTENT_ITEM_TYPE;
		} else {
			mComparingColumn = Phone.NUMBER;
			mimeType = Phone.CONTENT_ITEM_TYPE;
		}

		for (int i = 0; i < mComparingListGroups.size(); i++) { 
			String s = mComparingListGroups.get(i);
			try {
				// Reads the group id from the digits before the first space of an entry written as
				// _ID plus six spaces plus title. An entry with no space throws, and the catch
				// below silently skips that group.
				int groupId = Integer.parseInt(s.substring(0, s.indexOf(' ')));
	
				Uri allcontactsuri = ContactsContract.Data.CONTENT_URI;
				String[] projection = new String[] {ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_ID};
	
				// Matches group-membership rows, which store the group id in DATA1. Each matching
				// contact id is collected, and may appear more than once.
				c = managedQuery(allcontactsuri, projection, ContactsContract.Data.DATA1 + " = " + groupId
						+ " AND " + Data.MIMETYPE + " = ?", new String[] { GroupMembership.CONTENT_ITEM_TYPE }, null);
				// Rows are read by position; a bad number here also lands in the catch and drops
				// the rest of that group.
				if (c.getCount() > 0) {
					long id = 0;
					for (int j = 0; j < c.getCount(); j++) {
						if (c.moveToPosition(j)) {
							String contactId = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
							id = Long.parseLong(contactId);
							idFinal.add(Long.valueOf(id));
						}
					}
				}
			} catch (Exception e) {
			}
		}
	
		// A contact in several groups appears here more than once; the contains check below keeps
		// each value once.
		for (long id : idFinal) {
			Uri uri = ContactsContract.Data.CONTENT_URI;
			String[] projection = new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, mComparingColumn };

			StringBuilder selectionSb = new StringBuilder();
			selectionSb.append(Data.MIMETYPE).append("='").append(mimeType).append("' AND  ")
					.append(Data.CONTACT_ID).append(" = ")
					.append(String.valueOf(id));
			String selection = selectionSb.toString();
	
			String[] lSelectionArgs = null;
			String lOrderBy = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			
			// Not a managed cursor: it is closed below, and the activity would requery it on restart.
			cursor = getContentResolver().query(uri, projection, selection, lSelectionArgs, lOrderBy);
			try {
				// If the contact has no row of this kind, moveToFirst is false and nothing is
				// added.
				if (cursor.moveToFirst() && !mComparingListContacts.contains(cursor.getString(cursor.getColumnIndex(mComparingColumn)))) {
					mComparingListContacts.add(cursor.getString(cursor.getColumnIndex(mComparingColumn)));
				}
			} finally {
				cursor.close();
			}
		}

		return mComparingListContacts;
	}

	/**
	 * Theme and view styling come from GetPreferencesData and are reapplied on every resume,
	 * before super.onResume.
	 */
	@Override
	protected void onResume() {
		// style
		this.setTheme(GetPreferencesData.getStyleId(this));
		GetPreferencesData.setPreferences(this, mRlRoot);
		// end of style
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mCursor holds whichever query ran last. Earlier search cursors were closed when replaced;
		// a groups cursor comes from managedQuery and is tracked by the activity.
		mCursor.close();
	}
	
	/**
	 * Requeries, binds a new adapter showing name and number with the given weights, then checks
	 * each row whose comparing column value is in mComparingList. Matching is exact string
	 * equality: "555-0100" in the list checks a row holding "555-0100" but not one holding
	 * "5550100".
	 */
	private void populateContactList(String search) {
		getContacts(search);
		String[] lProjection = new String[] {Contacts.DISPLAY_NAME, Phone.NUMBER};
		ContactCheckedCursorAdapter contacts =
			new ContactCheckedCursorAdapter(
							this, mCursor, lProjection, new int[] {android.R.id.text1, android.R.id.text2}, 
							
							// Weight
							new float[] {0.2f, 0.8f},
							
							isMailPlanner,
							mLvContactList);
		mLvContactList.setAdapter(contacts);
		// Choice mode must be set before setItemChecked, which keeps no state while the mode is
		// none.
		mLvContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// setAdapter clears the ListView's checked states, so every row's check is restored from
		// the list here.
		for (int i=0; i < mCursor.getCount(); i++) {
			if (mCursor.moveToPosition(i)) {
				boolean check = mComparingList.contains(mCursor.getString(mCursor.getColumnIndex(mComparingColumn)));
				mLvContactList.setItemChecked(i, check);
			}
		}
	}

	/**
	 * Same as populateContactList for email rows, matching on the column getEmails defaulted,
	 * which is the address.
	 */
	private void populateEmailList(String search) {
		getEmails(search);
		String[] lProjection = new String[] {Contacts.DISPLAY_NAME, Email.DATA};
		ContactCheckedCursorAdapter contacts =
			new ContactCheckedCursorAdapter(
							this, mCursor, lProjection, new int[] {android.R.id.text1, android.R.id.text2}, 
							
							// Weight
							new float[] {0.2f, 0.8f},
							
							isMailPlanner,
							mLvContactList);
		mLvContactList.setAdapter(contacts);
		mLvContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		for (int i=0; i < mCursor.getCount(); i++) {
			if (mCursor.moveToPosition(i)) {
				boolean check = mComparingList.contains(mCursor.getString(mCursor.getColumnIndex(mComparingColumn)));
				mLvContactList.setItemChecked(i, check);
			}
		}
	}
	
	/**
	 * Queries the group summary for title, member count and mReturnColumn, which the Groups button
	 * sets to the group _ID, with no filter or order, then checks each group whose key is in
	 * mComparingList. Example: group 7 titled "Family" matches the entry "7      Family", with six
	 * spaces.
	 */
	private void populateGrouplList() {
		Uri summaryUri = ContactsContract.Groups.CONTENT_SUMMARY_URI;
		String[] lProjection = new String[] {Groups.TITLE, Groups.SUMMARY_COUNT, mReturnColumn};
		mCursor = managedQuery(summaryUri, lProjection, null, null, null);
		String[] lProjection2 = new String[] {Groups.TITLE, Groups.SUMMARY_COUNT};
		GroupCheckedCursorAdapter groups = new GroupCheckedCursorAdapter(this,
																		   mCursor,
																		   lProjection2,
																		   new int[] {
																				   		android.R.id.text1,
																				   		android.R.id.text2
																		   			 },
																		   mLvContactList
																		  );
		mLvContactList.setAdapter(groups);
		mLvContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); 
		for (int i=0; i < mCursor.getCount(); i++) {
			if (mCursor.moveToPosition(i)) {
				// The six-space separator must equal the one in refreshReturnList, and
				// getListContactsFromGroups reads the id up to the first space.
				boolean check = mComparingList.contains(
															mCursor.getString
																			 (
																			  mCursor.
																			     getColumnIndex(
																			     				mComparingColumnSecond
																			     			   )	
																			 ) + 		"      " + // <- space count matter
															mCursor.getString(
																			  mCursor.
																			     getColumnIndex(
																			     				mComparingColumn
																			     			   )
																			 )
																);
				
				mLvContactList.setItemChecked(i, check);
			}
		}
	}
	
	/**
	 * Builds the same key the populate methods match on, the id prefix in group mode plus the
	 * comparing column, from the row at position. A newly checked row adds the key unless it is
	 * already present; an unchecked row removes its first occurrence.
	 */
	public void refreshReturnList(int position) {
		boolean add = mLvContactList.isItemChecked(position);
		String strToComposite = "";
		if (mCursor.moveToPosition(position)) {
			if (mComparingColumnSecond != null) {
				strToComposite += mCursor.getString(mCursor.getColumnIndexOrThrow(mComparingColumnSecond)) + "      ";	// <- space count matter
			}
			strToComposite += mCursor.getString(mCursor.getColumnIndexOrThrow(mComparingColumn));
		}
			if (add) {
				if (!mComparingList.contains(strToComposite))
					mComparingList.add(strToComposite);
			} else {
				mComparingList.remove(strToComposite);
			}
	}

	/**
	 * Picks the check mark drawable from the view's checked state; postInvalidate asks for a
	 * redraw and may be called off the UI thread.
	 */
	public static void refreshState(CheckedTextView cbItem) {
		if (cbItem.isChecked()) {
			cbItem.setCheckMarkDrawable(R.drawable.btn_check_on);
		} else {
			cbItem.setCheckMarkDrawable(R.drawable.btn_check_off);
		}
		cbItem.postInvalidate();
	}
}
