/*
 * Stand-in for the offers-wall SDK's points account, which no package registry serves. The
 * balance lives in the app's own preferences and starts at 0, so the app counts as unpaid;
 * nothing in the app adds points, only a test's own call to awardPoints.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.content.SharedPreferences;

public class YoumiPointsManager {

	private static final String KEY_POINTS = "points";

	private static SharedPreferences account(Context context) {
		return context.getSharedPreferences("offers_points", Context.MODE_PRIVATE);
	}

	public static int queryPoints(Context context) {
		return account(context).getInt(KEY_POINTS, 0);
	}

	public static boolean spendPoints(Context context, int amount) {
		int points = queryPoints(context);
		if (points < amount) {
			return false;
		}
		return account(context).edit().putInt(KEY_POINTS, points - amount).commit();
	}

	public static boolean awardPoints(Context context, int amount) {
		return account(context).edit().putInt(KEY_POINTS, queryPoints(context) + amount).commit();
	}
}
