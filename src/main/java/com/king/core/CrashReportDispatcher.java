/*
 * Sends a crash report JSON to an endpoint read from the app's manifest metadata, then tells a
 * callback whether to delete the stored report. dispatchReport checks the endpoint and starts an
 * AsyncTask. Its doInBackground gzips and POSTs the body and keeps the reply text in
 * mEndpointResponse. onPostExecute then checks that reply for an error object, reads a second
 * metadata flag and calls the callback. On a network failure, a non-200 status, an error reply or
 * a null callback, the callback is not called at all.
 */
package com.king.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;

import com.king.core.activityhelper.ActivityHelper;
import com.king.logging.Logging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

class CrashReportDispatcher {
    private final static String TAG = CrashReportDispatcher.class.getSimpleName();

    // Metadata keys defined in the application manifest
    private final static String hostMeta = "FFCrashSenderHost";
    private final static String removeReportMeta = "FFCrashSenderDeleteReport";

    // Key of the error object in the endpoint response
    private static final String errorKeyName = "error";

    interface TaskCallback {
        void didCompleteTask(boolean removeReport);
    }

    private TaskCallback mCallback;
    private String mEndpointResponse;

    /**
     * Returns true only when non-empty text parses as a JSON object without an "error" key. For
     * example, {"ok":1} gives true, {"error":{"code":4,"message":"x"}} gives false and logs a
     * warning, and text that is not JSON gives false.
     */
    private boolean validateEndpointResponse(String responseString) {
        boolean doc_valid = false;
        if(!responseString.isEmpty()) {
            try {
                JSONObject json_doc = new JSONObject(responseString);
                if(json_doc != null) {
                    doc_valid = !json_doc.has(errorKeyName);
                    if(!doc_valid) {
                        JSONObject json_error_obj = json_doc.getJSONObject(errorKeyName);
                        if (json_error_obj != null) {
                            // If "code" or "message" is missing, the throw is caught below, and
                            // doc_valid, already false, is returned.
                            String error_message = "code = " + json_error_obj.getInt("code") + " - message = " + json_error_obj.getString("message");
                            Logging.logWarning(TAG, error_message);
                        }
                    }
                }
            } catch (Exception ex) {
                // If it's not a valid JSON document, it means something went wrong
            }
        }
        return doc_valid;
    }

    CrashReportDispatcher(TaskCallback callback) {
        mCallback = callback;
    }

    /**
     * Needs ActivityHelper to hold an activity. A null activity or a manifest with no metadata
     * bundle raises the NullPointerException caught below, so no task starts and the callback is
     * never called.
     */
    void dispatchReport(String crashReportJson) {
        try {
            PackageManager packageManager = ActivityHelper.getInstance().getActivity().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ActivityHelper.getInstance().getActivity().getPackageName(), PackageManager.GET_META_DATA);

            String endpoint = applicationInfo.metaData.getString(hostMeta);
            if (!TextUtils.isEmpty(endpoint)) {
                Pattern pattern = Patterns.WEB_URL;
                // Lower-casing applies only to the pattern check; the task gets the endpoint as
                // written.
                Matcher matcher = pattern.matcher(endpoint.toLowerCase());
                if (matcher.matches()) {
                    AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner();
                    // Argument order must match doInBackground: params[0] is the URL and params[1]
                    // is the report body.
                    asyncTaskRunner.execute(endpoint, crashReportJson);
                } else {
                    Logging.logError(TAG, "Failed to process " + hostMeta + " meta-data, invalid format " + endpoint);
                }
            } else {
                Logging.logError(TAG, "Failed to load " + hostMeta + " meta-data, no endpoint defined, crash report won't be sent");
            }
        } catch (PackageManager.NameNotFoundException nnf) {
            Logging.logError(TAG, "Failed to load " + hostMeta + " meta-data, NameNotFound: " + nnf.getMessage());
        } catch (NullPointerException npe) {
            Logging.logError(TAG, "Failed to load " + hostMeta + " meta-data, NullPointer: " + npe.getMessage());
        }
    }

    private class AsyncTaskRunner extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            String urlString = params[0];
            String crashReportReq = params[1];

            // An empty URL or body skips the connection and falls through to return 1.
            if (!TextUtils.isEmpty(urlString) && !TextUtils.isEmpty(crashReportReq)) {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(urlString);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    if (urlConnection instanceof HttpsURLConnection) {
                        SSLContext sc = SSLContext.getInstance("TLS");
                        // Null key and trust managers make the context use the platform's default
                        // ones, with TLS as the protocol.
                        sc.init(null, null, new SecureRandom());
                        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sc.getSocketFactory());
                    }

                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // Declares the gzip compression applied to the body below; without it the
                    // server would read compressed bytes as plain JSON.
                    urlConnection.setRequestProperty("Content-Encoding", "gzip");

                    byte[] outputBytes = crashReportReq.getBytes(Charset.forName("UTF8"));
                    // Closing writes the gzip trailer, without which the server receives a
                    // truncated stream, and releases the deflater, also when the write throws.
                    try (GZIPOutputStream gzipStream = new GZIPOutputStream(urlConnection.getOutputStream())) {
                        gzipStream.write(outputBytes);
                    }

                    // Only status 200 reads the reply and returns 0. Any other status falls out of
                    // the try and returns 1, leaving mEndpointResponse unread.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        StringBuilder response = new StringBuilder();
                        while ((line = br.readLine()) != null) {
                            // readLine strips line endings, so each line is re-terminated with
                            // "\n". An empty reply body leaves the string empty, which
                            // validateEndpointResponse rejects.
                            response.append(line + "\n");
                        }
                        br.close();

                        // Kept on the outer instance because doInBackground can return only a
                        // status code; onPostExecute reads it afterwards.
                        mEndpointResponse = response.toString();

                        return 0;
                    }
                } catch (MalformedURLException mue) {
                    Logging.logInfo(TAG, "Malformed URL " + urlString + " - " + mue.getMessage());
                } catch (Exception ex) {
                    Logging.logInfo(TAG, "Cannot connect to the endpoint " + urlString + " - " + ex.getMessage());
                } finally {
                    // Runs on every path, including the successful return 0, so the connection is
                    // released before the result goes out.
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception ex) {
                            Logging.logInfo(TAG, "Failed to close connection - " + ex.getMessage());
                        }
                    }
                }
            }

            // Any failure path returns 1, which makes onPostExecute skip the callback.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mCallback != null && result == 0 && validateEndpointResponse(mEndpointResponse)) {
                // Stays true when the metadata lookup below throws, so a failed lookup still asks
                // for the report to be removed.
                boolean removeReport = true;

                try {
                    PackageManager packageManager = ActivityHelper.getInstance().getActivity().getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ActivityHelper.getInstance().getActivity().getPackageName(), PackageManager.GET_META_DATA);
                    // Bundle.getBoolean gives false when the key is absent, so a manifest without
                    // this entry keeps the report.
                    removeReport = applicationInfo.metaData.getBoolean(removeReportMeta);
                } catch (PackageManager.NameNotFoundException nnf) {
                    Logging.logError(TAG, "Failed to load " + removeReportMeta + " meta-data, NameNotFound: " + nnf.getMessage());
                } catch (NullPointerException npe) {
                    Logging.logError(TAG, "Failed to load " + removeReportMeta + " meta-data, NullPointer: " + npe.getMessage());
                }

                // onPostExecute runs on the main thread, so the callback is invoked there, not on
                // the worker thread.
                mCallback.didCompleteTask(removeReport);
            }
        }
    }
}
