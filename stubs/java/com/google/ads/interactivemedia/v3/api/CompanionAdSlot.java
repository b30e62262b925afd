// Stand-in for the IMA ads SDK (not served by any registry): a passive SDK whose ads, events and errors come from whoever plays the ad server.
package com.google.ads.interactivemedia.v3.api;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CompanionAdSlot {
    public interface ClickListener {
        void onCompanionAdClick();
    }

    private ViewGroup mContainer;
    private int mWidth;
    private int mHeight;
    private final List<ClickListener> mClickListeners = new ArrayList<ClickListener>();

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void addClickListener(ClickListener listener) {
        mClickListeners.add(listener);
    }

    /** Filled when its container holds the companion's view. */
    public boolean isFilled() {
        return mContainer != null && mContainer.getChildCount() > 0;
    }

    /** Puts a plain companion view of the slot's size in the container; a tap on it is a click. */
    void fill() {
        // Shows a blank dark-grey view instead of the companion creative the IMA SDK would render;
        // a slot with no container throws NullPointerException.
        View companion = new View(mContainer.getContext());
        companion.setBackgroundColor(Color.DKGRAY);
        companion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ClickListener listener : mClickListeners) {
                    listener.onCompanionAdClick();
                }
            }
        });
        mContainer.addView(companion, new ViewGroup.LayoutParams(mWidth, mHeight));
    }
}
