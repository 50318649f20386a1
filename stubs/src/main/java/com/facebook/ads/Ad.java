/* Stand-in for Meta's Audience Network SDK, not rebuilt here: no real ad is fetched. */
package com.facebook.ads;

public interface Ad {

    void destroy();
}
