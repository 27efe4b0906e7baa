// Stand-in for the TapJoy SDK's notifier of awarded points (no registry here serves the SDK).
package com.tapjoy;

public interface TapjoyAwardPointsNotifier
{
	public void getAwardPointsResponse(String currencyName, int pointTotal);
	public void getAwardPointsResponseFailed(String error);
}
