/*
 * Stand-in for the interstitial ad network's listener (no ad network is reached here). Every
 * callback is empty, so the screens' overrides may call super.
 */
package unnamed;

public abstract class AdEventListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
