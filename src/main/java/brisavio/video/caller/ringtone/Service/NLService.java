package brisavio.video.caller.ringtone.Service;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener that lets DEV_ST_CallerService reach the active media sessions. The
 * system binds it once the user enables notification access.
 */
public class NLService extends NotificationListenerService {
}
