package com.king.ksdk;

import com.king.web.WebViewHelper;

/**
 * The SDK's web view listener, installed by KingSDK.init.
 */
public class KsdkAndroidHelper implements WebViewHelper.WebViewListener {
}
