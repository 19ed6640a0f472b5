package com.draratix.android.sdk.api.data

/**
 * An ad to show: its id, the id of this viewing and the URL its web content is posted to.
 */
class Ad(val id: String, val viewingId: String, val baseUrl: String)
