// Stand-in for the mobile ads SDK's AdRequest: no ad network can be reached here, so a request
// carries nothing. Only the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
