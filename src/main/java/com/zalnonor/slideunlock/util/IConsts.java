/*
 * Shared constants: SharedPreferences keys for the app's settings, a default password, the product
 * name, version and type that AndroidDeviceInfo reports, timeouts, broadcast action strings and
 * message codes for update checks.
 */
package com.zalnonor.slideunlock.util;

/**
 * Interface for constants.
 *
 */
public interface IConsts {
	//Keys in SharedPrefence 
	public static final String KEY_OF_ENABLE_FINGERPRINT="cb_enable";
	/**
	 * Each value is a stored preference key, so renaming one leaves settings saved under the old
	 * name unread.
	 */
	public static final String KEY_OF_AUTO_START="cb_autostart";
	public static final String KEY_OF_SET_4_DIGITS_PASSWORD="text_pwd";
	public static final String KEY_OF_ENABLE_PASSWORD_PROTECTED="cb_enable_pwd";
	public static final String KEY_OF_USE_CUSTOM_TIP="cb_use_custom_tip";
	public static final String KEY_OF_EDIT_TIP="tip_custom_text";
	public static final String KEY_OF_SHOW_TIP_AT_LOCKED="cb_tipshow";
	public static final String KEY_OF_ENABLE_STATUS_BAR="cb_status_bar";
	public static final String KEY_OF_VIBRATE_ASSISTANCE="cb_vibrate";
	public static final String KEY_OF_LOCK_IN_CALLING="cb_lock_in_calling";
	public static final String KEY_OF_HOME_BUTTON_DISABLED="cb_home_disabled";
	public static final String KEY_OF_OPEN_TIMES="open_times";
	
	public static final String KEY_OF_DELAY_START="delay_start";
	
	public static final String KEY_OF_HAS_REPORTED="has_reported";
	public static final String KEY_OF_TEXT_DISPLAY="display_text";
	public static final String KEY_OF_UNLOCK_CONDITION="unlock_times";
	
	//Choose Background Image.
	public static final String KEY_OF_CHOOSE_BACKGROUND_IMAGE="choose_background_image";
	
	//Keys for beep volumes.
	public static final String KEY_OF_ENABLE_BEEP="key_of_beep";
	public static final String KEY_OF_BEEP_VOLUME="vol_beep";
	
	public static final int FINISH_DELAY_TIME=1625;
	
	/**
	 * Four characters long, matching the length PasswordEditPreference requires before it saves a
	 * new password.
	 */
	public static final String DEFAULT_PASSWORD="1234";
	
	/**
	 * Returned unchanged by getProductName, getProductVersion and getProductType in
	 * AndroidDeviceInfo.
	 */
	public static final String APP_NAME="SlideUnlock";
	public static final String APP_VERSION="2.0";
	public static final String APP_TYPE="pro";
	
	public static final int HTTP_TIMEOUT=60000;
	public static final int SOCKET_TIMEOUT=60000;	
	
	public static final String ACTION_SHUT_DOWN="android.intent.action.ACTION_SHUTDOWN";
	public static final String ACTION_TC_COMN="mobi.thinkchange.android.receiver.COMN_ACTION";
	
	public static final String CKUPDATE_REQ_TYPE="ck_update_type";
	/**
	 * Consecutive values, so a Handler can tell first-check, repeat-check and dialog-close results
	 * apart by message code.
	 */
	public static final int	 CKUPDATE_REQ_1ST=28672;		//用于第一次自动检查时Handle返回消息
	public static final int	 CKUPDATE_REQ_2ED=28673;		//用于再次自动检查时Handle返回消息
	public static final int	 CKUPDATE_REQ_CLOSE=28674;		//用于检查后关闭Dialog时Handle返回消息
}
