/*
 * Subclass of the Worm activity that keeps the inherited hasBanner flag false. It clears the flag
 * before the base onCreate runs, and replaces game and menu mode switching with methods that only
 * clear it again, so the base versions of those methods do not run.
 */
package de.velvidex.wormcontrolfree;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

public class FreeWormControl extends de.velvidex.wormcontrol.Worm {

	// Layout parameters for placing a banner at the bottom centre or top right.
    final FrameLayout.LayoutParams bannerViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 
    	Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    final FrameLayout.LayoutParams bannerViewLayoutParamsTopRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 
        	Gravity.TOP | Gravity.RIGHT);

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate so that the base setup already sees the flag as false.
		hasBanner = false;
		super.onCreate(savedInstanceState);
	}		

	@Override
	@SuppressLint("NewApi")
	protected void setGameMode() {
		hasBanner = false;
	}

	@Override
	@SuppressLint("NewApi")
	protected void setMenuMode() {
		hasBanner = false;
	}

	/**
	 * An empty override, so the base class's info mode handling is not run.
	 */
	@Override
	protected void setShowInfoMode() {	
	}
	
	 @Override
	 public void onDestroy() {
		 super.onDestroy();
	 }

}
