/*
 * Checks a value for null. When it is null, logs the given message as an API error. Returns
 * whether the value was present.
 */
package com.ironsource.mediationsdk.validation;

import com.ironsource.mediationsdk.logger.IronLog;

import kotlin.jvm.internal.Intrinsics;

public final class ValidationUtils {
  public static final boolean checkNotNull(Object value, String errorMessage) {
    Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
    if (value != null) {
      return true;
    }
    IronLog.API.error(errorMessage);
    return false;
  }

  private ValidationUtils() {
  }
}
