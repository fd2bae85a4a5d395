// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: never called, as no ad is shown.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
