// Stand-in for the TapJoy SDK's notifier of point totals (no registry here serves the SDK).
package com.tapjoy;

public interface TapjoyNotifier
{
	public void getUpdatePoints(String currencyName, int pointTotal);
	public void getUpdatePointsFailed(String error);
}
