package com.draratix.android.sdk.webview

import android.content.Context
import android.webkit.WebView

/**
 * The web view that shows an ad's web content.
 */
class DraraTixWebView(context: Context) : WebView(context)
