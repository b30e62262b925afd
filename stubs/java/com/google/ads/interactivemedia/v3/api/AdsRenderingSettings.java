// Stand-in for the IMA ads SDK (not served by any registry): a passive SDK whose ads, events and errors come from whoever plays the ad server.
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    private int mBitrateKbps = -1;
    private boolean mEnablePreloading;

    public void setBitrateKbps(int bitrate) {
        mBitrateKbps = bitrate;
    }

    public int getBitrateKbps() {
        return mBitrateKbps;
    }

    public void setEnablePreloading(boolean enable) {
        mEnablePreloading = enable;
    }

    public boolean getEnablePreloading() {
        return mEnablePreloading;
    }
}
