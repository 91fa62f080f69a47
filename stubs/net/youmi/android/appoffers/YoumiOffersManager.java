/*
 * Stand-in for the offers-wall SDK, an ad service that no package registry serves. It keeps no
 * account and ships no wall: showOffers only asks the system to open one by its action.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.content.Intent;

public class YoumiOffersManager {

	public static final String ACTION_SHOW_OFFERS = "net.youmi.android.appoffers.SHOW_OFFERS";

	public static void init(Context context, String appId, String appSecret) {
	}

	public static void showOffers(Context context, int type) {
		Intent intent = new Intent(ACTION_SHOW_OFFERS);
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
