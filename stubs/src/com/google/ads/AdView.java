// Stand-in for AdMob's banner view (an ad service is not rebuilt): a blank placeholder of the
// banner's size, which reports each loadAd to its listener as a received ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AdListener listener;
    private int adsLoaded;

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
        setMinimumWidth(size.width);
        setMinimumHeight(size.height);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * AdMob fetches over the network and can fail; this always reports a received ad.
     */
    public void loadAd(AdRequest request) {
        adsLoaded++;
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }

    public void stopLoading() {
    }

    public void destroy() {
        listener = null;
    }

    @Override
    public String toString() {
        return "AdView[placeholder ad " + adsLoaded + "]";
    }
}
