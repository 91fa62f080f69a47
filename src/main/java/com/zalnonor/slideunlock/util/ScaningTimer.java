/*
 * Singleton background timer that, while started, wakes every 600 ms and, if sending is switched
 * on through sendMsg, posts an empty message with code 1 to the Handler and counts it; stopTimer
 * clears the flag and interrupts the sleep so the loop ends.
 */
package com.zalnonor.slideunlock.util;

import android.os.Handler;

public class ScaningTimer implements Runnable {
	private static ScaningTimer scaningTimer;

	//the main handler from the activity
	private Handler handler;

	private volatile boolean started = false;
	private volatile boolean shouldMsgSent = false;

	//to record the msg send by the timer.
	private volatile int msgSentCount = 0;

	private Thread threadTimer;

	private ScaningTimer(Handler handler) {
		this.handler = handler;
		
	}

	/**
	 * The first Handler passed in is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static ScaningTimer getInstance(Handler handler) {
		if (scaningTimer == null) {
			scaningTimer = new ScaningTimer(handler);
		}

		return scaningTimer;
	}

	@Override
	public void run() {
		try {
			while (started) {
				Thread.sleep(600);
				if(shouldMsgSent) {
					handler.sendEmptyMessage(1);
					synchronized (this) {
						msgSentCount++;
					}
				}
			}
		} catch (InterruptedException e) {
			
		}

	}
	
	public void startTimer() {
		started = true;
		// A thread already running is reused, so repeated startTimer calls do not spawn extra
		// loops.
		if (threadTimer == null) {
			threadTimer = new Thread(this);
			threadTimer.start();
		}
	}

	public void stopTimer() {
		started = false;

		if (threadTimer != null) {
			threadTimer.interrupt();
			threadTimer = null;
		}
	}

	public void sendMsg(boolean bool) {
		shouldMsgSent = bool;
	}

	public int getMsgSentCount() {
		return msgSentCount;
	}
	
	public synchronized void resetMsgSentCount() {
		msgSentCount = 0;
	}

}
