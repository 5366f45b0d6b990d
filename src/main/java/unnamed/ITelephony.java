package unnamed;

/**
 * The telephony service's call control, as DEV_ST_CallerService reaches it through
 * TelephonyManager's hidden getITelephony.
 */
public interface ITelephony {

    void endCall();
}
