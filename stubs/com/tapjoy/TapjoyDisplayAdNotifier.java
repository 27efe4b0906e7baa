// Stand-in for the TapJoy SDK's notifier of display ads (no registry here serves the SDK).
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier
{
	public void getDisplayAdResponse(View adView);
	public void getDisplayAdResponseFailed(String error);
}
