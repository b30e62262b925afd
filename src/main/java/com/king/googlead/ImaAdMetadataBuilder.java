/*
 * Builds the name-value sets sent with provider state changes and events: a full description of an
 * ad taken from an IMA event, and a set holding only the current playhead. Wrapper ids and systems
 * are joined into comma-separated strings.
 */
package com.king.googlead;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.king.adprovider.AdProviderNameValuePairs;

public class ImaAdMetadataBuilder
{
	private VideoAdViews mVideoAdViews;

    ImaAdMetadataBuilder(VideoAdViews videoAdViews)
    {
        mVideoAdViews = videoAdViews;
    }

    public AdProviderNameValuePairs makeFromAdEvent(AdEvent adEvent, float videoDuration)
    {
        // Reads the ad from the event, so the event must carry one; the duration is passed in
        // rather than read again.
        AdProviderNameValuePairs jniParameters = new AdProviderNameValuePairs();
        jniParameters.add("adId", adEvent.getAd().getAdId());
        jniParameters.add("adCreativeName", adEvent.getAd().getTitle());
        jniParameters.add("adDuration", videoDuration);
        jniParameters.add("adProvider", "IMA");
        jniParameters.add("adIds", getAdWrapperIds(adEvent));
        jniParameters.add("dealId", adEvent.getAd().getDealId());
        jniParameters.add("adSystems", getAdWrapperSystems(adEvent));
        jniParameters.add("adTraffickingParams", getTraffickingParams(adEvent));
        return jniParameters;
    }

    public AdProviderNameValuePairs makeParametersWithPlayHeadPos()
    {
        // Returns an empty set when there are no views or no video view; otherwise adPlayHead is
        // the video view's current position.
        AdProviderNameValuePairs jniParameters = new AdProviderNameValuePairs();
        if(mVideoAdViews != null)
        {
            if(mVideoAdViews.getVideoView() != null)
            {
                jniParameters.add("adPlayHead", mVideoAdViews.getVideoView().getCurrentPosition());
            }
        }
        return jniParameters;
    }

    private String getTraffickingParams(AdEvent adEvent)
    {
        // An empty trafficking string is replaced by "no_trafficking_params" so the value sent is
        // never empty.
        return adEvent.getAd().getTraffickingParameters().isEmpty() ? "no_trafficking_params" : adEvent.getAd().getTraffickingParameters();
    }

    private String trimTrailingComma(String str)
    {
        // Removes one trailing comma at most; null and empty strings are returned unchanged.
        if (str != null && str.length() > 0 && str.charAt(str.length()-1)==',') str = str.substring(0, str.length()-1);
        return str;
    }

    private String getAdWrapperIds(AdEvent adEvent)
    {
        // For ids ["a","b"] the loop builds "a,b,", and trimming gives "a,b"; with no ids the
        // result is "".
        String wrapperIds = "";
        for (String id : adEvent.getAd().getAdWrapperIds()) {
            wrapperIds += id;
            wrapperIds += ",";
        }
        //trim trailing comma for string
        wrapperIds = trimTrailingComma(wrapperIds);

        return wrapperIds;
    }

    private String getAdWrapperSystems(AdEvent adEvent)
    {
        String adWrapSystems = "";
        for (String system : adEvent.getAd().getAdWrapperSystems()) {
            adWrapSystems += system;
            adWrapSystems += ",";
        }
        //trim trailing comma for string
        adWrapSystems = trimTrailingComma(adWrapSystems);

        return adWrapSystems;
    }
}
