/*
 * Holds a fixed one-entry list with the key name asid.
 */
package com.ironsource.environment.keys;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AsidKeys {
  final List<String> asidKeys = CollectionsKt.listOf("asid");
}
