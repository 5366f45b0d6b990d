/*
 * Stand-in for the interstitial ad network's load request (no ad network is reached here).
 */
package unnamed;

public final class AdLoadRequest {

    private AdLoadRequest() {
    }

    public static final class Builder {

        public AdLoadRequest build() {
            return new AdLoadRequest();
        }
    }
}
