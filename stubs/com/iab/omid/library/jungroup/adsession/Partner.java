/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * Partner names the integration (name and version) that measures its ads; every session carries it.
 */
package com.iab.omid.library.jungroup.adsession;

import com.iab.omid.library.jungroup.d.c;

public final class Partner {
    final String name;
    final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Throws IllegalArgumentException when the name or the version is null or empty.
     */
    public static Partner createPartner(String name, String version) {
        c.a(name, "Name is null or empty");
        c.a(version, "Version is null or empty");
        return new Partner(name, version);
    }
}
