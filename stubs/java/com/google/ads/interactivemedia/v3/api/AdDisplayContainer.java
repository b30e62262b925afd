// Stand-in for the IMA ads SDK (not served by any registry): a passive SDK whose ads, events and errors come from whoever plays the ad server.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.Collection;

public class AdDisplayContainer {
    private VideoAdPlayer mPlayer;
    private ViewGroup mAdContainer;
    private Collection<CompanionAdSlot> mCompanionSlots = new ArrayList<CompanionAdSlot>();

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public VideoAdPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * This stub only stores the container; the IMA SDK renders its ad UI into it.
     */
    public void setAdContainer(ViewGroup container) {
        mAdContainer = container;
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> slots) {
        mCompanionSlots = slots;
    }

    public Collection<CompanionAdSlot> getCompanionSlots() {
        return mCompanionSlots;
    }
}
