/*
 * Static entry points that turn app, page, button and push events into Intents aimed at
 * StatisticsService, stamping each with the current time in milliseconds. Every method logs the
 * event, puts the TYPE_KEY code and TIME_KEY, adds its event-specific extras under the shared key
 * constants, and starts the service through the application context, so no work beyond building
 * the Intent happens in the caller. The type codes and key names are the values under which each
 * event's data travels in the Intent.
 */
package com.obtavan.auction.statistics;

import android.content.Intent;

import com.common.log.AppLogger;
import com.obtavan.auction.CustomApplication;

public class StatisticsTracker {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_APP_ENTER = 1;
	public static final int TYPE_APP_EXIT = 2;
	public static final int TYPE_PAGE_ENTER = 3;
	public static final int TYPE_PAGE_EXIT = 4;
	public static final int TYPE_BUTTON_CLICK = 5;
	public static final int TYPE_PUSH = 11;
	/**
	 * Extra names under which each track method stores its values in the Intent.
	 */
	public static final String TYPE_KEY = "type_key";
	public static final String TIME_KEY = "time_key";
	public static final String TAG_KEY = "tag_key";
	public static final String NAME_KEY = "name_key";
	public static final String EXTRA_KEY = "extra_key";

	public static void trackAppEnter() {
		long time = System.currentTimeMillis();
		AppLogger.e("App entry time = " + time);
		Intent intentPage = new Intent(CustomApplication.getContext(), StatisticsService.class);
		intentPage.putExtra(TYPE_KEY, TYPE_APP_ENTER);
		// The timestamp travels as a decimal string built by concatenation, not as a long extra.
		intentPage.putExtra(TIME_KEY, time + "");
		CustomApplication.getContext().startService(intentPage);
	}

	public static void trackAppExit() {
		long time = System.currentTimeMillis();
		AppLogger.e("App exit time = " + time);
		Intent intentPage = new Intent(CustomApplication.getContext(), StatisticsService.class);
		intentPage.putExtra(TYPE_KEY, TYPE_APP_EXIT);
		intentPage.putExtra(TIME_KEY, time + "");
		CustomApplication.getContext().startService(intentPage);
	}

	/**
	 * Page enter and exit put the same tag and name extras and differ only in the type code and
	 * the log text.
	 */
	public static void trackPageEnter(String tag, String name) {
		long time = System.currentTimeMillis();
		AppLogger.e("Page tag = " + tag + " name = " + name + " entry time = " + time);
		Intent intentPage = new Intent(CustomApplication.getContext(), StatisticsService.class);
		intentPage.putExtra(TYPE_KEY, TYPE_PAGE_ENTER);
		intentPage.putExtra(TIME_KEY, time + "");
		intentPage.putExtra(TAG_KEY, tag);
		intentPage.putExtra(NAME_KEY, name);
		CustomApplication.getContext().startService(intentPage);
	}

	public static void trackPageExit(String tag, String name) {
		long time = System.currentTimeMillis();
		AppLogger.e("Page tag = " + tag + " name = " + name + " exit time = " + time);
		Intent intentPage = new Intent(CustomApplication.getContext(), StatisticsService.class);
		intentPage.putExtra(TYPE_KEY, TYPE_PAGE_EXIT);
		intentPage.putExtra(TIME_KEY, time + "");
		intentPage.putExtra(TAG_KEY, tag);
		intentPage.putExtra(NAME_KEY, name);
		CustomApplication.getContext().startService(intentPage);
	}

	/**
	 * extra is passed through as a raw string; nothing here parses or checks it.
	 */
	public static void trackButtonClick(String tag, String name, String extra) {
		long time = System.currentTimeMillis();
		AppLogger.e("Btn tag = " + tag + " name = " + name + " extra = " + extra + " click time = " + time);
		Intent intentBtn = new Intent(CustomApplication.getContext(), StatisticsService.class);
		intentBtn.putExtra(TYPE_KEY, TYPE_BUTTON_CLICK);
		intentBtn.putExtra(TIME_KEY, time + "");
		intentBtn.putExtra(TAG_KEY, tag);
		intentBtn.putExtra(NAME_KEY, name);
		intentBtn.putExtra(EXTRA_KEY, extra);
		CustomApplication.getContext().startService(intentBtn);
	}

	/**
	 * Unlike the other events, push data uses the literal keys "type" and "messageId" instead of
	 * the shared constants, and this string type is separate from the integer TYPE_KEY code.
	 */
	public static void trackPush(String type, String id) {
		long time = System.currentTimeMillis();
		AppLogger.e("App push time = " + time);
		Intent intentPush = new Intent(CustomApplication.getContext(), StatisticsService.class);
		intentPush.putExtra("type", type);
		intentPush.putExtra("messageId", id);
		intentPush.putExtra(TYPE_KEY, TYPE_PUSH);
		intentPush.putExtra(TIME_KEY, time + "");
		CustomApplication.getContext().startService(intentPush);
	}

}
