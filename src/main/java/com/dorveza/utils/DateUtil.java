/*
 * Reorders a "day.month" string into zero-padded "month.day", with an optional two-digit year
 * added. It splits on the dot with StringUtil.split.
 */
package com.dorveza.utils;

public class DateUtil {
	
	/**
	 * The input must have non-empty text on both sides of a dot; otherwise split leaves a null
	 * entry and length() throws NullPointerException. Example: "5.3" splits into "5" and "3" and
	 * gives "03.05".
	 */
	public static String convertCheckedDDMMIntoMMDD(String ddmm) {
		
		StringBuilder newDate = new StringBuilder();
		String[] dates = StringUtil.split(ddmm, ".", 2);
		if (dates[1].length() == 1) {
			newDate.append("0");
		}
		newDate.append(dates[1]);
		newDate.append(".");
		if (dates[0].length() == 1) {
			newDate.append("0");
		}
		newDate.append(dates[0]);
		return newDate.toString();
	}
	
	public static String convertCheckedDDMMIntoMMDD(String ddmm, String year) {
		
		StringBuilder newDate = new StringBuilder();
		String[] dates = StringUtil.split(ddmm, ".", 2);
		if (dates[1].length() == 1) {
			newDate.append("0");
		}
		newDate.append(dates[1]);
		newDate.append(".");
		if (dates[0].length() == 1) {
			newDate.append("0");
		}
		newDate.append(dates[0]);
		newDate.append(".");
		// substring(2) drops the first two characters, so a four-digit year keeps only its last
		// two digits, added after a third dot.
		newDate.append(year.substring(2));
		return newDate.toString();
	}
	
    public static String convertDDMMIntoMMDD(String ddmm) {
    	
    	String title = ddmm;
		// Only text matching two digits, a dot and two digits is reordered; for example "25.12"
		// becomes "12.25". Any other text is returned unchanged.
		if (StringUtil.isDate(ddmm)) {
	        StringBuilder newDate = new StringBuilder();
	        String[] dates = StringUtil.split(ddmm, ".", 2);
	        if (dates[1].length() == 1) {
	        	newDate.append("0");
	        }
	        newDate.append(dates[1]);
	        newDate.append(".");
	        if (dates[0].length() == 1) {
	        	newDate.append("0");
	        }
	        newDate.append(dates[0]);
	        title = newDate.toString();
        }
	    return title;
    }
    
    private DateUtil(){}

}
