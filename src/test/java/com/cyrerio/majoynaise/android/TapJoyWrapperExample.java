/*
 * Drives the wrapper once through every call the game makes, in the order it needs: the activity
 * and its content layout must exist before initWrapper, and initWrapper before initTJ, since the
 * point, offer and ad calls after it go through the connection initTJ opens.
 */
package com.cyrerio.majoynaise.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, run by `mvn -B test -Dtest=TapJoyWrapperExample`: the game's activity sets the
 * wrapper up, then the calls come as the game's native code makes them. The wrapper's and the
 * stand-ins' log lines print to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class TapJoyWrapperExample
{
	@Test
	public void run()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		
		// The handler is bound to the main looper, so any work the wrapper posts to it waits until
		// that looper is idled.
		TapJoyWrapper.getInstance().initWrapper(activity, new Handler(Looper.getMainLooper()), layout);
		TapJoyWrapper.isDebug = true;
		TapJoyWrapper.initTJ("example-app-id", "example-secret-key");
		
		TapJoyWrapper.awardTapPoints(10.5f);
		TapJoyWrapper.spendTapPoints(3f);
		TapJoyWrapper.getTapPoints();
		TapJoyWrapper.showFeaturedApp();
		TapJoyWrapper.showOffers();
		TapJoyWrapper.actionComplete("example-action");
		TapJoyWrapper.setAdVisible(true);
		// setAdVisible posts its work rather than doing it at once, so the banner only changes
		// when the main looper is idled here; without this, the hide below would queue behind the
		// show unseen.
		shadowOf(Looper.getMainLooper()).idle();
		TapJoyWrapper.setAdVisible(false);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
		
		// shutdown drops the singleton, so a later getInstance gives a fresh, uninitialized
		// wrapper.
		TapJoyWrapper.shutdown();
	}
}
