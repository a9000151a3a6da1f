/*
 * Launches through the launcher intent with one stored score and checks the free edition's start:
 * a full-screen menu without action bar, 14 entries showing database scores, and which entries
 * start a game and which are locked. Open entries start a game and are left through back and the
 * positive dialog button; locked ones open their info, which back closes; entry 0 shows the help
 * dialog.
 */
package de.velvidex.wormcontrollibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.velvidex.wormcontrolfree.FreeWormControl;

public class StartTest extends GameTest {

	@Test
	public void launcherOpensMenuWithScoresFromDatabaseAndLocks() throws Exception {
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		// Stored before launch so the menu reads it from the database.
		db.dbSetHiscore(12, 7);
		launch();
		assertTrue(activity instanceof FreeWormControl);
		// Das Thema füllt den Bildschirm: ohne Aktionsleiste, Vollbild.
		assertNull(activity.getActionBar());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(14, menu.mMenuEntries.size());
		assertEquals(7, entry(12).hiScore);
		assertEquals(0, entry(11).hiScore);

		// Entry 12 stays locked despite its stored 7, since unlocking depends on the previous
		// level's score, which is 0 here.
		int[] open = {11, 21, 31, 34, 0};
		int[] locked = {12, 13, 14, 22, 23, 24, 25, 32, 35};
		for (int id : open) {
			tapMenu(id);
			if (id == 0) {
				assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
				continue;
			}
			assertFalse("entry " + id, menu.mIsShowingInfo);
			assertEquals(WormLibrary.WormView.RUNNING, game.getGameState());
			activity.onBackPressed();
			clickDialog(AlertDialog.BUTTON_POSITIVE);
			assertEquals(View.VISIBLE, menu.getVisibility());
			drawMenu();
		}
		for (int id : locked) {
			tapMenu(id);
			assertTrue("entry " + id, menu.mIsShowingInfo);
			assertEquals(View.INVISIBLE, game.getVisibility());
			activity.onBackPressed();
			assertFalse(menu.mIsShowingInfo);
		}
	}
}
