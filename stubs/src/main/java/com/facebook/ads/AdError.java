/* Stand-in for Meta's Audience Network SDK, not rebuilt here: no real ad is fetched. */
package com.facebook.ads;

/** Never delivered by this stand-in, which fills every request. */
public class AdError {
}
