// Stand-in for the Kakao AdFit SDK, an ad service that is not rebuilt here: only what the app
// calls, so that its ad code runs. It shows a plain placeholder and loads no ads.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.kakao.adfit.ads.AdListener;

/**
 * A banner placeholder: a yellow box labelled "AdFit" that reports a loaded ad on the next turn of
 * the main loop.
 */
public class BannerAdView extends TextView {
    private AdListener adListener;

    public BannerAdView(Context context) {
        super(context);
        setText("AdFit");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.parseColor("#FFE082"));
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setClientId(String clientId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
