/*
 * Runs a touch game in which coloured worms appear over time and the player drags paths from their
 * heads to targets of the same colour. The activity stacks a game view (WormView) under a level
 * menu (MenuView) in one FrameLayout and swaps their visibility; a menu tap calls initNewGame and
 * then setMode, and from there WormView's mode field drives the state machine. Each onDraw calls
 * update, which measures wall-clock time since the last frame, spawns worms through createNewWorm,
 * moves targets and worms, tests collisions, and then queues the next redraw through
 * WVRefreshHandler. The inner game classes all read shared activity state: mWidth and mHeight, the
 * paints, the imprint bitmap, the banner rectangle and the sound pool. Losing passes the score to
 * MenuView, which keeps the high score for the active level.
 */
package de.velvidex.wormcontrollibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class WormLibrary extends Activity {
	
	public static final float CALCULATE_DT_AUTO = -1;
	/**
	 * Gates the bonus at the end of WormView.update. While no worms remain to spawn and the
	 * target-area count equals the worm count, one point is added each time the game clock crosses
	 * a whole second.
	 */
	public static final boolean STOP_ON_HIT = true;
	
	public Paint mStatusPaint;
	public MenuView mMenuView;
	public Paint mScorePaint;
	/**
	 * Full-view layer on which each worm stamps a circle at its head every frame while the imprint
	 * is active. onDraw lays it over the background with alpha imprintAlpha, so worm tracks build
	 * up as a faint trail. initNewGame replaces it with a new mWidth by mHeight bitmap for every
	 * game.
	 */
	public Bitmap mImprintBitmap;
	private Canvas mImprintCanvas;
	private Paint mLinePaint;
	private Paint mTailPaint;
	protected Bitmap mBitmapWurmloch;
	/**
	 * Marker that Object.draw places at the edge of the view whenever a worm's or target's centre
	 * lies outside it. Its width and height are read there directly, so it has to be set before
	 * any such object can leave the view.
	 */
	protected Bitmap mBitmapAchtung;
	/**
	 * Head image for every Worm, taken by the Worm constructor at creation time. A worm built
	 * while this field is still null keeps a null bitmap and draws its head as a plain circle.
	 */
	protected Bitmap mBitmapWurmkopf;
	/**
	 * Receives a level's new high score through dbSetHiscore in MenuView.setNewActualScore.
	 */
	protected DataBase dbHiScore;
	protected FrameLayout mFL;
	protected WormView mWormView;
	/**
	 * Reserved rectangle in the top-right corner, bannerWidth by bannerHeight pixels, that applies
	 * when hasBanner is true. Free-running worms bounce off it, checkSpaceForNewWorm keeps new
	 * worms away from it, and MenuView enlarges its bottom margin to cover it.
	 */
	public boolean hasBanner=false;
	public int bannerWidth=0;
	public int bannerHeight=0;
	/**
	 * Frame-rate control in update sets imprintShouldBeActive. imprintAlpha then moves toward
	 * mInprintTargetAlpha, or toward 0, by 5*dtMovingMean per frame. imprintIsActive stays true
	 * until the fade-out reaches zero, so the trail fades out instead of vanishing at once.
	 */
	private boolean imprintIsActive = true; 
	private boolean imprintShouldBeActive = true; 
	private float imprintAlpha = 25;
	/**
	 * Target alpha for the imprint layer. initNewGame overwrites it with the alpha of
	 * mImprintPaint, so a level sets the trail strength through that paint.
	 */
	protected int mInprintTargetAlpha = 25; 
	
	
	/**
	 * Counter that each Worm's field initializer reads and increments to get a distinct mWormId.
	 * addBeamWorm then overwrites the copy's id with the id of the source worm.
	 */
	public int idcount = 0;
	
	/**
	 * Worms still to spawn. update only spawns while this is not 0, and createNewWorm decrements
	 * it once per spawn. A value of -1 therefore counts down to -2, -3 and so on and never stops
	 * spawning, while a start value of 3 stops after three worms. Values of 0 or less also let the
	 * area bonus in update apply.
	 */
	public int mRemainingWorms = -1;
	/**
	 * Number of worm types. createNewWorm draws a type with nextInt of this value, so the default
	 * gives types 0 to 3, which getColorForType shows as four distinct colours.
	 */
	public int mWormClassesCount = 4;
	/**
	 * Shape of the spawn delay used by createNewWorm. The upper bound of the random delay is
	 * mNewWormDt0 seconds at game start and shrinks by a factor of e for every 1/mNewWormTauInv
	 * seconds of game time.
	 */
	public float mNewWormDt0 = 9;
	public float mNewWormTauInv = (float) (1.0/300.0);
	
	
	public static final int GUIDE_PATH=1;
	public static final int GUIDE_DIRECTION=2;
	
	/**
	 * GUIDE_PATH makes dragging append waypoints to a worm's path. GUIDE_DIRECTION only turns the
	 * worm toward the finger (see Worm.setTarget). A menu entry sets this mode when its game
	 * starts.
	 */
	private int mTouchMode=GUIDE_PATH;
	
	public void setTouchMode(int mode) {
		mTouchMode = mode;
	}

	/**
	 * Game-clock seconds: each frame's wall time multiplied by mTimeMultiplier. initNewGame resets
	 * it, and as it grows createNewWorm makes longer worms and shorter spawn delays.
	 */
	public double mGameTotalTime=0;
	private SoundPool soundPool;
	protected WebView wb=null;
	
	/**
	 * Menu grid layout. onCreate reads these values only once, when it builds the MenuView, so
	 * later changes must go to the MenuView's own public copies.
	 */
	public int mMaxEntriesX=5;
	public int mMaxEntriesY=2;
	public float mEdgeX=1;
	public float mEdgeYTop=1;
	public float mEdgeYBottom=1;
	/**
	 * Game-view size in pixels, shared by all inner classes. WormView sets it from its measured
	 * size minus mGapHeight. It is 0 until the first layout, and initNewGame builds bitmaps of
	 * this size, so a game can only start after layout.
	 */
	public int mWidth=0;
	public int mHeight=0;
	/**
	 * Extra margin beyond contact distance that still counts as a warning. The WormView
	 * constructor sets it to 5/120 of the display width in pixels, for example 45 px on a 1080 px
	 * wide screen.
	 */
	private float mWarningDistance=0;
	public static final boolean screenshotmode=false;
	public static final boolean showFPS=false;
	
	/**
	 * Optional tiled background, painted with repeat tiling into mBackgroundCache whenever the
	 * cache is rebuilt. If it is null the cache stays black.
	 */
	protected BitmapDrawable mBDBackground;
	/**
	 * Registry linking each raw resource id to its SoundPool sample id and load state. Lookups are
	 * linear scans over the seven sounds registered in onCreate.
	 */
	protected ArrayList<Sound> mSounds = new ArrayList<Sound>();

	protected Paint mBitmapPaint=new Paint();
	/**
	 * Its alpha is rewritten from imprintAlpha every frame before the imprint bitmap is drawn. Its
	 * colour is copied to mImprintColorPaint at game start, and the worms stamp the imprint with
	 * that paint.
	 */
	public Paint mImprintPaint=new Paint();
	public Paint mDefaultPaint=new Paint();
	public Paint mBlackPaint=new Paint();
	public Paint mImprintColorPaint=new Paint();
	/**
	 * Bitmap holding the static layers: background, target areas, graphic objects, obstacles and
	 * touch objects. When mBackgroundCached is false, the next onDraw repaints them into it;
	 * initNewGame clears that flag.
	 */
	private Bitmap mBackgroundCache;
	private Canvas mBackgroundCanvas;
	private boolean mBackgroundCached = false;

    
    /**
     * Does nothing here. MenuView calls it when an entry's info panel opens, and a subclass can
     * override it.
     */
    protected void setShowInfoMode() {
	}

    
    /**
     * Does nothing here. It is called when the view returns to the menu or when an info panel
     * closes.
     */
    protected void setMenuMode() {
	}

	///////////////////////////////////////////////////////////////////////////
	private Sound getSound (int RID) {
		Iterator<Sound> it = mSounds.iterator();
		Sound s;
		while (it.hasNext()) {
			s = it.next();
	      if (s.RID==RID) {
	    	  return s;
	      }
		}
	    return null;	
	}
	
	/**
	 * Linear search by SoundPool sample id. The load-complete listener uses it to flag the
	 * matching Sound as loaded; it returns null if no registered Sound has that id.
	 */
	private Sound getSoundByID (int ID) {
		Iterator<Sound> it = mSounds.iterator();
		Sound s;
		while (it.hasNext()) {
			s = it.next();
	      if (s.ID==ID) {
	    	  return s;
	      }
		}
	    return null;	
	}
	
	/**
	 * Registers a sound and starts loading it, once per resource. It returns true for a new
	 * resource and false for a duplicate, which is neither reloaded nor added again.
	 */
	private boolean addSound (Context cx,int RID) {
		  if (getSound(RID)==null) {
		    mSounds.add(new Sound(cx,RID));
		    return true;
		  } else {
			  return false;
		  }
	}

	/**
	 * Plays a sound only after its asynchronous load has finished. The volume is the music
	 * stream's current step over its maximum, so step 6 of 15 gives 0.4 on both channels; playback
	 * uses priority 1, no loop and normal rate. Unregistered or still-loading sounds are logged
	 * and return false.
	 */
	private boolean playSound (int RID) {
		// Wenn wir das Sample spielen können: Lautstärkenkorrektur 
		// erstellen und abspielen
		Sound s = getSound(RID);
		  if (s!=null) {
		    if (s.loaded) {
		      AudioManager mgr=(AudioManager)getSystemService(AUDIO_SERVICE);
		      float streamVolumeCurrent= mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		      float streamVolumeMax= mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		      float volume=streamVolumeCurrent/streamVolumeMax; 
		      soundPool.play(s.ID,volume,volume,1,0,1f);
		      return true;
		    } else {
		      Log.e("Sound",String.format("Sound <%s>loading not finished",getString(RID)));
		    }
		  } else {
		    Log.e("Sound",String.format("Sound <%s> to be played, but not found!",getString(RID)));
		  }
		return false;
	}

	/**
	 * Does nothing here. setMode calls it whenever the view enters RUNNING from another mode.
	 */
	protected void setGameMode(){
		
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
  	protected void onCreate(Bundle savedInstanceState) {
		// Builds the views, paints and sounds. The SoundPool has to exist before addSound runs,
		// because each new Sound calls soundPool.load in its constructor, and the load listener is
		// set before the first load.
		super.onCreate(savedInstanceState);

		wb = new WebView(this);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Both views are built before the layout. The menu reads the grid fields mMaxEntriesX to
		// mEdgeYBottom here, so a subclass must change those fields before this call.
		mWormView = new WormView(this);
		mMenuView = new MenuView(this,mMaxEntriesX, mMaxEntriesY,mEdgeX, mEdgeYTop, mEdgeYBottom);
	    
	    FrameLayout.LayoutParams p= new FrameLayout.LayoutParams(
	    	    FrameLayout.LayoutParams.WRAP_CONTENT,
	    	    FrameLayout.LayoutParams.WRAP_CONTENT);
	    
	    p.gravity = Gravity.BOTTOM | Gravity.CLIP_VERTICAL;
	    mWormView.setLayoutParams(new ViewGroup.LayoutParams(p));

	    mFL=new FrameLayout (this);
		// The game view is added first and hidden; the menu is added last and visible, so the menu
		// lies on top. setMode(MENU) and the menu's start handling swap the two visibilities.
		mWormView.setVisibility(View.INVISIBLE);
        mFL.addView(mWormView);
        
	    setContentView(mFL);        
        mFL.addView(mMenuView);
        mMenuView.setVisibility(View.VISIBLE);
    
		
	    // storage and initialization of paint objects 
	    mLinePaint=new Paint ();
	    mLinePaint.setAntiAlias(true);
	    mLinePaint.setDither(false);
	    mLinePaint.setColor(Color.rgb(28,28,28));
	    mLinePaint.setStyle(Paint.Style.STROKE);
	    mLinePaint.setStrokeJoin(Paint.Join.ROUND);
	    mLinePaint.setStrokeCap(Paint.Cap.ROUND);
	    mLinePaint.setStrokeWidth(2);
	    // Thin dark stroke that Worm.drawPath uses for a worm's planned path. The corner effect
	    // rounds the joins between the many short segments added while dragging.
	    mLinePaint.setPathEffect(new CornerPathEffect(5));
	    
	    // Tail stroke for Worm.draw. Its colour and width are rewritten for each worm on every
	    // frame, with the width set to 1.5 times the worm radius.
	    mTailPaint=new Paint ();
	    mTailPaint.setAntiAlias(true);
	    mTailPaint.setDither(false);
	    mTailPaint.setColor(Color.rgb(128,128,128));
	    mTailPaint.setStyle(Paint.Style.STROKE);
	    mTailPaint.setStrokeJoin(Paint.Join.ROUND);
	    mTailPaint.setStrokeCap(Paint.Cap.ROUND);
	    mTailPaint.setStrokeWidth(15);
	    mTailPaint.setPathEffect(new CornerPathEffect(25));

	    // storage and initialization of paint objects 
	    mScorePaint=new Paint ();
		mScorePaint.setAntiAlias(true);
		mScorePaint.setColor(Color.rgb(192,192,192));
		mScorePaint.setTextAlign(Paint.Align.LEFT);
		mScorePaint.setStyle(Paint.Style.STROKE);
		
		mStatusPaint=new Paint ();
		mStatusPaint.setAntiAlias(true);
		mStatusPaint.setColor(Color.rgb(192,192,192));
		mStatusPaint.setTextAlign(Paint.Align.CENTER);
		mStatusPaint.setStyle(Paint.Style.STROKE);
		
		mBlackPaint.setColor(Color.rgb(0,0,0));
		
		///////////////////////////////////////////////////////////////////////////////////
		// Soundeinstellungen
		///////////////////////////////////////////////////////////////////////////////////
		  // Die Lautstärketasten steuern den Musik-Stream
		  setVolumeControlStream(AudioManager.STREAM_MUSIC);
		  // Der SoundPool spielt bis zu 10 Sounds gleichzeitig ab
		  soundPool=new SoundPool(10,AudioManager.STREAM_MUSIC,0);
		  // Der Listener teil uns nachtraeglich mit ob und wann ein Sound geladen wurde
		  soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
		    @Override
		    public void onLoadComplete(SoundPool soundPool,int sampleId,int status) {
		      Sound s=getSoundByID (sampleId); 
		      if (s!=null) {
		        s.loaded=true;
		      } else {
		        Log.e("Sound","Sound ID of loaded sound not found!");
		      }
		    }
		  });
		  // Alle Soundobjekte registrieren
		  addSound(this,R.raw.start);
		  addSound(this,R.raw.crash);
		  addSound(this,R.raw.worm_annihilate);
		  addSound(this,R.raw.target_assigned);
		  addSound(this,R.raw.worm_reached_target);
		  addSound(this,R.raw.worm_touched);
		  addSound(this,R.raw.klick);
		
		// without a saved state the game starts in READY mode
	    if (savedInstanceState == null) {
	    	// In READY, the game view's next tap opens the menu, and onPause and onBackPressed
	    	// treat READY like the menu itself.
	    	mWormView.setMode(WormView.READY);
	    } 
		
	}
	//////////////////////////////////////////////////////
	@Override
	protected void onDestroy() {
		
		// The help WebView is destroyed and set to null, so showHelp builds a fresh one if it is
		// called later. The SoundPool is released before super.onDestroy.
		if (wb!=null) {
            wb.removeAllViews();
            wb.destroy();
            wb=null;
		}
		soundPool.release();
		
		super.onDestroy();
		
	}
	//////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		    return true;
	}
	//////////////////////////////////////////////////////
	@Override
	protected void onPause() {
		super.onPause();
		// stop the GUI contents moving; the menu stays in its state, so back still leaves the app
		if (mWormView.getGameState()!=WormView.MENU && mWormView.getGameState()!=WormView.READY)
	    	mWormView.setMode(WormView.PAUSE);
	}
	//////////////////////////////////////////////////////
	// ggf. Menu verlassen
	//////////////////////////////////////////////////////
	@Override
	public void onBackPressed() {
		// Routes the back key by game mode. In MENU or READY, the menu first closes an open info
		// panel and only otherwise lets the activity finish. In RUNNING or PAUSE, the game asks
		// whether to return to the menu. In BACKMENU and both lose modes the key does nothing.
		if (mWormView.getGameState()==WormView.MENU || mWormView.getGameState()==WormView.READY) {
			if (!mMenuView.onBackPressed())
				super.onBackPressed();
		} else if (mWormView.getGameState()==WormView.RUNNING || mWormView.getGameState()==WormView.PAUSE ) {
			mWormView.onBackPressed();
		}
	}
	
	//////////////////////////////////////////////////////
	// Replacement for BitmapFactory.decodeResource that loads
	// the graphics unscaled via UnscaledBitmapLoader.
	//////////////////////////////////////////////////////
    public static Bitmap load(Resources res, int resID, BitmapFactory.Options options) {
        return UnscaledBitmapLoader.loadFromResource(res,resID,options);
    }

	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// class Sound
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	private class Sound {
	      int RID;
	      boolean loaded;
	      int ID;
	      Sound(Context cx,int RID) {
	        this.RID=RID;
	        loaded=false;
	        // Der SoundPool laedt und liest den Sound asynchron ein.
	        ID=soundPool.load(cx,RID,1);
	      }
	}
		
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// Main class WormView
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	public class WormView extends View {

		/**
		 * In pixels. touch_move ignores a finger until it has moved this far, on either axis, from
		 * the point where it grabbed the worm, because the tracker's lastx and lasty are set only
		 * when the tracker is created.
		 */
		private static final float TOUCH_TOLERANCE = 6; // Fehlertoleranz für die
												// Erkennung der Bewegung eines gehaltenen Punktes

		// Statusvariablen des selbst programmierten Statemachines
		public static final int PAUSE = 0; // Spiel angehalten
		public static final int READY = 1; // Bereit zum Spielstart
		public static final int RUNNING = 2; // Spiel aktiv
		public static final int LOSE = 3; // Spiel verloren
		/**
		 * Entered on a crash or when the demo time runs out. Taps are ignored in this mode, and
		 * update switches to LOSE once more than 1.5 s have passed since the last running frame,
		 * so a tap made during the crash does not leave the game at once.
		 */
		public static final int LOSE_NOT_READY_FOR_RESTART = 4;
		/**
		 * Initial mode. setMode(MENU) hides this view and shows the menu.
		 */
		public static final int MENU = 5;
		/**
		 * Set while a dialog is open (back to menu, or demo info). update does nothing and taps
		 * are ignored until a dialog button sets the next mode.
		 */
		public static final int BACKMENU = 6;

		/**
		 * Points of the current game: one for each worm that finishes vanishing unless it has
		 * dontScore set, plus the area bonus in update. mAreaScore is recomputed every frame as
		 * the number of worms inside matching target areas.
		 */
		public long mScore=0;
		protected long mAreaScore=0;
		/**
		 * Exponential moving average of the wall-clock frame time, with weight 0.05 per frame and
		 * a starting value of 1/30 s. It drives the refresh-delay control and the imprint fade
		 * speed.
		 */
		protected float dtMovingMean=1/30f; // 30fps
		private CharSequence mStatusText=""; // Ausgabevariable für den Spielstatus
		/**
		 * One tracker per finger holding a worm or touch object, found by pointer id. touch_start
		 * adds trackers, touch_up removes them, and touch_move may remove a touch-object tracker.
		 */
		private ArrayList<MotionEventTracker> mMotionEventTracker = new ArrayList<WormLibrary.MotionEventTracker>();
		public ArrayList<Obstacle> mObstacles = new ArrayList<WormLibrary.Obstacle>();
		private AlertDialog.Builder back2mainDialog;
		private AlertDialog.Builder newHiScoreDialog;
		private AlertDialog.Builder infoDemoDialog;
		/**
		 * Set when a loss beats the level's stored high score. The next tap in LOSE shows the
		 * new-high-score dialog instead of going straight to the menu, and clears the flag.
		 */
		private boolean newHiScoreReached;
		
		public ArrayList<Target> mTargets=new ArrayList<Target>(); // Liste aller Ziele
		public ArrayList<Worm> mWorms=new ArrayList<Worm>(); // Liste aller Schlangen
		public ArrayList<TargetArea> mTargetAreas=new ArrayList<TargetArea>(); // Liste aller Zielbereiche
		public ArrayList<GraficObject> mGraphicObjects=new ArrayList<GraficObject>(); // Liste aller Grafikobjekte
		public ArrayList<GraficObject> mGraphicObjectsPostWorm=new ArrayList<GraficObject>(); // Grafikobjekte über den Würmern
		public ArrayList<TouchObject> mTouchObjects=new ArrayList<TouchObject>(); // Liste aller Touch-Objekte
		public int mMode=MENU; // Statusvariable
		// des selbst programmierten Statemachines
		private float mScoreXPos=0; // Punktanzeige: Position in x-Richtung
		private float mScoreYPos=0; // Punktanzeige: Position in y-Richtung
		private float mStatusXPos=0; // Statusanzeige: Position in x-Richtung
		private float mStatusYPos=0; // Statusanzeige: Position in y-Richtung
		private float mAreaScoreXPos=0; // Erfüllungsanzeige: Position in x-Richtung
		private float mAreaScoreYPos=0; // Erfüllungsanzeige: Position in y-Richtung
		private float mFPSXPos=0;
		private float mFPSYPos=0;
		private boolean mIsDemo=false;
		/**
		 * Delay in ms before the next redraw, tuned every frame by update. When it drops below 1,
		 * onDraw requests the redraw at once instead of queueing it.
		 */
		private float mRefreshDelaymsec=16; // Verzögerung bis zum nächsten Neuzeichnen
		private float mDTTarget=1/30f; // 30 fps maximum
		/**
		 * Pixels taken off the measured height when mWidth and mHeight are updated. It must be set
		 * before the size events fire for it to take effect.
		 */
		private int mGapHeight=0;

		private float mXDpi;
		private float mYDpi;

		/**
		 * Pixels per metre on each axis, computed as dpi over 0.0254 m per inch; 320 dpi gives
		 * about 12598. Distances such as the 6 mm touch radius are converted through
		 * mMetersToPixelsX.
		 */
		public float mMetersToPixelsX;
		public float mMetersToPixelsY;
		public float mDisplayWidth;
		public float mDisplayHeight;
		public float mDisplayWidthPixels;
		public float mDisplayHeightPixels;
		public float mTargetSize;
		public float mWormSize;

		/**
		 * Game-speed factor. It is applied to dt after the demo timer and the frame average are
		 * updated, and touch objects set it to 1, 2 or 5.
		 */
		private float mTimeMultiplier=1;
		private String mFulfillmentString;
		private String mScoreString;
		public final Random RNG=new Random();
		/**
		 * Wall-clock ms of the last update in RUNNING, from which each frame's dt is measured. It
		 * stays frozen after a crash, which lets the LOSE_NOT_READY_FOR_RESTART branch time the
		 * 1.5 s wait.
		 */
		private long mLastMove; // Neuberechnung der Segmentpositionen
		/**
		 * Seconds of game time until the next spawn attempt. createNewWorm returns the next wait
		 * in ms.
		 */
		private float mNextWormTime;
		private int mGameType;
		/**
		 * When true, two worms of the same type that touch both vanish instead of ending the game,
		 * and a head that hits a same-type tail makes its own worm vanish. initNewGame resets it
		 * to false before setParametersForLevel runs.
		 */
		public boolean mAnnihilateWorms;
		/**
		 * Remaining demo seconds, counted in wall time before the speed factor is applied, so
		 * fast-forward does not shorten a demo. At 0 the demo ends as if the game were lost.
		 */
		private float mDemoTime;
		/**
		 * Holds the view only weakly, so a queued redraw message does not by itself keep the view
		 * alive.
		 */
		private WVRefreshHandler mRefreshHandler=new WVRefreshHandler(this);
		
		/**
		 * Derives sizes from the display. mTargetSize is the width in metres over 100, converted
		 * back to pixels, which is 1% of the width in pixels; mWormSize is 1/90 of the width and
		 * mWarningDistance 5/120 of it. On a 1080 px wide screen that gives 10.8 px, 12 px and 45
		 * px.
		 */
		public WormView(Context context) {
			super(context);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mXDpi = dm.xdpi;
			mYDpi = dm.ydpi;
			mMetersToPixelsX = mXDpi / 0.0254f;
			mMetersToPixelsY = mYDpi / 0.0254f;
			mDisplayWidth = dm.widthPixels/ mMetersToPixelsX;
			mDisplayHeight = dm.heightPixels / mMetersToPixelsY;
			mDisplayWidthPixels = dm.widthPixels;
			mDisplayHeightPixels = dm.heightPixels;
			mTargetSize=mDisplayWidth/100f*mMetersToPixelsX;
			mWormSize=mDisplayWidth/90f*mMetersToPixelsX;

			mWarningDistance=5*mDisplayWidth/120f*mMetersToPixelsX;

			setSoundEffectsEnabled(true);
			initWormView(context);

			// Dialogs are prepared once and shown on demand. Back-to-menu cannot be cancelled, so
			// the view stays in BACKMENU until Yes clears the game and opens the menu, or No
			// resumes RUNNING.
			back2mainDialog = new AlertDialog.Builder(context);
			back2mainDialog.setTitle(R.string.back2mainTitle);
			back2mainDialog.setMessage(R.string.back2mainText);
			back2mainDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					cleanUp();
					setMode(MENU);
					dialog.dismiss();
				}
			});
			back2mainDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					dialog.dismiss();
					setMode(RUNNING);
				}
			});
			back2mainDialog.setCancelable(false);
			back2mainDialog.setIcon(R.drawable.ic_launcher);
			back2mainDialog.create();
			
			// Shown by initNewGame for demo levels. Only its OK button starts RUNNING, which is
			// why the menu skips setMode(RUNNING) for demo entries.
			infoDemoDialog = new AlertDialog.Builder(context);
			infoDemoDialog.setTitle(R.string.infoDemoTitle);
			infoDemoDialog.setMessage(R.string.infoDemoText);
			infoDemoDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					dialog.dismiss();
					setMode(RUNNING);
				}
			});
			infoDemoDialog.setCancelable(false);
			infoDemoDialog.setIcon(R.drawable.ic_launcher);
			infoDemoDialog.create();

			// setMode fills in its message when a loss beats the high score. Its Continue button
			// opens the menu.
			newHiScoreDialog = new AlertDialog.Builder(context);
			newHiScoreDialog.setTitle(R.string.newHiScoreTitle);
			newHiScoreDialog.setPositiveButton(R.string.mycontinue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					setMode(MENU);
					dialog.dismiss();
				}
			});
			newHiScoreDialog.setCancelable(false);
			newHiScoreDialog.setIcon(R.drawable.ic_launcher);
			newHiScoreDialog.create();
		}
		
		public void setmGapHeight(int mGapHeight) {
			this.mGapHeight = mGapHeight;
		}

		public int getMWidth() {
			return mWidth;
		}

		public int getMHeight() {
			return mHeight;
		}

		private void initWormView(Context context) {
			setFocusable(true);
		}
		
		/**
		 * Resets every list and counter, then runs the level hooks in a fixed order:
		 * setBitmapsForLevel, imprint alpha from mImprintPaint, setTargets, then
		 * setParametersForLevel. Text positions and sizes scale with the view; on 1080x1920 the
		 * score sits at (54, 96) with text size 76.8. Setting mNextWormTime to 0.2 puts the first
		 * spawn about 0.2 s of game time after the start.
		 */
		private void initNewGame(int gameType, boolean isDemo) {
			mWorms.clear();
			mTargets.clear();
			mTargetAreas.clear();
			mObstacles.clear();
			mMotionEventTracker.clear();
			mGraphicObjects.clear();
			mGraphicObjectsPostWorm.clear();
			mTouchObjects.clear();

			mGameTotalTime=0;
			mGameType = gameType;
			this.mAnnihilateWorms = false;
			setBitmapsForLevel(gameType);
			
	        // Read after setBitmapsForLevel, so whatever alpha a level gives mImprintPaint becomes
	        // both the starting and the target imprint alpha.
	        imprintAlpha = mInprintTargetAlpha = mImprintPaint.getAlpha();
	        mImprintColorPaint.setColor(mImprintPaint.getColor());
	        
			setTargets(gameType);
			setParametersForLevel(gameType);
			
			mLastMove = System.currentTimeMillis();
			mNextWormTime=0.2f; 
			mTimeMultiplier=1;
			mScore=0;
			mAreaScore=0;
			mScoreXPos=mWidth*0.05f;
			mScoreYPos=mHeight*0.05f;
			mAreaScoreXPos=mWidth*0.05f;
			mAreaScoreYPos=mHeight*0.05f*2f;
			mFPSXPos=mWidth*0.05f;
			mFPSYPos=mHeight*0.05f*3f;
			mScorePaint.setTextSize(mHeight*0.04f);
			mStatusXPos=mWidth*0.5f;
			mStatusYPos=mHeight*0.5f;
			mStatusPaint.setTextSize(mHeight*0.07f);
			
	        mImprintBitmap = Bitmap.createBitmap(mWidth, mHeight, 
	        		Bitmap.Config.ARGB_8888); 
	        // hold an imprint bitmap, and erase it...
	        mImprintBitmap.eraseColor(0);
           mImprintCanvas=new Canvas (mImprintBitmap);

  	        // The cache starts black and is marked stale, so the first onDraw of the game paints
  	        // the static layers into it once.
  	        mBackgroundCache = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
	        mBackgroundCache.eraseColor(Color.BLACK);
  	        mBackgroundCanvas=new Canvas (mBackgroundCache);
	        mBackgroundCached=false;
	        
	        playSound(R.raw.start);
	        Resources res = getContext().getResources();
	        mFulfillmentString=(String)res.getText(R.string.fulfillment);
	        
			mIsDemo=isDemo;
			// A demo starts in BACKMENU behind the info dialog, whose OK button starts play, and
			// gets 200 seconds. Its score string also takes the remaining seconds.
			if (isDemo) {
				setMode(BACKMENU);
				infoDemoDialog.show();
				mDemoTime=200;
				mScoreString=(String)res.getText(R.string.scoreStringDemo);
			} else {
				mScoreString=(String)res.getText(R.string.scoreString);
			}
			// Starts the draw loop. Each onDraw then schedules the next one until the game reaches
			// LOSE.
			invalidate();
		}

		/**
		 * BACKMENU freezes update and ignores taps while the dialog decides between the menu and
		 * resuming.
		 */
		public void onBackPressed() {
			setMode(BACKMENU);
			back2mainDialog.show();
		}

		/**
		 * In RUNNING, downs grab objects and ups release them, and after the action switch every
		 * pointer in the event is passed to touch_move, whatever the event type. Outside RUNNING,
		 * a tap leaves READY or LOSE for the menu or the high-score dialog, and a tap in PAUSE
		 * resumes the game. Other modes return false.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean returnvalue=false;
			if (mMode==RUNNING) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					// A finger touched the screen
					touch_start(event.getX(),event.getY(), event.getPointerId(0));
					break;
				}
				// With no break, control continues into the pointer-up case. touch_up has already
				// removed this pointer's tracker and the action index of an ACTION_UP is 0, so the
				// second call finds no tracker and does nothing.
				case MotionEvent.ACTION_UP:
				{
					// The finger was lifted from the screen
					touch_up(event.getPointerId(0));
				}
				case MotionEvent.ACTION_POINTER_UP: {
					touch_up(event.getPointerId(event.getActionIndex()));
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {
					int idx = event.getActionIndex();
					touch_start(event.getX(idx),event.getY(idx), event.getPointerId(idx));
					break;
				}
				}
				for (int i=0;i<event.getPointerCount();i++) {
					touch_move(event.getX(i), event.getY(i), event.getPointerId(i));
				}
				returnvalue=true;	
			} else {
				if (mMode==READY || mMode==LOSE) {
					// Leaving LOSE frees the finished game's objects before the menu or dialog
					// appears.
					if(mMode==LOSE) cleanUp();
					if (newHiScoreReached) {
						newHiScoreDialog.show();
						newHiScoreReached=false;
					} else {
						setMode(MENU);
					}
					returnvalue=true;
				} else if (mMode==PAUSE) {
					setMode(RUNNING);
					returnvalue=true;
				}
			}	
			return returnvalue;
		}
		/**
		 * A PAUSE request during either lose mode keeps the game in LOSE, so onPause cannot turn a
		 * lost game into one that can be resumed. Every other request is taken as it is.
		 */
		public void setMode(int newmode) {
	    	int oldMode=mMode;
	    	if (newmode==PAUSE && (oldMode==LOSE || oldMode==LOSE_NOT_READY_FOR_RESTART) 
	    			) {
	    		mMode=LOSE; 
	    	} else {
	    		mMode = newmode;
	    	}
			// Only a switch into RUNNING runs the hook and update(true). That call sets mLastMove
			// to now, so time spent paused or in a dialog is not counted: resuming after 10 s
			// gives a first dt near 0 instead of 10.
			if (newmode==RUNNING && oldMode!=RUNNING) {
				setGameMode();
				mStatusText="";
				update (true);
			} else {
			    Resources res = getContext().getResources();
				if( newmode == PAUSE)
					mStatusText=res.getText(R.string.mode_pause);
				// Returning to the menu swaps view visibility and runs the setMenuMode hook.
				if (newmode==MENU) {
					mWormView.setVisibility(View.INVISIBLE);					
					mMenuView.setVisibility(View.VISIBLE);
					setMenuMode();
					mStatusText=res.getText(R.string.mode_ready);
				}
				if (newmode==LOSE) {
					mStatusText=res.getString(R.string.mode_lose, mScore);
				}
				// The high score is stored here; the tap handler shows the dialog later if the
				// score was beaten. A second crash in the same pass keeps that flag.
				if (newmode==LOSE_NOT_READY_FOR_RESTART) {
					mStatusText=res.getString(R.string.mode_lose_not_ready, mScore);
					newHiScoreReached |= mMenuView.setNewActualScore((int) mScore);
					if (newHiScoreReached) {
						newHiScoreDialog.setMessage(res.getString(R.string.newHiScoreText, mScore));
					}
				}
			}
		}
		
		public int getGameState() {
			return mMode;
		}
		
		/**
		 * Drops the bitmaps of the targets (including their queued beam worms) and of the worms,
		 * then empties every object list. The finger trackers are left for initNewGame to clear.
		 */
		protected void cleanUp() {
			for (Target t : mTargets) {
				t.cleanUp();
			}
			for (Worm w : mWorms) {
				w.cleanUp();
			}
			mTargets.clear();
			mWorms.clear();
			mTargetAreas.clear();
			mObstacles.clear();
			mGraphicObjects.clear();
			mGraphicObjectsPostWorm.clear();
			mTouchObjects.clear();
		}

		/**
		 * Rejects a spawn point when a square around it, with half-side 15% of the view width (162
		 * px on a 1080 px view), overlaps any worm's bounding box or reaches the banner. The
		 * banner test sits inside the worm loop, so with no worms on screen the point is accepted.
		 */
		public boolean checkSpaceForNewWorm(float x, float y) {
			float mindist = mWidth*0.15f;
			for (Worm w: mWorms) 
				if ((x+mindist>w.boxXmin && x-mindist<w.boxXmax 
					&&	y+mindist>w.boxYmin && y-mindist<w.boxYmax)
					|| (hasBanner && x + mindist > mWidth - bannerWidth && y - mindist < bannerHeight)) 
					return false;
			return true;
		}

		public void update() {
			update(false);
		}
		
		/**
		 * One game step. In RUNNING it measures wall-clock dt, adapts the refresh delay and
		 * imprint, scales dt by mTimeMultiplier, spawns, moves targets and worms, tests collisions
		 * and updates the scores. In LOSE_NOT_READY_FOR_RESTART it only waits out the 1.5 s before
		 * switching to LOSE.
		 */
		public void update(boolean justStarted) {
			
			if (mMode==RUNNING) {
				long now=System.currentTimeMillis();
	            if (justStarted) mLastMove=now;
				float dt = (float)(now-mLastMove)*0.001f;
				
				mDemoTime-=dt;
				// The demo ends along the same path as a crash, so its score is also checked
				// against the high score.
				if (mDemoTime<0 && mIsDemo) {
					setMode(LOSE_NOT_READY_FOR_RESTART);
					playSound(R.raw.crash);
				}

				
				// Weight 0.05 per frame: starting from 1/30 s, a single 0.05 s frame lifts the
				// mean to about 0.0342 s.
				dtMovingMean=dtMovingMean*0.95f+dt*(1-0.95f);
				
				// Frame-rate control. A mean frame time above mDTTarget shortens the redraw delay
				// by 0.05 ms per frame down to 0, where the imprint is switched off. A faster mean
				// lengthens the delay again, and past 10 ms the imprint comes back; starting from
				// 16 ms, about 320 slow frames reach 0.
				if (dtMovingMean > mDTTarget) {
					// Frameratenverringern..
					if (mRefreshDelaymsec>0) {
						mRefreshDelaymsec-=0.05f;
					} else {
						imprintShouldBeActive=false;
					}
				} else {
					// Framerate erhöhen..
					mRefreshDelaymsec+=0.05f;
					if (mRefreshDelaymsec > 10) {
						imprintShouldBeActive=true;
					}
				}

				// Fade step of 5 alpha units per second of mean frame time, about 0.167 per frame
				// at 30 fps. A target alpha of 25 therefore fades in or out over about 150 frames,
				// which is about 5 s.
				float delta=5*dtMovingMean;
				if (imprintShouldBeActive) {
					imprintAlpha=Math.min(mInprintTargetAlpha, imprintAlpha+delta); 
					imprintIsActive=true;
				} else {
					imprintAlpha=Math.max(0, imprintAlpha-delta); 
					imprintIsActive=(imprintAlpha>0.0001f);
				}
				dt *= mTimeMultiplier;
				mGameTotalTime+=dt;
				mLastMove = now;
				
				mNextWormTime-=dt;

				// createNewWorm returns ms, converted to seconds here. When it finds no room it
				// returns 1000 without spawning, so the next attempt comes 1 s later.
				if (mRemainingWorms != 0 && mNextWormTime < 0) {
					mNextWormTime=createNewWorm (this, mGameType) * 0.001f ;
				}

				// Targets are updated before the worms, so a beam worm released here joins mWorms
				// and moves in this same frame.
				for (Target t : mTargets) {
					t.update(dt);
				}

				// Update all worms and new positions
				for (int idx=mWorms.size()-1;idx>=0;idx--) {
					Worm w = mWorms.get(idx);
					// Warnings are cleared every frame and set again by the collision tests below.
					w.setWarning(false);
					if (w.update(dt)) {
						if (!w.dontScore) {
						mScore++;
						}
						mWorms.remove(idx);
						playSound(R.raw.worm_reached_target);
					}
				}
				
				// Now test collisions
				int wormCount = mWorms.size();
				for (int wormIndex1=0;wormIndex1<wormCount;wormIndex1++) {
					Worm w1 = mWorms.get(wormIndex1);
					if (w1.isDisappearing) {
						continue;
					}
					// A reflective obstacle bounces the worm inside inCriticalDistance and returns
					// REFLECTION, which none of the cases here handles.
					for (Obstacle o: mObstacles) {
						switch (w1.inCriticalDistance(o, dt)) {
						case Object.WARNING:
							w1.setWarning(true);
							break;
						case Object.COLLISION:
							w1.setCrashed(true);
							setMode(LOSE_NOT_READY_FOR_RESTART);
							playSound(R.raw.crash);
							break;
						}
					}
					for (int wormIndex2=wormIndex1+1;wormIndex2<wormCount;wormIndex2++) {
						Worm w2 = mWorms.get(wormIndex2);
						
						switch (w1.inCriticalDistance(w2)) {
						case Object.WARNING:
							w1.setWarning(true);
							w2.setWarning(true);
							break;
						case Object.COLLISION:
							if (mAnnihilateWorms && w1.type==w2.type) {
								w1.setDisappearing();
								w2.setDisappearing();
								playSound(R.raw.worm_annihilate);
							} else {
								w1.setCrashed(true);
								w2.setCrashed(true);
								setMode(LOSE_NOT_READY_FOR_RESTART);
								playSound(R.raw.crash);
							}
							break;
						}
					}
					// Head-to-tail tests run over every ordered pair. In this test, worms that
					// share an mWormId, such as a beam worm and the worm it was copied from, are
					// not tested against each other.
					for (int wormIndex2=0;wormIndex2<wormCount;wormIndex2++) {
						if (wormIndex1 != wormIndex2) {
							// collision of heads
							// with tails of OTHER worms
							Worm w2 = mWorms.get(wormIndex2);
							if (w1.mWormId == w2.mWormId ) {
								continue;
							}
							switch (w1.inCriticalDistanceToTail(w2)) {
							case Object.WARNING:
								w1.setWarning(true);
								break;
							case Object.COLLISION:
								if (mAnnihilateWorms && w1.type==w2.type) {
									w1.setDisappearing();
									playSound(R.raw.worm_annihilate);
								} else {
									setMode(LOSE_NOT_READY_FOR_RESTART);
									playSound(R.raw.crash);
									w1.setCrashed(true);
								}
								break;
							}
						} else {
							// collision of own HEAD
							// with OWN tail...
							if (w1.isAppearing) {
								continue;
							}
							// The own-tail test skips the points nearest the head. With
							// mWarningDistance 45, radius 12 and segment length 18, (45+24)/18
							// truncates to 3, and adding 2 gives a start index of 5. With
							// reflection on, an overlap here bounces the head instead of ending
							// the game.
							switch (w1.inCriticalDistanceToPoints(w1, 
									(int) ((mWarningDistance+w1.radius*2)/w1.segmentLength)+2, true, dt)) {
							case Object.WARNING:
								w1.setWarning(true);
								break;
							case Object.COLLISION:
								setMode(LOSE_NOT_READY_FOR_RESTART);
								playSound(R.raw.crash);
								w1.setCrashed(true);
								break;
							}
						}
					}
				}
				mAreaScore=0;
				for (TargetArea t: mTargetAreas) {
					mAreaScore+=t.getScore();
				}
				// Bonus: with no worms left to spawn and the area count equal to the worm count,
				// one point is added each time the game clock crosses a whole second. A clock at
				// 12.9 s with dt 0.2 s adds 1.
				if (STOP_ON_HIT) {
					if (mRemainingWorms <=0 && 
						mAreaScore==mWorms.size() 
						&& mAreaScore>0) {
							mScore+=(int)(mGameTotalTime+dt)-(int)(mGameTotalTime);
					}
				}
			} else if (mMode==LOSE_NOT_READY_FOR_RESTART) {
				long now=System.currentTimeMillis();

				float dt=(float)(now-mLastMove)*0.001f;
				if( dt>1.5 ) setMode(LOSE);
				else if( dt<0 ) setMode(LOSE);
			}
		}

		/**
		 * Grabs the nearest free worm head within 6 mm on both axes, about 76 px at 320 dpi.
		 * Candidates are ranked by the product dx*dy, so a head exactly in line on one axis wins.
		 * Grabbing clears the worm's old path and highlights all targets of its type; if no worm
		 * qualifies, the same search runs over the touch objects.
		 */
		private void touch_start(float x, float y, int pid) {
			Worm best=null;
			float bestdist=-1;
			float maxdist=mMetersToPixelsX*0.006f;
			for (Worm w: mWorms) {
				float dx = Math.abs(x-w.x);
				float dy = Math.abs(y-w.y);
				if (!w.isDisappearing 
						&& !w.isTouched()
						&& dx<maxdist 
						&& dy<maxdist) {
					float dist2=dx*dy;
					if (best==null || bestdist>dist2) {
						best=w;
						bestdist=dist2;
					}
				}
			}
			if (best != null) {
				mMotionEventTracker.add(new MotionEventTracker(pid, best, x, y));
				best.setIsTouched(true);
				best.mTargetPoints.clear();
				for (Target t: mTargets) {
					if (t.type == best.type) {
						// Highlights use a counter in Object, so when two worms of one type are
						// grabbed their targets stay lit until both are released.
						t.setIsTouched(true);
						
					}
				}
				playSound(R.raw.worm_touched);
			} else {
				// bestdist still holds -1 from the worm search here, but the first candidate is
				// taken anyway because bestt is null.
				TouchObject bestt=null;
				for (TouchObject t: mTouchObjects) {
					float dx = Math.abs(x-t.x);
					float dy = Math.abs(y-t.y);
					if (!t.isTouched() 
							&& dx<maxdist 
							&& dy<maxdist) {
						float dist2=dx*dy;
						if (bestt==null || bestdist>dist2) {
							bestt=t;
							bestdist=dist2;
						}
					}
				}
				if (bestt != null) {
					mMotionEventTracker.add(new MotionEventTracker(pid, bestt,x,y, MotionEventTracker.MET_TOUCH));
					bestt.setIsTouched(true);
					playSound(R.raw.worm_touched);
				}
			}
		}
		
		private MotionEventTracker getMotionEventTracker(int pid) {
			for (MotionEventTracker met: mMotionEventTracker) {
				if (met.pid == pid) {
					return met;
				}
			}
			return null;
		}
		
		private int getMotionEventTrackerIdx(int pid) {
			for (int idx=0;idx<mMotionEventTracker.size();idx++) {
				if (mMotionEventTracker.get(idx).pid == pid) {
					return idx;
				}
			}
			return -1;
		}
		
		/**
		 * Returns the nearest target of the given type inside a square of half-side maxdist/1.5,
		 * about 50 px for a 76 px maxdist. Candidates are ranked by dx*dy as in touch_start, and
		 * the result is null when no target is close.
		 */
		private Target getTarget (float x,float y,int type, float maxdist) {
			Target best=null;
			float bestdist=-1;
			for (Target t: mTargets) {
				if (type == t.type) {
					float dx = Math.abs(x-t.x);
					float dy = Math.abs(y-t.y);
					if (dx*1.5f<maxdist 
							&& dy*1.5f<maxdist) {
						float dist2=dx*dy;
						if (best==null || bestdist>dist2) {
							best=t;
							bestdist=dist2;
						}
					}
				}
			}
			return best;
		}
		/**
		 * When a worm is released and its path's last point lies near a same-type target, that
		 * point snaps to the target centre, is marked as scoring, and the worm's target is set.
		 * The target highlights and the worm's touched count are then lowered. When a touch object
		 * that is still held is released, its action fires.
		 */
		private void touch_up(int pid) {
        	int idx = getMotionEventTrackerIdx(pid); 
        	if (idx>=0) {
        		MotionEventTracker met = mMotionEventTracker.get(idx);
				if (met.type != MotionEventTracker.MET_TOUCH) {
					Worm w = (Worm) met.o;
	        		w.bestTargetDuringMove = null;
					// set target when the last path point is close enough to a target of the same type
					int tidx=w.mTargetPoints.size()-1;
	        		if (tidx>=0) {
	        			float maxdist=mMetersToPixelsX*0.006f;
						Target best = getTarget(
								w.mTargetPoints.get(tidx).x, w.mTargetPoints.get(tidx).y,
								w.type, maxdist);
						if (best != null) {
							playSound(R.raw.target_assigned);
							w.mTargetPoints.get(tidx).x=best.x;
							w.mTargetPoints.get(tidx).y=best.y;
							w.mTargetPoints.get(tidx).scoreTarget=true;
							w.target=best;
							// Drops the waypoints just before the snapped end that lie within
							// maxdist/1.2 of the target on both axes, so the worm heads straight
							// for the centre instead of weaving through points near it.
							boolean done=false;
							while (!done ) {
								tidx=w.mTargetPoints.size()-2;
								if (tidx>=0) {
									float dx = Math.abs(w.mTargetPoints.get(tidx).x-best.x);
									float dy = Math.abs(w.mTargetPoints.get(tidx).y-best.y);
									if (dx*1.2<maxdist 
											&& dy*1.2<maxdist) {
										w.mTargetPoints.remove(tidx);
									} else {
										done=true;
									}
								} else {
									done=true;
								}
							}
						}
	        		}
	        		for (Object o: mTargets) {
						if (o.type == w.type) {
							o.setIsTouched(false);
						}
					}
					w.setIsTouched(false);
				} else {
					TouchObject t = (TouchObject) met.o;
					t.doAction();
					t.setIsTouched(false);
				}
				mMotionEventTracker.remove(idx);
        	}
		}

		/**
		 * For a touch object, moving more than maxdist from its centre cancels the press, so its
		 * action does not fire on release. For a worm, each event shrinks the grab offset by 5%,
		 * and once the finger is past the tolerance, the finger position plus that offset becomes
		 * a path point or a new heading.
		 */
		private void touch_move(float x, float y, int pid) {
			MotionEventTracker met = getMotionEventTracker(pid);
			
			if (met!=null) {
				if (met.type == MotionEventTracker.MET_TOUCH) {
					TouchObject t = (TouchObject) met.o;
					float dx = Math.abs(x-t.x);
					float dy = Math.abs(y-t.y);
					float maxdist=mMetersToPixelsX*0.006f;
					if (dx>maxdist || dy>maxdist) {
						t.setIsTouched(false);
			        	mMotionEventTracker.remove(getMotionEventTrackerIdx(pid));
					}
				} else {
					float dx = Math.abs(x-met.lastx);
					float dy = Math.abs(y-met.lasty);
					// The offset from finger to head at grab time decays with each event, so the
					// drawn path starts at the head and converges on the finger: 40 px falls to
					// about 19.5 px after 14 events.
					met.dx*=0.95;
					met.dy*=0.95;
					if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
						float nx=x+met.dx;
						float ny=y+met.dy;
						// keep the target at least 2 pixels inside the display
						nx = Math.min(mWormView.mDisplayWidthPixels-2, Math.max(2, nx));
						ny = Math.min(mWormView.mDisplayHeightPixels-2, Math.max(2, ny));
						
						
						met.o.setTarget(nx,ny);
	
						float maxdist=mMetersToPixelsX*0.006f;
						Worm w = (Worm) met.o;
						Target best = getTarget(nx,ny,w.type,maxdist);
						// Kept only for drawing a highlight on the target the path would end at;
						// touch_up sets it back to null.
						w.bestTargetDuringMove = best; 
						
					} 
				}
			}
		}

		/**
		 * Order of each frame: step the game, copy the cached static layers (or rebuild the
		 * cache), then draw the imprint layer, targets, planned paths, worms, the layers above the
		 * worms, touch objects and finally the text. Paths are drawn before the worm bodies so
		 * that the heads cover the start of each path.
		 */
		@Override
	    protected void onDraw(Canvas canvas) {
	    	update();
			// The cache is filled once per game after a reset; later frames copy it instead of
			// redrawing the static objects.
			if (!mBackgroundCached) {
				if (mBDBackground != null) {
					mBDBackground.setBounds(0,0,mWidth,mHeight);
					mBDBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					mBDBackground.draw(mBackgroundCanvas);
				}
				for (TargetArea t : mTargetAreas) {
					t.draw(mBackgroundCanvas);
				}
				for (Object o : mGraphicObjects) {
					o.draw(mBackgroundCanvas);
				}
                for (Object o : mObstacles) {
                    o.draw(mBackgroundCanvas);
                }
                for (Object o : mTouchObjects) {
                    o.draw(mBackgroundCanvas);
                }
				mBackgroundCached=true;
			} else {
				canvas.drawBitmap(mBackgroundCache, 0, 0, mBlackPaint);
			}
	        if (mImprintBitmap != null && imprintIsActive) {
	        	mImprintPaint.setAlpha((int) imprintAlpha);
	           canvas.drawBitmap( mImprintBitmap, 0, 0, mImprintPaint);
	        }
			
			for (Object o : mTargets) {
				o.draw(canvas);
			}
			for (Worm w: mWorms)
				w.drawPath(canvas);
			
			for (Object o : mWorms ) {
				o.draw(canvas);
			}
            for (Object o : mGraphicObjectsPostWorm) {
                o.draw(canvas);
            }
            // Touch objects are drawn over the worms while pressed or while their action is
            // active, so the current speed button shows.
            for (TouchObject o: mTouchObjects) {
                if (o.isTouched()) {
                    o.draw(canvas);
                }
    	        if (o.isActive()) o.draw(canvas);
    	    }

			drawScore(canvas);

			// The loop stops in LOSE. Otherwise the next frame is queued after the adaptive delay,
			// such as 16 ms, or requested at once when the delay is below 1 ms.
			if (getGameState() != LOSE)
			{
	            // do the next refresh trigger via handler
	            if (mRefreshDelaymsec >= 1) {
	                mRefreshHandler.sleep( (int) mRefreshDelaymsec);
	            } else {
	            	invalidate();
	            }
			}
	    }

	    /**
	     * The score text takes the score, plus the remaining demo seconds during a demo. The
	     * fulfilment line shows the share of worms inside matching areas, so 3 of 4 gives 75.
	     * Status text is drawn one line per newline, each line lower by the paint's ascent plus
	     * descent.
	     */
	    protected void drawScore(Canvas canvas)
	    {
			if (mIsDemo) {
				canvas.drawText(
						String.format(mScoreString, mScore, (int)mDemoTime),
						mScoreXPos, mScoreYPos, mScorePaint);
			} else {
				canvas.drawText(String.format(mScoreString, mScore), mScoreXPos, mScoreYPos, mScorePaint);
			}
			if (mTargetAreas.size()>0 && mWorms.size()>0) {
				canvas.drawText(
					String.format(mFulfillmentString, mAreaScore*100/mWorms.size()),
					mAreaScoreXPos, mAreaScoreYPos, mScorePaint);
			}
		    float dy = 0;
		    for ( String line: ((String)mStatusText).split ("\n")) {
		    	canvas.drawText ( line, mStatusXPos, mStatusYPos + dy, mStatusPaint);
		    	dy += - mStatusPaint.ascent() + mStatusPaint.descent();
		    }
	    }

		/**
		 * Writes the activity-wide mWidth and mHeight rather than fields of this view, so every
		 * inner class sees the new size. A zero measure leaves them unchanged.
		 */
		@Override
		public void onWindowFocusChanged (boolean hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
			int newWidth = getMeasuredWidth();
			int newHeight = getMeasuredHeight();
			if (newWidth!=0 && newHeight!=0) {
				mWidth=newWidth;
				mHeight=newHeight;
				mHeight -= mGapHeight;
			}
		}
		
		/**
		 * Same update as in onWindowFocusChanged, so either event can set the size first.
		 */
		@Override
		protected void onSizeChanged (int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			int newWidth = getMeasuredWidth();
			int newHeight = getMeasuredHeight();
			if (newWidth!=0 && newHeight!=0) {
				mWidth=newWidth;
				mHeight=newHeight;
				mHeight -= mGapHeight;
			}
		}
	}

	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// class Target
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	public class Target extends Object {
		private Target mBeamTarget;
		private Bitmap mHighlightDuringMoveBitmap;
		/**
		 * Delay before a beamed worm appears. A negative value means the travel time is used
		 * instead: the distance to the beam target over the worm's speed.
		 */
		private float mBeamDt;
		protected ArrayList<BeamWorm> mBeamWorms = new ArrayList<WormLibrary.BeamWorm>();
			
		public Target(float newx, float newy, float newradius, int newtype) {
			super(newx, newy, newradius, newtype);
			mBitmap=null;				
			loadHighlightBitmap();
		}
		
		public Target(float newx, float newy, float newradius,	int newtype, Bitmap bitmap) {
			super(newx, newy, newradius, newtype);
			mBitmap=bitmap;
			loadHighlightBitmap();
		}
		
		public Target(float newx, float newy, float newradius, int newtype, Bitmap bitmap, Target BeamTarget, float BeamDt) {
			super(newx, newy, newradius, newtype);
			mBitmap=bitmap;
			mBeamTarget = BeamTarget;
			mBeamDt = BeamDt;
			loadHighlightBitmap();
		}

		/**
		 * Loads the highlight image and scales it to a square. Without a target bitmap the side is
		 * 10 times the radius, so 108 px for radius 10.8; with one it is 2.5 times the bitmap
		 * width, so 100 px for a 40 px bitmap.
		 */
		protected void loadHighlightBitmap() {
			mHighlightDuringMoveBitmap = load(getResources(), R.drawable.targethighlight, null);
			int newSize;
			if (mBitmap == null) {
				newSize = (int) (radius * 10);
			} else {
				newSize = mBitmap.getWidth() * 5 / 2; 
			}
			mHighlightDuringMoveBitmap = Bitmap.createScaledBitmap(mHighlightDuringMoveBitmap,
					newSize, newSize, true);
		}
		
		@Override
		public void cleanUp() {
			mBeamTarget = null;
			mHighlightDuringMoveBitmap = null;
			for (BeamWorm bw : mBeamWorms) {
				if (bw.mBeamWorm != null) {
					bw.mBeamWorm.cleanUp();
				}
			}
			mBeamWorms.clear();
			super.cleanUp();
		}

		/**
		 * Counts down the queued beam worms and moves each one that is due into the game's worm
		 * list, iterating backwards so removal is safe. WormView.update does not use the true
		 * result.
		 */
		@Override
		public boolean update(float dt) {
			for (int t = mBeamWorms.size() - 1; t >= 0 ; --t) {
				BeamWorm ww = mBeamWorms.get(t);
				ww.remainingStartTime -= dt;
				if (ww.remainingStartTime <= 0) {
					mWormView.mWorms.add(ww.mBeamWorm);
					mBeamWorms.remove(t);
				}
			}
			return true;
		}
		
		/**
		 * Queues a copy of the worm at the beam target with the same radius, speed, segment count
		 * and tail length. With a negative mBeamDt the delay is the travel time, so 300 px at 32
		 * px/s gives about 9.4 s, and the copy starts heading the way from the worm to the beam
		 * target. Only the low 8 bits of the beam target's type are used.
		 */
		public void addBeamWorm(Worm worm) {
			BeamWorm ww = new BeamWorm();
			ww.remainingStartTime = mBeamDt;
			float direction = worm.direction;
			if (mBeamDt < 0) {
				float dx = mBeamTarget.x - worm.x;
				float dy = mBeamTarget.y - worm.y;
				float d = (float) Math.sqrt(dx*dx + dy*dy);
				ww.remainingStartTime = d / worm.speed;
				direction = (float) Math.atan2(dx, dy);
			}
			ww.mBeamWorm = new Worm(mBeamTarget.x, mBeamTarget.y, worm.radius, mBeamTarget.type & 0xff, 
					direction, worm.speed, worm.mTailPoints.size(), worm.mTailPoints.size() * worm.segmentLength);
			// The copy grows in from half the radius and shares the source's mWormId, so WormView
			// does not test it against the original's tail.
			ww.mBeamWorm.isAppearing = true;
			ww.mBeamWorm.headRadius = worm.radius * 0.5f;
			ww.mBeamWorm.mWormId = worm.mWormId;
			mBeamWorms.add(ww);
		}
	}

	public class BeamWorm {
		Worm mBeamWorm;
		float remainingStartTime;
	}

	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// class TailPoint
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	private class TailPoint {
		public float x;
		public float y;
		public float sx;
		public float sy;
		protected boolean moveOnUpdate;
		protected ArrayList<TargetPoint> mTargetPoints = new ArrayList<TargetPoint>();

		public TailPoint(float x, float y) {
			super();
			this.x = x;
			this.y = y;
			sx = 0;
			sy = 0;
			moveOnUpdate=false;
		}
	}

	/**
	 * Waypoint of a worm path. scoreTarget marks a last point snapped to a target; reaching it
	 * makes the worm vanish and score.
	 */
	private class TargetPoint {
		public float x;
		public float y;
		public boolean scoreTarget;

		public TargetPoint(float x, float y) {
			this(x, y, false);
		}

		public TargetPoint(float x, float y, boolean scoreTarget) {
			this.x = x;
			this.y = y;
			this.scoreTarget = scoreTarget;
		}

	}

	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// class Worm
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	public class Worm extends Object {
		/**
		 * direction is an angle with speedX = speed·sin and speedY = speed·cos, so 0 moves down
		 * the screen and π/2 moves right. All tail points start at the spawn point, and
		 * segmentLength is the tail length over the segment count, so 90 over 5 gives 18; 0
		 * segments give 0.
		 */
		public Worm(float newx, float newy, float newradius, int newtype,
				float newdir, float newspeed, int newlen, float newtail) {
			super(newx, newy, newradius, newtype);
			direction = newdir;
			speed = newspeed;
			speedX = speed * (float) Math.sin(direction);
			speedY = speed * (float) Math.cos(direction);
			segmentLength = (newlen == 0 ? 0 : (newtail / (float) newlen));
			for (int t = 0; t < newlen; t++) {
				mTailPoints.add(new TailPoint(newx, newy));
			}
			mBitmap = mBitmapWurmkopf;
			rotateBitmap = true;
			scaleBitmap = true;
		}

		public Worm(float newx, float newy, float newradius, int newtype,
				float newdir, float newspeed) {
			this(newx, newy, newradius, newtype, newdir, newspeed, 0, 0);
		}

		/**
		 * Age of the worm in game seconds, used as the phase of the wiggle motion.
		 */
		float totaltime=0;
		protected ArrayList<TargetPoint> mTargetPoints = new ArrayList<TargetPoint>();
		protected ArrayList<TailPoint> mTailPoints = new ArrayList<TailPoint>();
		float speed;
		float segmentLength;
		private float speedX;
		private float speedY;
		private float speedXsmoothed;
		private float speedYsmoothed;
		float boxXmin;
		float boxYmin;
		float boxXmax;
		float boxYmax;
		protected Path mPath=new Path();
		protected Target target;
		protected Target bestTargetDuringMove;
		protected boolean isDisappearing=false;
		/**
		 * isAppearing stays true until the tail has unfolded; while it is set, the head grows and
		 * own-tail checks are skipped. isDisappearing makes the head shrink and the tail be pulled
		 * in until update reports the worm gone.
		 */
		protected boolean isAppearing=true;
		protected boolean dontScore=false;
		public int mWormId = idcount++;

		@Override
		public void cleanUp() {
			mTargetPoints.clear();
			mTailPoints.clear();
			target = null;
			bestTargetDuringMove = null;
			super.cleanUp();
		}
		
		public int inCriticalDistanceToPoints(Worm other,int startidx, boolean reflection, float dt) {
			int returnvalue=NOTHING;
			// Contact is at 80% of the summed radii. The warning margin is mWarningDistance when
			// the scan starts at the first tail point, and only this worm's radius otherwise. The
			// scan stops before the last tail point, returns at the first contact, and otherwise
			// reports WARNING if any point came close.
			float maxdist=(radius+other.radius)*0.8f;
			float maxdistwarning;
			if (startidx==0) maxdistwarning=maxdist+mWarningDistance;
			else maxdistwarning=maxdist+radius;
			TailPoint tp;
			for (int idx=startidx;idx<other.mTailPoints.size()-1;idx++) {
				tp=other.mTailPoints.get(idx);
				float dx=Math.abs(x-tp.x);
				float dy=Math.abs(y-tp.y);
				if (dx<maxdistwarning && dy<maxdistwarning) {
					if (dx*dx+dy*dy<maxdist*maxdist) {
						// Reflection undoes this frame's step, mirrors the velocity about the line
						// to the tail point and redoes the step. E.g. unit normal (1,0) and
						// velocity (-3,4) give v1para = -3 and a new velocity of (3,4). A zero
						// distance just reverses the velocity. The path is dropped, as the worm
						// now runs free. The normal takes the signed offsets, as the scan's dx and dy
						// are absolute values.
						if (reflection) {
							dx=x-tp.x;
							dy=y-tp.y;
							x-=speedX*dt;
							y-=speedY*dt;
							float d=(float) Math.sqrt(dx*dx+dy*dy);
							if (d>1e-9) {
								dx/=d;
								dy/=d;
								float v1para = speedX*dx+speedY*dy;
								speedX-=2*dx*v1para;
								speedY-=2*dy*v1para;
							} else {
								speedX*=-1;
								speedY*=-1;
							}
							x+=speedX*dt;
							y+=speedY*dt;
							mTargetPoints.clear();
							direction=(float) Math.atan2(speedX,speedY);
							return REFLECTION;
						} 
						return COLLISION;
					} else if (dx*dx+dy*dy<maxdistwarning*maxdistwarning) 
						returnvalue=WARNING;
				}
			}
			return returnvalue;
		}

		public int inCriticalDistanceToPoints(Worm other,int startidx) {
			return inCriticalDistanceToPoints(other, startidx, false, 0);
		}

		/**
		 * Quick rejection: if the head is outside the other worm's tail bounding box grown by
		 * radius plus mWarningDistance, no tail point can be close.
		 */
		public int inCriticalDistanceToTail(Worm other) {
				if (x+radius+mWarningDistance<other.boxXmin) return Object.NOTHING;
				if (y+radius+mWarningDistance<other.boxYmin) return Object.NOTHING;
				if (x-radius-mWarningDistance>other.boxXmax) return Object.NOTHING;
				if (y-radius-mWarningDistance>other.boxYmax) return Object.NOTHING;
				return inCriticalDistanceToPoints(other, 0);
		}

		/**
		 * For circle obstacles, a crashing one collides at the summed body radii and warns within
		 * mWarningDistance beyond that; a reflective one uses the head radius, gives no warning
		 * and bounces the head. Rectangles work the same way, using 0.7 times the radius for
		 * crashing and the head radius for reflecting.
		 */
		public int inCriticalDistance(Obstacle other, float dt) {
			float dx=x-other.x;
			float dy=y-other.y;
			if (other.shape==Obstacle.OBJECT_SHAPE_CIRCLE) {
				float maxdist, maxdistwarning;
				if (other.behavior==Obstacle.OBSTACLE_BEAHVIOR_CRASH) maxdist=radius+other.radius;
				else maxdist=headRadius+other.radius;

				if (other.behavior==Obstacle.OBSTACLE_BEAHVIOR_CRASH) maxdistwarning=maxdist+mWarningDistance;
				else maxdistwarning=maxdist;

				if (Math.abs(dx)<maxdistwarning && Math.abs(dy)<maxdistwarning) {
					if (dx*dx+dy*dy<maxdist*maxdist) {
						if (other.behavior==Obstacle.OBSTACLE_BEAHVIOR_CRASH) return Object.COLLISION;
						// Reflektion:
						{
							x-=speedX*dt;
							y-=speedY*dt;
							float d=(float) Math.sqrt(dx*dx+dy*dy);
							if (d>1e-9) {
								dx/=d;
								dy/=d;
								float v1para = speedX*dx+speedY*dy;
								if (v1para>0) v1para=0; // nur reflektieren, wenn der Wurm auf das Hindernis zu läuft
								speedX-=2*v1para*dx;
								speedY-=2*v1para*dy;
							} else {
								speedX*=-1;
								speedY*=-1;
							}
							x+=speedX*dt;
							y+=speedY*dt;
							mTargetPoints.clear();
							direction=(float) Math.atan2(speedX,speedY);
							return REFLECTION;
						} 
					} else if (dx*dx+dy*dy<maxdistwarning*maxdistwarning) {
						if (other.behavior==Obstacle.OBSTACLE_BEAHVIOR_CRASH) return Object.WARNING;
					}
				}
			} else {
				float maxdist, maxdistwarning;
				if (other.behavior==Obstacle.OBSTACLE_BEAHVIOR_CRASH) maxdist=radius*0.7f;
				else maxdist=headRadius;

				if (other.behavior==Obstacle.OBSTACLE_BEAHVIOR_CRASH) maxdistwarning=maxdist+mWarningDistance;
				else maxdistwarning=maxdist;

				if (x+maxdistwarning>other.x1 && x-maxdistwarning<other.x2
						&&	y+maxdistwarning>other.y1 && y-maxdistwarning<other.y2) {
					if (x+maxdist>other.x1 && x-maxdist<other.x2
							&&	y+maxdist>other.y1 && y-maxdist<other.y2) {
						if (other.behavior==Obstacle.OBSTACLE_BEAHVIOR_CRASH) return Object.COLLISION;
						// Reflektion am Rechteck über die Seite mit der geringsten Eindringtiefe
						float dxl=Math.abs(-other.x1+x+maxdist); int lr=(dxl<Math.abs(other.x2-x+maxdist))?1:-1; float dxm=Math.min(dxl,Math.abs(other.x2-x+maxdist));
						float dyt=Math.abs(-other.y1+y+maxdist); int tb=(dyt<Math.abs(other.y2-y+maxdist))?1:-1; float dym=Math.min(dyt,Math.abs(other.y2-y+maxdist));

						x-=speedX*dt;
						y-=speedY*dt;
							if (dym<dxm) {
								if (tb==1) speedY=-Math.abs(speedY);
								else speedY=Math.abs(speedY);
							} else {
								if (lr==1) speedX=-Math.abs(speedX);
								else speedX=Math.abs(speedX);
							}
						x+=speedX*dt;
						y+=speedY*dt;
						mTargetPoints.clear();
						direction=(float) Math.atan2(speedX,speedY);
						return REFLECTION;
					} else if (other.behavior==Obstacle.OBSTACLE_BEAHVIOR_CRASH) return Object.WARNING;
				}
			}
			return NOTHING;
		}

		/**
		 * Heading of the low-pass filtered velocity, used to rotate the head bitmap. It falls back
		 * to direction while the filtered velocity is still zero.
		 */
		@Override 
		public float getSmoothedDirection() {
			if (Math.abs(speedXsmoothed)+Math.abs(speedYsmoothed)>1e-9) { 
				return (float) Math.atan2(speedXsmoothed,speedYsmoothed);
			} else {
				return direction;
			}
		}
		
		/**
		 * One game step for the worm: follow the path, shrink or grow the head, move and wiggle,
		 * bounce off the view edges when free, pull the tail joints after the head, rebuild the
		 * bounding box and filter the velocity. Returns true once a vanishing worm has no head and
		 * no tail left.
		 */
		@Override
		public boolean update(float dt) {
			boolean returnvalue=false;
			totaltime+=dt;
			// Richtungsaenderung zum naechsten Zielpunkt
			if (mTargetPoints.size()>0) {
				boolean done=false;
				while (!done) {
					TargetPoint tp = mTargetPoints.get(0);
					float dx=tp.x-x;
					float dy=tp.y-y;
					float f=speed*speed*dt*dt;
					// A waypoint counts as reached within two steps of travel when the worm has a
					// tail, and within one step otherwise; at 32 px/s and dt 1/30 s, that is about
					// 2.1 px with a tail. Reached points go to the first tail joint so that the
					// tail turns where the head did.
					if (dy*dy+dx*dx>f*(mTailPoints.size()>0?4:1)) {
						done=true;
						direction=(float) Math.atan2(dx,dy);
						speedX=speed*(float)Math.sin(direction);
						speedY=speed*(float)Math.cos(direction);
					} else {
						if (mTailPoints.size()>0) {
							mTailPoints.get(0).mTargetPoints.add(tp);
						}	
						mTargetPoints.remove(0);
						// Nachdem das Ziel erreicht ist
						if (tp.scoreTarget) {
							isDisappearing=true;
							// A worm reaching its snapped target speeds up by 65% while it
							// vanishes and, if the target beams, is queued as a copy at the beam
							// target.
							speed*=1.65;
							// Wurm auf eine Warteschlange für ein anderes Target setzen
							if (target != null && target.mBeamTarget != null) {
								target.addBeamWorm(this);
							}
						}
					}
					// With one point or none left, the heading is set from the point just
					// examined, so after the last point the worm keeps going in that direction.
					if (mTargetPoints.size()<=1) {
						done=true;
						direction=(float) Math.atan2(dx,dy);
						speedX=speed*(float)Math.sin(direction);
						speedY=speed*(float)Math.cos(direction);
					}
				}
			}
			
			// The head size changes at half the speed: vanishing shrinks it to 0, and appearing
			// grows it up to 1.25 times the radius.
			if (isDisappearing) {
				headRadius-=speed*dt*0.5;
				headRadius=Math.max(0,headRadius);
			} else {
				if (isAppearing) {
					headRadius+=speed*dt*0.5;
					headRadius=Math.min(headRadius,radius*1.25f);
				}
				x+=speedX*dt;
				y+=speedY*dt;
				// Schlängeln
				if (mTargetPoints.size()!=1) {
					float schlaengeln=(float) (Math.sin(totaltime*speed*1.0f
							/radius)*0.3); 
							// Schlängelbewegung für den Wurmkopf
					x+=speedY*schlaengeln*dt;
					y-=speedX*schlaengeln*dt;
				}
				
				// Only a worm without a path bounces off the view edges and the banner: the step
				// is undone and the velocity component flipped. The bounce point is queued for the
				// first tail joint so the tail turns there too.
				if (mTargetPoints.size() == 0) {
					boolean reflektiert = false;
					if (x<radius && speedX<0) {
						x-=speedX*dt;
						speedX*=-1;
						direction=(float) Math.atan2(speedX,speedY);
						reflektiert = true;
					}
					if (speedY<0 && (y<radius || hasBanner && y < radius + bannerHeight && x > mWidth - radius - bannerWidth)) {
						y-=speedY*dt;
						speedY*=-1;
						direction=(float) Math.atan2(speedX,speedY);
						reflektiert = true;
					}
					if (speedX>0 && (x>mWidth-radius || hasBanner && y < radius + bannerHeight && x > mWidth - radius - bannerWidth)) {
						x-=speedX*dt;
						speedX*=-1;
						direction=(float) Math.atan2(speedX,speedY);
						reflektiert = true;
					}
					if (y>mHeight-radius && speedY>0) {
						y-=speedY*dt;
						speedY*=-1;
						direction=(float) Math.atan2(speedX,speedY);
						reflektiert = true;
					}
					if (reflektiert && mTailPoints.size() > 0) {
						mTailPoints.get(0).mTargetPoints.add(new TargetPoint(x,y));
					}
				}
			}
			boxXmin=boxXmax=x;
			boxYmin=boxYmax=y;
			TailPoint tap;	
			if (mTailPoints.size()>0) {
				float tx=x;
				float ty=y;
				// Each joint follows the position its leader had before moving this frame (tx,
				// ty), starting with the head.
				for (int TailPointIdx=0;TailPointIdx<mTailPoints.size();TailPointIdx++) {
					tap=mTailPoints.get(TailPointIdx);
					if (tap.mTargetPoints.size()>0) {
						boolean done=false;
						while (!done) {
							TargetPoint tp = tap.mTargetPoints.get(0);
							float dx=tp.x-tap.x;
							float dy=tp.y-tap.y;
							// With queued corners, a joint waits until its leader is more than a
							// segment away, then steers to each corner in turn and hands each
							// reached corner on to the next joint.
							if (!tap.moveOnUpdate) {
								float ddx=tx-tap.x;
								float ddy=ty-tap.y;
								if (ddx*ddx+ddy*ddy>segmentLength*segmentLength) {
									tap.moveOnUpdate=true;
								} 
							}
							if (tap.moveOnUpdate) {
								if (dx*dx+dy*dy*0.9>speed*speed*dt*dt) {
									done=true;
									float dir=(float) Math.atan2(dx,dy);
									tap.sx=speed*(float)Math.sin(dir);
									tap.sy=speed*(float)Math.cos(dir);
								} else {
									if (mTailPoints.size()>TailPointIdx+1) {
										mTailPoints.get(TailPointIdx+1).mTargetPoints.add(tp);
									}	
									tap.mTargetPoints.remove(0);
								}
								if (tap.mTargetPoints.size()<=1) {
									done=true;
									float dir=(float) Math.atan2(dx,dy);
									tap.sx=speed*(float)Math.sin(dir);
									tap.sy=speed*(float)Math.cos(dir);
								}
							} else {
								// A waiting joint with queued corners nearly stops, because its
								// velocity drops to 1% each frame.
								tap.sx*=0.01;
								tap.sy*=0.01;
								done=true;
							}
						}
					} else {
						// Without queued corners, a joint heads straight at its leader once the
						// gap has exceeded a segment, and stays still before that.
						float dx=tx-tap.x;
						float dy=ty-tap.y;
						if (!tap.moveOnUpdate && !(dx*dx+dy*dy>segmentLength*segmentLength)) {
							// Bei noch nicht aktiven und zu nahen Punkten stehen bleiben
							tap.sx=0;
							tap.sy=0;
						} else {
							tap.moveOnUpdate=true;
							// in richtung x,y fahren..
							float dir=(float) Math.atan2(dx,dy);
							tap.sx=speed*(float)Math.sin(dir);
							tap.sy=speed*(float)Math.cos(dir);
						}
					}
				    // Tail sway: joints 3, 8, 13 and so on, plus the last joint, get a sideways
				    // push. Joints 3, 13, 23 swing opposite to joints 8, 18, 28, and the last
				    // joint swings twice as far.
				    if (TailPointIdx%5==3 || TailPointIdx==mTailPoints.size()-1) {
				    	float schlaengeln=(float) (Math.sin(totaltime*speed*1.0f/radius)*0.3);
				    	if (TailPointIdx%10==3) schlaengeln*=-1;
				    	if (TailPointIdx==mTailPoints.size()-1) schlaengeln*=2;
						tap.x+=speedY*schlaengeln*dt;
						tap.y-=speedX*schlaengeln*dt;
					}	
					// Saved before the joint's velocity step, so the next joint chases where this
					// one was, not where it is going.
					float txNeu = tap.x;
					float tyNeu = tap.y;
					tap.x+=tap.sx*dt;
					tap.y+=tap.sy*dt;
					float dx=tap.x-tx;
					float dy=tap.y-ty;
					float dist=(float) Math.sqrt(dx*dx+dy*dy);
					if (!isDisappearing) {
						// Spacing correction along the joint's velocity: d = (segmentLength −
						// dist)/speed × 0.05, clamped to ±0.5 dt, or up to 1.0 dt when pulling
						// back while appearing. With segment 18, gap 20 and speed 32, d is about
						// −0.0031, which moves the joint about 0.1 px forward to close the gap.
						// Appearing ends once the last joint is more than half a segment from its
						// leader.
						float d=(segmentLength-dist)/speed*0.05f;
						if (isAppearing) {
							d=Math.max(-0.5f*dt,Math.min(1.0f*dt,d));
							if (TailPointIdx==mTailPoints.size()-1 && 2f*dist>segmentLength) {
								isAppearing=false;
							}
						} else
							d=Math.max(-0.5f*dt,Math.min(0.5f*dt,d));
						tap.x-=tap.sx*d;
						tap.y-=tap.sy*d;
					} else {
						// While the worm vanishes, the first joint is removed once it is within
						// two steps of the head, and the index steps back to handle the new first
						// joint. With one joint left, the body radius shrinks to 0.75 of that
						// joint's distance.
						if (dist<speed*dt*2 && TailPointIdx==0) {
							mTailPoints.remove(0);
							TailPointIdx--;
						} else 
						if (isDisappearing && mTailPoints.size()==1) {
							radius=(float)Math.min(radius, dist*0.75);
						}
					}
					tx=txNeu;
					ty=tyNeu;
					boxXmin=Math.min(boxXmin,tap.x);
					boxYmin=Math.min(boxYmin,tap.y);
					boxXmax=Math.max(boxXmax,tap.x);
					boxYmax=Math.max(boxYmax,tap.y);
				}
			}
			// The box covers the head and all joints plus one body radius. Collision pre-checks,
			// spawn spacing and area scoring read it.
			boxXmin-=radius;
			boxYmin-=radius;
			boxXmax+=radius;
			boxYmax+=radius;
			// Wurm ist vollständig verschwunden
			if (isDisappearing && headRadius<1 && mTailPoints.size()==0) {
				returnvalue=true;
			} else {
				// This smooths the velocity used for the head's rotation, with a time constant of
				// mWidth/speed*0.002 s. For worms from createNewWorm the speed is
				// mWidth*0.03*(1.5-sizeFactor), so the constant does not depend on screen width. E.g. it
				// is 0.044 s for sizeFactor 0, and about 0.57 of the old value is kept per frame at 30
				// fps.
				float filterTime=mWidth/speed*0.002f;
				float smoothf=filterTime/(filterTime+dt);
				speedXsmoothed=speedXsmoothed*smoothf+(1-smoothf)*speedX;
				speedYsmoothed=speedYsmoothed*smoothf+(1-smoothf)*speedY;
			}
			return returnvalue;
		}
	
		/**
		 * In GUIDE_PATH, each call appends a waypoint. In GUIDE_DIRECTION, it only turns the worm
		 * toward the point at unchanged speed.
		 */
		@Override
		public void setTarget(float newx, float newy) {
			if (mTouchMode==GUIDE_PATH) {
				mTargetPoints.add(new TargetPoint(newx,newy,false));
			} else {
				direction=(float) Math.atan2(newx-x,newy-y);
				speedX=speed*(float)Math.sin(direction);
				speedY=speed*(float)Math.cos(direction);	
			}
		}

		
		/**
		 * Draws the tail, the target highlight and the head, and while the imprint is active
		 * stamps a head-sized circle into the imprint layer, so mImprintCanvas must exist, as it
		 * does after initNewGame. The tail colour turns grey once the worm is heading for a
		 * scoring target or vanishing.
		 */
		@Override
		public void draw(Canvas canvas) {
			if (mTailPoints.size()>0) {
				mPath.reset();
				mPath.moveTo(x,y);
				for (TailPoint t: mTailPoints) {
					mPath.lineTo(t.x, t.y);
				}
				mTailPaint.setColor(getColorForType(type,showGray()));
				mTailPaint.setStrokeWidth(radius*1.5f);
				canvas.drawPath(mPath,mTailPaint);
			}
			if (bestTargetDuringMove != null) {
				canvas.drawBitmap(bestTargetDuringMove.mHighlightDuringMoveBitmap,
						bestTargetDuringMove.x-bestTargetDuringMove.mHighlightDuringMoveBitmap.getWidth()/2,
						bestTargetDuringMove.y-bestTargetDuringMove.mHighlightDuringMoveBitmap.getHeight()/2,
						mBlackPaint);
			}
			if (imprintIsActive) {
				mImprintCanvas.drawCircle(x, y, radius, mImprintColorPaint);
			}
			super.draw(canvas);
		}

		public void drawPath(Canvas canvas) {
			if (mTargetPoints.size()>0) {
				mPath.reset();
				mPath.moveTo(x,y);
				for (TargetPoint t: mTargetPoints) {
					mPath.lineTo(t.x, t.y);
				}
				canvas.drawPath(mPath,mLinePaint);
			}
		}
		
		/**
		 * Grey once the last waypoint is a snapped target, or when there is no path and the worm
		 * is vanishing.
		 */
		@Override
		protected boolean showGray() {
			int s=mTargetPoints.size();
			if (s!=0) {
				return mTargetPoints.get(s-1).scoreTarget;
			} else {
				return isDisappearing;
			}
		}
		
		/**
		 * Annihilation: the worm vanishes at 1.5 times its speed and drops any path. Unlike
		 * reaching a target, it queues no beam copy.
		 */
		public void setDisappearing() {
			isDisappearing=true;
			speed*=1.5;
			mTargetPoints.clear();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// class Obstacle
	//////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	public class Obstacle extends GraficObject {
		public static final int OBSTACLE_BEAHVIOR_REFLECTIVE=0;
		public static final int OBSTACLE_BEAHVIOR_CRASH=1;

		int behavior;

		public Obstacle(float newx, float newy, float newradius, int newbehavior) {
			super(newx,newy,newradius);
			behavior=newbehavior;
		}
		public Obstacle(float newx, float newy, float newradius, int newbehavior, Bitmap bitmap) {
			super(newx,newy,newradius, bitmap);
			behavior=newbehavior;
		}
		public Obstacle(float newx1, float newy1, float newx2, float newy2, int newbehavior) {
			super(newx1,newy1,newx2,newy2);
			behavior=newbehavior;
		}
		public Obstacle(float newx1, float newy1, float newx2, float newy2, int newbehavior, NinePatchDrawable npd) {
			super (newx1,newy1,newx2,newy2,npd);
			behavior=newbehavior;
		}
		public Obstacle(float newx1, float newy1, float newx2, float newy2, int newbehavior, Bitmap bitmap, int mode) {
			super (newx1,newy1,newx2,newy2, bitmap, mode);
			behavior=newbehavior;
		}
		
	}
	
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// class TargetArea
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	public class TargetArea extends Obstacle {
		

		public TargetArea(float newx, float newy, float newradius, int newtype) {
			super(newx,newy,newradius,OBSTACLE_BEAHVIOR_REFLECTIVE);
			type=newtype;
		}
		public TargetArea(float newx1, float newy1, float newx2, float newy2, int newtype) {
			super(newx1,newy1,newx2,newy2,OBSTACLE_BEAHVIOR_REFLECTIVE);
			type=newtype;
		}
		@Override
		public void draw(Canvas canvas) {
			Paint p=new Paint();
			p.setColor(getColorForType(type,false));
			p.setAlpha(32);
			if (mBitmap==null) {
				if (shape==Obstacle.OBJECT_SHAPE_RECTANGLE) {
					canvas.drawRect(x1,y1,x2,y2,p);
				} else {
					canvas.drawCircle(x,y,radius,p);
				}
			} else {
				super.draw(canvas);
			}
		}

		/**
		 * For a rectangle, the worm's box, already grown by its radius, must lie inside with one
		 * more radius to spare. For a circle, the head and every tail point must lie within the
		 * area radius minus the worm radius, so 88 px for an area of 100 and a worm of 12.
		 */
		int getScore() {
			int scoresum=0;
			for (Worm w: mWormView.mWorms) {
				if (w.type==type) {
					if (shape==Obstacle.OBJECT_SHAPE_RECTANGLE) {
						if (w.boxXmax+w.radius<x2 && w.boxXmin-w.radius>x1 && w.boxYmax+w.radius<y2 && w.boxYmin-w.radius>y1)
							scoresum++;
					} else {
						float dx=Math.abs(x-w.x);
						float dy=Math.abs(y-w.y);
						float maxdist=radius-w.radius;
						if (dx<maxdist 
								&& dy<maxdist){
							float dd=dx*dx+dy*dy;
							for (TailPoint tp: w.mTailPoints) {
								float ndx=Math.abs(x-tp.x);
								float ndy=Math.abs(y-tp.y);
								float ndd=ndx*ndx+ndy*ndy;
								dd=Math.max(dd, ndd);
							}
							if (dd<(maxdist)*(maxdist)) scoresum++;
						}
					}
				}
			}
			return scoresum;
		}
	}

	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// class GraficObject 
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	public class GraficObject extends Object {
		public static final int OBJECT_BITMAP_STRETCH=0;
		public static final int OBJECT_BITMAP_REPEAT=1;
		public static final int OBJECT_BITMAP_MIRROR=2;
		public static final int OBJECT_BITMAP_9PATCH_REPEAT=3;
		public static final int OBJECT_BITMAP_9PATCH_MIRROR=4;
		public static final int OBJECT_SHAPE_CIRCLE=0;
		public static final int OBJECT_SHAPE_RECTANGLE=1;
		int shape;
		float width,height;
		float x1, y1, x2, y2;
		NinePatchDrawable npd;

		public GraficObject(float newx, float newy, float newradius)
		{
			super(newx, newy, newradius, 0);
			x1=x-radius;
			x2=x+radius;
			y1=y-radius;
			y2=y+radius;
			shape=OBJECT_SHAPE_CIRCLE;
		}
		public GraficObject(float newx, float newy, float newradius, Bitmap bitmap)
		{
			this(newx, newy, newradius);
			mBitmap = Bitmap.createScaledBitmap(bitmap, (int)(radius*2), (int)(radius*2), true);
			shape=OBJECT_SHAPE_CIRCLE;
		}
		
		/**
		 * Rectangle form. The centre is the midpoint, width and height include both edges, and the
		 * radius is half the diagonal, so 0..99 by 0..49 gives 100 by 50 and a radius of about
		 * 55.9.
		 */
		public GraficObject(float newx1, float newy1, float newx2, float newy2) 
		{
			super((newx1+newx2)/2, (newy1+newy2)/2, 0, 0);
			width=newx2-newx1+1;
			height=newy2-newy1+1;
			x1=newx1;
			y1=newy1;
			x2=newx2;
			y2=newy2;
			radius=0.5f*(float) Math.sqrt(width*width+height*height);
			shape=OBJECT_SHAPE_RECTANGLE;
		}
		public GraficObject(float newx1, float newy1, float newx2, float newy2, NinePatchDrawable npd) 
		{
			this(newx1, newy1, newx2, newy2);
			this.npd=npd;
			Rect newBounds = new Rect((int)newx1,(int)newy1,(int)newx2,(int)newy2);
			npd.setBounds(newBounds);
		}
		
		// Kopiert den Ausschnitt src der Bitmap b gekachelt in dst, begrenzt auf maxRect
		private void copyRepeatedBitmap(
				Canvas c, Bitmap b, Rect src, Rect dst, Rect maxRect, 
				int bx0, int by0, float mx, float my, 
				Paint p, int mode)
		{
			{
				// Clips dst to maxRect and shifts src by the same amounts so the pixels stay
				// aligned; if dst.top is 5 above maxRect.top, both tops move down by 5. An empty
				// result draws nothing.
				if (dst.top < maxRect.top) {
					src.top += maxRect.top - dst.top;
					dst.top += maxRect.top - dst.top;
				}
				if (dst.left < maxRect.left) {
					src.left += maxRect.left - dst.left;
					dst.left += maxRect.left - dst.left;
				}
				if (dst.bottom > maxRect.bottom) {
					src.bottom += maxRect.bottom - dst.bottom;
					dst.bottom += maxRect.bottom - dst.bottom;
				}
				if (dst.right > maxRect.right) {
					src.right += maxRect.right - dst.right;
					dst.right += maxRect.right - dst.right;
				}

				if (src.right <= src.left || src.bottom <= src.top ||
					dst.right <= dst.left || dst.bottom <= dst.top) 
				{
					return;
				}
				// Cuts out the source part with inclusive bounds, hence the +1 in both sizes.
				Bitmap bitmap = Bitmap.createBitmap(b, src.left, src.top,
						src.right-src.left+1, src.bottom-src.top+1);
				
				{ // OBJECT_BITMAP
					// RECT kopieren
					int ix1,ix2,iy1,iy2;
					ix1=dst.left;
					ix2=dst.right;
					iy1=dst.top;
					iy2=dst.bottom;
					int ox=ix1;
					int oy=iy1;
					int dx1;
					int dx2;
					int dy1;
					int dy2;
					Rect bitmapRect=new Rect();
					Rect rect_border=new Rect();
					// Tiles the piece across dst starting at dst's corner. Each tile is clipped at
					// the inclusive right and bottom edges and then shifted by bx0, by0 into the
					// object bitmap's coordinates. In the mirror modes, odd tiles are flipped by
					// mx and my.
					for (int ix=(ix1-ox)/bitmap.getWidth();
							ix<=(ix2-ox)/bitmap.getWidth(); ix++) {
						for (int iy=(iy1-oy)/bitmap.getHeight();
								iy<=(iy2-oy)/bitmap.getHeight(); iy++) {
							rect_border.top=bitmap.getHeight()*(iy)+oy;
							rect_border.bottom=bitmap.getHeight()*(iy+1)+oy;
							rect_border.left=bitmap.getWidth()*(ix)+ox;
							rect_border.right=bitmap.getWidth()*(ix+1)+ox;
							if (rect_border.left<ix1) dx1=ix1-rect_border.left; else dx1=0;
							if (rect_border.right>ix2+1) dx2=ix2+1-rect_border.right; else dx2=0;
							if (rect_border.top<iy1) dy1=iy1-rect_border.top; else dy1=0;
							if (rect_border.bottom>iy2+1) dy2=iy2+1-rect_border.bottom; else dy2=0;
							Bitmap dbitmap;
							rect_border.top+=dy1-by0;
							rect_border.bottom+=dy2-by0;
							rect_border.left+=dx1-bx0;
							rect_border.right+=dx2-bx0;
							bitmapRect.top=dy1;
							bitmapRect.bottom=bitmap.getHeight()+dy2;
							bitmapRect.left=dx1;
							bitmapRect.right=bitmap.getWidth()+dx2;
							if (mode==OBJECT_BITMAP_MIRROR || mode==OBJECT_BITMAP_9PATCH_MIRROR) { 
								Matrix m = new Matrix();
								m.preScale((ix%2==0)?1:mx, (iy%2==0)?1:my);
								dbitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
							} else {
								dbitmap=bitmap;
							}
							c.drawBitmap(dbitmap, bitmapRect, rect_border, p);
						}
					}
				}
			}
		}
		/**
		 * Builds mBitmap for a rectangle. STRETCH scales bitmap_raw to the rectangle's size.
		 * REPEAT and MIRROR tile it on a grid anchored at view position 0 and then shift the
		 * result into the object. The 9-patch modes split bitmap_raw by its marker pixels and tile
		 * the middle bands.
		 */
		public GraficObject(float newx1, float newy1, float newx2, float newy2, 
				Bitmap bitmap_raw, int mode) {
			this(newx1, newy1, newx2, newy2);
			int ix1,ix2,iy1,iy2;
			int offsetX,offsetY;
			int dx1,dx2,dy1,dy2;
			ix1=(int) x1;
			ix2=(int) x2;
			iy1=(int) y1;
			iy2=(int) y2;
			offsetX=0;
			offsetY=0;
			Paint p=new Paint();
			Rect rect_border=new Rect();
			Rect bitmapRect=new Rect();
			switch (mode) {
			case OBJECT_BITMAP_STRETCH:
				mBitmap = Bitmap.createScaledBitmap
					(bitmap_raw, ix2-ix1, iy2-iy1, true);
				break;
			case OBJECT_BITMAP_REPEAT:
			case OBJECT_BITMAP_MIRROR:
				mBitmap = Bitmap.createBitmap(ix2-ix1, iy2-iy1,
						Bitmap.Config.ARGB_8888);
				mBitmap.eraseColor(0);
				{
				Canvas c=new Canvas (mBitmap);
				// Tile indices come from the view grid. A 64 px bitmap over x 100 to 300 uses
				// tiles 1 to 4; the first covers 64..128, loses its first 36 px and lands at 0..28
				// in mBitmap.
				for (int ix=ix1/bitmap_raw.getWidth();ix<=ix2/bitmap_raw.getWidth();ix++) 
				{
					for (int iy=iy1/bitmap_raw.getHeight();iy<=iy2/bitmap_raw.getHeight();iy++) 
					{
						rect_border.top=bitmap_raw.getHeight()*(iy);
						rect_border.bottom=bitmap_raw.getHeight()*(iy+1);
						rect_border.left=bitmap_raw.getWidth()*(ix);
						rect_border.right=bitmap_raw.getWidth()*(ix+1);
						if (rect_border.left<ix1) dx1=ix1-rect_border.left; else dx1=0;
						if (rect_border.right>ix2) dx2=ix2-rect_border.right; else dx2=0;
						if (rect_border.top<iy1) dy1=iy1-rect_border.top; else dy1=0;
						if (rect_border.bottom>iy2) dy2=iy2-rect_border.bottom; else dy2=0;
						Bitmap bitmap;
						rect_border.top+=dy1-iy1+offsetY;
						rect_border.bottom+=dy2-iy1+offsetY;
						rect_border.left+=dx1-ix1+offsetX;
						rect_border.right+=dx2-ix1+offsetX;
						bitmapRect.top=dy1;
						bitmapRect.bottom=bitmap_raw.getHeight()+dy2;
						bitmapRect.left=dx1;
						bitmapRect.right=bitmap_raw.getWidth()+dx2;
						if (mode==OBJECT_BITMAP_MIRROR) {
							Matrix m = new Matrix();
							m.preScale((ix%2==0)?1:-1, (iy%2==0)?1:-1);
							bitmap = Bitmap.createBitmap(bitmap_raw, 0, 0,
									bitmap_raw.getWidth(), bitmap_raw.getHeight(), m, false);
						} else bitmap=bitmap_raw;
						p.setColor(Color.rgb(((ix*64)%256),((iy*64)%256),128));
						c.drawRect(rect_border, p);
						c.drawBitmap(bitmap, bitmapRect, rect_border, p);
					}
				}
				}
				break;
			
			case OBJECT_BITMAP_9PATCH_REPEAT:
			case OBJECT_BITMAP_9PATCH_MIRROR:
				mBitmap = Bitmap.createBitmap(ix2-ix1, iy2-iy1,
						Bitmap.Config.ARGB_8888);
				mBitmap.eraseColor(0);
				{
					Canvas c=new Canvas (mBitmap);
					int bmpXmax = bitmap_raw.getWidth()-1;
					int bmpYmax = bitmap_raw.getHeight()-1;
					// Grenzen des dehnbaren Bereichs aus den 9-Patch-Markierungen lesen
					int x9p0=0, x9p1=bitmap_raw.getWidth()-1;
					while (x9p0<bitmap_raw.getWidth()-1
							&& Color.alpha(bitmap_raw.getPixel(x9p0, 0)) < 0x80) x9p0++;
					while (x9p1>x9p0+1
							&& Color.alpha(bitmap_raw.getPixel(x9p1, 0)) < 0x80) x9p1--;
					int y9p0=0, y9p1=bitmap_raw.getHeight()-1;
					while (y9p0<bitmap_raw.getHeight()-1
							&& Color.alpha(bitmap_raw.getPixel(0, y9p0)) < 0x80) y9p0++;
					while (y9p1>y9p0+1
							&& Color.alpha(bitmap_raw.getPixel(0, y9p1)) < 0x80) y9p1--;
					
					Rect maxRect=new Rect();
					maxRect.top=iy1;
					maxRect.bottom=iy2;
					maxRect.left=ix1;
					maxRect.right=ix2;
					float mx=1,my=1;
					// Nine cells are filled, each tiled from its own part of the image with the
					// marker border skipped. Corner and edge pieces come from outside the stretch
					// band, and the middle band repeats to fill the rest; with 9PATCH_MIRROR the
					// middle band's tiles alternate flipped.
					for (int x=0;x<3;x++) {
						switch (x) {
						case 0:
							bitmapRect.left=1; bitmapRect.right=x9p0-1; 
							rect_border.left=ix1; rect_border.right=ix1+x9p0-2;
							mx=1;
							break;
						case 1:
							bitmapRect.left=x9p0; bitmapRect.right=x9p1; 
							rect_border.left=ix1+x9p0-1; rect_border.right=ix2-(bmpXmax-x9p1-1)-1;
							mx=(mode==OBJECT_BITMAP_9PATCH_MIRROR)?-1:1;
							break;
						case 2:
							bitmapRect.left=x9p1+1; bitmapRect.right=bmpXmax-1; 
							rect_border.left=ix2-(bmpXmax-x9p1-1); rect_border.right=ix2;
							mx=1;
							break;
						default:
							break;
						}
						for (int y=0;y<3;y++) {
							switch (y) {
							case 0:
								bitmapRect.top=1; bitmapRect.bottom=y9p0-1; 
								rect_border.top=iy1; rect_border.bottom=iy1+y9p0-2;
								my=1;
								break;
							case 1:
								bitmapRect.top=y9p0; bitmapRect.bottom=y9p1; 
								rect_border.top=iy1+y9p0-1; rect_border.bottom=iy2-(bmpYmax-y9p1-1)-1;
								my=(mode==OBJECT_BITMAP_9PATCH_MIRROR)?-1:1;
								break;
							case 2:
								bitmapRect.top=y9p1+1; bitmapRect.bottom=bmpYmax-1; 
								rect_border.top=iy2-(bmpYmax-y9p1-1); rect_border.bottom=iy2;
								my=1;
								break;
							default:
								break;
							}
							copyRepeatedBitmap(c, bitmap_raw, 
									bitmapRect,
									rect_border,
									maxRect, ix1, iy1,
									mx, my, p, mode);
						}
					}
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Uses the NinePatchDrawable if there is one, then the bitmap at the top-left corner, and
		 * otherwise a plain green shape.
		 */
		@Override
		public void draw (Canvas canvas) {
			Paint p=new Paint();
			if (npd==null) {
				p.setColor(Color.rgb(0, 255, 0));
				if (mBitmap==null) {
					if (shape==OBJECT_SHAPE_RECTANGLE) {
						canvas.drawRect(x1, y1, x2, y2, p);
					} else {
						canvas.drawCircle(x, y, radius, p);
					}
				}
				else canvas.drawBitmap(mBitmap, x1, y1, p);
			} else {
				npd.draw(canvas);
			}
		}
	}

	
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// class Object
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	private class Object {
		public static final int WARNING=1;
		public static final int COLLISION=2;
		public static final int NOTHING=3;
		public static final int REFLECTION=4;
		public float x;
		public float y;
		public float radius;
		public float headRadius;
		float direction=0;
		public int type=0;
		private boolean warning=false;
		private boolean crashed=false;
		protected Bitmap mBitmap = null;
		protected boolean scaleBitmap = false;
		protected boolean rotateBitmap = false;
		/**
		 * A counter rather than a flag: setIsTouched(true) adds one and setIsTouched(false)
		 * subtracts one, so the object stays touched until every grab on it is released.
		 */
		private int touched = 0;

		public Object(float newx, float newy, float newradius, int newtype) {
			x = newx;
			y = newy;
			radius = newradius;
			headRadius = radius * 1.25f; 
			type = newtype;
		}
		
		public void cleanUp() {
			mBitmap = null;
		}

		public float getSmoothedDirection() { 
			return direction;
		}

		/**
		 * Draws the head as a circle in the type colour, or as the bitmap tinted, rotated to the
		 * smoothed heading and scaled to the head diameter. It then adds an edge marker for
		 * objects outside the view and a ring for crashed, touched or warned objects.
		 */
		public void draw(Canvas canvas) {
			// Wurmkopf:
			Paint p = new Paint();
			p.setColor(getColorForType(type, showGray()));
			if (mBitmap == null) {
				canvas.drawCircle(x, y, headRadius, p);
			} else {

		        Paint pcf = new Paint (); 
				int c = getColorForType(type, showGray());
		        // Colour matrix: each output channel is the type colour's matching channel over
		        // 255 times the input red, plus the input green; alpha is unchanged. With type
		        // colour (0,255,0), a pixel with red 200 and green 30 becomes (30,230,30).
		        float [] cm_typecolor_tint = new float [] { 
		                  ((c>>16)&0xff) * ((0.3f + 0.7f)/255.0f), 1.0f, 0f, 0f, 0.0f, 
		                  ((c>> 8)&0xff) * ((0.3f + 0.7f)/255.0f), 1.0f, 0f, 0f, 0.0f, 
		                  ((c    )&0xff) * ((0.3f + 0.7f)/255.0f), 1.0f, 0f, 0f, 0.0f, 
		                  0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
		        ColorFilter cf = new ColorMatrixColorFilter (cm_typecolor_tint);
		        pcf.setColorFilter(cf);
		        
				if (!scaleBitmap && !rotateBitmap) {
					canvas.drawBitmap(mBitmap, x-mBitmap.getWidth()/2, y-mBitmap.getHeight()/2, pcf);
				} else {
					canvas.save();
					if (rotateBitmap) {
						float smoothedDirection = getSmoothedDirection() ;
						// Converts radians to degrees with a minus sign, so an image that points
						// down at direction 0 turns with the motion. Moving right, at π/2, rotates
						// it by −90°.
						canvas.rotate(-57.29578f * smoothedDirection, x, y);
					}
					if (scaleBitmap) {
						// A head with radius under 2 px, as at the end of vanishing, is not drawn.
						// Otherwise a new scaled copy is made for this frame.
						if (headRadius > 2) {
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(mBitmap,
								(int)( 2*headRadius ), (int) ( 2*headRadius ), true);
							canvas.drawBitmap(scaledBitmap, x-scaledBitmap.getWidth()/2, y-scaledBitmap.getHeight()/2, pcf);
						}
					} else {
						canvas.drawBitmap(mBitmap, x-mBitmap.getWidth()/2, y-mBitmap.getHeight()/2, pcf);
					}
					canvas.restore();
				}
			}

			// Objekt außerhalb des Bildschirms: Warnsymbol am Rand zeigen
			if (y<0 || y>mHeight || x<0 || x>mWidth) {
				float xInside = x-mBitmapAchtung.getWidth()/2;
				float yInside = y-mBitmapAchtung.getHeight()/2;
				if (x<0) {
					xInside += radius + mBitmapAchtung.getWidth()/2;
				}
				if (y<0) {
					yInside += radius + mBitmapAchtung.getHeight()/2 + 4;
				}
				if (x>mWidth) {
					xInside -= radius+mBitmapAchtung.getWidth()/2;
				}
				if (y>mHeight) {
					yInside -= radius+mBitmapAchtung.getHeight()/2+4;
				}

				// The marker is kept at least 4 px inside every edge.
				xInside = Math.max(xInside,4);
				xInside = Math.min(xInside,mWidth-1-4-mBitmapAchtung.getWidth());

				yInside = Math.max(yInside,4);
				yInside = Math.min(yInside,mHeight-1-4-mBitmapAchtung.getHeight());
				
				canvas.drawBitmap(mBitmapAchtung, 
						xInside, 
						yInside, 
						mBitmapPaint);
			}
			// A crashed object gets a red ring at 3 times the head radius. Otherwise a touched
			// object gets a faint yellow ring, and a warned one a faint orange ring, at twice the
			// head radius.
			if (crashed || warning || touched > 0) {
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(headRadius);
				if (crashed) {
					p.setColor(Color.rgb(255, 0, 0));
					p.setAlpha(240);
					canvas.drawCircle(x, y, headRadius*3, p);
				} else {
					if (touched > 0) {
						p.setColor(Color.rgb(255, 255, 0));
					} else {
						p.setColor(Color.rgb(255, 64, 0));
					}
					p.setAlpha(64);
					canvas.drawCircle(x, y, headRadius*2, p);
				}
			}
		}

		public boolean isTouched() {
			return touched > 0;
		}

		public void setIsTouched(boolean b) {
			touched+= (b) ? 1 : -1;
		}

		public boolean update(float dt) {
			return false;
		}

		public void setTarget(float newx, float newy) {
		}

		protected boolean showGray() {
			return false;
		}

		/**
		 * Overlap test of two circles. Its parameter is this inner Object type, so it overloads
		 * rather than overrides java.lang.Object.equals, and collection lookups do not use it.
		 */
		public boolean equals(Object other) {
			float dx = Math.abs(x - other.x);
			float dy = Math.abs(y - other.y);
			float maxdist = radius + other.radius;
			if (dx < maxdist && dy < maxdist) {
				if (dx * dx + dy * dy < maxdist * maxdist) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Classifies the distance between two circles: COLLISION within the summed radii, WARNING
		 * within mWarningDistance beyond that, and otherwise NOTHING. The square test runs first
		 * so distant pairs skip the multiplication.
		 */
		public int inCriticalDistance(Object other) {
			float maxdist, maxdistwarning;
			float dx = Math.abs(x - other.x);
			float dy = Math.abs(y - other.y);
			maxdist = radius + other.radius;
			maxdistwarning = maxdist + mWarningDistance;
			if (dx < maxdistwarning && dy < maxdistwarning) {
				if (dx * dx + dy * dy < maxdist * maxdist)
					return COLLISION;
				else if (dx * dx + dy * dy < maxdistwarning * maxdistwarning)
					return WARNING;
			}
			return NOTHING;
		}

		public void setWarning(boolean newwarning) {
			warning = newwarning;
		}

		public void setCrashed(boolean newcrashed) {
			crashed = newcrashed;
		}
	}

	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// class TouchObject
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	public class TouchObject extends GraficObject {
		
		public static final int TOUCH_ACTION_PAUSE=0;
		public static final int TOUCH_ACTION_PLAY=1;
		public static final int TOUCH_ACTION_FAST=2;

		int mTouchAction;

		public TouchObject(float x1, float y1, float x2, float y2, NinePatchDrawable npd, int touchAction) {
			super(x1,y1,x2,y2,npd);
			mTouchAction=touchAction;
		}

		public TouchObject(float newx, float newy, float newradius, Bitmap bitmap, int touchAction) {
			super(newx,newy,newradius, bitmap);
			mTouchAction=touchAction;
		}

		public TouchObject(float x1, float y1, float x2, float y2, Bitmap bitmap, int mode, int touchAction) {
			super(x1, y1, x2, y2, bitmap, mode);
			mTouchAction=touchAction;
		}

		public TouchObject(float x1, float y1, float x2, float y2, int touchAction) {
			super(x1,y1,x2,y2);
			
			mTouchAction=touchAction;
		}

		public TouchObject(float newx, float newy, float newradius, int touchAction) {
			super(newx,newy,newradius);
			
			mTouchAction=touchAction;
		}

		/**
		 * The pause button is lit while the game is paused at normal speed, the play button while
		 * it runs at normal speed, and the fast button at speeds above 1.5.
		 */
		public boolean isActive() {
			boolean returnvalue=false;
			switch (mTouchAction) {
			case TOUCH_ACTION_PAUSE:
				returnvalue=( mWormView.getGameState()==WormView.PAUSE && 
							Math.abs(mWormView.mTimeMultiplier-1)<0.1 );
				break;

			case TOUCH_ACTION_PLAY:
				returnvalue=( mWormView.getGameState()!=WormView.PAUSE && 
						Math.abs(mWormView.mTimeMultiplier-1)<0.1 );
				break;
			case TOUCH_ACTION_FAST:
				returnvalue=(mWormView.mTimeMultiplier>1.5);
				break;						
			}
			return returnvalue;
		}

		/**
		 * Pause resets the speed and pauses the game, after which any tap resumes it; play resets
		 * the speed. Fast cycles the speed 1 → 2 → 5 → 2, because 5 is set only from a factor
		 * between 1.5 and 4.
		 */
		public void doAction() {
			switch (mTouchAction) {
			case TOUCH_ACTION_PAUSE:
				mWormView.mTimeMultiplier=1;
				mWormView.setMode(WormView.PAUSE);
				break;

			case TOUCH_ACTION_PLAY:
				mWormView.mTimeMultiplier=1;
				break;
			case TOUCH_ACTION_FAST:
				if (!(mWormView.mTimeMultiplier>4) && !(mWormView.mTimeMultiplier<1.5))
					mWormView.mTimeMultiplier=5;
				else 
					mWormView.mTimeMultiplier=2;
				break;						
			}
		}

		@Override
		public void draw (Canvas canvas) {
			super.draw(canvas);
			if (mTouchAction ==TOUCH_ACTION_FAST 
			&& mWormView.mTimeMultiplier>4) {
				// Shows a label at the bottom-right corner while the speed is 5.
				canvas.drawText(String.format("X5"), x2, y2, mScorePaint);
			}
		}

	}
	
	
	/**
	 * Redraw timer for WormView. Each message invalidates the view, and sleep removes any pending
	 * message before sending a new one, so at most one is pending.
	 */
	static class WVRefreshHandler extends Handler {
		private final WeakReference<WormView> mWormView;
	    
		WVRefreshHandler(WormView wormView) {
	        mWormView = new WeakReference<WormView>(wormView);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	        // Das Objekt WormView wird regelmaessig neu gezeichnet.
	        // Das passiert, indem wir nach jedem Zeichnen uns in
	        // die Queue setzen (Methode sleep).
	        if (mWormView!=null) {
				WormView wormView = mWormView.get();
				if (wormView != null) {
			        wormView.invalidate();
				}
	        }
	    }
	    
	    public void sleep(long delayMillis) {
	    	// Alle Messages loeschen
	        this.removeMessages(0);
	        // Runterzaehlen und uns dann selber bescheid sagen...
	       	this.sendMessageDelayed(obtainMessage(0),delayMillis);
	    }
	}
	
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// static class for Menu View
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	static class MenuEntryDownHandler extends Handler {
		private final WeakReference<MenuView> mMenuView;
	    
		MenuEntryDownHandler(MenuView menuView) {
	        mMenuView = new WeakReference<MenuView>(menuView);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	        if (mMenuView!=null) {
	        	MenuView menuView = mMenuView.get();
	        	if (menuView != null) {
	        		menuView.checkShowMenuEntryInfo();
	        	}
	        }
	    }
	    
	    public void sleep(long delayMillis) {
	    	// Alle Messages loeschen
	        this.removeMessages(0);
	        // Runterzaehlen und uns dann selber bescheid sagen...
	       	this.sendMessageDelayed(obtainMessage(0),delayMillis);
	    }
	}

	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	// class MenuView
	//////////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	@SuppressLint("DrawAllocation")
	public class MenuView extends View {
		/**
		 * This view's own size. Inside MenuView it shadows the activity's mWidth and mHeight.
		 */
		private int mHeight;
		private int mWidth;
		protected boolean mIsShowingInfo=false;
		private int mGapHeight = 0;
		public Bitmap mMenuEntryDemoBitmap;
		public Bitmap mMenuEntryDisableBitmap;
		public Bitmap mMenuEntryShadowBitmap;
		/**
		 * Entry under the current press. Both the long-press timer and the up handler check it,
		 * and clearing it makes a pending timer show nothing.
		 */
		MenuEntry mMenuEntryOnDownEvent;
		public Bitmap mSternBitmap;
		public Bitmap mTitleBitmap;
		
		/**
		 * Entry whose high score setNewActualScore updates. It is set when a level entry is
		 * pressed and when its game starts, and onDraw draws a shadow behind it.
		 */
		public MenuEntry mMenuEntryForActiveGame=null;
		public ArrayList<MenuEntry> mMenuEntries=new ArrayList<MenuEntry>();
		private MenuEntryDownHandler mMenuEntryDownHandler = new MenuEntryDownHandler(this);
		public NinePatchDrawable mInfoNpd;
		private Context mContext;
		public int mMaxEntriesX;
		public int mMaxEntriesY;
		public float mEdgeX;
		public float mEdgeYTop;
		public float mEdgeYBottom;
		private Paint mMenuPaint;
		private Paint mInactivePaint;
		private Paint mMenuScorePaint;
		
		


		/**
		 * One menu tile: gameType 0 opens help, and values above 0 start that level. The star
		 * thresholds, the stored high score and a prerequisite entry decide which stars show and
		 * whether the level is open.
		 */
		public class MenuEntry  {
			public static final int SCOREMODE_TARGET=1;
			public static final int SCOREMODE_COLLISION_EQUAL=2;
			public String mInfoText="";
			public String mInfoText2="";
			public Bitmap mInfoBitmap;
			public boolean mIsDemo=false;
			boolean isTouched=false;
			int scoreMode=SCOREMODE_TARGET;
			int touchMode=GUIDE_PATH;

			Bitmap mBitmap;
			int x;
			int y;
			int hiScore;
			int score1Star;
			int score2Star;
			int score3Star;
			MenuEntry prevMenuEntry;
			int gameType;
			float x0, x1, y0, y1;

			public MenuEntry(Bitmap bitmap, int newx, int newy, int newHiScore, 
					int newstar1, int newstar2, int newstar3, 
					MenuEntry newPrevMenuEntry, int newGameType) {
				this.mBitmap=bitmap;
				x=newx;
				y=newy;
				hiScore=newHiScore;
				score1Star = newstar1;
				score2Star = newstar2;
				score3Star = newstar3;
				prevMenuEntry=newPrevMenuEntry;
				gameType=newGameType;
			}
			public void setIsTouched(boolean isTouched) {
				this.isTouched=isTouched;
				invalidate();
			}
			
			/**
			 * The level is open when there is no prerequisite, or when the prerequisite's high
			 * score reaches that entry's own one-star score.
			 */
			private boolean isValid() {
				return (prevMenuEntry==null || prevMenuEntry.hiScore>=prevMenuEntry.score1Star);
			}

			public void setStarScores(int newstar1, int newstar2, int newstar3) {
				this.score1Star = newstar1;
				this.score2Star = newstar2;
				this.score3Star = newstar3;
			}

			public void setHiScore(int newHiScore)
			{
				hiScore=newHiScore;
			}
			
			/**
			 * Setting a prerequisite also sets the second info line to the unlock hint.
			 */
			public void setPrevMenuEntry (MenuEntry newPrevMenuEntry) {
				this.prevMenuEntry=newPrevMenuEntry;
				Resources res = getContext().getResources();
				mInfoText2=(String)res.getText(R.string.reach1StarInPreviousLevel);
			}
			
			public void setScoreMode(int newScoreMode) {
				scoreMode=newScoreMode;
			}

			public void setTouchMode(int newtouchMode) {
				touchMode=newtouchMode;
			}
			/**
			 * Marks the entry as a demo. The unlock hint becomes the full-version note and the
			 * prerequisite is dropped, so isValid holds for this entry.
			 */
			public void SetIsDemoOnly() {
				Resources res = getContext().getResources();
				mInfoText2 = (String)res.getText(R.string.onlyInFullVersion);
				mIsDemo=true;
				prevMenuEntry=null;
			}
		}
		
		private MenuEntry addMenuEntry (Bitmap newBitmap, int newx, int newy, 
				int newHiScore, int newScore1Star, int newScore2Star, int newScore3Star, 
				MenuEntry newPrevMenuEntry, int newGameType) {
			MenuEntry me=new MenuEntry(newBitmap,newx,newy,newHiScore, 
					newScore1Star, newScore2Star, newScore3Star, 
					newPrevMenuEntry, newGameType);
			mMenuEntries.add(me);
			return me;
		}
		
		public MenuEntry addMenuEntry (Bitmap newBitmap, int newx, int newy, int newGameType) {
			MenuEntry me=new MenuEntry(newBitmap, newx, newy, 0, 0, 0, 0, null, newGameType);
			mMenuEntries.add(me);
			return me;
		}
		
		/**
		 * Stores a score only if it beats the active entry's high score, both in memory and
		 * through dbHiScore. A true result tells setMode to prepare the new-high-score dialog;
		 * with no active entry nothing is stored.
		 */
		public boolean setNewActualScore (int hiScore) {
			if (mMenuEntryForActiveGame != null) {
				if (hiScore > mMenuEntryForActiveGame.hiScore) {
					mMenuEntryForActiveGame.hiScore=hiScore;
					dbHiScore.dbSetHiscore(mMenuEntryForActiveGame.gameType, hiScore);
					return true;
				}
			}
			return false;
		}

		public MenuView(Context context, int newMaxEntriesX,int newMaxEntriesY ,float newEdgeX,float newEdgeYtop, float newEdgeYBottom) {
			super(context);
			mContext=context;
			mMaxEntriesX = newMaxEntriesX;
			mMaxEntriesY = newMaxEntriesY;
			mEdgeX = newEdgeX;
			mEdgeYTop = newEdgeYtop;
			mEdgeYBottom = (!hasBanner) ? newEdgeYBottom : Math.max(
					(mHeight - bannerHeight) / (newMaxEntriesY + newEdgeYtop)/mHeight, 
					newEdgeYBottom);
			initMenuView(context);
			mMenuPaint=new Paint();
			mInactivePaint=new Paint();
			mInactivePaint.setColor(Color.argb(128, 30, 10, 0));
			mMenuScorePaint = new Paint();
			mMenuScorePaint.setAntiAlias(true);
			mMenuScorePaint.setColor(Color.rgb(222,222,222));
			mMenuScorePaint.setTextAlign(Paint.Align.CENTER);
			mMenuScorePaint.setStyle(Paint.Style.STROKE);
			mMenuScorePaint.setShadowLayer(3,1,1,Color.rgb(0, 0, 0));

		}
		
		public MenuView(Context context, int newMaxEntriesX,int newMaxEntriesY,float newEdgeX,float newEdgeY) {
			this(context, newMaxEntriesX, newMaxEntriesY, newEdgeX, newEdgeY, newEdgeY);
		}
		
		private int getEntryWidth() {
			return (int) (mWidth / (mMaxEntriesX+mEdgeX*2));
		}
		
		/**
		 * With a banner, the bottom edge (in row units) grows to at least the banner height over
		 * one row of the remaining height; a 150 px banner with 590 px rows gives about 0.25. With
		 * the default of 1 the edge stays 1, and a 1920 px view gets 480 px rows.
		 */
		private int getEntryHeight() {
			if (hasBanner) {
				mMenuView.mEdgeYBottom = Math.max(bannerHeight / ((mHeight 
						- bannerHeight) / (mMaxEntriesY + mMenuView.mEdgeYTop)
						), mMenuView.mEdgeYBottom); 
			}
			return (int) (mHeight / (mMaxEntriesY+mEdgeYTop+mEdgeYBottom));
		}
		
		/**
		 * Gaps are one twentieth of a cell, so 7 px for 154 px cells.
		 */
		private int getGapX() {
			return getEntryWidth() / 20;
		}
		
		private int getGapY() {
			return getEntryHeight() / 20;
		}
		
		/**
		 * Opens the info panel if a press is still recorded. It is called by the long-press timer
		 * and for taps on locked entries.
		 */
		public void checkShowMenuEntryInfo() {
			if (mMenuEntryOnDownEvent != null) {
				mIsShowingInfo = true;
				setShowInfoMode();
				invalidate();
			}
		}

		private void initMenuView(Context context) {
			setFocusable(true);
		}
		
		/**
		 * Closes an open info panel and reports the key as used. Returning false lets the activity
		 * handle back.
		 */
		public boolean onBackPressed() {
			boolean returnvalue=false;
			if (mIsShowingInfo) {
				returnvalue=true;
				mIsShowingInfo=false;
				setMenuMode();
				mMenuEntryOnDownEvent=null;
				invalidate();
			} else {
				returnvalue=false;
			}
			return returnvalue;
		}

		/**
		 * Hit-tests every entry against its last drawn rectangle. A down on an entry closes an
		 * open info panel, or else records the press, plays the click and, for a level, starts the
		 * 500 ms info timer. An up on the pressed entry opens help, starts an open level or shows
		 * a locked level's info. A touch outside all entries closes the panel.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean foundMe = false;
			for (MenuEntry me: mMenuEntries) {
				if (event.getX()>=me.x0 && event.getX() <=me.x1 
						&& event.getY()>=me.y0 && event.getY()<=me.y1) {
					foundMe = true;
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						if (mMenuEntryOnDownEvent != null) {
							mMenuEntryOnDownEvent.setIsTouched(false);
						}
						if (mIsShowingInfo) {
							mIsShowingInfo=false;
							mMenuEntryOnDownEvent=null;
							setMenuMode();
							invalidate();
						} else {
							mMenuEntryOnDownEvent=me;
							me.setIsTouched(true);
							playSound(R.raw.klick);
							if (me.gameType != 0) {
								mMenuEntryForActiveGame = me;
								mMenuEntryDownHandler.sleep(500);        
							}
						}

						break;
					case MotionEvent.ACTION_UP:
						if (mMenuEntryOnDownEvent != null) {
							mMenuEntryOnDownEvent.setIsTouched(false);
						}
						if (mMenuEntryOnDownEvent == me) {
							if (! mIsShowingInfo) {
								if (me.gameType==0) {
									mMenuEntryOnDownEvent=null;
									showHelp();
								} else {
									if (me.isValid()) {
										// The press is cleared before the game starts, so the
										// pending long-press timer finds nothing to show.
										mMenuEntryOnDownEvent=null;
										this.setVisibility(View.INVISIBLE);
										// Start order: hide the menu, build the new game, remember
										// the entry for the high score, apply its touch mode, then
										// show the game. A demo waits for its dialog instead of
										// going to RUNNING.
										mWormView.initNewGame(me.gameType,me.mIsDemo);
										mMenuEntryForActiveGame = me;
										setTouchMode(me.touchMode);
										mWormView.setVisibility(View.VISIBLE);
										if (! me.mIsDemo) {
											mWormView.setMode(WormView.RUNNING);
										}
									} else {
										checkShowMenuEntryInfo();
									}
								}
							}
						}
						break;
					}
				}
			}
			if (foundMe == false) {
				if (mMenuEntryOnDownEvent != null) {
					mMenuEntryOnDownEvent.setIsTouched(false);
				}
				if (mIsShowingInfo==true) {
					mIsShowingInfo=false;
					setMenuMode();
					mMenuEntryOnDownEvent=null;
					invalidate();
				}
			}
				
			invalidate();
			return true;
		}
		
		/**
		 * Fills the view with black. Then, only when mSternBitmap is set, it draws every entry
		 * with its score and stars after recomputing each hit rectangle; without that bitmap no
		 * entry gets a hit rectangle. Finally it draws the title and, if open, the info panel.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
		
			canvas.drawRGB(0, 0, 0);
			
			int sternHeight = (getEntryHeight() - 2 * getGapY()) / 3;
			int sternWidth = (getEntryWidth() - 2 * getGapX()) / 3;


			if (mSternBitmap != null) {
				
				// The stars form an arch in the lower part of a tile. The left and right stars sit
				// 0.2 and 1.8 star widths across and 1.7 star heights up from the bottom; the
				// middle star sits 1.0 across and 2.3 up.
				Bitmap stern = Bitmap.createScaledBitmap(mSternBitmap, sternWidth, sternHeight, true);
				float dxs1 = 0.2f * sternWidth;
				float dys1 = getEntryHeight() - 2 * getGapY() - 1.7f * sternHeight;
				float dxs2 = sternWidth;
				float dys2 = getEntryHeight() - 2 * getGapY() - 2.3f * sternHeight;
				float dxs3 = 1.8f * sternWidth;
				float dys3 = getEntryHeight() - 2 * getGapY() - 1.7f * sternHeight;

				mMenuScorePaint.setTextSize(mHeight*0.04f);
				
				if (mMenuEntryForActiveGame != null) {
					MenuEntry me = mMenuEntryForActiveGame;
					float dd = getEntryWidth() * 0.05f;
					me.x0 = (me.x+mEdgeX) * getEntryWidth() + getGapX();
					me.x1 = (me.x+mEdgeX+1) * getEntryWidth() - getGapX();
					me.y0 = (me.y+mEdgeYTop) * getEntryHeight() + getGapY();
					me.y1 = (me.y+mEdgeYTop+1) * getEntryHeight() - getGapY();
					mMenuEntryShadowBitmap = Bitmap.createScaledBitmap(mMenuEntryShadowBitmap,
							(int) (me.x1+dd-(-dd+me.x0)), 
							(int) (me.y1+dd-(-dd+me.y0)), true);
					canvas.drawBitmap(mMenuEntryShadowBitmap, -dd+me.x0, -dd+me.y0, mInactivePaint);
				}
				for (MenuEntry me: mMenuEntries) {
					// A pressed tile shifts down and right by 3.5% of a cell width.
					float dd = (me.isTouched) ? (getEntryWidth() * 0.035f) : 0f;
					me.x0 = (me.x+mEdgeX) * getEntryWidth() + getGapX();
					me.x1 = (me.x+mEdgeX+1) * getEntryWidth() - getGapX();
					me.y0 = (me.y+mEdgeYTop) * getEntryHeight() + getGapY();
					me.y1 = (me.y+mEdgeYTop+1) * getEntryHeight() - getGapY();

					// The help tile is stretched up and to the right by two gaps.
					if (me.gameType == 0) {
						// Hilfe
						me.y0 -= 2 * getGapY();
						me.x1 += 2 * getGapX();
					}
					float scoreXPos = dd + (me.x0 + me.x1) / 2;
					float scoreYPos = me.y0 + dd + getEntryHeight() - 2 * getGapY() - 0.3f * sternHeight;
					
					me.mBitmap = Bitmap.createScaledBitmap(me.mBitmap, (int) (me.x1-me.x0), (int) (me.y1-me.y0), true);
					canvas.drawBitmap(me.mBitmap, me.x0 + dd, me.y0 + dd, mMenuPaint);
					if (me.gameType >0) {
						
						canvas.drawText(String.format("%d pts", me.hiScore), scoreXPos, scoreYPos, mMenuScorePaint);
						if (me.hiScore >= me.score1Star) {
							canvas.drawBitmap(stern, me.x0 + dd + dxs1, me.y0 + dd + dys1, mMenuPaint);
						}
						if (me.hiScore >= me.score2Star) {
							canvas.drawBitmap(stern, me.x0 + dd + dxs2, me.y0 + dd + dys2, mMenuPaint);
						}
						if (me.hiScore >= me.score3Star) {
							canvas.drawBitmap(stern, me.x0 + dd + dxs3, me.y0 + dd + dys3, mMenuPaint);
						}
						{
							// Demo tiles get a dark overlay and the demo badge; other locked tiles
							// get the overlay and the lock badge.
							if (me.mIsDemo) {
								canvas.drawRect(dd + me.x0, dd + me.y0, dd + me.x1, dd + me.y1, mInactivePaint);
								if (mMenuEntryDemoBitmap != null) {
									mMenuEntryDemoBitmap = Bitmap.createScaledBitmap(mMenuEntryDemoBitmap,
											(int) (me.x1+dd-(-dd+me.x0)), 
											(int) (me.y1+dd-(-dd+me.y0)), true);
									canvas.drawBitmap(mMenuEntryDemoBitmap, -dd+me.x0, -dd+me.y0, mInactivePaint);
								}
							} else if (! me.isValid()) {
								canvas.drawRect(dd + me.x0, dd + me.y0, dd + me.x1, dd + me.y1, mInactivePaint);
								if (mMenuEntryDisableBitmap != null) {
									mMenuEntryDisableBitmap = Bitmap.createScaledBitmap(mMenuEntryDisableBitmap,
											(int) (me.x1+dd-(-dd+me.x0)), 
											(int) (me.y1+dd-(-dd+me.y0)), true);
									canvas.drawBitmap(mMenuEntryDisableBitmap, -dd+me.x0, -dd+me.y0, mInactivePaint);
								}
							}
						}
					}
				}
			
			}
			if (mTitleBitmap != null) {
				if (mWidth > 0) {
					// The title is scaled to the view width with its aspect ratio kept, so 800x200
					// becomes 1080x270.
					mTitleBitmap = Bitmap.createScaledBitmap(mTitleBitmap, 
							mWidth, (int) 
							(mTitleBitmap.getHeight() * mWidth / mTitleBitmap.getWidth())
							, true);
					canvas.drawBitmap(mTitleBitmap, 0, 0, mBitmapPaint);
				}
			}

			// The info panel fills mInfoNpd's bounds minus its padding. The headline takes the top
			// quarter, the body the left half of the next 65%, the info image the right 48% of
			// that band, and a bottom 10% row shows the star thresholds. Text is split at the
			// first '|' into headline and body, and each TextView is laid out off-screen and drawn
			// through its drawing cache.
			if (mIsShowingInfo) {
				mInfoNpd.draw(canvas);
				TextView tv = new TextView(mContext);
				String body = "";
				String headline = "";
				
				if (mMenuEntryOnDownEvent != null) {
					tv.setText(mMenuEntryOnDownEvent.mInfoText+mMenuEntryOnDownEvent.mInfoText2);
					String[] sections = (mMenuEntryOnDownEvent.mInfoText+mMenuEntryOnDownEvent.mInfoText2).split("\\|", 2);
					if (sections.length > 0) {
						headline = sections[0];
					} else {
						headline = mMenuEntryOnDownEvent.mInfoText+mMenuEntryOnDownEvent.mInfoText2;
					}
					if (sections.length > 1) {
						body = sections[1];
					}
					tv.setText(headline);
				}
				tv.setTextColor(Color.BLACK);
				tv.setDrawingCacheEnabled(true);
				
				Rect padding = new Rect();
				Rect totalRect = mInfoNpd.copyBounds();
				mInfoNpd.getPadding(padding);

				totalRect.top+=padding.top;
				totalRect.left+=padding.left;
				totalRect.bottom-=padding.bottom;
				totalRect.right-=padding.right;

				Rect textRect=new Rect();
				textRect.top=totalRect.top;
				textRect.left=totalRect.left;			
				textRect.right=totalRect.right;			
				textRect.bottom=(totalRect.top*75+totalRect.bottom*25)/100;			
				
				// The headline size is one thirteenth of the text width, about 77 px for 1000 px.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textRect.right-textRect.left)/13f);
				tv.measure(View.MeasureSpec.makeMeasureSpec(textRect.width(),
						View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(textRect.height(), View.MeasureSpec.EXACTLY));
				tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
				canvas.drawBitmap(tv.getDrawingCache(),
						textRect.left, textRect.top,
						mMenuPaint);

				TextView tv1 = new TextView(mContext);
				tv1.setTextColor(Color.BLACK);
				tv1.setDrawingCacheEnabled(true);

				{
					textRect.top=(totalRect.top*75+totalRect.bottom*25)/100;			
					textRect.left=totalRect.left;			
					textRect.right=(totalRect.left*5+totalRect.right*5)/10;			
					textRect.bottom=(totalRect.top*10+totalRect.bottom*90)/100;			
					// Beschreibungstext in der linken Hälfte
					tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							Math.min(textRect.right-textRect.left,
									(textRect.bottom-textRect.top)*600/520)
									/13f);
					tv1.setText(body);
					tv1.measure(View.MeasureSpec.makeMeasureSpec(textRect.width(),
							View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(textRect.height(), View.MeasureSpec.EXACTLY));
					tv1.layout(textRect.left, textRect.top, 
							textRect.left+tv1.getMeasuredWidth(), textRect.top+tv1.getMeasuredHeight());
					canvas.drawBitmap(tv1.getDrawingCache(),
							textRect.left, 
							textRect.top, 
							mMenuPaint);
					if (mMenuEntryOnDownEvent.mInfoBitmap != null) {
						int x0 = (totalRect.left*48+totalRect.right*52)/100;
						int y0 = textRect.top;
						int x1 = totalRect.right;
						int y1 = totalRect.bottom;
						mMenuEntryOnDownEvent.mInfoBitmap = Bitmap.createScaledBitmap(mMenuEntryOnDownEvent.mInfoBitmap, x1 - x0, y1 - y0, true);
						canvas.drawBitmap(mMenuEntryOnDownEvent.mInfoBitmap, x0, y0, mMenuPaint);
					}
				}
				int y0 = (totalRect.top*10+totalRect.bottom*90)/100;
				textRect.top=y0;			
				textRect.bottom=totalRect.bottom;			
				
				// Star row: each star's side is half the row height. Column s starts at s/6 of the
				// panel width and shows s+1 stars followed by that threshold's score.
				sternHeight = (int) (0.5f * (textRect.bottom - textRect.top));
				sternWidth = sternHeight; 
				tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textRect.right-textRect.left)/26f);
				float dxs1 = 0.2f * sternWidth;
				float dys1 = 0.6f * sternHeight;
				float dxs2 = sternWidth;
				float dys2 = 0.0f * sternHeight;
				float dxs3 = 1.8f * sternWidth;
				float dys3 = 0.6f * sternHeight;
				

				mSternBitmap = Bitmap.createScaledBitmap(mSternBitmap, sternWidth, sternHeight, true);
				for (int s=0;s<3;s++)
				{
					textRect.right=totalRect.right;			
					int x0 = (totalRect.left*(6-(s*1+0))+totalRect.right*(s*1+0))/6;
					textRect.left = x0;
					textRect.left=totalRect.left;
					if (s > 1) {
						canvas.drawBitmap(mSternBitmap,x0 + dxs1,y0 + dys1,mMenuPaint);
					}
					if (s > 0) {
						canvas.drawBitmap(mSternBitmap,x0 + dxs2,y0 + dys2,mMenuPaint);
					}
					canvas.drawBitmap(mSternBitmap,x0 + dxs3,y0 + dys3,mMenuPaint);
					tv1 = new TextView(mContext);
					tv1.setTextColor(Color.BLACK);
					tv1.setDrawingCacheEnabled(true);
					tv1.setText(String.format("%d pts",
							(s==0)? mMenuEntryOnDownEvent.score1Star:
							(s==1)? mMenuEntryOnDownEvent.score2Star:
								mMenuEntryOnDownEvent.score3Star));
					tv1.measure(
							View.MeasureSpec.makeMeasureSpec(textRect.width(),
									View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(textRect.height(), View.MeasureSpec.EXACTLY));
					tv1.layout(textRect.left, textRect.top, 
							textRect.left+tv1.getMeasuredWidth(), textRect.top+tv1.getMeasuredHeight());
					canvas.drawBitmap(tv1.getDrawingCache(), textRect.left+x0, textRect.top, mMenuPaint);
				}
				tv1.setDrawingCacheEnabled(false);
			}
			
		}

		
		@Override
		public void onWindowFocusChanged (boolean hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
			int newWidth = getMeasuredWidth();
			int newHeight = getMeasuredHeight();
			if (newWidth!=0 && newHeight!=0) {
				mWidth=newWidth;
				mHeight=newHeight;
				mHeight -= mGapHeight;
			}
		}
		
		@Override
		protected void onSizeChanged (int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			int newWidth = getMeasuredWidth();
			int newHeight = getMeasuredHeight();
			if (newWidth!=0 && newHeight!=0) {
				mWidth=newWidth;
				mHeight=newHeight;
				mHeight -= mGapHeight;
			}
		}
		public void setmGapHeight(int mGapHeight) {
			this.mGapHeight = mGapHeight;
		}

	}

	////////////////////////////////////////////////////////
	// Verfolgt einen Finger (Pointer-ID) und das damit gegriffene Objekt
	////////////////////////////////////////////////////////
	private class MotionEventTracker {
		int pid;
		Object o;
		float lastx;
		float lasty;
		float dx;
		float dy;
		int type;
		
		public static final int MET_WORM=1;
		public static final int MET_TOUCH=2;
		
		public MotionEventTracker(int newPid, Object newO, float x, float y) {
			this(newPid, newO, x, y, MET_WORM);
		}
		public MotionEventTracker(int newPid, Object newO, float x, float y, int type)
		{
			pid=newPid;
			o=newO;
			lastx=x;
			lasty=y;
			// Offset from the finger to the grabbed object's centre at grab time. touch_move adds
			// it, decaying, to each new path point.
			dx=o.x-lastx;
			dy=o.y-lasty;
			this.type=type;
		}
	}
    
	/**
	 * Reuses one WebView, first detaching it from the dialog it was last shown in, because a view
	 * can have only one parent. A German locale loads the German help page.
	 */
	public void showHelp() {

		if (wb==null) {
			wb=new WebView(this);
		}	else {		
            ViewGroup parentViewGroup=(ViewGroup)wb.getParent();
            if (parentViewGroup!=null) {
                parentViewGroup.removeView(wb);
            }
		}
		
		if (getResources().getConfiguration().locale.getLanguage().equals("de")) {
			wb.loadUrl("file:///android_asset/de_help.htm");	
		} else {
			wb.loadUrl("file:///android_asset/help.htm");
		}
		
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(R.string.help);     
        
    	alert.setView(wb);  
    	alert.setIcon(R.drawable.ic_launcher);
    	alert.setPositiveButton("Ok",null);
    	alert.show();

	}

	/**
	 * Type colours: 0 red, 1 green, 2 blue, 3 magenta, and any other type cyan. The greyed
	 * versions lift the zero channels to 142 and lower the full ones to 228, so type 2 greyed
	 * gives (142,142,228).
	 */
	public int getColorForType(int type, boolean grayed) {
		int g=0;
		int h=255;
		if (grayed) {
			g=142;
			h=228;
		}
		switch (type) {
		case 0:
			return Color.rgb(h,g,g);
		case 1:
			return Color.rgb(g,h,g);
		case 2:
			return Color.rgb(g,g,h);
		case 3:
			return Color.rgb(h,g,h);
		default:
			return Color.rgb(g,h,h);
		}
	}

	/**
	 * Empty here. initNewGame calls it first among the level hooks, before it reads the imprint
	 * alpha.
	 */
	public void setBitmapsForLevel(int gameType) {
		
	}
	
	/**
	 * Empty here. initNewGame calls it after setTargets.
	 */
	public  void setParametersForLevel(int gameType) {
		
	}
	
	/**
	 * Spawns one worm at the top-left corner heading down, unless checkSpaceForNewWorm finds the
	 * spot crowded, and returns the ms until the next attempt. A worm has 3 segments, plus one per
	 * minute of game time, plus a random 0 to T/45, so 3 at the start and 4 to 6 at 90 s. The tail
	 * length is 1.5 radii per segment.
	 */
	public long createNewWorm(WormView wormView, int gameType) {
		float nx = 0;
		float ny = 0;
		float ndir = 0;
		int numsegments=(int)(mGameTotalTime/60)+3+wormView.RNG.nextInt((int)(1+mGameTotalTime/45));
		// sizeFactor is 0, 0.25, 0.5, 0.75 or 1. The radius runs from 0.5 to 1.2 times mWormSize, and
		// the speed from 4.5% down to 1.5% of the width per second, so bigger worms are slower.
		float sizeFactor = (wormView.RNG.nextInt(5)*0.25f);
		float radius=wormView.mWormSize*(0.5f+0.7f*sizeFactor);
		float speed = mWidth * 0.03f * (1.5f-sizeFactor);
		long l = 1000;
		if (wormView.checkSpaceForNewWorm(nx,ny)) {
			wormView.mWorms.add(new Worm (
					nx,ny,
					radius,
					wormView.RNG.nextInt(mWormClassesCount),
					ndir,
					speed,
					numsegments,
					numsegments*radius*1.5f
				));				
			mRemainingWorms--;
			// The next spawn is random, up to 1000*mNewWormDt0*exp(-T*mNewWormTauInv) ms. With the
			// defaults that is up to 9000 ms at the start and about 3311 ms after 300 s. The bound
			// is one more, so it stays at least 1 and the delay can fall to 0 late in the game.
			l=wormView.RNG.nextInt((int)(1+1000*mNewWormDt0*Math.exp(-mGameTotalTime*mNewWormTauInv)));
		}
		return l;
	}

	/**
	 * Places one target per type 0 to 3 for game types 0 to 3, at fixed fractions of the view
	 * size; in game 1, for example, type 3 sits at 80% across and 80% down. Other game types get
	 * no targets here.
	 */
	public void setTargets(int gameType) {
		switch (gameType) {
		case 0:
			mWormView.mTargets.add(new Target(mWidth*0.2f, mHeight*0.2f, mWormView.mTargetSize, 0));
			mWormView.mTargets.add(new Target(mWidth*0.2f, mHeight*0.4f, mWormView.mTargetSize, 1));
			mWormView.mTargets.add(new Target(mWidth*0.4f, mHeight*0.4f, mWormView.mTargetSize, 2));
			mWormView.mTargets.add(new Target(mWidth*0.4f, mHeight*0.6f, mWormView.mTargetSize, 3));
			break;
		case 1:
			mWormView.mTargets.add(new Target(mWidth*0.2f, mHeight*0.2f, mWormView.mTargetSize, 0));
			mWormView.mTargets.add(new Target(mWidth*0.4f, mHeight*0.4f, mWormView.mTargetSize, 1));
			mWormView.mTargets.add(new Target(mWidth*0.6f, mHeight*0.6f, mWormView.mTargetSize, 2));
			mWormView.mTargets.add(new Target(0.8f*mWidth, 0.8f*mHeight, mWormView.mTargetSize, 3));
			break;
		case 2:
			mWormView.mTargets.add(new Target(mWidth*0.4f, mHeight*0.4f, mWormView.mTargetSize, 0));
			mWormView.mTargets.add(new Target(mWidth*0.4f, mHeight*0.6f, mWormView.mTargetSize, 1));
			mWormView.mTargets.add(new Target(mWidth*0.6f, mHeight*0.6f, mWormView.mTargetSize, 2));
			mWormView.mTargets.add(new Target(mWidth*0.6f, mHeight*0.4f, mWormView.mTargetSize, 3));
			break;
		case 3:
			mWormView.mTargets.add(new Target(mWidth*0.2f, mHeight*0.5f, mWormView.mTargetSize, 0));
			mWormView.mTargets.add(new Target(mWidth*0.4f, mHeight*0.5f, mWormView.mTargetSize, 1));
			mWormView.mTargets.add(new Target(mWidth*0.6f, mHeight*0.5f, mWormView.mTargetSize, 2));
			mWormView.mTargets.add(new Target(0.8f*mWidth, mHeight*0.5f, mWormView.mTargetSize, 3));
			break;
		default:
			break;
		}
	}

}
