package com.draratix.android.sdk.network

/**
 * Makes the SDK's HTTP requests; handed in by the SDK's caller.
 */
interface NetworkController {
    suspend fun getRequest(url: String): NetworkResponse
}

class NetworkResponse(val code: Int) {
    /**
     * Only 2xx codes count as success: 204 does, 199 and 301 do not.
     */
    fun isSuccessful() = code in 200..299
}
