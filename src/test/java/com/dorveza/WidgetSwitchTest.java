package com.dorveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dorveza.sevices.AnswerphoneService;
import com.dorveza.utils.PreferenceUtil;
import com.dorveza.widgets.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Job 18: a widget switch flips its feature and its icon. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSwitchTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	private int tapAnswerphoneSwitch(int widgetId) {
		widgets.getViewFor(widgetId).findViewById(R.id.imSwitchAnswerPhone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView icon = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.imSwitchAnswerPhone);
		return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void answerphoneSwitchFlipsPreferenceServiceAndIcon() {
		int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		assertEquals(R.drawable.ic_widget_answer_on, tapAnswerphoneSwitch(widgetId));
		assertEquals(true, PreferenceUtil.getBoolean(app, "action_answerphone_key", false));
		assertEquals(AnswerphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(R.drawable.ic_widget_answer_off, tapAnswerphoneSwitch(widgetId));
		assertEquals(false, PreferenceUtil.getBoolean(app, "action_answerphone_key", false));
		assertEquals(AnswerphoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theWidgetStaysOnOfferAfterTheFirstIsPlacedAndTheLastRemoved() {
		ComponentName provider = new ComponentName(app, WidgetProvider.class);
		PackageManager pm = app.getPackageManager();
		new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(provider));
		new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(provider));
	}
}
