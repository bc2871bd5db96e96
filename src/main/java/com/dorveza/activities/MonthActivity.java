/*
 * Screen that lists months from a resource array and opens the holiday list for the tapped month.
 * It reuses the congratulations layout, hides its new-notification button and titles itself with
 * the "type_name" extra. A tap forwards the type id (all holidays by default), the type name and
 * the zero-based month position to CongratulationsActivity.
 */
package com.dorveza.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.dorveza.R;
import com.dorveza.database.DatabaseContract.Congratulations;
import com.dorveza.utils.ComponentsUtils;
import com.dorveza.utils.GetPreferencesData;

/**
 * Выбор месяца
 */
public class MonthActivity extends Activity {

	private static final String TAG = MonthActivity.class.getSimpleName();
	private static final boolean LOGV = false;

	private AdView ad;	
	private RelativeLayout layoutRoot;
	/**
	 * Last detected keyboard state, so the ad is toggled only on a change.
	 */
	private boolean keyboardVisible = false;
	

    /** Called when the activity is first created. */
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
                		// Same 150 dp rule as the message screen: root height below screen height
                		// minus 150 dp means the keyboard is open.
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
        
        // The shared layout's new-notification button does not apply to month selection.
        findViewById(R.id.btnCongratulationsActivity_newNotification).setVisibility(View.GONE);

        final Intent intent = getIntent();

        TextView title = (TextView) findViewById(R.id.tvCongratulationsActivity_congratulations);
        title.setText(intent.getStringExtra("type_name"));

        ArrayAdapter<String> adapter;

        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1,
                getResources().getStringArray(R.array.lvMonthActivity_months));
        
        ListView lstMonths = (ListView)findViewById(R.id.lvCongratulationsActivity_congratulations);
        lstMonths.setAdapter(adapter);

        lstMonths.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adView, View target, int position, long id)
            {
                // The type id is read from the intent on each tap, defaulting to all holidays.
                openHolidays(intent.getIntExtra("congatulation_type_id", Congratulations.TYPE_ALL_HOLIDAYS),
                        intent.getStringExtra("type_name"), position);
            }
        }); 
        RelativeLayout l = (RelativeLayout) findViewById(R.id.llCongratulationsActivity_root);
		GetPreferencesData.setPreferences(this, l, title);
		ComponentsUtils.setViewsSettings(l);
    }

    @Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * monthId is the list position, 0 for the first month in the array.
	 */
	private void openHolidays(int typeId, CharSequence typeName, int monthId)
    {
        Intent intent = new Intent();
        intent.setClass(this, CongratulationsActivity.class);
        intent.putExtra("congatulation_type_id", typeId);
        intent.putExtra("type_name", typeName);
        intent.putExtra("month_id", monthId);
        startActivity(intent);
    }
    
}
