package com.draratix.android.sdk.utility

import org.json.JSONObject

/**
 * isNull is true for a missing key as well, so getString is reached only when the key holds a
 * value.
 */
object JsonUtils {
    /**
     * The string under the key, or null when the key is missing or holds null.
     */
    @JvmStatic
    fun getStringOrNull(json: JSONObject, key: String): String? =
        if (json.isNull(key)) null else json.getString(key)
}
