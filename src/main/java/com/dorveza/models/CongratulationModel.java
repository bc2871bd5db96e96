/*
 * Holds one congratulations row in memory. It is either built empty with id -1 or filled from the
 * current row of a Cursor whose columns follow DatabaseContract.Congratulations; getters and
 * setters expose the fields.
 */
package com.dorveza.models;

import android.database.Cursor;

import com.dorveza.database.DatabaseContract.Congratulations;
import com.dorveza.database.DatabaseContract.Congratulations.CongratulationsColumns;

public class CongratulationModel {
	
	private int id = 0;
	private int language = 0;
	private String holidayDate = null;
	private boolean action = false;
	private String holidayDescription = null;
	private String holidayName = null;
	
	public CongratulationModel() {
		// -1 marks a model not loaded from the database, replacing the field's initial 0.
		this.id = -1;
	}
	
	/**
	 * Reads the cursor's current row without moving it; getColumnIndexOrThrow throws
	 * IllegalArgumentException if a needed column is missing from the projection.
	 */
	public CongratulationModel(Cursor cursor) {
		this.id = -1;
		this.setId(cursor.getInt(cursor.getColumnIndexOrThrow(Congratulations._ID)));
		// Only a stored 1 counts as true; 0 or any other number gives false.
		this.setAction(cursor.getInt(cursor.getColumnIndexOrThrow(CongratulationsColumns.ACTION)) == 1);
		this.setLanguage(cursor.getInt(cursor.getColumnIndexOrThrow(CongratulationsColumns.LANGUAGE)));
		this.setHolidayName(cursor.getString(cursor.getColumnIndexOrThrow(CongratulationsColumns.NAME)));
		this.setHolidayDate(cursor.getString(cursor.getColumnIndexOrThrow(CongratulationsColumns.DATE)));
		// The type id and search columns are not read, so the projection needs only these six
		// columns.
		this.setHolidayDescription(cursor.getString(cursor.getColumnIndexOrThrow(CongratulationsColumns.DESCRIPTION)));
		
	}
	
	public String getHolidayDate() {
		return holidayDate;
	}
	
	public String getHolidayDescription() {
		return holidayDescription;
	}
	
	public String getHolidayName() {
		return holidayName;
	}
	
	public int getId() {
		return id;
	}

	public int getLanguage() {
		return language;
	}

	public boolean isAction() {
		return action;
	}

	public void setAction(boolean action) {
		this.action = action;
	}

	public void setHolidayDate(String holidayDate) {
		this.holidayDate = holidayDate;
	}

	public void setHolidayDescription(String holidayDescription) {
		this.holidayDescription = holidayDescription;
	}



	public void setHolidayName(String holidayName) {
		this.holidayName = holidayName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLanguage(int language) {
		this.language = language;
	}
}
