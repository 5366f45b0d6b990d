/*
 * Stand-in for the second ad network's interstitial listener (no ad network is reached here):
 * onAdLoaded, onError and onInterstitialDismissed (the close); this stand-in never reports
 * onInterstitialDisplayed, onAdClicked or onLoggingImpression.
 */
package com.facebook.ads;

public interface InterstitialAdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onInterstitialDisplayed(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
