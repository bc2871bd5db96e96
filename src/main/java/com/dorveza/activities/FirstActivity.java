/*
 * Entry screen that decides on each resume whether to offer PIN protection, ask for the PIN, or go
 * straight to ForwardingActivity, and applies the chosen UI language. The flags
 * do_not_show_dialog_again and do_ask_pin, the pin_code and a remove-PIN flag are written through
 * PreferenceUtil; pin_code is read back from the default shared preferences. onResume first
 * applies any pending remove request, then picks a dialog through the managed
 * showDialog/onCreateDialog path. Letting the user in always goes through openList, which starts
 * ForwardingActivity and finishes this activity. onCreate also sends a broadcast to
 * StartingAlarmManagerBroadcast.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorveza.R;
import com.dorveza.broadcasts.StartingAlarmManagerBroadcast;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.GetPreferencesData;
import com.dorveza.utils.PreferenceUtil;
import com.dorveza.utils.SystemUtil;

import java.util.Locale;

public class FirstActivity extends Activity {

    protected static final String TAG = FirstActivity.class.getSimpleName();

    /**
     * Dialog ids for showDialog; the activity builds each dialog once through onCreateDialog and
     * reuses it on later shows.
     */
    private static final int IDD_PROTECTION = 0;
    private static final int IDD_ENTER_PIN = 1;
    private static final int IDD_SETUP_PROGRESS = 2;
    private SharedPreferences mSharedPreferences;

    /**
     * Asks whether to protect with a PIN. Both buttons store the answer in do_ask_pin and the
     * checkbox state in do_not_show_dialog_again; leaving the box unchecked means onResume offers
     * this dialog again next time.
     */
    private AlertDialog askPinDialog() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutDoAsk = li.inflate(R.layout.dlg_first_activity_ask_pin,
                (ViewGroup) findViewById(R.id.rlDlgFirstActivityAskPin_root));
        final CheckBox doNotAskAgain = (CheckBox) layoutDoAsk
                .findViewById(R.id.chbDlgFirstActivityAskPin_doNotAskAgain);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layoutDoAsk);
        builder.setMessage(
                R.string.ttlDlgFirstActivityAskPin_title)
                .setCancelable(false);
        Button btnAskYes = (Button) layoutDoAsk
                .findViewById(R.id.btnDlgFirstActivityAskPin_yes);
        btnAskYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.putBoolean(getBaseContext(), "do_ask_pin",
                        true);
                PreferenceUtil.putBoolean(getBaseContext(),
                        "do_not_show_dialog_again",
                        doNotAskAgain.isChecked());
                // Yes swaps this dialog for PIN entry, where the first four-character value
                // entered becomes the PIN.
                dismissDialog(IDD_PROTECTION);
                showDialog(IDD_ENTER_PIN);
            }
        });
        Button btnAskNo = (Button) layoutDoAsk
                .findViewById(R.id.btnDlgFirstActivityAskPin_no);
        btnAskNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.putBoolean(getBaseContext(), "do_ask_pin",
                        false);
                PreferenceUtil.putBoolean(getBaseContext(),
                        "do_not_show_dialog_again",
                        doNotAskAgain.isChecked());
                // openList starts ForwardingActivity and finishes this activity before the dismiss
                // runs.
                openList();
                dismissDialog(IDD_PROTECTION);
            }
        });

        return builder.create();
    }

    private AlertDialog enterPinDialog() {
        // Captured for use as a Context inside the listener, where this would mean the anonymous
        // class.
        final FirstActivity activity = this;
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li
                .inflate(R.layout.dlg_first_activity_enter_pin,
                        (ViewGroup) findViewById(R.id.rlDlgFirstActivityEnterPin_root));
        final EditText etPin = (EditText) layout
                .findViewById(R.id.etDlgFirstActivityEnterPin_pin);
        final TextView tvMessage = (TextView) layout
                .findViewById(R.id.tvDlgFirstActivityEnterPin_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        Button btnEnterOk = (Button) layout
                .findViewById(R.id.btnDlgFirstActivityEnterPin_ok);
        btnEnterOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredPin = etPin.getText().toString();
                String savedPin = mSharedPreferences.getString(
                        "pin_code", null);
                // Only a length of exactly 4 is accepted; for example "123" or "12345" shows the
                // length error and leaves the dialog open.
                if (enteredPin.length() == 4) {
                    // No PIN saved yet (or it was removed): the entered one becomes the new PIN
                    if (savedPin == null
                            || savedPin
                                    .equals(getString(R.string.cbPreferencesActivity_removePinKey))) {
                        PreferenceUtil.putString(activity,
                                "pin_code", enteredPin);
                        // With this flag set, the next onResume skips the offer and, since the Yes
                        // button set do_ask_pin, goes straight to PIN entry.
                        PreferenceUtil.putBoolean(activity,
                                "do_not_show_dialog_again",
                                true);
                        dismissDialog(IDD_ENTER_PIN);
                        openList();
                    } else {
                        if (enteredPin.equals(savedPin)) {
                            tvMessage.setText("");
                            dismissDialog(IDD_ENTER_PIN);
                            openList();
                        } else {
                            // A wrong PIN keeps the dialog open for another try.
                            tvMessage.setText(R.string.errDlgFirstActivityEnterPin_IncorrectPin);
                        }
                    }
                } else {
                    tvMessage.setText(R.string.errDlgFirstActivityEnterPin_IncorrectLength);
                }
            }
        });
        Button btnEnterCancel = (Button) layout
                .findViewById(R.id.btnDlgFirstActivityEnterPin_cancel);
        btnEnterCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves without opening ForwardingActivity.
                dismissDialog(IDD_ENTER_PIN);
                finish();
            }
        });

        builder.setView(layout);
        return builder.create();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_first_activity);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The content view is already inflated and keeps its texts; onCreateDialog and openList
        // call setLanguage again before they load resources.
        setLanguage();

        Intent newIntent = new Intent(this, StartingAlarmManagerBroadcast.class);
        // Explicit broadcast to StartingAlarmManagerBroadcast, sent on every creation of this
        // activity.
        sendBroadcast(newIntent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for an id that matches no case.
        Dialog dialog = null;
        // Runs before the dialog is built, so its strings resolve in the chosen language.
        setLanguage();

        switch (id) {
            case IDD_PROTECTION:
                dialog = askPinDialog();
                break;

            case IDD_ENTER_PIN:
                dialog = enterPinDialog();
                break;

            case IDD_SETUP_PROGRESS:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setTitle(R.string.dlgProgressDialog_title);
                pd.setMessage(getString(R.string.dlgProgressDialog_message));
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable, so the back key does not dismiss the spinner.
                pd.setCancelable(false);
                dialog = pd;
                break;

        }

        return dialog;
    }

    @Override
    protected void onResume() {
        LinearLayout root = (LinearLayout) findViewById(R.id.llFirstActivity);
        GetPreferencesData.setPreferences(this, root);
        ComponentsUtils.setViewsSettings(root);
        // removePin runs before the dialogs, so a remove request is already stored when the
        // PIN is offered again.
        removePin();
        // The PIN is offered until declined for good, then asked while one is set; otherwise
        // this activity forwards straight to ForwardingActivity and finishes.
        if (!PreferenceUtil.getBoolean(this, "do_not_show_dialog_again", false)) {
            showDialog(IDD_PROTECTION);
        } else if (PreferenceUtil.getBoolean(this, "do_ask_pin", false)) {
            showDialog(IDD_ENTER_PIN);
        } else {
            openList();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void openList() {
        setLanguage();
        Intent intent = new Intent(FirstActivity.this, ForwardingActivity.class);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so going back from
        // ForwardingActivity does not return here.
        finish();
    }

    /**
     * Consumes a remove request when the flag under the remove-PIN key is set. It resets the flow
     * so the protection offer shows again and stores the key's own string as pin_code, which
     * enterPinDialog treats as no PIN. It then clears the flag, so each request is applied once.
     */
    private void removePin() {
        if (PreferenceUtil.getBoolean(getBaseContext(),
                getString(R.string.cbPreferencesActivity_removePinKey),
                false)) {
            PreferenceUtil.putBoolean(getBaseContext(),
                    "do_not_show_dialog_again",
                    false);
            PreferenceUtil.putBoolean(getBaseContext(),
                    "do_ask_pin", true);
            PreferenceUtil.putString(getBaseContext(),
                    "pin_code",
                    getString(R.string.cbPreferencesActivity_removePinKey));
            PreferenceUtil.putBoolean(getBaseContext(), getString(R.string.cbPreferencesActivity_removePinKey),
                    false);
        }
    }

    private void setLanguage() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        String[] arrayLang = getResources().getStringArray(R.array.language_value);
        // The language index defaults to the last position of language_value, which means use the
        // system language. Example: with three entries, a stored 0 uses entry 0, while a missing
        // or stored 2 uses SystemUtil.getLanguage.
        int lang = settings.getInt(
                getString(R.string.lvPreferencesActivity_languageKey), arrayLang.length - 1);
        Locale locale;
        if (lang != arrayLang.length - 1) {
            locale = new Locale(arrayLang[lang]);
        } else {
            locale = new Locale(SystemUtil.getLanguage(this));
        }
        // Sets both the process-wide default Locale and the base context's resource configuration,
        // so later getString calls resolve against the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
}
