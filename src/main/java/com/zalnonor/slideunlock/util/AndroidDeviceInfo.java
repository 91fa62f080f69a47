package com.zalnonor.slideunlock.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * 获取android设备的一些信息.
 * 
 */
public class AndroidDeviceInfo {
	/**
	 * Each call to getInstance builds a new object, so nothing is shared between callers; the
	 * context is held for the object's lifetime.
	 */
	private Context mContext;
	private TelephonyManager mTelMgr;
	
	private AndroidDeviceInfo() {
		
	}
	
	private AndroidDeviceInfo(Context context) {
		mContext = context;
		// The TelephonyManager is fetched once here and reused by every operator and IMEI getter
		// below.
		mTelMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static AndroidDeviceInfo getInstance(Context context) {
		return new AndroidDeviceInfo(context);
	}
	
	/**
	 * 获取设备的IMEI.
	 * @return IMEI码
	 */
	public String getIMEI() {
		return mTelMgr.getDeviceId();
	}
	
	/**
	 * 获取Android API level
	 * @return API Level
	 */
	public String getAPILevel() {
		// Returns the level as a string from the older SDK field rather than the integer SDK_INT.
		return android.os.Build.VERSION.SDK;
	}
	
	/**
	 * 获取Android Release version
	 * @return Android Release Version.
	 */
	public String getSDKRelease() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取Android设备型号
	 * @return 设备型号
	 */
	public String getModelName() {
		return Build.MODEL;
	}
	
	/**
	 * 网络运营商名称
	 * @return 网络运营商名称
	 */
	public String getOperatorName() {
		return mTelMgr.getNetworkOperatorName();
	}
	
	/**
	 * 网络运营商代码
	 * @return 网络运营商代码
	 */
	public String getOperatorNo() {
		return mTelMgr.getNetworkOperator();
	}
	
	/**
	 * 获取网络运营商地区
	 * @return region
	 */
	public String getOperatorRegion() {
		return mTelMgr.getNetworkCountryIso();
	}
	
	/**
	 * 获取设备本地化 地区.
	 * 当用户在没有网络连接时可用.
	 * @return region
	 */
	public String getLocaleRegion() {
		// Display names are localized to the default locale, so the same device reports different
		// text under different languages.
		return Locale.getDefault().getDisplayCountry();
	}
	
	/**
	 * 获取设备本地化 语言.
	 * 当用户在没有网络连接时可用.
	 * @return language
	 */
	public String getLocaleLanguage() {
		return Locale.getDefault().getDisplayLanguage();
	}
	
	/**
	 * 获取产品名称
	 * @return 产品名称
	 */
	public String getProductName() {
		// The product fields come from IConsts constants, not from the installed package.
		return IConsts.APP_NAME;
	}
	
	/**
	 * 获取产品版本
	 * @return 产品版本
	 */
	public String getProductVersion() {
		return IConsts.APP_VERSION;
	}
	
	/**
	 * 获取产品类型
	 * @return 产品类型
	 */
	public String getProductType() {
		return IConsts.APP_TYPE;
	}
}
