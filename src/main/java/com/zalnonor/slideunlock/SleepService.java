/*
 * Runs in the background to show SlideUnlockActivity each time the screen turns off. onCreate
 * disables the system keyguard, starts listening to call state and registers a receiver for screen
 * off and on, and onDestroy undoes each of these. On screen off, unless a call is off-hook,
 * startFingerScanner schedules a TimerTask that sends a PendingIntent for the activity. Screen on
 * cancels a task that is still waiting. callState and timerTask are shared between the receiver,
 * the phone listener and the timer thread.
 */
package com.zalnonor.slideunlock;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 后台服务
 *
 */
public class SleepService extends Service {

	private SharedPreferences sp;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private KeyguardManager mKeyguardManager;

	private int startDelayTime;

	/**
	 * Starts idle, so a screen-off before the first call-state callback still launches the lock
	 * screen.
	 */
	private int callState = TelephonyManager.CALL_STATE_IDLE;
	
	private MediaPlayer mLockBeep;

	private PhoneStateListener mTelListener = new MyTelListener();

	/**
	 * 等待指定时间后,启动锁屏界面
	 * 要求:可以在唤醒时取消当前任务
	 */
	Timer timer = new Timer();
	TimerTask timerTask = null;

	/**
	 * 屏幕点亮和熄灭的监听器
	 * 灭屏 启动锁屏界面 点亮 取消待执行的任务
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

				sp = PreferenceManager.getDefaultSharedPreferences(context);

				boolean lockInCalling = false;

				// With a delay of 0 the task is scheduled for 0 ms and runs at once on the timer
				// thread, so cancelling on screen on only matters for a larger delay.
				startDelayTime = 0;
				
				SlideUnlockActivity.mScreenStatus = 0;
				
				sp = null;

				// lockInCalling is false here, so the lock screen is skipped only while a call is
				// off-hook.
				if (lockInCalling) {
					startFingerScanner();
				} else {
					if (callState != TelephonyManager.CALL_STATE_OFFHOOK) {
						startFingerScanner();
					}
				}


			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				
				if (timerTask != null)
					timerTask.cancel();
			}

		}
	};
    
	/**
	 * 在与Activtiy通信时,返回自己对象的代理
	 */
	public class LocalBinder extends Binder {
		/**
		 * Lets a caller bound in the same process reach this service instance directly.
		 */
		SleepService getService() {
			return SleepService.this;
		}
	}
	
	
	
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	
	/**
	 * 延时后启动锁屏界面
	 */
	private void startFingerScanner() {
		
		timerTask = null;
		// A cancelled TimerTask cannot be scheduled again, so each screen-off builds a new one.
		timerTask = new TimerTask() {//计时器

			@Override
			public void run() {
				Intent intentFP = new Intent(SleepService.this,
						SlideUnlockActivity.class);
				// NEW_TASK is needed because the intent starts an activity from a service context
				// rather than from an activity.
				intentFP.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentFP.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SlideUnlockActivity.mScreenStatus = 1;
				intentFP.putExtra("lockstatus", 1);
				PendingIntent pi = PendingIntent.getActivity(SleepService.this,0, intentFP, 0);
				try {
					pi.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
		};

		// The delay is held in seconds and converted to milliseconds here.
		timer.schedule(timerTask, startDelayTime * 1000);
	}

	/**
	 * 在Service第一次被创建后将调用此回调方法
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		mLockBeep = MediaPlayer.create(this,R.raw.lock);
		
		mKeyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock(getPackageName());
		// The keyguard stays disabled for as long as the service lives, and onDestroy re-enables
		// it.
		mKeyguardLock.disableKeyguard();

		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mTelephonyManager.listen(mTelListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		

		registerScreenEventReceiver();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(receiver);
		mKeyguardLock.reenableKeyguard();
		if (timerTask != null )
			timerTask.cancel();
		// After cancel, the timer accepts no new tasks; the receiver is unregistered first, so no
		// screen-off can try to schedule one.
		timer.cancel();
		mLockBeep.release();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mTelListener,
				PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}
	
	/**
	 * 注册屏幕事件监听器
	 */
	private void registerScreenEventReceiver() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 电话状态监听
	 */
	class MyTelListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			
			// Kept for the screen-off check, which compares it with CALL_STATE_OFFHOOK.
			callState = state;
		}
	}

}
