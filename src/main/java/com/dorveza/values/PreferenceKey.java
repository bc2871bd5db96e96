/*
 * Collects the string keys for stored preferences. In the code shown, the widget provider keeps
 * its list of widget ids under WIDGETS_IDS, and three of the ACTION_ keys are used twice: as
 * boolean preference names and as extra names on the widget's click intents. The class is only a
 * static holder.
 */
package com.dorveza.values;

public class PreferenceKey {
	// Private constructor to prevent instantiation
	private PreferenceKey() {
	}

	public static final String FIRST_LAUNCH_KEY = "first_launch_key";
	/**
	 * Holds the list of placed widget ids. WidgetProvider adds ids in onUpdate, drops them in
	 * onDeleted and writes the whole list back each time.
	 */
	public static final String WIDGETS_IDS = "smsplan2_widgets_ids";
	public static final String DO_NOT_SHOW_DIALOG_AGAIN = "do_not_show_dialog_again";
	public static final String DO_ASK_PIN = "do_ask_pin";
	public static final String KNOWN_SMS_ID = "knownSmsId";
	public static final String PIN_CODE = "pin_code";
	
	/**
	 * In WidgetProvider, the planner, answerphone and forwarding keys name boolean preferences,
	 * read with a default of false to pick each switch icon. The same keys are put with value true
	 * as extras on the broadcast each switch sends.
	 */
	public static final String ACTION_PLANNER_KEY = "action_planner_key";
	public static final String ACTION_ANSWERPHONE_KEY = "action_answerphone_key";
	public static final String ACTION_FORWARDING_KEY = "action_forwarding_key";
	public static final String ACTION_MAIL_PLANNER_KEY = "action_mail_planner_key";
	public static final String ACTION_EVENTS_KEY = "action_events_key";
	
	/**
	 * The base key and the five numbered keys are distinct strings, so each stores its own value.
	 */
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY = "answerphone_et_proposal_key";
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY1 = "answerphone_et_proposal_key1";
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY2 = "answerphone_et_proposal_key2";
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY3 = "answerphone_et_proposal_key3";
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY4 = "answerphone_et_proposal_key4";
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY5 = "answerphone_et_proposal_key5";
	public static final String ANSWERPHONE_PHONE_NUMBERS_HISTORY_KEY = "answerphone_phone_numbers_history_key";
	public static final String ANSWERPHONE_PHONE_NUMBERS_HISTORY_TIME_KEY = "answerphone_phone_numbers_history_time_key";

	public static final String ANSWERPHONE_RADIO_PROPOSAL_KEY = "answerphone_radio_proposal_key";
	public static final String ANSWERPHONE_RADIO_WHAT_ANSWER_KEY = "answerphone_radio_what_answer_key";

	public static final String FORWARDING_NUMBERS_KEY = "forwarding_numbers_key";
	public static final String FORWARDING_NUMBERS_NOT_SEND_KEY = "forwarding_numbers_not_send_key";
	public static final String FORWARDING_FIRST_PART_KEY = "forwarding_first_part_key";
}
