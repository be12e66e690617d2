/*
 * WebViewClient that forwards the URL of every page load start to TrackingAgentService as the
 * "message" extra, where it is queued as a tracking request.
 */
package com.mellelix.tracking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TrackingWebViewClient extends WebViewClient
{
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Null unless TrackerImpl.setContext was called; with null, setClass throws
        // NullPointerException.
        Context applicationContext = TrackerImpl.getInstance().getContext();

        TrackingUtils.log("onPageStarted : " + url);

        Intent intent = new Intent("com.mellelix.tracking.TrackingAgentService");
        intent.setClass(applicationContext, TrackingAgentService.class);
        intent.putExtra("message", url);

        applicationContext.startService(intent);

        super.onPageStarted(view, url, favicon);
    }
}
