// Stand-in for the IMA ads SDK (not served by any registry): a passive SDK whose ads, events and errors come from whoever plays the ad server.
package com.google.ads.interactivemedia.v3.api;

/** An ad as the ad server describes it, with the URL of its media file. */
public class Ad {
    private final String mAdId;
    private final String mTitle;
    private final double mDuration;
    private final String mDealId;
    private final String mTraffickingParameters;
    private final String[] mAdWrapperIds;
    private final String[] mAdWrapperSystems;
    private final String mMediaUrl;
    private final boolean mHasCompanion;

    /**
     * The IMA SDK's Ad is an interface with no constructor; here tests build one directly, and
     * getMediaUrl and hasCompanion are extras that AdsManager reads.
     */
    public Ad(String adId, String title, double duration, String dealId, String traffickingParameters,
              String[] adWrapperIds, String[] adWrapperSystems, String mediaUrl, boolean hasCompanion) {
        mAdId = adId;
        mTitle = title;
        mDuration = duration;
        mDealId = dealId;
        mTraffickingParameters = traffickingParameters;
        mAdWrapperIds = adWrapperIds;
        mAdWrapperSystems = adWrapperSystems;
        mMediaUrl = mediaUrl;
        mHasCompanion = hasCompanion;
    }

    public String getAdId() { return mAdId; }
    public String getTitle() { return mTitle; }
    public double getDuration() { return mDuration; }
    public String getDealId() { return mDealId; }
    public String getTraffickingParameters() { return mTraffickingParameters; }
    public String[] getAdWrapperIds() { return mAdWrapperIds; }
    public String[] getAdWrapperSystems() { return mAdWrapperSystems; }
    String getMediaUrl() { return mMediaUrl; }
    boolean hasCompanion() { return mHasCompanion; }
}
