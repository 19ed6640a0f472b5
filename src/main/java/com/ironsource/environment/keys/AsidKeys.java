package com.ironsource.environment.keys;

import java.util.List;

import kotlin.a.j;

public final class AsidKeys {
  /**
   * Single-key list used for the asid lookup.
   */
  final List<String> asidKeys = j.a("asid");
}
