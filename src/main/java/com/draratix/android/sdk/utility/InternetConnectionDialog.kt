package com.draratix.android.sdk.utility

/**
 * Tells the user that the internet connection is lost; handed in by the SDK's caller.
 */
interface InternetConnectionDialog
