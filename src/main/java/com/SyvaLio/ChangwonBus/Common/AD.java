/*
 * Shows one banner ad inside a given LinearLayout and swaps to the other ad network each time a
 * load fails. showAD resets the retry delay, starts the Google Mobile Ads SDK once, and clears the
 * layout. It then picks AdMob when the "ad1" property is "admob" and AdFit otherwise. Each
 * network's failure listener schedules a Timer that later clears the layout and builds the other
 * network's banner on the UI thread, adding a second to the shared delay each time. Call set with
 * the ad settings before showAD; without them getProperty returns "" and AdFit is tried first.
 */
package com.SyvaLio.ChangwonBus.Common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Kept as one shared instance; through Obj its property map holds the ad settings that showAD
 * reads.
 */
public class AD extends Obj {

    private static final String ADMOB_KEY = "YOUR_ADMOB_AD_UNIT_ID";
    private static final String ADFIT_KEY = "YOUR_ADFIT_CLIENT_ID";

    /**
     * Created lazily by getInstance under a lock on AD.class.
     */
    private static AD instance;
    /**
     * Shared across threads so the SDK start in initMobileAds is attempted at most once per
     * process.
     */
    private static final AtomicBoolean sdkInitialized = new AtomicBoolean(false);
    /**
     * Milliseconds to wait before the next fallback attempt; it grows by 1000 after each failure,
     * so alternating failures wait 1000, 2000, 3000 ms and so on.
     */
    private static int delayTime = 1000;
    /**
     * Banner views from the latest attempt; each fallback builds a new one and overwrites the
     * field.
     */
    private BannerAdView adfit;
    private AdView admob;

    private AD() {
    }

    public static AD getInstance() {
        if (instance == null) {
            synchronized (AD.class) {
                if (instance == null) {
                    instance = new AD();
                }
            }
        }
        return instance;
    }

    /** background-initialized once; safe to call from every ad entry point */
    public void initMobileAds(Context context) {
        // compareAndSet lets only the first caller from any thread go on; every later call returns
        // at once.
        if (!sdkInitialized.compareAndSet(false, true)) return;
        // Initialization runs on a new single-thread executor off the calling thread, and its
        // completion status is ignored.
        Executors.newSingleThreadExecutor().execute(() -> MobileAds.initialize(context, status -> {}));
    }

    public void set(JSONObject data) {
        // Replaces every setting with the stringified values of data; a null object leaves the map
        // empty.
        property = Common.JSONToHashMap(data);
    }

    private void initDelayTime() {
        delayTime = 1000;
    }

    private void addDelayTime() {
        delayTime += 1000;
    }

    public void showAD(Activity activity, LinearLayout adLayout) {
        // Resets the backoff so each fresh showAD call waits 1000 ms on its first failure,
        // whatever earlier calls did.
        initDelayTime();
        initMobileAds(activity.getApplicationContext());

        // Removes any banner left from a previous call before the new one is added.
        adLayout.removeAllViews();

        // The match is exact and case-sensitive, so any other or missing value selects AdFit.
        if ("admob".equals(getProperty("ad1")))
            showAdMob(activity, adLayout);
        else
            showAdFit(activity, adLayout);
    }

    private void showAdFit(Activity activity, LinearLayout adLayout) {
        initMobileAds(activity.getApplicationContext());

        adfit = new BannerAdView(activity);
        adfit.setClientId(ADFIT_KEY);
        adfit.setVisibility(View.VISIBLE);

        adfit.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdFailed(int i) {
                // Each failure gets its own Timer, and the task cancels it after its single run so
                // the timer thread ends.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // The Timer task runs on a background thread, but the layout can only be
                        // changed on the UI thread.
                        activity.runOnUiThread(() -> {
                            adLayout.removeAllViews();
                            showAdMob(activity, adLayout);
                        });
                    }
                }, delayTime);
                // The increment comes after scheduling, so this retry uses the current delay and
                // the next failure waits one second longer.
                addDelayTime();
            }

            @Override
            public void onAdClicked() {}
        });

        // The load starts before the view is attached; the listener above handles failure either
        // way.
        adfit.loadAd();
        adLayout.addView(adfit);
    }

    private void showAdMob(Activity activity, LinearLayout adLayout) {
        initMobileAds(activity.getApplicationContext());

        admob = new AdView(activity);
        admob.setAdSize(AdSize.BANNER);
        admob.setAdUnitId(ADMOB_KEY);

        admob.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Mirrors the AdFit failure path: wait delayTime, then build an AdFit banner on
                // the UI thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        activity.runOnUiThread(() -> {
                            adLayout.removeAllViews();
                            showAdFit(activity, adLayout);
                        });
                    }
                }, delayTime);
                // Shares the static delay with the AdFit path, so the backoff keeps growing as the
                // two networks alternate.
                addDelayTime();
            }
        });

        admob.loadAd(new AdRequest.Builder().build());
        adLayout.addView(admob);
    }

}
