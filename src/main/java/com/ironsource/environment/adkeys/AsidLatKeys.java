package com.ironsource.environment.adkeys;

import java.util.List;

import kotlin.a.j;

public final class AsidLatKeys {
  /**
   * Fixed two-key list, asid then lat, in that order.
   */
  final List<String> adKeys = j.b(new String[]{"asid", "lat"});
}
