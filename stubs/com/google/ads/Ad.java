// Stand-in for the Google AdMob SDK (not available here): an ad.
package com.google.ads;

public interface Ad {
}
