// Stand-in for the TapJoy SDK's featured-app answer (no registry here serves the SDK).
package com.tapjoy;

/**
 * Has no fields here, unlike the SDK's object, which carries the featured app's details.
 */
public class TapjoyFeaturedAppObject
{
}
