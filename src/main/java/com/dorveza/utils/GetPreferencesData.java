/*
 * Reads the app's display, signature and sound settings from the default SharedPreferences and
 * applies some of them to views. Color and style preferences hold resource field names; getResId
 * turns a name into an id by reflection on R.color, R.drawable or R.style. When a key has never
 * been written, the default is the first entry of the matching values array, or the second entry
 * for the error sound. Apart from getTimeType, every member is static.
 */
package com.dorveza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dorveza.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GetPreferencesData
{
    /**
     * The context is not used or stored, so an instance only serves to call getTimeType.
     */
    public GetPreferencesData(Context ctx)
    {
    }

    public static void setPreferences(Context context, View backgroundView, View... backgroundFontView)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A null background view skips the background step, and only the font colors are applied.
        if (backgroundView != null)
        {
            String[] arrayColors = context.getResources().getStringArray(R.array.background_color_values);
            String backgroundColor = preferences.getString(context.getString(R.string.lvPreferencesActivity_backgroundKey),
                    arrayColors[0]);
            // The value "color_blue" is set as the background_blue drawable; any other stored name
            // is looked up as a field of R.color and set as a plain color.
            if (backgroundColor.equals("color_blue")){
            	backgroundView.setBackgroundDrawable(context.getResources().getDrawable(getResId("background_blue", context, R.drawable.class)));
            }
            else
            	backgroundView.setBackgroundColor(context.getResources().getColor(
                    getResId(backgroundColor, context, R.color.class)));
        }
        
        // With no font views passed, the font color preference is not read. Every view passed must
        // be a TextView, or the cast throws ClassCastException.
        if (backgroundFontView.length > 0)
        {
            String[] arrayColorsFont = context.getResources().getStringArray(R.array.font_color_values);
            String fontColor = preferences.getString(context.getString(R.string.lvPreferencesActivity_font_colorKey),
                    arrayColorsFont[0]);
            for (View item : backgroundFontView)
            {
                ((TextView) item).setTextColor(context.getResources().getColor(
                        getResId(fontColor, context, R.color.class)));
            }
        }
        
    }
    

    public static int getBackgroundColor(Context context){
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String[] arrayColors = context.getResources().getStringArray(R.array.background_color_values);
        String backgroundColor = preferences.getString(context.getString(R.string.lvPreferencesActivity_backgroundKey),
                arrayColors[0]);
       // Returns the color resource id, not the resolved color value; callers still need getColor
       // to get the value.
       return getResId(backgroundColor, context, R.color.class);
    }
    
    public static int getTextColor(Context context){
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	  String[] arrayColorsFont = context.getResources().getStringArray(R.array.font_color_values);
          String fontColor = preferences.getString(context.getString(R.string.lvPreferencesActivity_font_colorKey),
                  arrayColorsFont[0]);
         return getResId(fontColor, context, R.color.class);
    }
    
    public static int getStyleId(Context context){
    	 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         String[] arrayColors = context.getResources().getStringArray(R.array.background_color_values);
         // The style name is the stored background value with "background_" in front; a stored
         // value "x" looks up the field "background_x" in R.style.
         String backgroundColor = "background_"+preferences.getString(context.getString(R.string.lvPreferencesActivity_backgroundKey),
                 arrayColors[0]);
        return getResId(backgroundColor, context, R.style.class);
    }

    /**
     * Looks up a resource id by field name in the given R class.
     * @return the id, or -1 if the field can't be read
     */
    private static int getResId(String variableName, Context context, Class<?> c)
    {
        Field f;
        int resId = -1;
        try
        {
            f = c.getDeclaredField(variableName);
            // R fields are static, so the object argument of getInt is ignored.
            resId = f.getInt(f);
        }
        catch (Exception e)
        {
            // A missing or unreadable field leaves resId at -1, and that value is returned.
            e.printStackTrace();
        }
        return resId;
    }
    
    /**
     * @return true if the stored time format preference is "true"
     */
    public boolean getTimeType(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The time setting is stored as a string, and only the exact value "true" gives true; a
        // missing key also gives true.
        String format = preferences.getString(context.getString(R.string.lvPreferencesActivity_timeKey),
                "true");
        if (!format.equals("true"))
        {
            return false;
        }
        return true;
    }
    
    /**
     * @return The client holder message sign
     */
    public static String getMessageSign(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The signature always starts with a newline, so with no stored signature the result is
        // "\n".
        return "\n"
                + preferences.getString(context.getString(R.string.lvPreferencesActivity_signTextKey),
                        "");
    }
    
    /**
     * @return True if you want to see SMS messages signed
     */
    public static boolean messageSmsSign(Context context)
    {
        // The stored sign setting works as a mode: 0 signs SMS only, 1 signs email only, 2 signs
        // both. The default 3 matches neither check, so nothing is signed.
        final int position = 3;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if ((preferences.getInt(context.getString(R.string.lvPreferencesActivity_signKey), position) == 0)
                || (preferences.getInt(context.getString(R.string.lvPreferencesActivity_signKey), position) == 2))
        {
            return true;
        }
        return false;
    }
    
    /**
     * @return True if you want to see Email messages signed
     */
    public static boolean messageEmailSign(Context context)
    {
        final int position = 3;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if ((preferences.getInt(context.getString(R.string.lvPreferencesActivity_signKey), position) == 1)
                || (preferences.getInt(context.getString(R.string.lvPreferencesActivity_signKey), position) == 2))
        {
            return true;
        }
        return false;
    }
    
    /**
     * @return Return true if Sms notification is turned on
     */
    public static boolean sendSmsNotification(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.string.cbPreferencesActivity_soundCheckKey), false);
    }
    
    /**
     * @return return array of sounds (first:Good, second:Error)
     */
    public static ArrayList<String> getSounds(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String[] arraySounds = context.getResources().getStringArray(R.array.sound_value);
        ArrayList<String> sounds = new ArrayList<String>();
        // The order is fixed: index 0 is the good sound and index 1 is the error sound, which
        // callers rely on.
        sounds.add(preferences.getString(context.getString(R.string.lvPreferencesActivity_soundGoodKey), arraySounds[0]));
        sounds.add(preferences.getString(context.getString(R.string.lvPreferencesActivity_soundErrorKey), arraySounds[1]));
        return sounds;
    }
}
