// Stand-in for the TapJoy SDK's connection (no registry here serves the SDK): a plain in-memory
// service with no network. It keeps one app's balance, answers each call to the notifier it was
// given, and logs each call and its answer under its own tag.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class TapjoyConnect
{
	public static final String LOG_TAG = "TapjoyConnect";
	
	private static TapjoyConnect instance = null;
	
	private final String userID = UUID.randomUUID().toString();
	private final String currencyName = "Tap Points";
	private int pointTotal = 0;
	private int lastAnsweredTotal = 0;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier = null;
	
	public static void requestTapjoyConnect(Context context, String appID, String secretKey)
	{
		instance = new TapjoyConnect();
		Log.i(LOG_TAG, "requestTapjoyConnect: app " + appID + " connected, user " + instance.userID);
	}
	
	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return instance;
	}
	
	public String getUserID()
	{
		return userID;
	}
	
	public void enableBannerAdAutoRefresh(boolean enable)
	{
		Log.i(LOG_TAG, "enableBannerAdAutoRefresh: " + enable);
	}
	
	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier)
	{
		earnedPointsNotifier = notifier;
	}
	
	public void showOffers()
	{
		Log.i(LOG_TAG, "showOffers: showing the offer wall");
	}
	
	public void getFeaturedApp(TapjoyFeaturedAppNotifier notifier)
	{
		Log.i(LOG_TAG, "getFeaturedApp: answering a featured app");
		notifier.getFeaturedAppResponse(new TapjoyFeaturedAppObject());
	}
	
	public void showFeaturedAppFullScreenAd()
	{
		Log.i(LOG_TAG, "showFeaturedAppFullScreenAd: showing the featured app full screen");
	}
	
	/**
	 * Answers before returning, unlike the real SDK, which answers only after a request to its
	 * server.
	 */
	public void getTapPoints(TapjoyNotifier notifier)
	{
		// Points gained since the last answer are told to the earned-points notifier first
		if(pointTotal > lastAnsweredTotal && earnedPointsNotifier != null)
		{
			Log.i(LOG_TAG, "getTapPoints: earned " + (pointTotal - lastAnsweredTotal));
			earnedPointsNotifier.earnedTapPoints(pointTotal - lastAnsweredTotal);
		}
		
		lastAnsweredTotal = pointTotal;
		Log.i(LOG_TAG, "getTapPoints: " + pointTotal + " " + currencyName);
		notifier.getUpdatePoints(currencyName, pointTotal);
	}
	
	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier)
	{
		if(amount > pointTotal)
		{
			String error = "Balance of " + pointTotal + " " + currencyName + " is short of " + amount;
			Log.i(LOG_TAG, "spendTapPoints failed: " + error);
			notifier.getSpendPointsResponseFailed(error);
			return;
		}
		
		pointTotal -= amount;
		Log.i(LOG_TAG, "spendTapPoints: spent " + amount + ", total " + pointTotal + " " + currencyName);
		notifier.getSpendPointsResponse(currencyName, pointTotal);
	}
	
	public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier)
	{
		pointTotal += amount;
		Log.i(LOG_TAG, "awardTapPoints: awarded " + amount + ", total " + pointTotal + " " + currencyName);
		notifier.getAwardPointsResponse(currencyName, pointTotal);
	}
	
	public void actionComplete(String actionID)
	{
		Log.i(LOG_TAG, "actionComplete: " + actionID);
	}
}
