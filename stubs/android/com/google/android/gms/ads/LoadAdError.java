// Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt here: only
// what the app calls, so that its ad code runs. It shows a plain placeholder and loads no ads.
package com.google.android.gms.ads;

public class LoadAdError {
}
