/*
 * Stand-in for the offers-wall SDK's status callback, which no package registry serves: only the
 * two methods that SettingsActivity implements.
 */
package net.youmi.android.appoffers;

import android.content.Context;

public interface CheckStatusNotifier {

	void onCheckStatusResponse(Context context, boolean isAppInvalid,
			boolean isInTestMode, boolean isDeviceInvalid);

	void onCheckStatusConnectionFailed(Context context);
}
