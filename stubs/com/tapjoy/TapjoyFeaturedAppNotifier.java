// Stand-in for the TapJoy SDK's notifier of featured apps (no registry here serves the SDK).
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier
{
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject);
	public void getFeaturedAppResponseFailed(String error);
}
