package com.draratix.android.sdk.core.js

/**
 * The SDK's JavaScript engine; handed in by the SDK's caller.
 */
interface JSEngine
