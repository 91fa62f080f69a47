/*
 * Tests the lock screen as SleepService opens it. It covers the layout, the default or picked
 * background, the battery and signal icons, slide-to-unlock, key handling, sounds, and the release
 * of the listener, service binding and slide thread on destroy. Checks compare pixels rather than
 * drawables: colour takes a resource's top-left pixel, and Screen draws a view into a bitmap while
 * recording the last string drawn. setUp registers the sounds, records every MediaPlayer created
 * so playing can tell whether a sound is running, and resets the background and display text.
 * Gallery plays the content provider behind a picked image, for the round trip from settings to
 * lock screen.
 */
package com.zalnonor.slideunlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideUnlockActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every MediaPlayer created during the test, filled by the create listener set in setUp.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Launcher.registerSounds();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// An empty background path shows the default image. commit writes synchronously, so the
		// activity started next reads these values.
		prefs.edit().putString("choose_background_image", "").putString("display_text", "hi").commit();
	}

	/** The lock screen as SleepService's timer opens it after the screen went off. */
	private SlideUnlockActivity lockAfterScreenOff() {
		// Sets mScreenStatus to 1 and passes lockstatus 1, as the service does. The first test
		// checks that the activity resets mScreenStatus to 0.
		SlideUnlockActivity.mScreenStatus = 1;
		return Robolectric.buildActivity(SlideUnlockActivity.class,
				new Intent(app, SlideUnlockActivity.class).putExtra("lockstatus", 1)).setup().get();
	}

	/**
	 * True only if some player was created on the raw sound's URI and is in the STARTED state now.
	 * A player that was only prepared, or has stopped, does not count.
	 */
	private boolean playing(int raw) {
		for (MediaPlayer p : players) {
			if (Launcher.sound(raw).equals(shadowOf(p).getDataSource())
					&& shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decodes the drawable and takes its top-left pixel as the colour that drawn screens are
	 * compared against.
	 */
	private int colour(int drawable) {
		return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
	}

	/**
	 * Throws ClassCastException unless the view's background is a BitmapDrawable.
	 */
	private static int background(View v) {
		return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(0, 0);
	}

	/** A pixel of the whole window below the date band, where the background shows. */
	private static int windowPixel(Activity a) {
		// The point at 160, 270 is taken to fall on the background rather than on a view drawn
		// over it.
		return new Screen(a.getWindow().getDecorView()).pixels.getPixel(160, 270);
	}

	private static View slideBar(Activity a) {
		// The slide bar is the first child of the unlock layout.
		return ((ViewGroup) a.findViewById(R.id.unlock_layout)).getChildAt(0);
	}

	/** Draws a view and keeps its pixels and the last text drawn. */
	private static class Screen extends Canvas {
		final Bitmap pixels;
		String text;

		Screen(View v) {
			// The bitmap takes the view's size, so the view must already be laid out. Drawing the
			// view onto this canvas fills its pixels.
			this(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
			v.draw(this);
		}

		private Screen(Bitmap b) {
			super(b);
			pixels = b;
		}

		/**
		 * Only this String overload records text; text drawn through other drawText overloads is
		 * not kept.
		 */
		@Override
		public void drawText(String t, float x, float y, Paint paint) {
			text = t;
			super.drawText(t, x, y, paint);
		}
	}

	private static void touch(View v, int action, int x) {
		long now = SystemClock.uptimeMillis();
		// Every touch is at y 45 and only x varies. Down time and event time are the same instant.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 45, 0));
	}

	@Test
	public void lockScreenShowsDateBandBackgroundSlideBarAndBeeps() {
		SlideUnlockActivity a = lockAfterScreenOff();
		// The date band's first child is a HeadBgControl, and the slide bar is a DrawUnlockSreen.
		assertTrue(((ViewGroup) a.findViewById(R.id.head_layout)).getChildAt(0) instanceof HeadBgControl);
		assertTrue(slideBar(a) instanceof DrawUnlockSreen);
		assertNotNull(a.findViewById(R.id.digital_clock));
		// With the empty background path from setUp, the window shows the default de_bg image.
		assertEquals(colour(R.drawable.de_bg), windowPixel(a));
		assertTrue(playing(R.raw.lock));
		assertEquals(0, SlideUnlockActivity.mScreenStatus);
	}

	@Test
	public void missingOrUnreadableBackgroundShowsDefault() {
		prefs.edit().remove("choose_background_image").commit();
		// Both a removed key and a path to a file that does not exist fall back to de_bg.
		assertEquals(colour(R.drawable.de_bg), windowPixel(lockAfterScreenOff()));
		prefs.edit().putString("choose_background_image",
				new File(app.getFilesDir(), "deleted.png").getPath()).commit();
		assertEquals(colour(R.drawable.de_bg), windowPixel(lockAfterScreenOff()));
	}

	@Test
	public void destroyReleasesSignalListenerServiceAndSlideThread() throws Exception {
		ActivityController<SlideUnlockActivity> c = Robolectric.buildActivity(SlideUnlockActivity.class).setup();
		// Reads the slide bar's private thread by reflection, so the test can check after destroy
		// that it has ended.
		Field field = DrawUnlockSreen.class.getDeclaredField("thread");
		field.setAccessible(true);
		Thread slide = (Thread) field.get(slideBar(c.get()));
		ServiceConnection conn = shadowOf(app).getBoundServiceConnections().get(0);
		// Disconnecting the service first checks that destroy still unbinds the connection after a
		// disconnect.
		conn.onServiceDisconnected(new ComponentName(app, SleepService.class));
		TelephonyManager tm = (TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener signal = shadowOf(tm).getListener();
		c.pause().stop().destroy();
		// The same listener object stays registered but with LISTEN_NONE, so it receives no
		// further events.
		assertEquals(signal, shadowOf(tm).getListener());
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(conn));
		// join waits at most 1000 ms, and the thread must have ended by then.
		slide.join(1000);
		assertFalse(slide.isAlive());
	}

	@Test
	public void batteryAndSignalIconsFollowTheirBands() {
		SlideUnlockActivity a = lockAfterScreenOff();
		// Level 7 shows battery0 and level 8 shows battery1, so that boundary lies between them.
		// Levels 25, 45, 65 and 85 land on battery2 through battery5.
		int[] levels = { 7, 8, 25, 45, 65, 85 };
		int[] batteries = { R.drawable.battery0, R.drawable.battery1, R.drawable.battery2,
				R.drawable.battery3, R.drawable.battery4, R.drawable.battery5 };
		for (int i = 0; i < levels.length; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_LEVEL, levels[i]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("level " + levels[i], colour(batteries[i]),
					background(a.findViewById(R.id.battery_indicator)));
		}
		// ASU 3 shows signal1 and ASU 4 shows signal2, which places that boundary between them. 7
		// and 18 show signal3 and signal4.
		int[] asus = { 3, 4, 7, 18 };
		int[] signals = { R.drawable.signal1, R.drawable.signal2, R.drawable.signal3, R.drawable.signal4 };
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		for (int i = 0; i < asus.length; i++) {
			// The listener is called directly, so the icon changes without idling the looper.
			shadowOf(tm).getListener().onSignalStrengthChanged(asus[i]);
			assertEquals("asu " + asus[i], colour(signals[i]),
					background(a.findViewById(R.id.signal_indicator)));
		}
	}

	@Test
	public void slideToTheEndUnlocksAndShortDragSnapsBack() {
		SlideUnlockActivity a = lockAfterScreenOff();
		View bar = slideBar(a);
		int arrow = colour(R.drawable.arrow);
		touch(bar, MotionEvent.ACTION_DOWN, 40);
		// While dragging, the arrow follows the finger: at x 150 the bar shows the arrow at x 160.
		touch(bar, MotionEvent.ACTION_MOVE, 150);
		assertEquals(arrow, new Screen(bar).pixels.getPixel(160, 62));
		// Lifting at 150 does not unlock. The arrow snaps back to the start and the slide
		// background shows again at 160; no unlock sound plays and the task stays in front.
		touch(bar, MotionEvent.ACTION_UP, 150);
		assertEquals(colour(R.drawable.slide_bg), new Screen(bar).pixels.getPixel(160, 62));
		assertEquals(arrow, new Screen(bar).pixels.getPixel(30, 62));
		assertFalse(playing(R.raw.unlock));
		assertFalse(shadowOf(a).isTaskMovedToBack());

		touch(bar, MotionEvent.ACTION_DOWN, 40);
		// Dragging to 260 unlocks while the finger is still down: the unlock sound plays and the
		// task moves to the back.
		touch(bar, MotionEvent.ACTION_MOVE, 260);
		assertTrue(playing(R.raw.unlock));
		assertTrue(shadowOf(a).isTaskMovedToBack());
	}

	@Test
	public void homeCameraAndVolumeKeysSwallowedAndBackConsumed() {
		SlideUnlockActivity a = lockAfterScreenOff();
		final List<Integer> seen = new ArrayList<Integer>();
		View bar = slideBar(a);
		bar.setFocusableInTouchMode(true);
		bar.requestFocus();
		// Records each key that reaches the focused bar and then returns false, since add returns
		// true and true && false is false.
		bar.setOnKeyListener((v, keyCode, event) -> seen.add(keyCode) && false);
		int[] keys = { KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_VOLUME_DOWN,
				KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK };
		for (int key : keys) {
			assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// Home, camera and both volume keys never reach the bar, yet each key down returns true.
		// Back reaches the bar on both down and up, and the activity still stays open.
		assertEquals(List.of(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK), seen);
		assertFalse(a.isFinishing());
	}

	@Test
	public void beepOffSilencesLockAndUnlock() {
		// With beeps off, neither the lock nor the unlock sound plays, but the slide still
		// unlocks.
		prefs.edit().putBoolean("key_of_beep", false).commit();
		SlideUnlockActivity a = lockAfterScreenOff();
		touch(slideBar(a), MotionEvent.ACTION_DOWN, 40);
		touch(slideBar(a), MotionEvent.ACTION_MOVE, 260);
		assertTrue(shadowOf(a).isTaskMovedToBack());
		assertFalse(playing(R.raw.lock));
		assertFalse(playing(R.raw.unlock));
	}

	/** Stands in for the gallery and the media provider behind a picked image. */
	public static class Gallery extends ContentProvider {
		/**
		 * The file that every query and openFile call serves.
		 */
		File image;
		/**
		 * When true, queries answer with a _display_name column instead of the columns asked for.
		 */
		boolean documents;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Builds one row holding one value. If the caller asks for more than one column,
			// addRow throws IllegalArgumentException because the row has only one value.
			MatrixCursor cursor = new MatrixCursor(documents ? new String[] { "_display_name" } : columns);
			cursor.addRow(new Object[] { image.getPath() });
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedImageBecomesLockScreenBackground() throws Exception {
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "gallery");
		gallery.image = new File(app.getFilesDir(), "picked.png");
		// battery5.png is read relative to the working directory, and Files.copy fails if
		// picked.png already exists.
		Files.copy(Paths.get("res/drawable/battery5.png"), gallery.image.toPath());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsActivityTest.click(settings, "choose_background_image");
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		// A cancelled pick keeps the empty path. A document URI whose query returns only
		// _display_name stores nothing either, and an images URI stores the file path.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", prefs.getString("choose_background_image", null));
		gallery.documents = true;
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/document/1")));
		assertEquals("", prefs.getString("choose_background_image", null));
		gallery.documents = false;
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/1")));
		assertEquals(gallery.image.getPath(), prefs.getString("choose_background_image", null));

		SlideUnlockActivity a = lockAfterScreenOff();
		// The lock screen then shows the picked file's top-left pixel, which is battery5's colour.
		assertEquals(colour(R.drawable.battery5), windowPixel(a));
	}

	@Test
	public void displayTextIsCappedAtFifteenAndDrawnOnSlideBar() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsActivityTest.click(settings, "display_text");
		EditTextPreference text = (EditTextPreference) settings.findPreference("display_text");
		// Twenty characters are typed, and the saved text keeps the first fifteen: 0 to 9, then a
		// to e.
		text.getEditText().setText("0123456789abcdefghij");
		SettingsActivityTest.press((AlertDialog) text.getDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("0123456789abcde", prefs.getString("display_text", null));

		// The last string the slide bar draws is that capped text.
		assertEquals("0123456789abcde", new Screen(slideBar(lockAfterScreenOff())).text);
	}
}
