package de.velvidex.wormcontrollibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Startet das Spiel wie der Launcher (Intent aus dem Manifest) und bedient es über Berührungen
 * auf den echten Views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
	protected ActivityController<? extends Activity> controller;
	protected WormLibrary activity;
	protected WormLibrary.MenuView menu;
	protected WormLibrary.WormView game;
	private static Bitmap frame;
	private static Canvas canvas;

	@SuppressWarnings("unchecked")
	protected WormLibrary launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> cls =
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(cls, intent).setup();
		activity = (WormLibrary) controller.get();
		menu = activity.mMenuView;
		game = activity.mWormView;
		idle();
		drawMenu();
		return activity;
	}

	@After
	public void closeActivity() {
		if (controller != null) controller.pause().stop().destroy();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Canvas canvas() {
		if (frame == null || frame.getWidth() != game.getWidth() || frame.getHeight() != game.getHeight()) {
			frame = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(frame);
		}
		return canvas;
	}

	/** Zeichnet das Menü; dabei legt es die Trefferflächen der Einträge fest. */
	protected Bitmap drawMenu() {
		menu.draw(canvas());
		return frame;
	}

	/** Ein Bild des Spiels; onDraw rechnet dabei den nächsten Schritt. */
	protected Bitmap frame() {
		game.draw(canvas());
		return frame;
	}

	/** Zeichnet Bilder, bis die Bedingung gilt oder die Zeit um ist; echte Zeit vergeht dabei. */
	protected boolean framesUntil(long ms, java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			frame();
			if (done.getAsBoolean()) return true;
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}

	protected static boolean touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		boolean r = v.dispatchTouchEvent(e);
		e.recycle();
		return r;
	}

	/** Hi-Scores aller Level hoch setzen, damit jeder Eintrag offen ist (vor launch). */
	protected static void unlockAll() {
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		for (int id : new int[] {11, 12, 13, 14, 21, 22, 23, 24, 25, 31, 32, 34, 35})
			db.dbSetHiscore(id, 1000);
	}

	/** Startet ein Level über seinen Menüeintrag; ohne weitere Würmer, Uhr neu gestellt. */
	protected void startLevel(int gameType) {
		tapMenu(gameType);
		activity.mRemainingWorms = 0;
		game.mWorms.clear();
		game.update(true);
	}

	/** Ein Wurm mit Radius 6 und Segmenten von 9 px; Richtung 0 zeigt nach unten (+y). */
	protected WormLibrary.Worm worm(float x, float y, int type, double dir, float speed, int segments) {
		WormLibrary.Worm w = activity.new Worm(x, y, 6, type, (float) dir, speed, segments, segments * 9f);
		game.mWorms.add(w);
		return w;
	}

	/** Zieht mit einem Finger von (x0,y0) in Schritten nach (x1,y1). */
	protected void drag(float x0, float y0, float x1, float y1) {
		touch(game, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 8; i++)
			touch(game, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
		touch(game, MotionEvent.ACTION_UP, x1, y1);
	}

	/** Klickt einen Knopf des zuletzt gezeigten Dialogs; der Klick läuft über den Looper. */
	protected void clickDialog(int button) {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getButton(button).performClick();
		idle();
	}

	/** Ein privates Feld der Klasse c, zugänglich gemacht. */
	protected static java.lang.reflect.Field field(Class<?> c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Liest ein privates Feld des WormView. */
	protected Object gameField(String name) throws Exception {
		return field(WormLibrary.WormView.class, name).get(game);
	}

	protected WormLibrary.MenuView.MenuEntry entry(int gameType) {
		for (WormLibrary.MenuView.MenuEntry me : menu.mMenuEntries)
			if (me.gameType == gameType) return me;
		throw new AssertionError("no entry " + gameType);
	}

	protected void tapMenu(int gameType) {
		WormLibrary.MenuView.MenuEntry me = entry(gameType);
		float x = (me.x0 + me.x1) / 2, y = (me.y0 + me.y1) / 2;
		touch(menu, MotionEvent.ACTION_DOWN, x, y);
		touch(menu, MotionEvent.ACTION_UP, x, y);
		drawMenu();
	}
}
