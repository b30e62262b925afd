// Stand-in for the game engine's player activity; the engine is not part of this project.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain view stands for the engine's player.
        setContentView(new FrameLayout(this));
    }
}
