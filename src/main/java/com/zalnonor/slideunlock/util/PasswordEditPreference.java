/*
 * Edit-text preference that saves a new password only when the dialog is confirmed with exactly
 * four characters; a confirmed entry of any other length shows an alert and keeps the old value.
 */
package com.zalnonor.slideunlock.util;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class PasswordEditPreference extends EditTextPreference {

	public PasswordEditPreference(Context context) {
		super(context);
	}

	public PasswordEditPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PasswordEditPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if(positiveResult) {
			// Only the character count is tested; skipping super on this branch is what keeps the
			// entry from being persisted.
			if(getEditText().getText().length() != 4) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
				dialog
					.setTitle("Password is NOT Changed")
					.setMessage("Password MUST be a 4 digits code.")
					.show();
				
			}else {
				super.onDialogClosed(positiveResult);
			}
		}else {
			super.onDialogClosed(positiveResult);
		}

	}

}
