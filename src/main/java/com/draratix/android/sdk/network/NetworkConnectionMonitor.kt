package com.draratix.android.sdk.network

/**
 * Watches the device's connection; handed in by the SDK's caller.
 */
interface NetworkConnectionMonitor
