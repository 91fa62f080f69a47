/*
 * Starts whichever activity the package manager resolves for the app's launcher intent and runs it
 * through Robolectric's full setup. It then prints the title, each preference row and any alert
 * dialog still showing, and draws the window into a bitmap that it writes out as a PNG.
 * registerSounds must run before the activity starts, because Robolectric cannot decode the raw
 * sounds. The lock screen and sleep service tests also call sound and registerSounds, and they
 * rely on sound building the same URI here as when a player's data source is matched.
 */
package com.zalnonor.slideunlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as the launcher does, under Robolectric as its host: prints what the screen
 * shows and saves it as target/screen.png. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * Builds the android.resource URI for a raw id. playing() in SlideUnlockActivityTest compares
	 * each player's data source to this same value, so both sides must build it the same way.
	 */
	static DataSource sound(int raw) {
		return DataSource.toDataSource("android.resource://com.zalnonor.slideunlock/" + raw);
	}

	/** The host's part: media info for the raw sounds, which Robolectric cannot decode. */
	static void registerSounds() {
		for (int raw : new int[] { R.raw.lock, R.raw.unlock }) {
			// Gives each sound a 500 ms duration and no preparation delay, so players created on
			// these URIs can prepare and start.
			ShadowMediaPlayer.addMediaInfo(sound(raw), new ShadowMediaPlayer.MediaInfo(500, 0));
		}
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		registerSounds();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// resolveActivity yields null when no activity declares the launcher category, and this
		// line would then throw NullPointerException.
		ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
		// Makes the intent explicit, so the started activity receives the same intent the launcher
		// would send.
		main.setClassName(info.packageName, info.name);
		Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main)
				.setup().get();

		System.out.println("== " + a.getTitle() + " (" + info.name + ")");
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// The null check lets an activity without an android.R.id.list view skip the listing.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			Preference p = (Preference) list.getItemAtPosition(i);
			// Category rows print flush left and other rows indented by two spaces. A checked box
			// appends [x] and an unchecked one [ ], and any summary follows after a colon.
			String line = (p instanceof PreferenceCategory ? "" : "  ") + p.getTitle();
			if (p instanceof CheckBoxPreference) {
				line += ((CheckBoxPreference) p).isChecked() ? " [x]" : " [ ]";
			}
			System.out.println(line + (p.getSummary() == null ? "" : ": " + p.getSummary()));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed, so only one still showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": "
					+ shadowOf(dialog).getMessage());
		}

		View screen = a.getWindow().getDecorView();
		// The decor view must already be laid out, since createBitmap rejects a zero width or
		// height.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target", "screen.png");
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException.
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved to " + png.getPath());
	}
}
