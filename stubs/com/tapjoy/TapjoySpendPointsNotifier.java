// Stand-in for the TapJoy SDK's notifier of spent points (no registry here serves the SDK).
package com.tapjoy;

public interface TapjoySpendPointsNotifier
{
	public void getSpendPointsResponse(String currencyName, int pointTotal);
	public void getSpendPointsResponseFailed(String error);
}
