package com.dorveza.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.ads.AdView;
import com.dorveza.R;
import com.dorveza.database.DatabaseContract.Congratulations;
import com.dorveza.database.DatabaseContract.Congratulations.CongratulationsColumns;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.GetPreferencesData;
import com.dorveza.values.ExtraKey;

/**
 * Праздники одного вида, при month_id только этого месяца
 */
public class CongratulationsActivity extends Activity {

	private static final String TAG = CongratulationsActivity.class.getSimpleName();

	private AdView ad;
	private RelativeLayout layoutRoot;
	private boolean keyboardVisible = false;

	private int mTypeId;
	private int mMonthId;
	private EditText mEtSearch;
	private SimpleCursorAdapter mAdapter;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_congratulations_activity);

        layoutRoot = (RelativeLayout) findViewById(R.id.llCongratulationsActivity_root);
        ad = (AdView) findViewById(R.id.admob);
        // Прячем рекламу, пока экранная клавиатура занимает место
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                	public void onGlobalLayout() {
                		Display display = getWindowManager().getDefaultDisplay();
                		DisplayMetrics dm = new DisplayMetrics();
                		display.getMetrics(dm);
                		int dip = 150;
                		if (layoutRoot.getHeight() < dm.heightPixels - dip * dm.density &&
                				!keyboardVisible) {
                			Log.d(TAG, "Keyboard is visible!");
                			keyboardVisible = true;
                			ad.setVisibility(View.GONE);
                		}
                		else if (layoutRoot.getHeight() > dm.heightPixels - dip * dm.density &&
                				keyboardVisible) {
                			Log.d(TAG, "Keyboard is invisible!");
                			keyboardVisible = false;
                			ad.setVisibility(View.VISIBLE);
                		}
                	}
        });

        Intent intent = getIntent();
        mTypeId = intent.getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, Congratulations.TYPE_ALL_HOLIDAYS);
        mMonthId = intent.getIntExtra(ExtraKey.MONTH_ID, -1);

        TextView title = (TextView) findViewById(R.id.tvCongratulationsActivity_congratulations);
        title.setText(intent.getCharSequenceExtra(ExtraKey.HOLIDAY_TYPE_NAME));

        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[] { CongratulationsColumns.NAME }, new int[] { android.R.id.text1 });
        ListView list = (ListView) findViewById(R.id.lvCongratulationsActivity_congratulations);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adView, View target, int position, long id) {
                openHoliday((Cursor) adView.getItemAtPosition(position), (int) id);
            }
        });

        mEtSearch = (EditText) findViewById(R.id.etCongratulationsActivity_search);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                showList();
            }
        });

        findViewById(R.id.btnCongratulationsActivity_newNotification).setOnClickListener(
                new View.OnClickListener() {
            public void onClick(View v) {
                Intent create = new Intent(MessageActivity.ACTION_CREATE);
                create.putExtra(ExtraKey.HOLIDAY_TYPE_ID, mTypeId);
                startActivity(create);
            }
        });

        GetPreferencesData.setPreferences(this, layoutRoot, title);
        ComponentsUtils.setViewsSettings(layoutRoot);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showList();
    }

    /** Праздники вида, месяца (даты "месяц.день") и строки поиска */
    private void showList() {
        mAdapter.changeCursor(getContentResolver().query(
                Congratulations.buildCongratulationUri(mTypeId), null,
                CongratulationsColumns.COLUMN_FOR_SEARCH + " LIKE ? AND "
                        + CongratulationsColumns.DATE + " LIKE ?",
                new String[] { "%" + mEtSearch.getText().toString().toLowerCase() + "%",
                        mMonthId == -1 ? "%" : (mMonthId + 1) + ".%" },
                Congratulations.DEFAULT_SORT));
    }

    private void openHoliday(Cursor cursor, int holidayId) {
        Intent intent = new Intent();
        intent.putExtra(ExtraKey.HOLIDAY_ID, holidayId);
        if (mTypeId == Congratulations.TYPE_ALL_HOLIDAYS) {
            intent.setClass(this, HolidayDescriptionActivity.class);
            intent.putExtra(ExtraKey.HOLIDAY_NAME,
                    cursor.getString(cursor.getColumnIndexOrThrow(CongratulationsColumns.NAME)));
            intent.putExtra(ExtraKey.HOLIDAY_DATE,
                    cursor.getString(cursor.getColumnIndexOrThrow(CongratulationsColumns.DATE)));
            intent.putExtra(ExtraKey.HOLIDAY_DESCRIPTION,
                    cursor.getString(cursor.getColumnIndexOrThrow(CongratulationsColumns.DESCRIPTION)));
        } else {
            intent.setAction(MessageActivity.ACTION_EDIT);
            intent.putExtra(ExtraKey.HOLIDAY_TYPE_ID, mTypeId);
        }
        startActivity(intent);
    }
}
