package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.model.vast.VastAd

/**
 * Holds the ads' downloaded assets; handed in by the SDK's caller.
 */
interface CacheController {
    fun getCacheEntity(adId: String): AssetCacheEntity

    /**
     * The path of the video downloaded from the URL, or null when none is held for it.
     */
    suspend fun getVideoFilePath(url: String, context: Context): String?

    suspend fun deleteVideoFile(url: String)

    suspend fun resetAssetState(url: String)
}

/**
 * An ad's cached asset: the VAST ad and the URL its video was downloaded from.
 */
class AssetCacheEntity(val vastAd: VastAd?, val url: String?)
