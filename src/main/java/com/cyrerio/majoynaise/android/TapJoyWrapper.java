/*
 * Bridges the Tapjoy SDK and native code through one shared instance. initWrapper() must run
 * first: it stores the Activity context, the UI handler and the host layout, and adds a
 * LinearLayout the size of the display to hold banners. initTJ() then connects to Tapjoy and sets
 * the initialized flag that the Tapjoy request methods check. Those requests pass this object as
 * the SDK's notifier, and the SDK's replies are forwarded to native methods, with any Error from
 * them caught and logged. Banners from the SDK are placed on the UI thread by createAd, and
 * shutdown() detaches the container, clears the references and drops the instance.
 */
package com.cyrerio.majoynaise.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.catmoonproductions.dust.premium.Dust;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyDisplayAdSize;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

/**
 * Implements six Tapjoy notifier interfaces so that one object can be handed to every SDK request
 * and receive all of its replies in one place.
 */
public class TapJoyWrapper implements TapjoyNotifier, TapjoyFeaturedAppNotifier, TapjoySpendPointsNotifier, TapjoyDisplayAdNotifier, TapjoyAwardPointsNotifier, TapjoyEarnedPointsNotifier {
	
	// This tag can be used to quickly search for all debugging logs produced by the Majoynaise code
	public static final String LOG_TAG = "Majoynaise-JAVA";
	
	public static final int MSG_MAJOYNAISE = 400;
	public static final int MSG_MAJOYNAISE_LAYOUT = 401;
	/**
	 * When false, log() writes nothing, and the messages passed to nativeError() are lost too.
	 */
	public static boolean isDebug = false;
	/**
	 * Read by createAd to choose the landscape banner size; a value matching none of the three
	 * sizes it tests leaves the 320 by 50 default.
	 */
	public static String tapjoyDisplayAdSize = TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_768X90;
	
	/**
	 * Created lazily by getInstance() and reset to null by shutdown(). The runnables below read
	 * the fields of the object that created them, but call getInstance() for context and adHeight.
	 */
	private static TapJoyWrapper instance = null;
	
	private Context context;
	public View adView = null;
	private Handler uiHandler = null;
	private RelativeLayout viewGroup = null;
	/**
	 * Portrait banner height in pixels; initWrapper() replaces this default with a value derived
	 * from the display height.
	 */
	private int adHeight = 75;
	/**
	 * Set only by initTJ() and cleared by shutdown(); checkIfInitialized() reports it to the
	 * guarded entry points.
	 */
	private boolean isInitialized = false;
	/**
	 * Container built by initWrapper() and added to the host layout; createAd puts the banner in
	 * it and shutdown() removes it.
	 */
	private LinearLayout adLinearLayout = null;
	
	// ==========================================================================
	// UI RUNNABLES
	// ==========================================================================
	
	final Runnable setAdViewVisible = new Runnable() {
        public void run() 
        {
        	// Checks the flag of the current instance, but toggles the container of the object
        	// that owns this runnable; with no container yet, nothing changes.
        	if(getInstance().checkIfInitialized())
        	{       		    		   
        		getInstance().log("Showing ad . . .");
         		
    	   		if(adLinearLayout != null)
    	   		{   	   			
    	   			adLinearLayout.setVisibility(View.VISIBLE);
    	   		}  			
        	}  
        }
    };
	
    final Runnable setAdViewInvisible = new Runnable() {
        public void run() 
        {
        	if(getInstance().checkIfInitialized())
        	{ 		    	
        		getInstance().log("Hiding ad . . .");
        		
        		if(adLinearLayout != null)
    	   		{        			
    	   			// INVISIBLE, unlike GONE, keeps the container's space in the layout while
    	   			// hiding it.
    	   			adLinearLayout.setVisibility(View.INVISIBLE);
    	   		}  
        	}
        }
    };
    
	/**
	 * Posted to uiHandler by getDisplayAdResponse, so it runs on the UI thread, where views may be
	 * changed.
	 */
	final Runnable createAd = new Runnable() {
		public void run() 
		{ 	
			
			getInstance().log("createAd run ...");
			
			// shutdown() may have run since this was posted; the ad is then dropped.
			if(!checkIfInitialized())
			{
				return;
			}
			
			RelativeLayout.LayoutParams params = null;
			
			// Defaults used when tapjoyDisplayAdSize matches none of the sizes tested below.
			int width = 320;
			int height = 50;
			
			if(tapjoyDisplayAdSize == TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50)
			{
				width = 320;
				height = 50;
			}
			else if(tapjoyDisplayAdSize == TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_640X100)
			{
				width = 640;
				height = 100;
			}	
			else
			{
				if(tapjoyDisplayAdSize == TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_768X90)
				{
					width = 768;
					height = 90;
				}					
			}
			
			// If landscape, give the ad the banner's own size
        	if(getInstance().context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        	{	        		          		
				// With the default 768X90 size, a landscape banner gets exactly 768 by 90 pixels.
				params = new RelativeLayout.LayoutParams(width, height);
        	}
        	// If portrait, make the ad span the whole width of the screen
        	else
        	{	        		
				// For example, on a screen 1280 pixels tall, initWrapper() set adHeight to 128, so
				// the banner is full width and 128 pixels high.
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getInstance().adHeight); // stretch to fill the width of the screen
        	}
			
			params.addRule(RelativeLayout.ALIGN_BOTTOM); // align bottom
			params.addRule(RelativeLayout.CENTER_HORIZONTAL); // align center horizontally
			
			// Clearing old children first keeps a single banner in the container. It also detaches
			// adView if an earlier run added it, since addView on a view that still has a parent
			// throws.
			adLinearLayout.removeAllViews();
			adLinearLayout.addView(adView, params);
			// Raises the container above its siblings in the host layout, then the banner within
			// the container.
			adLinearLayout.bringToFront();
		 	adView.bringToFront();  
					 	
		}
	};
	
	// ==========================================================================
	// STATIC FUNCTIONS
	// ==========================================================================
	
	public static TapJoyWrapper getInstance()
	{
		// After shutdown() nulls instance, the next call builds an object with no context, so
		// initWrapper() must run again before initTJ().
		if(instance == null)
		{
			instance = new TapJoyWrapper();
		}
		
		return instance;
	}

	/**
	 * Must run before initTJ() and checkIfOnline(), which read the context stored here. c must be
	 * an Activity because it is cast to one to read display metrics.
	 */
	public void initWrapper(Context c, Handler h, RelativeLayout viewGroup)
	{
		log("initWrapper");
		
		context = c;
		uiHandler = h;
		this.viewGroup = viewGroup;
		
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		Display d = w.getDefaultDisplay(); 
		// Raw display size in pixels; it becomes the container's size.
		int width = d.getWidth(); 
		int height = d.getHeight(); 
		
		adLinearLayout = new LinearLayout(context);
		adLinearLayout.setOrientation(LinearLayout.VERTICAL);

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)c).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Ten percent of the screen height, never under 48 pixels: 1280 gives 128, while 320 gives
		// 32 and so becomes 48. Math.round returns a long, hence the int cast.
		adHeight = (int)Math.round(Math.max(48, 0.1 * metrics.heightPixels));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height); // stretch to fill the whole screen
		
		adLinearLayout.setLayoutParams(params);
		adLinearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL); // align top, center horizontally
		// Each call adds a new container, so calling this twice without shutdown() leaves two in
		// the layout.
		viewGroup.addView(adLinearLayout);
	}
	
	/**
	 * Uses the context stored by initWrapper(). isInitialized is set only after the earned-points
	 * notifier is registered, and only then do the guarded methods reach the SDK.
	 */
	public static void initTJ(String appID, String secretKey)
	{
		TapjoyConnect.requestTapjoyConnect(getInstance().context, appID, secretKey);
		getInstance().log("Initialized TapJoy . . .\nApp ID: " + appID + "\nUser ID: " + TapjoyConnect.getTapjoyConnectInstance().getUserID());
		TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(true);	
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(getInstance());
		getInstance().isInitialized = true;
	}
	
	public static void shutdown()
	{
		getInstance().log("TapjoyWrapper.shutdown");
		// The container is removed on the UI thread, so that a later initWrapper() on the same
		// layout leaves no old one behind.
		final RelativeLayout group = getInstance().viewGroup;
		final LinearLayout layout = getInstance().adLinearLayout;
		if(getInstance().uiHandler != null)
		{
			getInstance().uiHandler.post(new Runnable()
			{
				public void run()
				{
					group.removeView(layout);
				}
			});
		}
		// References to the Activity, the handler and the views are released here, even though the
		// posted removal has not run yet.
		getInstance().context = null;
		getInstance().uiHandler = null;
		getInstance().viewGroup = null;
		getInstance().adView = null;
		getInstance().isInitialized = false;
		// Turns off the banner auto-refresh that initTJ() turned on.
		TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(false);
		// Dropping the instance makes the next getInstance() return an object with isInitialized
		// false.
		instance = null;
	}
	
	public void log(String message)
	{
		if(isDebug)
		{
			Log.d(LOG_TAG,"----------------------------");     	
			Log.d(LOG_TAG,message);	    
			Log.d(LOG_TAG,"----------------------------");
		}	
	}
	
	// Guards calls that need initTJ() to have run first
	public boolean checkIfInitialized()
	{
		// The flag is returned unchanged; the only effect is a log line when it is false.
		if(isInitialized == false)
		{
			log("TapJoyWrapper has not been initialized (call initTJ() to do so) -> ignoring function!");
		}
		
		return isInitialized;
	}
	
	public static void showOffers()
	{
		// Both checks must pass. When checkIfOnline() fails, it has already shown the user a
		// toast.
		if(getInstance().checkIfInitialized() && checkIfOnline() == true)
		{
			getInstance().log("CALLED: showOffers");		
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
	}
	
	public static boolean checkIfOnline()
	{
		boolean online = true;
		
		ConnectivityManager connec = (ConnectivityManager)getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This reports offline only when neither WiFi nor mobile is CONNECTED and at least one of
		// them is DISCONNECTED. States such as CONNECTING count as online. A missing manager or
		// network (a device with no mobile radio) counts as DISCONNECTED.
		NetworkInfo wifi = connec == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State wifiState = wifi == null ? NetworkInfo.State.DISCONNECTED : wifi.getState();
		NetworkInfo.State mobileState = mobile == null ? NetworkInfo.State.DISCONNECTED : mobile.getState();
		// Example: wifi CONNECTING and mobile SUSPENDED match neither DISCONNECTED test, so the
		// result is online. Wifi CONNECTING on a device with no mobile radio gives mobile
		// DISCONNECTED, so the result is offline.
		if (wifiState != NetworkInfo.State.CONNECTED &&
			mobileState != NetworkInfo.State.CONNECTED &&
			   ((mobileState == NetworkInfo.State.DISCONNECTED) ||
				(wifiState == NetworkInfo.State.DISCONNECTED)))
		{
			// The toast must be created on the UI thread, so the stored context is cast to
			// Activity to use runOnUiThread.
			Activity a = (Activity)getInstance().context;
			a.runOnUiThread(new Runnable()
			{
		        public void run() 
		        {
		           Toast.makeText(a.getApplicationContext(), "Sorry, you must be connected to the internet!", Toast.LENGTH_LONG).show(); 
		        }
		    });  
			
			online = false;
		}	
		
		return online;
	}
	
	public static void showAd()
	{
	    // A main-looper Handler lets callers on any thread run the Dust call on the UI thread;
	    // unlike the Tapjoy requests, this needs no initTJ().
	    new Handler(Looper.getMainLooper()).post(new Runnable() {
	        public void run()
	        {
	        	Dust.showAdMob();
	        }
	    });	
	}
	
	public static void hideAd()
	{	
	    new Handler(Looper.getMainLooper()).post(new Runnable() {
	        public void run()
	        {
	        	Dust.hideAdMob();
	        }
	    });	
	}	
	
	/**
	 * Only routes to showAd() or hideAd(); the container runnables above are not used here.
	 */
	public static void setAdVisible(boolean visible)
	{
		// Show ad
		if(visible)
		{	
			showAd();
		}
		// Hide ad
		else
		{
			hideAd();
		}
	}
	
	public static void showFeaturedApp()
	{
		if(getInstance().checkIfInitialized())
		{
			getInstance().log("CALLED: showFeaturedApp");		
			TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(getInstance());
		}
	}
	
	public static void getTapPoints()
	{
		if(getInstance().checkIfInitialized())
		{
			getInstance().log("CALLED: getTapPoints");		
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(getInstance());
		}
	}
		
	/**
	 * The (int) cast truncates toward zero, so 2.9 spends 2 points and -1.5 becomes -1.
	 */
	public static void spendTapPoints(float cost)
	{
		if(getInstance().checkIfInitialized())
		{
			getInstance().log("CALLED: spendTapPoints");		
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints((int)cost, getInstance());
		}
	}
	
	/**
	 * Same truncation as spendTapPoints(): 10.7 awards 10 points.
	 */
	public static void awardTapPoints(float value)
	{
		if(getInstance().checkIfInitialized())
		{
			getInstance().log("CALLED: awardTapPoints");		
			TapjoyConnect.getTapjoyConnectInstance().awardTapPoints((int)value, getInstance());
		}
	}
	
	public static void actionComplete(String actionID)
	{
		if(getInstance().checkIfInitialized())
		{
			getInstance().log("CALLED: actionComplete");		
			TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionID);
		}
	}
	
	// ==========================================================================
	// CALLBACK FUNCTIONS
	// ==========================================================================
	
	@Override
    public void earnedTapPoints(int amount) 
	{
		// Catching Error covers UnsatisfiedLinkError when no native implementation is bound, so a
		// missing library is logged instead of propagating back into the SDK.
		try
		{
			earnedTapPointsCallback(amount);
		}
		catch(Error e)
		{
			nativeError("earnedTapPointsCallback", e);
		}
    }
	
	@Override
    public void getAwardPointsResponse(String currencyName, int pointTotal)
	{
		try
		{
			awardPointsResponseCallback(currencyName, pointTotal);
		}
		catch(Error e)
		{
			nativeError("awardPointsResponseCallback", e);
		}
    }
    
	@Override
    public void getAwardPointsResponseFailed(String error) 
	{
		log("Awarding failed: " + error);
		
		try
		{
			awardPointsResponseFailedCallback(error);
		}
		catch(Error e)
		{
			nativeError("awardPointsResponseFailedCallback", e);
		}
    }
	
	@Override
	public void getDisplayAdResponse(View adView) 
	{ 
		log("Displaying ad . . .");
		// Stored before posting, so createAd reads it on the UI thread. A second response before
		// the post runs replaces it, and both runs then add the newer view.
		this.adView = adView;
		
		uiHandler.post(createAd);
	}
	
	@Override
	public void getDisplayAdResponseFailed(String error) 
	{
		log("Displaying ad failed: " + error);
		
		try
		{
			displayAdResponseFailedCallback(error);
		}
		catch(Error e)
		{
			nativeError("displayAdResponseFailedCallback", e);
		}
	}
	
	@Override
    public void getSpendPointsResponse(String currencyName, int pointTotal) 
	{
		try
		{
			spendPointsResponseCallback(currencyName, pointTotal);
		}
		catch(Error e)
		{
			nativeError("spendPointsResponseCallback", e);
		}
    }

	@Override
    public void getSpendPointsResponseFailed(String error) 
	{
		log("Spending of Points failed: " + error);
		
		try
		{
			spendPointsResponseFailedCallback(error);
		}
		catch(Error e)
		{
			nativeError("spendPointsResponseFailedCallback", e);
		}
    }
    
	@Override
    public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject) 
	{
		log("Displaying featured app . . . ");
		
		// No native callback on success; the SDK is asked directly to show the full-screen ad.
		TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
    }
	
	@Override
    public void getFeaturedAppResponseFailed(String error) 
	{
		log("Displaying featured app failed . . . ");
		
		try
		{
			featuredAppResponseFailedCallback(error);
		}
		catch(Error e)
		{
			nativeError("featuredAppResponseFailedCallback", e);
		}
    }
	
	@Override
    public void getUpdatePoints(String currencyName, int pointTotal) 
	{
		try
		{
			updatePointsCallback(currencyName, pointTotal);
		}
		catch(Error e)
		{
			nativeError("updatePointsCallback", e);
		}
    }

	@Override
    public void getUpdatePointsFailed(String error) 
	{
		log("Update of Points failed: " + error);
		
		try
		{
			updatePointsFailedCallback(error);
		}
		catch(Error e)
		{
			nativeError("updatePointsFailedCallback", e);
		}
    }
    
	/**
	 * Logs only, and only when isDebug is true, so failed native calls are otherwise silent.
	 */
	private void nativeError(String function, Error e) 
	{
		log("Error while calling native function '" + function + "': " + e.getMessage());
	}
	
	// ==========================================================================
	// NATIVE CALLBACKS
	// ==========================================================================
	
    public native void earnedTapPointsCallback(int amount); 
    /**
     * Implemented in native code and called only from the notifier methods above, each inside a
     * try block that catches Error.
     */
    public native void awardPointsResponseCallback(String currencyName, int pointTotal);  
    public native void awardPointsResponseFailedCallback(String error);
    public native void displayAdResponseFailedCallback(String error);
    public native void spendPointsResponseCallback(String currencyName, int pointTotal);
    public native void spendPointsResponseFailedCallback(String error);
    public native void featuredAppResponseFailedCallback(String error);
    public native void updatePointsCallback(String currencyName, int pointTotal);
    public native void updatePointsFailedCallback(String error);  
}
