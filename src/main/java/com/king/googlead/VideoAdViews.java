/*
 * Builds, shows and removes a full-screen overlay on an activity. A black FrameLayout root holds
 * the VideoView, the SDK's UI container, a portrait and a landscape companion container, and a
 * close button, stacked in that order. init creates the overlay once and adds it hidden, show and
 * showCompanionAds switch which layers are visible, and term detaches it and drops every reference
 * so init can build a fresh set. Getters return null before init or after term, and show, hide and
 * showCompanionAds do nothing then.
 */
package com.king.googlead;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The views of a video ad, built in code: the video, the ad SDK's UI container over it, one
 * companion container per orientation and the button that closes the companion.
 */
public class VideoAdViews {
    private final Activity mActivity;
    /**
     * Null means the views are not built. init, show, hide and showCompanionAds all test this
     * field.
     */
    private FrameLayout mRoot;
    private VideoView mVideoView;
    private FrameLayout mAdUIContainer;
    private FrameLayout mCompanionViewPortrait;
    private FrameLayout mCompanionViewLandscape;
    private Button mButtonCloseCompanion;

    public VideoAdViews(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds the views and adds them, hidden, to the activity. Must run on the main thread.
     */
    public void init() {
        // A second init keeps the existing views, so the getters keep returning the same objects.
        if (mRoot != null) {
            return;
        }
        mRoot = new FrameLayout(mActivity);
        mRoot.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(mActivity);
        // show calls requestFocus on the video, which needs these flags to be set.
        mVideoView.setFocusable(true);
        mVideoView.setFocusableInTouchMode(true);
        mRoot.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A FrameLayout draws its children in the order they were added. Each layer added here
        // covers the video and the layers before it, and the close button, added last, is on top.
        mAdUIContainer = addLayer();
        mCompanionViewPortrait = addLayer();
        mCompanionViewLandscape = addLayer();
        // The companions cover the video, which keeps the focus for the back key.
        mCompanionViewPortrait.setBackgroundColor(Color.BLACK);
        mCompanionViewLandscape.setBackgroundColor(Color.BLACK);
        mButtonCloseCompanion = new Button(mActivity);
        mButtonCloseCompanion.setText("Close");
        mRoot.addView(mButtonCloseCompanion, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Hidden before being attached, so the overlay stays invisible until show or
        // showCompanionAds runs.
        hide();
        // addContentView places the root over the activity's existing content rather than
        // replacing it.
        mActivity.addContentView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private FrameLayout addLayer() {
        FrameLayout layer = new FrameLayout(mActivity);
        mRoot.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    /**
     * Removes the views from the activity; init builds new ones.
     */
    public void term() {
        // Only detaches the root when it is attached. A second term, or a term before init, just
        // clears the fields.
        if (mRoot != null && mRoot.getParent() != null) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        mRoot = null;
        mVideoView = null;
        mAdUIContainer = null;
        mCompanionViewPortrait = null;
        mCompanionViewLandscape = null;
        mButtonCloseCompanion = null;
    }

    public Context getContext() {
        return mActivity;
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    public ViewGroup getAdUIContainer() {
        return mAdUIContainer;
    }

    public ViewGroup getCompanionViewPortrait() {
        return mCompanionViewPortrait;
    }

    public ViewGroup getCompanionViewLandscape() {
        return mCompanionViewLandscape;
    }

    public View getButtonCloseCompanion() {
        return mButtonCloseCompanion;
    }

    /**
     * Shows the video and the ad UI; the companions stay hidden.
     */
    public void show() {
        if (mRoot == null) {
            return;
        }
        mRoot.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);
        mAdUIContainer.setVisibility(View.VISIBLE);
        // The companions and button are hidden again in case an earlier companion display left
        // them visible.
        mCompanionViewPortrait.setVisibility(View.GONE);
        mCompanionViewLandscape.setVisibility(View.GONE);
        mButtonCloseCompanion.setVisibility(View.GONE);
        mVideoView.requestFocus();
    }

    public void hide() {
        if (mRoot != null) {
            mRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the video with the companion of the current orientation and its close button.
     */
    public void showCompanionAds() {
        if (mRoot == null) {
            return;
        }
        mRoot.setVisibility(View.VISIBLE);
        mAdUIContainer.setVisibility(View.GONE);
        // isPortrait treats every orientation other than landscape as portrait, including an
        // undefined one, so exactly one companion is shown.
        mCompanionViewPortrait.setVisibility(isPortrait() ? View.VISIBLE : View.GONE);
        mCompanionViewLandscape.setVisibility(isPortrait() ? View.GONE : View.VISIBLE);
        mButtonCloseCompanion.setVisibility(View.VISIBLE);
        // Moves the button to the end of the child order so it draws above the visible companion.
        mButtonCloseCompanion.bringToFront();
    }

    public boolean isPortrait() {
        return mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the companion of the current orientation holds its view.
     */
    public boolean hasCompanionsLoaded() {
        // A null container means the views are not built, so the result is false.
        ViewGroup companion = isPortrait() ? mCompanionViewPortrait : mCompanionViewLandscape;
        return companion != null && companion.getChildCount() > 0;
    }
}
