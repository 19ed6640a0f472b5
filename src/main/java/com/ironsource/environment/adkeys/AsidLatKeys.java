/*
 * Holds a fixed list of the two key names asid and lat.
 */
package com.ironsource.environment.adkeys;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AsidLatKeys {
  final List<String> adKeys = CollectionsKt.listOf("asid", "lat");
}
