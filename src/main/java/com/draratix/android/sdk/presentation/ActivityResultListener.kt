package com.draratix.android.sdk.presentation

/**
 * Listens for the ad activity's result; handed in by the SDK's caller.
 */
interface ActivityResultListener
