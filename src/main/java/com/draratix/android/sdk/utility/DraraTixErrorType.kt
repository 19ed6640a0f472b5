/*
 * Lists three error types as enum constants, with no other members.
 */
package com.draratix.android.sdk.utility

enum class DraraTixErrorType {
    HYPRErrorExitingAd,
    HYPRErrorTypeVastPlayerError,
    HYPRErrorTypeSDKInternalError
}
