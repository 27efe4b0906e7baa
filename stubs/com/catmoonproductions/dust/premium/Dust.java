// Stand-in for the host game's activity class: only its static showAdMob() and hideAdMob(), which
// show and hide the game's AdMob banner. It keeps whether the banner shows and logs it.
package com.catmoonproductions.dust.premium;

import android.util.Log;

public class Dust
{
	public static final String LOG_TAG = "Dust";
	
	public static boolean adMobShowing = false;
	
	public static void showAdMob()
	{
		adMobShowing = true;
		Log.i(LOG_TAG, "showAdMob: AdMob banner showing");
	}
	
	public static void hideAdMob()
	{
		adMobShowing = false;
		Log.i(LOG_TAG, "hideAdMob: AdMob banner hidden");
	}
}
