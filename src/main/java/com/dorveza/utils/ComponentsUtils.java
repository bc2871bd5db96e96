/*
 * Wires up the shared header of a screen and starts the app's outside actions: settings, sharing,
 * mailing the developer, opening web pages and store pages. setViewsSettings is the entry point
 * for layouts that contain the header text and the share, settings and mail images. Its click
 * listeners call the static starters below. The mail image switches the "action_forwarding_key"
 * boolean stored through PreferenceUtil, and its icon mirrors that value. Each starter builds an
 * Intent and launches it from the given Context.
 */
package com.dorveza.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorveza.R;
import com.dorveza.activities.CustomPreferencesActivity;

public class ComponentsUtils {

	/**
	 * The view must contain tvHeader, shareImage, settingsImage and mailImage; if one is missing,
	 * findViewById returns null and the next call on it throws NullPointerException.
	 */
	public static void setViewsSettings(View mainView) {

		// The font is read from the assets again on every call, so each screen that sets up its
		// header does this load.
		Typeface tf = Typeface.createFromAsset(
		        mainView.getContext().getAssets(), "fonts/comicSans.ttf");
		TextView text = (TextView) mainView.findViewById(R.id.tvHeader);
		text.setTypeface(tf);
		text.setTextColor(Color.WHITE);
		
		ImageView share = (ImageView) mainView.findViewById(R.id.shareImage);
		share.setOnClickListener(new OnClickListener() {

			@Override
	        public void onClick(View v) {
				
				// A click on the share image runs upgrade, which opens the store details page.
				upgrade(v.getContext());
	        }
			
		});
		
		ImageView settings = (ImageView) mainView
		        .findViewById(R.id.settingsImage);
		settings.setOnClickListener(new OnClickListener() {

			@Override
	        public void onClick(View v) {
				startSettings(v.getContext());
	        }
		});
		
		ImageView mail = (ImageView) mainView.findViewById(R.id.mailImage);

		
		// Sets the starting icon from the stored flag, which is false if the key has never been
		// written, so the icon matches before any click.
		boolean beforeClick = PreferenceUtil.getBoolean(mainView.getContext(),
		        "action_forwarding_key", false);
    	if (beforeClick) {
    		mail.setImageResource(R.drawable.common_on); 
    	} else {
    		mail.setImageResource(R.drawable.common_off);
    	}
    	
    	
		mail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The flag is read again at click time instead of reusing the outer value, so
				// repeated clicks keep switching between true and false.
				boolean beforeClick = PreferenceUtil.getBoolean(v.getContext(),
				        "action_forwarding_key", false);
		    	if (beforeClick) {
		    		PreferenceUtil.putBoolean(v.getContext(),
					        "action_forwarding_key", false);
		    		((ImageView)v).setImageResource(R.drawable.common_off);
		    		
		    	} else {
		    		PreferenceUtil.putBoolean(v.getContext(),
					        "action_forwarding_key", true);
		    		((ImageView)v).setImageResource(R.drawable.common_on);
		    	}
			}
		});
	}

	public static void share(Context context) {

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");

		String subject = context.getString(R.string.shareSubject);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		String text = context.getString(R.string.shareText);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);

		// The chooser lets the user pick the sending app each time, with the share string as its
		// title.
		context.startActivity(Intent.createChooser(emailIntent, context
		        .getString(R.string.share)));
	}

	public static void startSettings(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// With this flag, the settings screen is cleared from the task when the task is reset from
		// the launcher.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setClassName(context,
		        CustomPreferencesActivity.class.getName());
		context.startActivity(intent);
	}

	public static void startTwitter(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
		        .parse("https://twitter.com/sample_dev")));
	}
	
	public static void emailUs(Context context) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The recipients array has a second, empty address next to the contact address.
		String[] recipients = new String[] { "contact@apps.example", "" };
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
		        context.getString(R.string.app_name));
		emailIntent.putExtra(Intent.EXTRA_TEXT,
		        context.getString(R.string.text_email_message));
		emailIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(emailIntent,
		        context.getString(R.string.text_send_mail)));
	}
	
	public static void startInstruction(Context context) {
		Intent browserIntent = new Intent(
		        Intent.ACTION_VIEW,
		        Uri.parse("http://www.google.com/gwt/x?source=wax&u=http://docs.example/i/guide.htm&ei=nqpHUZmEJ8jm_Aar_oGYAw&wsc=fa&whp=3Atop"));
		context.startActivity(browserIntent);
	}
	
	public static void otherApp(Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri
		        .parse("market://search?q=pub:Sample+Publisher"));
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
		        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(i);
	}
	
	public static void upgrade(Context context) {
		
		final String ln = "market://details?id=com.smsman";
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ln));
		// NO_HISTORY keeps the store page off the back stack once the user leaves it.
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
		        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		try {
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "Play market client is not found",
			        Toast.LENGTH_LONG).show();
		}
	}
	
	
	
}
