// Stand-in for AdMob's ad (an ad service is not rebuilt): what the listener is told about.
package com.google.ads;

public interface Ad {
}
