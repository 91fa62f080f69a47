/*
 * Settings entry for a background image: setImageSrc keeps the given file path in mValue and
 * persists it under this preference's key.
 */
package com.zalnonor.slideunlock.util;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ChooseBackGroundPreference extends Preference {
	public String mValue;
	private static final String androidns="http://schemas.android.com/apk/res/android";
	
	public ChooseBackGroundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public void setImageSrc(String filepath) {
		mValue=filepath;
		persistString(mValue);
	}

}
