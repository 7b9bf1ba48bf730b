// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: only the
// members VolumeActivity uses.
package com.facebook.ads;

public interface Ad {
}
