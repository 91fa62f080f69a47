package com.zalnonor.slideunlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class receives the boot broadcast and starts
 * the settings activity, if autostart is enabled
 * in the user's settings.
 */
public class BootReceiver extends BroadcastReceiver {

/**
 * Runs on the boot broadcast. The settings activity is opened only when the "cb_autostart"
 * preference is true, and a missing preference counts as false.
 */
public void onReceive(Context context, Intent intent) {

final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
boolean enableFP = mPrefs.getBoolean("cb_autostart", false);

if (enableFP){

Intent i = new Intent(context, SettingsActivity.class);
// set the new task flag
i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
context.startActivity(i);

}

}
}
