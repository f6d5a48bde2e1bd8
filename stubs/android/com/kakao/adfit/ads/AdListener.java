// Stand-in for the Kakao AdFit SDK, an ad service that is not rebuilt here: only what the app
// calls, so that its ad code runs. It shows a plain placeholder and loads no ads.
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
