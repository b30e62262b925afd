/*
 * Exposes one public static listener field, null until something assigns it.
 */
package com.king.web;

/**
 * Holds the listener that KingSDK installs for web views.
 */
public class WebViewHelper {
    public interface WebViewListener {}

    public static WebViewListener mWebViewListener;
}
