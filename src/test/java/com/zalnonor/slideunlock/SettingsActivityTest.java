/*
 * Exercises SettingsActivity under Robolectric. It covers the activity the launcher resolves, the
 * preference list and options menu, the points dialog shown on start, starting and stopping
 * SleepService from the enable box, boot autostart and the four-character password rule. Taps go
 * through click and press, which SlideUnlockActivityTest also uses. Each of them idles the main
 * looper after acting, so dialogs and other work posted by the tap have run before the test
 * asserts.
 */
package com.zalnonor.slideunlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalnonor.slideunlock.util.PasswordEditPreference;

import java.io.FileInputStream;

import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create, start and resume and makes the window visible, so any dialog shown on
	 * start is already up when this returns.
	 */
	private ActivityController<SettingsActivity> start() {
		return Robolectric.buildActivity(SettingsActivity.class).setup();
	}

	/** Clicks a preference's row in the settings list, as a user's tap does. */
	static void click(PreferenceActivity a, String key) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Adapter items are the Preference objects themselves, so an identity check against
			// findPreference picks the row. A key with no row falls through to fail below.
			if (adapter.getItem(i) == a.findPreference(key)) {
				// Passes no row view and reuses the position as the item id.
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row for " + key);
	}

	/**
	 * getButton yields null when the dialog has no button of that kind, so the dialog must be
	 * showing with that button.
	 */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherShowsPreferenceListAndMenu() {
		ResolveInfo launcher = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
		assertEquals(SettingsActivity.class.getName(), launcher.activityInfo.name);

		SettingsActivity a = start().get();
		assertSame(a.findViewById(android.R.id.list), a.getListView());
		for (String key : new String[] { "cb_enable", "cb_autostart", "choose_background_image",
				"display_text", "key_of_beep" }) {
			assertNotNull(key, a.findPreference(key));
		}
		// Pins the total row count at 7, so adding or removing any row on the screen changes this
		// number.
		assertEquals(7, a.getListView().getAdapter().getCount());
		// Builds the menu directly on a RoboMenu rather than through the activity's window. Ids 1,
		// 2, 3 and 5 are the ones the later tests click, for preview, suggest, about and exit.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int id : new int[] { 1, 2, 3, 5 }) {
			assertNotNull(menu.findItem(id));
		}
	}

	@Test
	public void pointsDialogBackClosesSettingsAndOkOpensOffers() {
		SettingsActivity a = start().get();
		// With no points awarded the balance is 0, so starting shows the hint dialog about lacking
		// points.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.dialog_hint_title), dialog.getTitle());
		assertEquals(app.getString(R.string.dialog_point_lack_text), dialog.getMessage());

		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(YoumiOffersManager.ACTION_SHOW_OFFERS,
				shadowOf(app).getNextStartedActivity().getAction());
		assertFalse(a.isFinishing());

		// A second activity is needed because the positive press closed the first one's dialog.
		SettingsActivity b = start().get();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(b.isFinishing());
	}

	@Test
	public void hundredPointsArePaidOnceAndStoredZeroSkipsDialog() throws Exception {
		// Awarding 150 lets the start pay 100 exactly once: no dialog appears, 150 - 100 leaves a
		// balance of 50, and 0 is written to isautostart.txt.
		YoumiPointsManager.awardPoints(app, 150);
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(50, YoumiPointsManager.queryPoints(app));
		// Reads at most 8 bytes and builds the string only from the n bytes actually read.
		byte[] stored = new byte[8];
		int n = new FileInputStream(app.getFileStreamPath("isautostart.txt")).read(stored);
		assertEquals("0", new String(stored, 0, n));

		// A balance of 50 no longer covers 100, so the missing dialog on this second start is due
		// to the stored 0.
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void enableBoxStartsAndStopsSleepServiceAndOnStartFollowsIt() {
		ActivityController<SettingsActivity> c = start();
		// The enable box starts unchecked, so starting the activity stops the service.
		assertEquals(SleepService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		click(c.get(), "cb_enable");
		assertEquals(SleepService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Clearing the recorded starts means the next assertion sees only what the restart does.
		shadowOf(app).clearStartedServices();
		// pause, stop and restart run onStart again; with the box now checked, this starts the
		// service.
		c.pause().stop().restart();
		assertEquals(SleepService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// A second click unchecks the box and stops the service.
		click(c.get(), "cb_enable");
		assertEquals(SleepService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void previewOpensLockScreen() {
		SettingsActivity a = start().get();
		assertTrue(shadowOf(a).clickMenuItem(1));
		assertEquals(SlideUnlockActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void suggestOpensMailChooser() {
		SettingsActivity a = start().get();
		shadowOf(a).clickMenuItem(2);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent as its EXTRA_INTENT, and the test expects
		// exactly one recipient address.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void aboutShowsDialog() {
		SettingsActivity a = start().get();
		shadowOf(a).clickMenuItem(3);
		assertEquals(app.getString(R.string.about),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void exitFinishesAndBackMovesTaskToBack() {
		SettingsActivity a = start().get();
		// Back only moves the task to the background; menu item 5 is what finishes the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(a).isTaskMovedToBack());
		assertFalse(a.isFinishing());
		shadowOf(a).clickMenuItem(5);
		assertTrue(a.isFinishing());
	}

	@Test
	public void autostartOpensSettingsOnBootOnlyWhenOn() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Broadcasts are delivered on the main looper, so it is idled before checking. With
		// autostart off, nothing is started.
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		SettingsActivity a = start().get();
		// Checking the autostart box makes the next boot broadcast open the settings screen.
		click(a, "cb_autostart");
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordKeepsOnlyFourCharacters() {
		SettingsActivity a = start().get();
		// Adds the preference to the screen at run time, then idles the looper so the list has a
		// row that click can find.
		PasswordEditPreference pwd = new PasswordEditPreference(a);
		pwd.setKey("text_pwd");
		a.getPreferenceScreen().addPreference(pwd);
		shadowOf(Looper.getMainLooper()).idle();

		// "4321" is accepted and stored. "12345" has five characters, so it is refused with an
		// alert and the stored value stays 4321.
		for (String typed : new String[] { "4321", "12345" }) {
			click(a, "text_pwd");
			pwd.getEditText().setText(typed);
			press((AlertDialog) pwd.getDialog(), AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals("4321", a.getPreferenceManager().getSharedPreferences().getString("text_pwd", null));
		assertEquals("Password MUST be a 4 digits code.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
