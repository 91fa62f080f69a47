/*
 * Checks two utilities. ChangelogAdapter yields 13 rows, recycles the view it is given, and holds
 * the v1.0 entry in its last row. ScaningTimer, once its static instance is cleared, sends message
 * 1 to its handler about every 600 ms after being enabled and started, and sends none after
 * stopTimer.
 */
package com.zalnonor.slideunlock.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonor.slideunlock.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void changelogShowsThirteenRowsOnAListView() {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		ChangelogAdapter adapter = new ChangelogAdapter(list.getContext());
		list.setAdapter(adapter);
		assertEquals(13, list.getCount());
		View row = null;
		// Each call passes the previous row back as the convertView, and after the first call the
		// adapter must return that same view.
		for (int i = 0; i < 13; i++) {
			View next = adapter.getView(i, row, list);
			assertTrue(row == null || next == row);
			row = next;
		}
		// Row 12, the last one, holds the v1.0 entry.
		assertEquals("v1.0", text(row, R.id.changelog_version));
		assertEquals("03/20/2010", text(row, R.id.changelog_date));
		assertEquals("First version of FingerScanner has been released.",
				text(row, R.id.changelog_content));
	}

	@Test
	public void scaningTimerSendsMessageOneEvery600msUntilStopped() throws Exception {
		// Clears the static scaningTimer field, so getInstance runs with it null whatever an
		// earlier test left there.
		Field single = ScaningTimer.class.getDeclaredField("scaningTimer");
		single.setAccessible(true);
		single.set(null, null);
		final List<Integer> received = new ArrayList<Integer>();
		ScaningTimer timer = ScaningTimer.getInstance(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				received.add(msg.what);
			}
		});
		long begin = System.currentTimeMillis();
		// Enables sending before the timer starts.
		timer.sendMsg(true);
		timer.startTimer();
		// Polls every 20 ms for up to 5 s, idling the main looper so posted messages reach the
		// handler, until two messages have arrived.
		while (received.size() < 2 && System.currentTimeMillis() - begin < 5000) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		timer.stopTimer();
		// The second message comes no sooner than 1200 ms after the start, which is two 600 ms
		// periods.
		assertTrue(System.currentTimeMillis() - begin >= 1200);
		// Waiting 700 ms, longer than one period, and idling again would deliver a third message
		// if the timer were still running, so the list must hold exactly two 1s.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1, 1), received);
	}
}
