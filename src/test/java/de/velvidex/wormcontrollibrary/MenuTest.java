/*
 * Tests the level menu: holding an entry opens its info panel, taps close it, locked and demo
 * entries, which help page loads for the device language, and back handling. Since the info text
 * is only painted, its parts are checked by counting dark pixels in regions of the drawn panel.
 * press sends a single event at an entry's centre, while the inherited tapMenu sends down and up
 * and redraws.
 */
package de.velvidex.wormcontrollibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends GameTest {

	/** Dunkle (Text-)Pixel im Rechteck, Anteile der Tafel ohne Innenabstand. */
	private int darkPixels(Bitmap b, float l, float t, float r, float bo) {
		// The panel's bounds minus its padding give the text area; l, t, r and bo are fractions of
		// it, so (0, 0.25, 0.5, 0.9) covers the left half from a quarter to nine tenths of its
		// height.
		Rect box = menu.mInfoNpd.copyBounds();
		Rect pad = new Rect();
		menu.mInfoNpd.getPadding(pad);
		box.set(box.left + pad.left, box.top + pad.top, box.right - pad.right, box.bottom - pad.bottom);
		int n = 0;
		for (int x = (int) (box.left + l * box.width()); x < box.left + r * box.width(); x++)
			for (int y = (int) (box.top + t * box.height()); y < box.top + bo * box.height(); y++)
				if (Color.red(b.getPixel(x, y)) < 90) n++;
		return n;
	}

	private void press(int gameType, int action) {
		WormLibrary.MenuView.MenuEntry me = entry(gameType);
		touch(menu, action, (me.x0 + me.x1) / 2, (me.y0 + me.y1) / 2);
	}

	@Test
	public void holdingAnEntryShowsItsInfoAndATapClosesIt() throws Exception {
		launch();
		press(11, MotionEvent.ACTION_DOWN);
		// Info appears between 499 and 501 ms of hold on the looper clock, so the threshold lies
		// in that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertFalse(menu.mIsShowingInfo);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
		assertTrue(menu.mIsShowingInfo);
		press(11, MotionEvent.ACTION_UP);
		assertEquals("release after the hold starts no game", View.VISIBLE, menu.getVisibility());
		Bitmap b = drawMenu();
		assertTrue("headline", darkPixels(b, 0, 0, 1, 0.25f) > 50);
		assertTrue("body", darkPixels(b, 0, 0.25f, 0.5f, 0.9f) > 50);
		assertTrue("star scores", darkPixels(b, 0, 0.9f, 1, 1) > 20);
		// Entry 11 is open, so its second info line is empty.
		assertEquals("", entry(11).mInfoText2);

		// The point 2 px from the bottom-left corner lies outside all entries.
		touch(menu, MotionEvent.ACTION_DOWN, 2, menu.getHeight() - 2);
		assertFalse("a tap outside the entries closes", menu.mIsShowingInfo);

		// Without unlockAll level 25 is locked, so a single tap shows its info with the unlock
		// hint.
		tapMenu(25);
		assertTrue("a locked entry opens its info at once", menu.mIsShowingInfo);
		assertEquals(activity.getString(de.velvidex.wormcontrol.R.string.reach1StarInPreviousLevel),
				entry(25).mInfoText2);
		// A down event on any entry closes the info, and the following up starts no game.
		press(11, MotionEvent.ACTION_DOWN);
		assertFalse("a tap on an entry closes", menu.mIsShowingInfo);
		press(11, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void infoTextSplitsAtTheFirstBar() throws Exception {
		launch();
		entry(12).mInfoText = "Headline only";
		tapMenu(12);
		Bitmap b = drawMenu();
		assertTrue(darkPixels(b, 0, 0, 1, 0.25f) > 50);
		// Without a bar the whole text is headline, leaving zero ink in the body region.
		assertEquals("without '|' all is headline", 0, darkPixels(b, 0, 0.25f, 0.5f, 0.9f));
		// Back closes the info before the text is changed for the second check.
		activity.onBackPressed();
		// Only the first bar splits, so the rest, bar included, forms the body, which must show
		// ink.
		entry(12).mInfoText = "Head|Body|with bar";
		entry(12).mInfoText2 = "";
		tapMenu(12);
		b = drawMenu();
		assertTrue(darkPixels(b, 0, 0.25f, 0.5f, 0.9f) > 50);
	}

	private String helpUrl() throws Exception {
		launch();
		// Entry 0 is the help entry: it shows a dialog and leaves the menu visible.
		tapMenu(0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(View.VISIBLE, menu.getVisibility());
		String url = shadowOf((WebView) activity.wb).getLastLoadedUrl();
		// Stripping the asset prefix opens the same file from the app's assets to check it is an
		// HTML page.
		String asset = url.substring("file:///android_asset/".length());
		try (InputStream in = activity.getAssets().open(asset); Scanner s = new Scanner(in, "UTF-8")) {
			assertTrue(s.useDelimiter("\\A").next().contains("<html>"));
		}
		return url;
	}

	@Test
	public void helpEntryOpensTheHelpPage() throws Exception {
		assertEquals("file:///android_asset/help.htm", helpUrl());
	}

	@Test
	@Config(qualifiers = "de")
	public void helpIsGermanOnGermanDevices() throws Exception {
		assertEquals("file:///android_asset/de_help.htm", helpUrl());
	}

	@Test
	public void backInTheMenuClosesInfoFirstThenLeaves() throws Exception {
		launch();
		// Entry 13 is locked on a fresh database, so the tap opens its info.
		tapMenu(13);
		assertTrue(menu.mIsShowingInfo);
		activity.onBackPressed();
		assertFalse(menu.mIsShowingInfo);
		assertFalse(activity.isFinishing());
		// A pause and resume in between must not change what back does next.
		controller.pause().resume();
		activity.onBackPressed();
		assertTrue("leaves the app, also after a pause", activity.isFinishing());
	}

	@Test
	public void demoEntryRunsTwoHundredSeconds() throws Exception {
		launch();
		WormLibrary.MenuView.MenuEntry demo = entry(13);
		int before = pixel(demo);
		// The pixel is sampled before and after marking, since the demo overlay must change it.
		demo.SetIsDemoOnly();
		drawMenu();
		assertTrue("demo overlay drawn", pixel(demo) != before);
		assertEquals(activity.getString(de.velvidex.wormcontrol.R.string.onlyInFullVersion), demo.mInfoText2);

		// A demo entry first asks in a dialog; its positive button starts the game with the demo
		// score text.
		tapMenu(13);
		assertEquals(WormLibrary.WormView.BACKMENU, game.getGameState());
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(WormLibrary.WormView.RUNNING, game.getGameState());
		assertEquals(activity.getString(de.velvidex.wormcontrol.R.string.scoreStringDemo), gameField("mScoreString"));

		activity.mRemainingWorms = 0; // keine Würmer, die in 199 s Sprung zusammenstoßen
		// Moving the last-move time back 199 s keeps the game running; a further 2 s gives 201 s
		// in all, past the 200 s demo limit, and the game is lost.
		Field last = field(WormLibrary.WormView.class, "mLastMove");
		last.setLong(game, System.currentTimeMillis() - 199_000);
		frame();
		assertEquals(WormLibrary.WormView.RUNNING, game.getGameState());
		last.setLong(game, System.currentTimeMillis() - 2_000);
		frame();
		assertEquals(WormLibrary.WormView.LOSE_NOT_READY_FOR_RESTART, game.getGameState());
	}

	/**
	 * Samples 4 px inside the entry's left edge at its vertical middle.
	 */
	private int pixel(WormLibrary.MenuView.MenuEntry me) {
		return drawMenu().getPixel((int) (me.x0 + 4), (int) ((me.y0 + me.y1) / 2));
	}
}
