package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request: it carries nothing, and nothing is sent.
 */
public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
