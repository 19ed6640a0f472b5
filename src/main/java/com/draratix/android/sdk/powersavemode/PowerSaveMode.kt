package com.draratix.android.sdk.powersavemode

/**
 * Tells whether the device saves power; handed in by the SDK's caller.
 */
interface PowerSaveMode
