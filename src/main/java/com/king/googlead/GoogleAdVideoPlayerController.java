/*
 * Drives one Google IMA video ad through its life for the ad provider's state machine. The onEnter
 * methods run as the provider enters each state: they prepare views, request ads, and start,
 * pause, resume or tear down the ads manager. IMA callbacks (manager loaded, ad events, errors)
 * and player callbacks come back in and become moveTo, tryMoveTo and non-state events on the
 * native callback wrapper. The ads loader is made once in the constructor and reused, while an ads
 * manager lives for one load. Errors gather in a shared builder until a load or show error is
 * reported, which clears it.
 */
package com.king.googlead;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.king.adprovider.AdProvider;
import com.king.adprovider.AdProviderNameValuePairs;
import com.king.adprovider.AdProviderNativeCallbackWrapper;
import com.king.logging.Logging;

import java.util.ArrayList;

/**
 * Manages the objects (and their life) needed by the Google IMA SDK.
 */
class GoogleAdVideoPlayerController
	implements AdErrorEvent.AdErrorListener,
	 		   AdsLoader.AdsLoadedListener,
	 		   AdEvent.AdEventListener,
	 		   GoogleAdVideoPlayerWithAdPlayback.OnUrlRetrievedListener,
		       GoogleAdVideoPlayerWithAdPlayback.MediaPlayerErrorListener,
		       VolumeObserver.OnAudioStreamVolumeChangedListener,
               CompanionAdSlot.ClickListener
{
    /**
     * Companion slot size in pixels, static so every instance shares it; the constructor sets it
     * from the device class, and it is used both to fill the ad tag URL and to size the slots.
     */
    private static int mCompanionWidth = 0;
    private static int mCompanionHeight = 0;

    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private GoogleAdVideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
    /**
     * Bitrate in kbps given to the rendering settings when the manager arrives; -1 by default and
     * replaced on each load.
     */
    private int mWantedBitrate = DEFAULT_BITRATE;
    /**
     * Ad duration as reported by IMA on LOADED; reset to 0 when a session ends, so
     * getVideoDuration reports it as unavailable.
     */
    private float mVideoDuration = VIDEO_DURATION_UNAVAILABLE;
    /**
     * Gathers error type, code and log entries from IMA and media player errors until
     * onTriggerAdLoadError or onTriggerAdShowError builds the error and clears the builder.
     */
    private AdError.AdErrorBuilder mAdErrorBuilder = AdError.newBuilder();
    private VideoAdViews mVideoAdViews;
    private AdProviderNativeCallbackWrapper mNativeCallbackWrapper;
    /**
     * Chosen on each onEnterLoading; onEnterLoadingAd, onUrlRetrieved, mediaPlayerError and
     * onAdsManagerLoaded use it, so they rely on a load having run first.
     */
    private VideoDownloadBehaviour mVideoDownloadBehaviour;
    private VolumeObserver mVolumeObserver;
    private ImaAdMetadataBuilder mAdMetadataBuilder;
    /**
     * Both slots are replaced on every ads request; hasCompanions reads whether IMA filled them.
     */
    private CompanionAdSlot mCompanionAdSlotPortrait;
    private CompanionAdSlot mCompanionAdSlotLandscape;
    /**
     * Media URL reported by the player, sent as mainAssetURL when loading completes.
     */
    private String mDownloadUrl;
    private String mAdUnitType;
    private static String LOG_TAG = GoogleAdImplementationWrapper.LOG_TAG;
    private static final int DEFAULT_BITRATE = -1;
    private static final float VIDEO_DURATION_UNAVAILABLE = 0.0f;
    private static final int COMPANION_TABLET_WIDTH = 768;
    private static final int COMPANION_TABLET_HEIGHT = 1024;
    private static final int COMPANION_MOBILE_WIDTH = 320;
    private static final int COMPANION_MOBILE_HEIGHT = 480;

	GoogleAdVideoPlayerController(
		VideoAdViews videoViews,
		AdProviderNativeCallbackWrapper adProviderNativeCallbackWrapper
	)
    {
		mVideoAdViews = videoViews;
		mNativeCallbackWrapper = adProviderNativeCallbackWrapper;
        // The constructor sets the companion size before any request, because the size goes into
        // the URL. If loader creation fails, mAdsLoader stays null and every later onEnterLoading
        // does nothing.
        mVolumeObserver = new VolumeObserver(mVideoAdViews.getContext());
        mAdMetadataBuilder =  new ImaAdMetadataBuilder(videoViews);
        setCompanionWidthAndHeight();
        attemptToCreateAdsLoader();
    }

    float getVideoDuration()
    {
        return mVideoDuration;
    }

    void onEnterReadyToLoad()
    {
        // Drops the manager of any previous ad and releases the views so the next load starts
        // fresh; the loader is kept.
        destroyAndSetAdsManagerToNull();
        mVideoAdViews.term();
    }

    void onEnterLoading( String incompleteAdTagUrl, int bitRate, boolean videoDownloadEnabled, String adUnitType )
    {
        // Without a loader nothing happens and no state change is reported. Otherwise the views, a
        // new playback wrapper and the companion listeners are prepared, then the request is sent.
        // Its result comes back later through onAdsManagerLoaded or onAdError, and a Throwable
        // thrown while building the request is only logged as a breadcrumb.
        if( mAdsLoader != null )
        {
            mVideoAdViews.init();
            createPlaybackVideo();
            setCompanionClosingListeners();
            try {
                // The old manager is destroyed before the new request so its listeners no longer
                // fire for the new ad.
                destroyAndSetAdsManagerToNull();
                createVideoDownloadBehaviour(videoDownloadEnabled);
                // Stored because the rendering settings are built only when the manager arrives.
                mWantedBitrate = bitRate;
                mAdUnitType = adUnitType;
                // On a phone in portrait,
                // "sz=[COMPANION_WIDTH]x[COMPANION_HEIGHT]&o=[DEVICE_ORIENTATION]" becomes
                // "sz=320x480&o=p".
                String adTagUrl = fillInAdTagUrlDeviceSpecificParams(incompleteAdTagUrl);
                requestAds(adTagUrl);
            } catch (Throwable t) {
                AdProvider.logBreadcrumb(t.getMessage());
            }
        }
    }

    void onEnterLoadingAd()
    {
        // Lets the download behaviour react to IMA's LOADED state; it must exist, so
        // onEnterLoading has to have run.
        mVideoDownloadBehaviour.onAdEventLoaded();
    }

    void onEnterAboutToPlay()
    {
        // Runs only when both manager and loader exist. Views are shown and volume watching starts
        // before IMA playback, and the ad is then marked as displayed so later pause and resume
        // calls reach the manager.
        if( ( mAdsManager != null ) && ( mAdsLoader != null ) )
        {
            mVideoAdViews.show();
            mVideoDownloadBehaviour.onShowAd( mVideoAdViews.getVideoView() );
            mVolumeObserver.start( AudioManager.STREAM_MUSIC, this );
            mAdsManager.start();
            mVideoPlayerWithAdPlayback.setAsDisplayed();
        }
    }

    void onEnterPlayingPaused()
    {
        // The position is saved even when there is no manager, so resume can restore it; IMA is
        // paused only once the ad has been displayed.
        mVideoPlayerWithAdPlayback.savePosition();
        if( ( mAdsManager != null ) && ( mVideoPlayerWithAdPlayback.getIsAdDisplayed() ) )
        {
            mAdsManager.pause();
        }
    }

    void onEnterPlayingResumed()
    {
        // Mirrors onEnterPlayingPaused: it restores the saved position first, then resumes IMA
        // only when a manager exists and the ad is displayed.
        mVideoPlayerWithAdPlayback.restorePosition();
        if( ( mAdsManager != null ) && ( mVideoPlayerWithAdPlayback.getIsAdDisplayed() ) )
        {
            mAdsManager.resume();
        }
    }

    void onEnterDisplayingCompanionAd()
    {
        mVideoAdViews.showCompanionAds();
    }

    void onEnterAdSessionCompleted()
    {
        endAdSession();
    }

    void onEnterPlayFailed()
    {
        // Ends the session as on completion, then also forces the player to stop.
        endAdSession();
        mVideoPlayerWithAdPlayback.forceStop();
    }

    void terminate()
    {
        // The loader is dropped before the manager, and failures are logged but not rethrown, so
        // terminate returns normally.
        try {
            destroyAndSetAdsLoaderToNull();
            destroyAndSetAdsManagerToNull();
        } catch (Throwable t) {
            AdProvider.logBreadcrumb(t.getMessage());
        }

    }

    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent )
    {
        // IMA calls this once the request succeeds. Listeners are added before init so events
        // raised during init are received, and the settings use the bitrate from the last
        // onEnterLoading.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        AdsRenderingSettings adsRenderingSettings = createAdsRenderingSettings(mWantedBitrate);
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        mAdsManager.init(adsRenderingSettings);
    }

    public void onAdEvent( AdEvent adEvent )
    {
        Logging.logInfo(LOG_TAG, "Event recieved " + adEvent.getType().name() );
        // Maps IMA event types onto provider states and non-state events, and ignores any type not
        // listed here.
        switch( adEvent.getType() )
        {
            case LOADED:
                // Stored before the metadata is built because it is both returned by
                // getVideoDuration and sent as adDuration.
                mVideoDuration = (float)adEvent.getAd().getDuration();
                mNativeCallbackWrapper.moveTo(
                        AdProvider.State.LoadingAd,
                        mAdMetadataBuilder.makeFromAdEvent(adEvent, mVideoDuration));
                break;
            case STARTED:
                mNativeCallbackWrapper.logBreadcrumb("IMA Playing");
                mNativeCallbackWrapper.moveTo(AdProvider.State.Playing);
                break;
            case FIRST_QUARTILE:
                mNativeCallbackWrapper.tryMoveTo(AdProvider.State.Playing);
                mNativeCallbackWrapper.sendAdProviderEvent(
                        AdProvider.NonStateEvent.VideoFirstQuartile,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                break;
            case MIDPOINT:
                mNativeCallbackWrapper.sendAdProviderEvent(
                        AdProvider.NonStateEvent.VideoMidPoint,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                break;
            case THIRD_QUARTILE:
                mNativeCallbackWrapper.sendAdProviderEvent(
                        AdProvider.NonStateEvent.VideoThirdQuartile,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                break;
            case CLICKED:
                mNativeCallbackWrapper.tryMoveTo(
                        AdProvider.State.LearnMoreTouched,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                break;
            case COMPLETED:
                // COMPLETED first tries to leave a paused state, then moves to PlayCompleted. It
                // ends on the companion end card or completes the session: for example, online
                // with both slots filled and companions loaded, it goes to DisplayingCompanionAd.
                mNativeCallbackWrapper.tryMoveTo(
                        AdProvider.State.PlayingResumed,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                mNativeCallbackWrapper.moveTo(
                        AdProvider.State.PlayCompleted,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                if( hasCompanions() )
                {
                    mNativeCallbackWrapper.moveTo(AdProvider.State.DisplayingCompanionAd);
                }
                else
                {
                    mNativeCallbackWrapper.moveTo(AdProvider.State.AdSessionCompleted);
                }
                break;
            case ALL_ADS_COMPLETED:
                // Follows the same sequence as COMPLETED but uses only tryMoveTo, whereas
                // COMPLETED forces PlayCompleted and the final state with moveTo.
                mNativeCallbackWrapper.tryMoveTo(
                        AdProvider.State.PlayingResumed,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                mNativeCallbackWrapper.tryMoveTo(
                        AdProvider.State.PlayCompleted,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                if( hasCompanions() )
                {
                    mNativeCallbackWrapper.tryMoveTo(AdProvider.State.DisplayingCompanionAd);
                }
                else
                {
                    mNativeCallbackWrapper.tryMoveTo(AdProvider.State.AdSessionCompleted);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUrlRetrieved(String url)
    {
        // Keeps the URL for loadComplete, then hands it to the download behaviour together with
        // the video view.
        mDownloadUrl = url;
        mVideoDownloadBehaviour.onUrlRetrieved(url, mVideoAdViews.getContext(), mVideoAdViews.getVideoView(), mAdUnitType);
    }

    @Override
    public void onCompanionAdClick()
    {
        // Called for a click on either companion slot, since both register this controller.
        mNativeCallbackWrapper.tryMoveTo(AdProvider.State.EndCardClicked);
    }

    @Override
    public void onAudioStreamVolumeChanged( int audioStreamType, int volume )
    {
        // Reported only while in Playing. The stream type and volume are not passed on; the event
        // carries only the playhead.
        if( mNativeCallbackWrapper != null )
        {
            if( mNativeCallbackWrapper.currentState() == AdProvider.State.Playing )
            {
                mNativeCallbackWrapper.sendAdProviderEvent(
                        AdProvider.NonStateEvent.VideoVolumeChanged,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
            }
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent )
    {
        // The IMA error is recorded in the shared builder first. In Loading or LoadingAd it
        // becomes a load failure; in any other state it becomes a show failure with the playhead.
        com.google.ads.interactivemedia.v3.api.AdError adError = adErrorEvent.getError();
        mAdErrorBuilder.setErrorTypeName(adError.getErrorType().name())
                .setErrorCode(adError.getErrorCodeNumber())
                .addToErrorLog("IMAAdErrorMessage", adError.getMessage());

        final AdProvider.State currentState = mNativeCallbackWrapper.currentState();
        if ((currentState == AdProvider.State.Loading) || (currentState == AdProvider.State.LoadingAd))
        {
            onTriggerAdLoadError(
                    AdProvider.State.LoadFailed,
                    adError.getErrorType().name(),
                    adError.getErrorCodeNumber(),
                    adError.getMessage());
        }
        else
        {
            // Falls back to -1 when makeParametersWithPlayHeadPos added no adPlayHead, which
            // happens when there is no video view.
            final Float playhead = (Float)mAdMetadataBuilder.makeParametersWithPlayHeadPos().getValue("adPlayHead", -1.0f);
            onTriggerAdShowError(
                    AdProvider.State.PlayFailed,
                    adError.getErrorType().name(),
                    adError.getErrorCodeNumber(),
                    adError.getMessage(),
                    playhead);
        }
    }

    @Override
    public void mediaPlayerError(int mediaPlayerErrorCodeWhat, int mediaPlayerErrorCodeExtra )
    {
        // No state change happens here. The behaviour gets the builder first, then the MediaPlayer
        // what and extra codes are logged, so a later error report includes them.
        mVideoDownloadBehaviour.onMediaPlayerError( mAdErrorBuilder );
        mAdErrorBuilder.addToErrorLog("mediaPlayerErrorCodeWhat", Integer.toString(mediaPlayerErrorCodeWhat))
                       .addToErrorLog("mediaPlayerErrorCodeExtra", Integer.toString(mediaPlayerErrorCodeExtra));
    }

    void loadComplete()
    {
        // Uses the last URL from onUrlRetrieved and only tries to move to ReadyToPlay.
        final AdProviderNameValuePairs metadata = new AdProviderNameValuePairs();
        metadata.add("mainAssetURL", mDownloadUrl);
        mNativeCallbackWrapper.tryMoveTo(AdProvider.State.ReadyToPlay, metadata);
    }

    void videoDownloadError( String errorMessage )
    {
        // The manager is destroyed so the failed ad cannot start, then a load failure is reported
        // as "LOAD_ERR" with the video download error code.
        destroyAndSetAdsManagerToNull();
        onTriggerAdLoadError( AdProvider.State.LoadFailed,
                    "LOAD_ERR",
                    AdProvider.ErrorCode.VIDEO_DOWNLOAD_FAILED.value,
                    errorMessage );
    }

    private void onTriggerAdLoadError(AdProvider.State errorState, String errorTypeName, int errorCode, String errorMessage){
        // Fills, builds and resets the shared builder. Each report holds everything logged since
        // the previous one, and the next starts empty. The error state is set on the builder, but
        // only the type, code and log are passed to the wrapper.
        mAdErrorBuilder.setErrorState( errorState )
                .setErrorTypeName( errorTypeName )
                .setErrorCode( errorCode )
                .addToErrorLog("IMAAdErrorMessage", errorMessage);
        AdError adError = mAdErrorBuilder.build();
        mAdErrorBuilder.clearBuilder();
        mNativeCallbackWrapper.moveToLoadErrorState(
        		adError.getErrorTypeName(),
                adError.getErrorCode(),
                adError.getErrorLog());
    }

    private void onTriggerAdShowError(AdProvider.State errorState, String errorTypeName, int errorCode, String errorMessage, float playheadPos){
        // Same build-and-reset as the load variant, plus the playhead position given to the show
        // error.
        mAdErrorBuilder.setErrorState( errorState )
                .setErrorTypeName( errorTypeName )
                .setErrorCode( errorCode )
                .addToErrorLog("IMAAdErrorMessage", errorMessage);
        AdError adError = mAdErrorBuilder.build();
        mAdErrorBuilder.clearBuilder();
        mNativeCallbackWrapper.moveToShowErrorState(
                adError.getErrorTypeName(),
                adError.getErrorCode(),
                adError.getErrorLog(),
                playheadPos);

    }

    private String fillInAdTagUrlDeviceSpecificParams(String url)
    {
        // Each placeholder is replaced at every occurrence; the url must be non-null.
        return url.replace("[PLATFORM]", "android")
                .replace("[COMPANION_WIDTH]", Integer.toString(mCompanionWidth))
                .replace("[COMPANION_HEIGHT]", Integer.toString(mCompanionHeight))
                .replace("[DEVICE_ORIENTATION]", mVideoAdViews.isPortrait()  ? "p" : "l" );
    }

    private void requestAds(String adTagUrl)
    {
        // The request is sent asynchronously. Its container binds this load's player, UI container
        // and freshly created companion slots.
        AdDisplayContainer adDisplayContainer = createAdsDisplayContainer();
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        mAdsLoader.requestAds(request);
    }

    private AdsRenderingSettings createAdsRenderingSettings(int bitRate)
    {
        // With the default bitrate of -1, that value is passed to IMA unchanged.
        AdsRenderingSettings adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings();
        adsRenderingSettings.setBitrateKbps( bitRate );
        attemptToUsePreloading( adsRenderingSettings );
        return adsRenderingSettings;
    }

    private void attemptToUsePreloading(AdsRenderingSettings adsRenderingSettings)
    {
        // The download behaviour decides whether to turn on IMA preloading in these settings.
        mVideoDownloadBehaviour.onAttemptToUsePreloading( adsRenderingSettings );
    }

    private AdDisplayContainer createAdsDisplayContainer()
    {
        AdDisplayContainer adDisplayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer();
        adDisplayContainer.setPlayer( mVideoPlayerWithAdPlayback.getVideoAdPlayer() );
        adDisplayContainer.setAdContainer( mVideoPlayerWithAdPlayback.getAdUiContainer() );
        adDisplayContainer.setCompanionSlots(createAndConfigureCompanionAdSlots());
        return adDisplayContainer;
    }

    private boolean hasCompanions()
    {
        // All four conditions must hold, and the network is checked first. The slot fields are set
        // only by an ads request, so this is meaningful only after requestAds.
        return isInternetReachable() &&
               mCompanionAdSlotPortrait.isFilled() &&
               mCompanionAdSlotLandscape.isFilled() &&
               mVideoAdViews.hasCompanionsLoaded();
    }

    private void createVideoDownloadBehaviour(boolean videoDownloadEnabled)
    {
        // Both variants receive this controller.
        if( videoDownloadEnabled )
        {
            mVideoDownloadBehaviour = new PreloadingVideoBehaviour( this );
        }
        else
        {
            mVideoDownloadBehaviour = new NoPreloadingVideoBehaviour( this );
        }
    }


    private void destroyAndSetAdsManagerToNull()
    {
        if( mAdsManager != null )
        {
            // Listeners are removed before destroy so no callbacks arrive during teardown; with no
            // manager this does nothing, so repeated calls are harmless.
            mAdsManager.removeAdEventListener(this);
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.destroy();
            mAdsManager = null;
        }
    }

    private void attemptToCreateAdsLoader()
    {
        try {
            // On any Throwable the loader is left null, which makes onEnterLoading a no-op for the
            // life of this controller.
            mAdsLoader = ImaSdkFactory.getInstance().createAdsLoader(mVideoAdViews.getContext());
            mAdsLoader.addAdErrorListener(this);
            mAdsLoader.addAdsLoadedListener(this);
        } catch (Throwable t) {
            AdProvider.logBreadcrumb(t.getMessage());
            destroyAndSetAdsLoaderToNull();
        }
    }

    private void destroyAndSetAdsLoaderToNull()
    {
        // The loader is only dropped, not destroyed; errors while removing listeners are ignored.
        if( mAdsLoader != null ){
            try{
                mAdsLoader.removeAdErrorListener( this );
                mAdsLoader.removeAdsLoadedListener( this );
            } catch (Exception e) {
                // Ignored; the loader is dropped either way
            }
            mAdsLoader = null;
        }
    }

    private void setCompanionClosingListeners() {
        setCloseButtonListener();
        setBackButtonListener();
    }

    private void setCloseButtonListener() {
        mVideoAdViews.getButtonCloseCompanion().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button ends the session directly, in whatever state it is
                        // pressed.
                        mNativeCallbackWrapper.moveTo(AdProvider.State.AdSessionCompleted);
                    }
                });
    }

    private void setBackButtonListener() {
        mVideoAdViews.getVideoView().setOnKeyListener(
                new View.OnKeyListener()
                {
                    @Override
                    public boolean onKey( View v, int keyCode, KeyEvent event )
                    {
                        boolean result = false;
                        // The back key is handled only while the companion is shown. Both down and
                        // up are consumed so the system does not navigate back, and the session
                        // completes only on up, so one press completes it once.
                        if( mNativeCallbackWrapper.currentState() == AdProvider.State.DisplayingCompanionAd )
                        {
                            if( keyCode == KeyEvent.KEYCODE_BACK )
                            {
                                if( event.getAction() == KeyEvent.ACTION_UP )
                                {
                                    mNativeCallbackWrapper.moveTo( AdProvider.State.AdSessionCompleted );
                                }

                                // Set to true so we block the system from handling this
                                result = true;
                            }
                        }
                        return result;
                    }
                }
        );
    }

    private void endAdSession()
    {
        // Shared teardown for completion and failure: it hides the views, stops volume watching,
        // resets the duration and destroys the manager, while the loader is kept.
        mVideoAdViews.hide();
        mVolumeObserver.stop();
        mVideoDuration = VIDEO_DURATION_UNAVAILABLE;
        destroyAndSetAdsManagerToNull();
    }

    private void createPlaybackVideo()
    {
        // A new wrapper is made on each load, with this controller as both the URL listener and
        // the media player error listener.
        mVideoPlayerWithAdPlayback = new GoogleAdVideoPlayerWithAdPlayback(
        		new GoogleAdVideoPlayer( mVideoAdViews ),
			    mVideoAdViews.getAdUIContainer(),
			    this,
			    this
    		);
        mVideoPlayerWithAdPlayback.init();
    }

    private ArrayList<CompanionAdSlot> createAndConfigureCompanionAdSlots()
    {
        ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList< CompanionAdSlot >();

        // The portrait slot uses width by height and the landscape slot the same values swapped;
        // on a phone that gives 320x480 and 480x320.
        mCompanionAdSlotPortrait = ImaSdkFactory.getInstance().createCompanionAdSlot();
        mCompanionAdSlotPortrait.setContainer( mVideoAdViews.getCompanionViewPortrait() );
        mCompanionAdSlotPortrait.setSize(mCompanionWidth, mCompanionHeight);
        mCompanionAdSlotPortrait.addClickListener( this );
        companionAdSlots.add( mCompanionAdSlotPortrait );

        mCompanionAdSlotLandscape = ImaSdkFactory.getInstance().createCompanionAdSlot();
        mCompanionAdSlotLandscape.setContainer( mVideoAdViews.getCompanionViewLandscape() );
        mCompanionAdSlotLandscape.setSize(mCompanionHeight, mCompanionWidth);
        mCompanionAdSlotLandscape.addClickListener( this );
        companionAdSlots.add( mCompanionAdSlotLandscape );

        return companionAdSlots;
    }

    private void setCompanionWidthAndHeight()
    {
        // Tablets get 768x1024 and other devices get 320x480.
        if( isTablet() )
        {
            mCompanionWidth  = COMPANION_TABLET_WIDTH;
            mCompanionHeight = COMPANION_TABLET_HEIGHT;
        }
        else
        {
            mCompanionWidth  = COMPANION_MOBILE_WIDTH;
            mCompanionHeight = COMPANION_MOBILE_HEIGHT;
        }
    }

    private boolean isTablet()
    {
    	Configuration cfg = mVideoAdViews.getContext().getResources().getConfiguration();
    	// SCREENLAYOUT_SIZE values are ordered small, normal, large, xlarge, so large and xlarge
    	// screens both count as tablets.
    	return ((cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    private boolean isInternetReachable()
    {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)mVideoAdViews.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        // On API 21 and later every network is checked through getAllNetworks; older versions use
        // getAllNetworkInfo. The result is true as soon as any network is connected, and false
        // when none is or the list is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = cm.getAllNetworks();
            if (networks != null)
            {
                for ( Network n : networks) {
                    networkInfo = cm.getNetworkInfo(n);
                    if( (networkInfo != null) && (networkInfo.isConnected()) ) {
                        result = true;
                        break;
                    }
                }
            }
        } else {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null)
            {
                for (NetworkInfo ni : netInfo) {
                    if (ni.isConnected()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    void appGotFocus(){
        // Only tries to resume, with the playhead, so the state machine decides whether this
        // applies in the current state.
        mNativeCallbackWrapper.tryMoveTo(
                AdProvider.State.PlayingResumed,
                mAdMetadataBuilder.makeParametersWithPlayHeadPos());
    }

    void appLostFocus(){
        // Only tries to pause, with the playhead, so the state machine decides whether this
        // applies in the current state.
        mNativeCallbackWrapper.tryMoveTo(
                AdProvider.State.PlayingPaused,
                mAdMetadataBuilder.makeParametersWithPlayHeadPos());
    }
}
