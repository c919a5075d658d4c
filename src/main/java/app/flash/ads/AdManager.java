/*
 * Sets up banner and interstitial ads through the MoPub SDK, and shows an interstitial only when
 * one is loaded and no cooldown is running. initSdk starts the SDK, and its completion callback
 * loads the banner and creates the interstitial, so both exist only after initialization finishes.
 * The interstitial listener keeps an ad loading: a failed load retries after a pause, and a
 * dismissed ad starts the next load plus the AdCooldown timer that showInterstitial checks.
 */
package app.flash.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class AdManager {
    /**
     * Static switch checked by initSdk and showInterstitial; when false, both return at once.
     */
    public static boolean adsEnabled = true;
    public MoPubInterstitial interstitial;

    public AdManager() {
    }

    public static class AdManagerHolder {
        public static final AdManager INSTANCE = new AdManager();

        public static AdManager getInstance() {
            return INSTANCE;
        }
    }

    public static AdManager getInstance() {
        return AdManagerHolder.getInstance();
    }

    public void initSdk(Activity activity, MoPubView view) {
        if (!adsEnabled) {
            return;
        }

        SdkConfiguration.Builder builder = new SdkConfiguration.Builder("YOUR_MOPUB_BANNER_AD_UNIT_ID")
                .withLogLevel(MoPubLog.LogLevel.INFO);
        // The callback captures activity and view, and uses them only once initialization
        // finishes.
        MoPub.initializeSdk(activity, builder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                DebugLog.log("onInitializationFinished");
                setupBanner(view);
                setupInterstitial(activity);
            }
        });
    }


    public final void setupBanner(MoPubView view) {
        view.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
        view.loadAd(MoPubView.MoPubAdSize.HEIGHT_50);

        view.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(@NonNull MoPubView banner) {
                DebugLog.log("onBannerLoaded");
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                DebugLog.log("onBannerFailed");

            }

            @Override
            public void onBannerClicked(MoPubView banner) {

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });

    }

    public final void setupInterstitial(Activity activity) {

        // Each run of the SDK callback replaces any earlier instance.
        interstitial = new MoPubInterstitial(activity, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                DebugLog.log("onInterstitialLoaded");

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                DebugLog.log("onInterstitialFailed");
                // Retry loading the interstitial after 30 seconds
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(30000);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AdManager.this.interstitial.load();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // Loads the next ad right away so one can be ready when the cooldown ends.
                AdManager.this.interstitial.load();
                AdCooldown.getInstance().startCooldown();

            }


        });
        // First load; isInterstitialReady later reports whether it has finished.
        interstitial.load();
    }

    /**
     * interstitial is null until the init callback has run setupInterstitial; until then no ad is
     * ready.
     */
    public boolean isInterstitialReady() {
        return interstitial != null && interstitial.isReady();
    }

    public void showInterstitial() {

        if (!adsEnabled)
            return;

        // Both conditions must hold; a call that fails either is dropped, not queued for later.
        if (isInterstitialReady() && !AdCooldown.getInstance().isCooling()) {
            interstitial.show();
        }
    }

}
