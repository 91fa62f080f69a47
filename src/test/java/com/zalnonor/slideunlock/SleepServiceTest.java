/*
 * Creates SleepService under Robolectric and checks how it reacts to screen broadcasts. After
 * screen off it opens the lock screen through a task on its timer, during a call it schedules
 * nothing, and a screen on cancels a lock still pending. The keyguard stays disabled while the
 * service lives and is enabled again on destroy. Because the timer runs tasks on its own thread,
 * the tests wait for it with drain before checking started activities.
 */
package com.zalnonor.slideunlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SleepServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Receivers run on the main looper, so idling it makes the service handle the broadcast before
	 * this method returns.
	 */
	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until every task that the service's timer holds now has run or been skipped. */
	private void drain(SleepService service) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// A java.util.Timer runs its tasks one at a time on a single thread, in order of due time.
		// This 50 ms task therefore finishes only after the tasks due before it, and the 5 s wait
		// fails the test instead of hanging.
		service.timer.schedule(new TimerTask() {
			public void run() {
				done.countDown();
			}
		}, 50);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void screenOffStartsLockScreenAndKeyguardFollowsService() throws Exception {
		Launcher.registerSounds();
		KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) app
				.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
		ServiceController<SleepService> c = Robolectric.buildService(SleepService.class).create();
		// Creating the service has already disabled the keyguard, which this lock reads back.
		assertFalse(shadowOf(keyguard).isEnabled());

		broadcast(Intent.ACTION_SCREEN_OFF);
		drain(c.get());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SlideUnlockActivity.class.getName(), started.getComponent().getClassName());
		// lockstatus 1 and mScreenStatus 1 both mark a lock opened after the screen went off.
		assertEquals(1, started.getIntExtra("lockstatus", 0));
		assertEquals(1, SlideUnlockActivity.mScreenStatus);

		c.destroy();
		assertTrue(shadowOf(keyguard).isEnabled());
	}

	@Test
	public void noLockDuringCallAndScreenOnCancelsPendingLock() throws Exception {
		SleepService service = Robolectric.buildService(SleepService.class).create().get();
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		broadcast(Intent.ACTION_SCREEN_OFF);
		// While off hook, the screen-off broadcast leaves timerTask null, so no lock is scheduled.
		assertNull(service.timerTask);

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		final CountDownLatch release = new CountDownLatch(1);
		// Blocks the timer thread until release, so the lock task scheduled by the next screen off
		// cannot run before the screen-on broadcast arrives.
		service.timer.schedule(new TimerTask() {
			public void run() {
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
		}, 0);
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertNotNull(service.timerTask);
		// Screen on must cancel the pending task, so after release and drain no activity has been
		// started.
		broadcast(Intent.ACTION_SCREEN_ON);
		release.countDown();
		drain(service);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
