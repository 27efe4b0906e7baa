/*
 * Tests the wrapper under Robolectric against the in-memory TapjoyConnect and Dust stubs, reading
 * results from three places: the SDK stub's log tag, the wrapper's own log tag, where a reached
 * native callback shows up, and the child views of the layout. Every test starts from setUp's
 * fixed order of debug on, initWrapper with a main-looper handler, then initTJ. tearDown shuts the
 * wrapper down and resets the static ad size, because both outlive a single test. Work the wrapper
 * posts only runs when a test idles the main looper.
 */
package com.cyrerio.majoynaise.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.catmoonproductions.dust.premium.Dust;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TapJoyWrapperTest
{
	private Activity activity;
	private RelativeLayout layout;
	
	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		TapJoyWrapper.isDebug = true;
		TapJoyWrapper.getInstance().initWrapper(activity, new Handler(Looper.getMainLooper()), layout);
		// initTJ connects a new stub instance each time, so every test starts from a balance of
		// zero.
		TapJoyWrapper.initTJ("test-app", "test-key");
	}
	
	@After
	public void tearDown()
	{
		TapJoyWrapper.shutdown();
		// The landscape test changes this static field, so it goes back to 768x90 here; otherwise
		// later tests would see the last size set.
		TapJoyWrapper.tapjoyDisplayAdSize = TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_768X90;
	}
	
	/**
	 * Joins every message logged under the tag, one per line, so a contains check can match any
	 * call; a tag with nothing logged gives an empty string.
	 */
	private static String logOf(String tag)
	{
		StringBuilder text = new StringBuilder();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}
	
	private static void assertSdkLogged(String text)
	{
		assertTrue(logOf(TapjoyConnect.LOG_TAG).contains(text));
	}
	
	// The game's native library is absent, so reaching a native callback shows in the wrapper's log
	private static void assertNativeCalled(String function)
	{
		assertTrue(logOf(TapJoyWrapper.LOG_TAG).contains("native function '" + function + "'"));
	}
	
	/**
	 * Takes the overlay to be the layout's first child, which setUpAddsTheOverlayAndConnects
	 * checks is its only child.
	 */
	private LinearLayout overlay()
	{
		return (LinearLayout)layout.getChildAt(0);
	}
	
	/**
	 * Hands a fresh view to the wrapper as the SDK's answer would, then idles the main looper so
	 * that anything the wrapper posted has run before the caller reads the view's layout params.
	 */
	private View displayAd()
	{
		View ad = new View(activity);
		TapJoyWrapper.getInstance().getDisplayAdResponse(ad);
		shadowOf(Looper.getMainLooper()).idle();
		return ad;
	}
	
	/**
	 * Changes the shadow network infos in place, setting wifi and mobile together so that no state
	 * is left over from an earlier call.
	 */
	private void setNetwork(NetworkInfo.State wifi, NetworkInfo.State mobile)
	{
		ConnectivityManager connec = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(wifi);
		shadowOf(connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(mobile);
	}
	
	@Test
	public void setUpAddsTheOverlayAndConnects()
	{
		assertEquals(1, layout.getChildCount());
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, overlay().getGravity());
		// The overlay is as tall as the whole display.
		assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), overlay().getLayoutParams().height);
		assertSdkLogged("app test-app connected");
		assertTrue(logOf(TapJoyWrapper.LOG_TAG).contains("User ID: " + TapjoyConnect.getTapjoyConnectInstance().getUserID()));
		assertSdkLogged("enableBannerAdAutoRefresh: true");
		assertTrue(TapJoyWrapper.getInstance().checkIfInitialized());
	}
	
	@Test
	public void offerWallShowsOnlineAndToastsOffline()
	{
		TapJoyWrapper.showOffers();
		assertSdkLogged("showOffers");
		
		// Clears the first showOffers line so that the assertFalse below sees only the offline
		// call.
		ShadowLog.reset();
		setNetwork(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		TapJoyWrapper.showOffers();
		assertEquals("Sorry, you must be connected to the internet!", ShadowToast.getTextOfLatestToast());
		assertFalse(logOf(TapjoyConnect.LOG_TAG).contains("showOffers"));
	}
	
	@Test
	public void offlineNeedsNeitherConnectedAndOneDisconnected()
	{
		// Offline means neither network is CONNECTED and at least one is DISCONNECTED, so
		// CONNECTING on both still counts as online.
		setNetwork(NetworkInfo.State.CONNECTING, NetworkInfo.State.CONNECTING);
		assertTrue(TapJoyWrapper.checkIfOnline());
		setNetwork(NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
		assertTrue(TapJoyWrapper.checkIfOnline());
		// An online check shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		// A device with no mobile radio, off WiFi, has no mobile network info at all
		setNetwork(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(TapJoyWrapper.checkIfOnline());
	}
	
	@Test
	public void bannerAdIsPostedToTheMainLooper()
	{
		TapJoyWrapper.setAdVisible(true);
		// Still false before idling, which shows that setAdVisible posts to the looper instead of
		// calling Dust directly.
		assertFalse(Dust.adMobShowing);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Dust.adMobShowing);
		
		TapJoyWrapper.setAdVisible(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Dust.adMobShowing);
	}
	
	@Test
	public void featuredAppAnswerShowsTheFullScreenAd()
	{
		TapJoyWrapper.showFeaturedApp();
		assertSdkLogged("showFeaturedAppFullScreenAd");
	}
	
	@Test
	public void balanceReachesUpdatePointsCallback()
	{
		TapJoyWrapper.getTapPoints();
		assertSdkLogged("getTapPoints: 0 ");
		assertNativeCalled("updatePointsCallback");
	}
	
	@Test
	public void spendTruncatesAndReachesSpendPointsResponseCallback()
	{
		TapJoyWrapper.awardTapPoints(5);
		// Award 5, then spend 1.9, which truncates to 1, leaves 4; the trailing space in the
		// expected text pins the total to exactly 4, not 40 or 45.
		TapJoyWrapper.spendTapPoints(1.9f);
		assertSdkLogged("spent 1, total 4 ");
		assertNativeCalled("spendPointsResponseCallback");
	}
	
	@Test
	public void awardTruncatesAndReachesAwardPointsResponseCallback()
	{
		// 2.9 truncates to 2, and from a zero balance the total is 2.
		TapJoyWrapper.awardTapPoints(2.9f);
		assertSdkLogged("awarded 2, total 2 ");
		assertNativeCalled("awardPointsResponseCallback");
	}
	
	@Test
	public void actionCompleteReachesTheSdk()
	{
		TapJoyWrapper.actionComplete("level-1");
		assertSdkLogged("actionComplete: level-1");
	}
	
	@Test
	public void earnedPointsReachEarnedTapPointsCallback()
	{
		// The stub's total of 4 is above its last answered total of 0, so it reports 4 earned to
		// the earned-points notifier; reaching the callback means initTJ registered the wrapper
		// for it.
		TapJoyWrapper.awardTapPoints(4);
		TapJoyWrapper.getTapPoints();
		assertSdkLogged("earned 4");
		assertNativeCalled("earnedTapPointsCallback");
	}
	
	@Test
	public void portraitDisplayAdSpansTheWidthAndANewAdReplacesTheOld()
	{
		// The first ad is replaced by the second, so the overlay must hold only the second one.
		displayAd();
		View ad = displayAd();
		assertEquals(1, overlay().getChildCount());
		assertSame(ad, overlay().getChildAt(0));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().width);
		assertEquals(48, ad.getLayoutParams().height);
	}
	
	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void adHeightIsTenPercentOfATallScreen()
	{
		// At w800dp-h1280dp the screen is 1280 tall, and ten percent of that is 128.
		assertEquals(128, displayAd().getLayoutParams().height);
	}
	
	/**
	 * Compares the size as one "WxH" string so that a failure shows both numbers at once.
	 */
	private void assertLandscapeAdSize(String size, int width, int height)
	{
		TapJoyWrapper.tapjoyDisplayAdSize = size;
		ViewGroup.LayoutParams params = displayAd().getLayoutParams();
		assertEquals(width + "x" + height, params.width + "x" + params.height);
	}
	
	@Test
	@Config(qualifiers = "land")
	public void landscapeDisplayAdTakesTheNamedSize()
	{
		assertLandscapeAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_768X90, 768, 90);
		assertLandscapeAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_640X100, 640, 100);
		// "1x1" matches no named size, so the ad falls back to 320x50.
		assertLandscapeAdSize("1x1", 320, 50);
	}
	
	@Test
	public void eachFailureReachesItsOwnNativeCallback()
	{
		// The balance is 0, so spending 1 fails inside the stub and reaches the failure path
		// through the SDK; the stub never answers the other failures, so the test calls them on
		// the wrapper directly.
		TapJoyWrapper.spendTapPoints(1);
		assertNativeCalled("spendPointsResponseFailedCallback");
		TapJoyWrapper wrapper = TapJoyWrapper.getInstance();
		wrapper.getFeaturedAppResponseFailed("no app");
		assertNativeCalled("featuredAppResponseFailedCallback");
		wrapper.getUpdatePointsFailed("no balance");
		assertNativeCalled("updatePointsFailedCallback");
		wrapper.getAwardPointsResponseFailed("no award");
		assertNativeCalled("awardPointsResponseFailedCallback");
		wrapper.getDisplayAdResponseFailed("no ad");
		assertNativeCalled("displayAdResponseFailedCallback");
	}
	
	@Test
	public void guardedCallsBeforeInitTJAreIgnored()
	{
		// Re-creating the wrapper without initTJ leaves it unconnected, and the reset below drops
		// the shutdown's own auto-refresh line, so any SDK log that follows would come from a call
		// that was not guarded.
		TapJoyWrapper.shutdown();
		TapJoyWrapper.getInstance().initWrapper(activity, new Handler(Looper.getMainLooper()), layout);
		ShadowLog.reset();
		TapJoyWrapper.showOffers();
		TapJoyWrapper.showFeaturedApp();
		TapJoyWrapper.getTapPoints();
		TapJoyWrapper.spendTapPoints(1);
		TapJoyWrapper.awardTapPoints(1);
		TapJoyWrapper.actionComplete("level-1");
		assertEquals("", logOf(TapjoyConnect.LOG_TAG));
	}
	
	@Test
	public void shutdownTurnsAutoRefreshOffAndDropsTheSingleton()
	{
		TapJoyWrapper wrapper = TapJoyWrapper.getInstance();
		// Gives adView a value, so the null check below shows that shutdown cleared it.
		displayAd();
		TapJoyWrapper.shutdown();
		assertSdkLogged("enableBannerAdAutoRefresh: false");
		assertNull(wrapper.adView);
		assertNotSame(wrapper, TapJoyWrapper.getInstance());
		assertFalse(TapJoyWrapper.getInstance().checkIfInitialized());
	}
}
