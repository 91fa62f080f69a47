/*
 * Runs a full-screen lock screen that shows a clock, a header view, a slide-to-unlock view,
 * battery and signal icons, and a background image chosen in preferences. onCreate builds the
 * window and views, gets the vibrator, timer and beep players, registers for battery and shutdown
 * broadcasts, listens for signal strength, binds SleepService, and 200 ms later changes the window
 * type. Each onResume reloads preferences, the background and the slide text. Key handling
 * swallows home, camera and volume keys and lets back through only after passwordCorrect has set
 * prepareToExit to 2. The delayed finish after that arrives through the handler as message 0.
 */
package com.zalnonor.slideunlock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.DigitalClock;
import android.widget.RelativeLayout;

import com.zalnonor.slideunlock.util.IConsts;
import com.zalnonor.slideunlock.util.ScaningTimer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SlideUnlockActivity extends Activity implements
		View.OnTouchListener, Animation.AnimationListener, View.OnClickListener {
	private static final String TAG = "SlideUnlockActivity";
	private DrawUnlockSreen mSlideView = null;
	private HeadBgControl mHeadView = null;
	private View mCurrentView;
	private Vibrator vibrator;
	private MediaPlayer mUnlockBeep;
	private MediaPlayer mLockBeep;
	/**
	 * Shared instance from ScaningTimer.getInstance, given this activity's handler in onCreate so
	 * the timer can post messages 0 and 1 to it.
	 */
	private ScaningTimer scaningTimer;
	private Bitmap mBgBitmap;
	private SharedPreferences sp;

	private float vol;
	/**
	 * Gate for the back key in onKeyDown: -1 by default, 2 once passwordCorrect runs; 1 makes the
	 * next back press reset it to -1.
	 */
	private int prepareToExit = -1;
	/**
	 * Set when SleepService connects and cleared when it disconnects.
	 */
	private boolean serviceBinded = false;
	
	/**
	 * Used only to post the delayed window-type change from onCreate.
	 */
	private Handler mHandler = new Handler();

	private Runnable mDisableHomeKeyRunnable = new Runnable() {
		@Override
		public void run() {
			disableHomeKey();
		}
	};

	public void disableHomeKey() {
		// Switches the window to TYPE_SYSTEM_ALERT; it runs on the main thread 200 ms after
		// onCreate posts it.
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBinded = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(getClass().getName(), "Service disconnected");
			serviceBinded = false;
		}

	};

	/**
	 * Main-thread handler for messages from ScaningTimer and passwordCorrect: 0 finishes the
	 * activity, 1 gives a 30 ms vibration unless the cb_vibrate preference is false. Other values
	 * are ignored. It reads sp, which is first assigned in onResume.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
			    if (sp.getBoolean("cb_vibrate", true)){
			        vibrator.vibrate(30);
			    }
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Compares the raw EXTRA_LEVEL value against fixed cutoffs; for example a level of 50 is not
	 * below 45 but is below 65, so battery3 is shown. Levels of 85 and up show battery5.
	 */
	private static void refreshBatteryIcon(View batteryView, int batteryLevel) {
		int batteryIcon;
		if (batteryLevel < 8) {
			batteryIcon = R.drawable.battery0;
		} else if (batteryLevel < 25) {
			batteryIcon = R.drawable.battery1;
		} else if (batteryLevel < 45) {
			batteryIcon = R.drawable.battery2;
		} else if (batteryLevel < 65) {
			batteryIcon = R.drawable.battery3;
		} else if (batteryLevel < 85) {
			batteryIcon = R.drawable.battery4;
		} else {
			batteryIcon = R.drawable.battery5;
		}
		batteryView.setBackgroundResource(batteryIcon);
	}

	/**
	 * Maps an ASU reading to four bars: 10 is not below 7 but is below 18, so signal3; anything 18
	 * or higher, including large values, gives signal4.
	 */
	private static void refreshSignalIcon(View signalView, int asu) {
		int signalIcon;
		if (asu < 4) {
			signalIcon = R.drawable.signal1;
		} else if (asu < 7) {
			signalIcon = R.drawable.signal2;
		} else if (asu < 18) {
			signalIcon = R.drawable.signal3;
		} else {
			signalIcon = R.drawable.signal4;
		}
		signalView.setBackgroundResource(signalIcon);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering in onCreate delivers
			// the current level at once and the icon is filled without waiting for a change. A
			// missing level extra counts as 0 and shows battery0.
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				refreshBatteryIcon(findViewById(R.id.battery_indicator), level);
			} else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
				restoreHomeKey();
				Log.i(TAG, "released home key at shutting down");
			}
		}
	};

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthChanged(int asu) {
			refreshSignalIcon(findViewById(R.id.signal_indicator), asu);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initWindow must run first: requestWindowFeature has to precede setContentView, and
		// initViews needs the content view to find its layouts.
		initWindow();
		initViews();

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		scaningTimer = ScaningTimer.getInstance(handler);
		mUnlockBeep = MediaPlayer.create(this, R.raw.unlock);
		mLockBeep = MediaPlayer.create(this, R.raw.lock);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_SHUTDOWN);
		registerReceiver(mBroadcastReceiver, filter);

		TelephonyManager mTelephonyManager;
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTH);

		bindService(new Intent(this, SleepService.class), conn,
				BIND_AUTO_CREATE);
		mHandler.postDelayed(mDisableHomeKeyRunnable, 200);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every touch goes through here; the timer gets sendMsg(false), is stopped, and its
		// sent-message count is reset. Returning true consumes the event, so the touched view's
		// own touch handling is skipped.
		mCurrentView = view;
		scaningTimer.sendMsg(false);
		scaningTimer.stopTimer();
		scaningTimer.resetMsgSentCount();
		return true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Gives a 40 ms vibration on each repeat of an animation this activity listens to.
		vibrator.vibrate(40);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	public static String mBgFilePath = "";

	/**
	 * Falls back to the bundled de_bg image when the file can't be decoded, so a scaled bitmap is
	 * always returned; createScaledBitmap uses filtering and stretches to the exact size without
	 * keeping the aspect ratio.
	 */
	private Bitmap getScaledBitmap(String path, int dstWidth, int dstHeight) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.de_bg);
		return Bitmap.createScaledBitmap(bitmap,
				dstWidth, dstHeight, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		String bgpath = sp.getString("choose_background_image", "");
        // Any non-empty stored path is decoded as a file path and scaled to a fixed 480 x 800;
        // a file that can't be decoded gives the bundled background at that size. An empty or
        // missing path uses the bundled background as it is.
        if (!"".equals(bgpath)) {
            mBgBitmap = getScaledBitmap(bgpath, 480, 800);
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), mBgBitmap));
        } else {
            mBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.de_bg);
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), mBgBitmap));
        }
		// The stored display_text replaces the "Slide to unlock" text set in initViews; "0" is
		// used when the preference is absent.
		mSlideView.setDisplayText(sp.getString("display_text", "0"));
		mSlideView.Reset();
		initPreference();

		Intent intentFP = getIntent();
		intentFP.getExtras();
		intentFP.getIntExtra("lockstatus", 0);
		// mScreenStatus 1 makes this resume play the lock beep once and then clears it to 0. The
		// volume is vol_beep times 0.03, so the default 5 gives 0.15 and 10 gives 0.3.
		if (mScreenStatus == 1) {
			if (sp.getBoolean("key_of_beep", true)) {
				float vol = sp.getInt("vol_beep", 5) * 0.03f;
				mLockBeep.setVolume(vol, vol);
				mLockBeep.seekTo(0);
				mLockBeep.start();
			}
			mScreenStatus = 0;
		}
		if (homeDisabled) {
			disableHomeKey(getApplicationContext());
		}
		if (!statusBarEnabled) {
			findViewById(R.id.battery_indicator).setVisibility(View.INVISIBLE);
			findViewById(R.id.signal_indicator).setVisibility(View.INVISIBLE);
			findViewById(R.id.lock_indicator).setVisibility(View.INVISIBLE);
		}
	}

    public static final boolean isScreenLocked(Context c) {  
        KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input.
        return mKeyguardManager.inKeyguardRestrictedInputMode();  
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All keys are consumed by default; only back with prepareToExit at 2 reaches the default
		// handling, which finishes the activity.
		boolean result = true;
		if (prepareToExit == 2 && keyCode == KeyEvent.KEYCODE_BACK)
			result = super.onKeyDown(keyCode, event);
		else if (prepareToExit == 1 && keyCode == KeyEvent.KEYCODE_BACK)
			prepareToExit = -1;
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes onCreate's registrations: the receiver, then the phone listener via LISTEN_NONE,
		// then the two MediaPlayers are released.
		unregisterReceiver(mBroadcastReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mUnlockBeep.release();
		mLockBeep.release();
		// The binding made in onCreate is released whether or not the service is connected now.
		unbindService(conn);
	}

	public static int mScreenStatus = 0;// 0:lock or other ;1:off
	private int times;
	private boolean homeDisabled;
	private boolean statusBarEnabled;
	private boolean tipShownEnabled;

	/**
	 * Called from each onResume, so preference changes take effect on the next resume.
	 * homeDisabled is set to false here rather than read from preferences.
	 */
	private void initPreference() {
		times = sp.getInt("unlock_times", 3);
		homeDisabled = false;
		statusBarEnabled = sp.getBoolean("cb_status_bar", true);
		tipShownEnabled = sp.getBoolean("cb_tipshow", true);
	}

	private void showTipToast() {
	}

	private void initOthers() {
	}

	private void initWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.slideunlock);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// These keys return true before reaching the window or views, so onKeyDown never sees
		// them; all other keys go through normal dispatch.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	private void initViews() {
		((DigitalClock) findViewById(R.id.digital_clock)).setTypeface(Typeface
				.createFromAsset(getAssets(), "times.ttf"));
		((DigitalClock) findViewById(R.id.digital_clock)).setTextColor(Color.WHITE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Display display = getWindowManager().getDefaultDisplay();
		mHeadView = new HeadBgControl(this, dm.widthPixels, dm.heightPixels);
		// Only an exact width of 240 or 320 selects those argument sets; any other width, such as
		// 480 or 720, uses the last set.
		if (dm.widthPixels == 240)
			mSlideView = new DrawUnlockSreen(this, dm.widthPixels,
					dm.heightPixels, 16, 40, 0, display.getWidth(), this, 18,
					14);
		else if (dm.widthPixels == 320) {
			mSlideView = new DrawUnlockSreen(this, dm.widthPixels,
					dm.heightPixels, 22, 55, 0, display.getWidth(), this, 25,
					20);
		} else
			mSlideView = new DrawUnlockSreen(this, dm.widthPixels,
					dm.heightPixels, 35, 55, 0, display.getWidth(), this, 37,
					28);
		mSlideView.setDisplayText("Slide to unlock");
		mSlideView.setStart(true);
		RelativeLayout hLayout = (RelativeLayout) findViewById(R.id.head_layout);
		RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.unlock_layout);

		// The header and slide views are added in code into layouts from R.layout.slideunlock, so
		// they only exist after setContentView in initWindow.
		hLayout.addView(mHeadView);
		mLayout.addView(mSlideView);
	}

	/**
	 * Plays the unlock beep with the same volume formula as the lock beep, then sends the task to
	 * the back instead of finishing, so this activity stays alive for the next lock.
	 */
	public void Unlock() {
		if (sp.getBoolean("key_of_beep", true)) {
			vol = sp.getInt("vol_beep", 5) * 0.03f;
			mUnlockBeep.setVolume(vol, vol);
			mUnlockBeep.seekTo(0);
			mUnlockBeep.start();
		}
		moveTaskToBack(true);
	}

	/**
	 * Collects the package and class name of every activity that answers a MAIN intent with the
	 * HOME and DEFAULT categories; an empty query result gives an empty array.
	 */
	private ComponentName[] getHomeCNs(PackageManager pm) {
		Intent homeIntent = new Intent();
		homeIntent.setAction(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addCategory(Intent.CATEGORY_DEFAULT);

		List<ResolveInfo> homeList = pm.queryIntentActivities(homeIntent,
				PackageManager.MATCH_DEFAULT_ONLY);

		List<ComponentName> componentNameList = new ArrayList<ComponentName>();

		for (Iterator<ResolveInfo> iterator = homeList.iterator(); iterator
				.hasNext();) {
			ActivityInfo currActivityInfo = iterator.next().activityInfo;
			componentNameList.add(new ComponentName(
					currActivityInfo.packageName, currActivityInfo.name));
		}

		ComponentName[] cns = new ComponentName[componentNameList.size()];

		for (int i = 0; i < cns.length; i++) {
			cns[i] = componentNameList.get(i);
		}
		return cns;
	}

	/**
	 * Registers this activity as the preferred handler for the home intent among all home
	 * components found by getHomeCNs, using MATCH_CATEGORY_EMPTY as the match level.
	 */
	private void disableHomeKey(Context context) {
		PackageManager pm = getPackageManager();
		IntentFilter homeIntentFilter = new IntentFilter(Intent.ACTION_MAIN);
		homeIntentFilter.addCategory(Intent.CATEGORY_HOME);
		homeIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName[] components = getHomeCNs(pm);
		ComponentName currComponent = new ComponentName(context.getPackageName(), getClass().getName());
		pm.addPreferredActivity(homeIntentFilter,
				IntentFilter.MATCH_CATEGORY_EMPTY, components, currComponent);
	}

	private void restoreHomeKey() {
	}

	@Override
	public void onClick(View v) {
	}

	void passwordCorrect() {
		// Set first so a back press made during the finish delay passes through onKeyDown.
		prepareToExit = 2;
		new Thread() {
			public void run() {
				restoreHomeKey();
				Log.i(TAG, "released home key at access granted");
			}
		}.start();
		// Finish is posted as message 0 after FINISH_DELAY_TIME (1625 ms), which gives the background
		// thread time to run restoreHomeKey before the activity goes away.
		handler.sendEmptyMessageDelayed(0, IConsts.FINISH_DELAY_TIME);
	}
}
