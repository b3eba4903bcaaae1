// Stand-in for Play services' Api (com.google.android.gms.common.api), the type of Wearable.API and
// LocationServices.API that GoogleApiClient.Builder.addApi takes; not the real library. Only a name.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
