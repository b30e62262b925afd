package com.king.adprovider;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Wrapper to funnel the logic to the main thread
 * <pre>
 * To start:
   new AdRunnable() {
     public void wrappedCode() {
       // code to run on the main thread
     }
   }.postOnMainThread();
 * </pre>
 */
public class AdRunnable implements Runnable {

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDone;

    /**
     * Override this with the code to run
     */
    public void wrappedCode() throws Exception {}

    @Override
    public final void run() {
        try {
            wrappedCode();
        } catch (Throwable err) {
            // Anything wrappedCode throws is logged and swallowed, so it never reaches the main
            // looper.
            AdProvider.logBreadcrumb(err.getMessage());
        } finally {
            // Notifying in finally wakes a waiting caller even when wrappedCode throws.
            synchronized (this) {
                mDone = true;
                this.notify();
            }
        }
    }

    public void runOnMainThreadAndWait() {
        // On the main thread the code runs directly. Posting and then waiting would block the
        // thread that must run the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run();
        } else {
            postOnMainThread();
            try {
                synchronized (this) {
                    // The code may have run before this thread gets here: the flag tells it.
                    while (!mDone) {
                        wait();
                    }
                }
            } catch (Throwable error) {
                AdProvider.logBreadcrumb(error.getMessage());
            }
        }
    }

    public void postOnMainThread() {
        mHandler.post(this);
    }

    private void log(String message) {
        Log.d("ads_provider_ima(AdRn) ", message);
    }

}
