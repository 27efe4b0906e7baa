// Stand-in for the TapJoy SDK's display-ad sizes (no registry here serves the SDK).
package com.tapjoy;

public class TapjoyDisplayAdSize
{
	public static final String TJC_AD_BANNERSIZE_320X50 = "320x50";
	public static final String TJC_AD_BANNERSIZE_640X100 = "640x100";
	public static final String TJC_AD_BANNERSIZE_768X90 = "768x90";
}
