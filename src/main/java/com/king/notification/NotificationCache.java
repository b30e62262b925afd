/*
 * Holds notification events in a FIFO queue until update runs them, so events gathered from
 * intents and lifecycle callbacks reach PushNotificationSystem or LocalNotificationSystem at a
 * point the caller chooses. Each event's type picks the handler it calls. serializeQueue moves
 * pending events into a private file, and deserializeQueue puts them back.
 */
package com.king.notification;

import android.content.Context;

import com.king.logging.Logging;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class NotificationCache {
    private static final String TAG = NotificationCache.class.getSimpleName();
    private static final String QUEUE_FILE = "notifications_queue";

    /** Thread safe list which allows us to hit runnable on either local or push list, only care about FIFO order. */
    private static BlockingQueue<OnNotificationRunnable> mMainThreadCallbacks  = new LinkedBlockingQueue<OnNotificationRunnable>();
    /**
     * Scratch list reused by update, which clears and refills it on each call.
     */
    private static Collection<OnNotificationRunnable> mTempCallbacks = new ArrayList<OnNotificationRunnable>();

    static void add(OnNotificationRunnable runnable) {
        mMainThreadCallbacks.add(runnable);
    }

    public static void update() {
        // Cleared first because the list is not emptied after running, so callbacks from an
        // earlier call would otherwise run twice.
        mTempCallbacks.clear(); //be safe.
        // Draining takes a snapshot. Callbacks added while these run wait for the next update, so
        // the loop cannot keep growing.
        mMainThreadCallbacks.drainTo(mTempCallbacks);

        for (Runnable callback : mTempCallbacks) {
            callback.run();
        }
    }

    static void serializeQueue(Context context) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = context.openFileOutput(QUEUE_FILE, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            // Written as a ConcurrentLinkedQueue because deserializeQueue casts the object it
            // reads back to that type.
            Queue<OnNotificationRunnable> queue = new ConcurrentLinkedQueue<OnNotificationRunnable>();
            // Draining empties the in-memory queue, so the saved events run only after
            // deserializeQueue restores them.
            mMainThreadCallbacks.drainTo(queue);
            oos.writeObject(queue);
        }
        catch (Exception ex) {
            Logging.logError(TAG, "Error serializing queue: " + ex);
        }
        finally {
            closeQuietly(oos);
            closeQuietly(fos);
        }
    }

    static void deserializeQueue(Context context) {
        // This is the same location openFileOutput writes to in the app's files directory. Without
        // a file there, nothing is restored.
        File queue = new File(context.getFilesDir() + File.separator + QUEUE_FILE);
        if (queue.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = context.openFileInput(QUEUE_FILE);
                ois = new ObjectInputStream(fis);

                Queue<OnNotificationRunnable> deserialized = (ConcurrentLinkedQueue<OnNotificationRunnable>) ois.readObject();
                if (null != deserialized) {
                    // addAll appends, so restored events run after any events already queued.
                    mMainThreadCallbacks.addAll(deserialized);
                }
                // Restored events are in memory now; a stale file would restore them again.
                queue.delete();
            }
            catch (Exception ex) {
                Logging.logError(TAG, "Error deserializing queue: " + ex);
            }
            finally {
                closeQuietly(ois);
                closeQuietly(fis);
            }
        }
    }

    /**
     * Close failures are logged and swallowed so they cannot hide the outcome of the read or
     * write.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        }
        catch (Exception ex) {
            Logging.logException("Closing quietly", ex);
        }
    }

    enum NotificationType {
        PROCESS,
        CLICK,
        LOCAL_CLICK
    }

    /**
     * Serializable so it can be written to the queue file. Every field is a String or an enum, and
     * both serialize.
     */
    static class OnNotificationRunnable implements Runnable, Serializable {
        private final NotificationType type;
        private final String message;
        private final String trackingType;
        private final String payload;
        private final String messageId;

        public OnNotificationRunnable(String message, String trackingType, String payload, String messageId, NotificationType type) {
            this.message = message;
            this.trackingType = trackingType;
            this.payload = payload;
            this.messageId = messageId; 
            this.type = type;
        }

        @Override
        public void run() {
            // PROCESS and CLICK forward all four strings to PushNotificationSystem. LOCAL_CLICK
            // drops the payload because LocalNotificationSystem takes none.
            switch(this.type) {
                case PROCESS:
                    PushNotificationSystem.onNotificationReceived(message, trackingType, payload, messageId);
                break;

                case CLICK:
                    PushNotificationSystem.onNotificationClicked(message, trackingType, payload, messageId);
                break;

                case LOCAL_CLICK:
                    LocalNotificationSystem.onNotificationClicked(message, trackingType, messageId);
                break;
            }
        }
    }

}
