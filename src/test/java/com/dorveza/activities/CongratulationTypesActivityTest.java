package com.dorveza.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorveza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CongratulationTypesActivityTest {

	@Test
	public void eachRowOpensItsScreenWithItsType() {
		CongratulationTypesActivity a = Robolectric.buildActivity(CongratulationTypesActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.lvCongratulationTypesActivity_types);
		String[] rows = a.getResources().getStringArray(R.array.lvCongratulationTypesActivity_mainMenu);
		Class<?>[] screens = { MonthActivity.class, CongratulationsActivity.class, CongratulationsActivity.class,
				PlannerActivity.class };
		Intent[] started = new Intent[4];
		for (int row = 0; row < 4; row++) {
			shadowOf(list).performItemClick(row);
			started[row] = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[row].getName(), started[row].getComponent().getClassName());
			assertEquals(row, started[row].getIntExtra("congatulation_type_id", -1));
			assertEquals(rows[row], started[row].getCharSequenceExtra("type_name").toString());
		}
		// The planner row opens the SMS planner.
		PlannerActivity planner = Robolectric.buildActivity(PlannerActivity.class, started[3]).setup().get();
		assertEquals(a.getString(R.string.tvPlanner),
				((TextView) planner.findViewById(R.id.tvPlannerActivity_plannerTitle)).getText().toString());
	}
}
