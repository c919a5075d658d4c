/* Stand-in for the MoPub ad SDK's banner (see com.mopub.common.MoPub): loads at once, shows nothing. */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class MoPubView extends FrameLayout {
    private BannerAdListener listener;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the id, unlike the SDK, which keeps it for its ad request.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Reports, posted, that the banner loaded. */
    public void loadAd(MoPubAdSize size) {
        post(() -> {
            if (listener != null) listener.onBannerLoaded(this);
        });
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public enum MoPubAdSize {
        HEIGHT_50
    }

    public interface BannerAdListener {
        void onBannerLoaded(@NonNull MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
