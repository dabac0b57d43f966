// Stand-in for InMobi's AdMetaInfo (the SDK is not had here): no ad, so nothing to describe.
package com.inmobi.ads;

public class AdMetaInfo {
}
