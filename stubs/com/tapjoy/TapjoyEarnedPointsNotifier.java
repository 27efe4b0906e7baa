// Stand-in for the TapJoy SDK's notifier of earned points (no registry here serves the SDK).
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier
{
	public void earnedTapPoints(int amount);
}
