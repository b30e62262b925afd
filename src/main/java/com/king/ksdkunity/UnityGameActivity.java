/*
 * Unity activity that runs each Android lifecycle callback through the Unity base class first and
 * then through KingSDK. The native king-sdk library is loaded when the class is initialised.
 * onCreate delegates to onCreateTH, which does the Unity creation, KingSDK.init and
 * KingSDK.onCreate in that order, and afterwards passes the activity to THAdsManager.a.
 */
package com.king.ksdkunity;

import android.content.Intent;
import android.os.Bundle;

import com.king.ksdk.KingSDK;
import com.unity3d.player.UnityPlayerNativeActivity;

import net.thdl.THAdsManager;

/**
 * Unity activity that forwards its lifecycle events to the King SDK.
 */

public class UnityGameActivity extends UnityPlayerNativeActivity {

    static{
        // Runs once at class initialisation, before any instance callback, so the native library
        // is loaded by the time the activity is created.
        System.loadLibrary("king-sdk");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KingSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KingSDK.onNewIntent(intent);
    }

    /**
     * Override this method instead of onCreate()
     */
    public void onCreateTH(Bundle savedInstanceState) {
        // KingSDK.init must come before KingSDK.onCreate, because onCreate forwards only after
        // init has turned the lifecycle flag on, which the one-argument init does.
        super.onCreate(savedInstanceState);
        KingSDK.init(this);
        KingSDK.onCreate(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KingSDK.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KingSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KingSDK.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KingSDK.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KingSDK.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base creation and SDK setup finish before THAdsManager.a receives the activity.
        onCreateTH(savedInstanceState);
        THAdsManager.a(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        THAdsManager.b("reward");
    }
}
