package unnamed;

import android.content.Context;

/**
 * The app's ad settings: which unit id an interstitial loads, and the global switch that lets a
 * loaded interstitial show.
 */
public final class AdConfig {

    public static boolean isAdShowing = true;

    private AdConfig() {
    }

    /** The unit id to load is the one handed in. */
    public static String resolveAdUnitId(Context context, String adUnitId) {
        return adUnitId;
    }
}
