/*
 * Drives the incoming-call path under Robolectric: a phone-state broadcast is sent, the overlay
 * service it starts is run by hand, and the single overlay window is checked for caller name,
 * photo, background, video, ringer mode and volumes, then checked again once the call ends.
 * Telephony and contacts are replaced: a shadow hands out a proxy that records call-control method
 * names into the static telephonyCalls list, and a provider knows only FRIEND. setUp clears that
 * list, puts Glide on one thread and stores the preferences each test starts from, and tests reach
 * the overlay through ring() before overlay().
 */
package brisavio.video.caller.ringtone;

import static brisavio.video.caller.ringtone.ScreensTest.BG2;
import static brisavio.video.caller.ringtone.ScreensTest.RAW;
import static brisavio.video.caller.ringtone.ScreensTest.assertColor;
import static brisavio.video.caller.ringtone.ScreensTest.centre;
import static brisavio.video.caller.ringtone.ScreensTest.glideOnOneThread;
import static brisavio.video.caller.ringtone.ScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import brisavio.video.caller.ringtone.Service.DEV_ST_CallerService;
import brisavio.video.caller.ringtone.Service.MyReceiver;

/** The incoming-call overlay's jobs, from the PHONE_STATE broadcast on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallTest.Telephony.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallTest {

    /**
     * Centre colour of the photo view when the caller has no contact, compared within
     * assertColor's tolerance.
     */
    static final int DEFAULT_PHOTO = 0xFF9E9E9E;
    /**
     * NUMBER matches no contact; FRIEND is the one number the Contacts provider answers with a
     * row.
     */
    static final String NUMBER = "5551234", FRIEND = "5559876";
    /**
     * Static because the shadow's static getITelephony can't reach a test instance; setUp empties
     * it before each test.
     */
    static final List<String> telephonyCalls = new ArrayList<>();

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", 0);
    final AudioManager audio = app.getSystemService(AudioManager.class);
    /**
     * Records each view added through the window manager; the overlay is expected as its only
     * view.
     */
    final ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));

    /** The telephony service: its hidden getITelephony hands out a call control that records. */
    @Implements(TelephonyManager.class)
    public static class Telephony extends ShadowTelephonyManager {
        @Implementation
        protected static com.android.internal.telephony.ITelephony getITelephony() {
            // The proxy implements both telephony interfaces, so a cast to either works; every
            // method records its name and returns null, which suits void methods such as endCall.
            return (com.android.internal.telephony.ITelephony) Proxy.newProxyInstance(
                    CallTest.class.getClassLoader(),
                    new Class<?>[] {com.android.internal.telephony.ITelephony.class, unnamed.ITelephony.class},
                    (proxy, method, args) -> {
                        telephonyCalls.add(method.getName());
                        return null;
                    });
        }
    }

    /** The contacts provider: FRIEND has a name and a photo, every other number no contact. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI});
            // A phone lookup URI ends with the number looked up, so only FRIEND gets a row and any
            // other number an empty cursor.
            if (FRIEND.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {"Friend", "content://com.android.contacts/photo/1"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Telecom's media session, whose controller records the key events that reach it. */
    static MediaController telecomSession(List<KeyEvent> events) {
        // Only two methods get real answers: sendMediaButton records its KeyEvent, the second
        // argument, and asBinder gives the token a binder; methods returning int get 0 so unboxing
        // never meets null, and every other method returns null.
        ISessionController session = (ISessionController) Proxy.newProxyInstance(CallTest.class.getClassLoader(),
                new Class<?>[] {ISessionController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendMediaButton":
                            return events.add((KeyEvent) args[1]);
                        case "asBinder":
                            return new Binder();
                        default:
                            return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        MediaController controller = new MediaController(RuntimeEnvironment.getApplication(),
                new MediaSession.Token(Process.myUid(), session));
        // The accept test expects the key events on the controller that reports telecom's package,
        // so the package is set explicitly.
        shadowOf(controller).setPackageName("com.android.server.telecom");
        return controller;
    }

    @Before
    public void setUp() {
        telephonyCalls.clear();
        glideOnOneThread(app);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // inCall switches caller id on, as nothingHappensWithCallerIdOff shows by turning it off;
        // alvideo with videouri selects v1 as the call video. commit writes synchronously, so the
        // values are in place before the first broadcast.
        prefs.edit().putBoolean("inCall", true).putString("bgThemePath", "theme/bg2.jpg")
                .putBoolean("alvideo", true).putString("videouri", RAW + R.raw.v1).commit();
    }

    void phoneState(String state, String number) {
        // IDLE and OFFHOOK are sent with a null number; idling afterwards lets the receiver, and
        // any Glide loads it triggers, finish.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    /** Rings, checks that the receiver started the overlay service, and runs it as Android would. */
    ServiceController<DEV_ST_CallerService> ring(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // Consumes the receiver's start request; if nothing was started this is null and the next
        // line throws a NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DEV_ST_CallerService.class.getName(), started.getComponent().getClassName());
        assertEquals(number, MyReceiver.incomingNumber);
        ServiceController<DEV_ST_CallerService> service =
                Robolectric.buildService(DEV_ST_CallerService.class, started).create().startCommand(0, 1);
        idle();
        return service;
    }

    View overlay() {
        // Fails if the overlay is missing or a second window was added.
        assertEquals(1, windows.getViews().size());
        return windows.getViews().get(0);
    }

    @Test
    public void ringingShowsTheOverlayAndIdleRemovesIt() {
        // Known music and ring volumes and silent mode, so both the changes made while ringing and
        // their undoing can be checked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ServiceController<DEV_ST_CallerService> service = ring(NUMBER);
        // A second start command with a null intent returns START_NOT_STICKY, so the system would
        // not recreate the service after killing it.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, 0, 2));

        View overlay = overlay();
        assertEquals("Unknown", ((TextView) overlay.findViewById(R.id.nameTV)).getText().toString());
        assertEquals(NUMBER, ((TextView) overlay.findViewById(R.id.numberTV)).getText().toString());
        assertColor(DEFAULT_PHOTO, overlay.findViewById(R.id.photoIV));
        assertColor(BG2, overlay.findViewById(R.id.themeBG));
        VideoView video = overlay.findViewById(R.id.video);
        assertEquals(RAW + R.raw.v1, shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, overlay.findViewById(R.id.colorVideo).getVisibility());
        // Silent mode becomes vibrate while the overlay shows, and preparing the video raises
        // music to its maximum.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(DEV_ST_CallerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop request is only recorded, so the test destroys the service itself; after that
        // the window is gone and silent mode, ring volume 2 and music volume 1 are back.
        service.destroy();
        assertTrue(windows.getViews().isEmpty());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Newer platforms ring once without the number.
        ring(null);
        assertEquals("Unknown", ((TextView) overlay().findViewById(R.id.nameTV)).getText().toString());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(DEV_ST_CallerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void nothingHappensWithCallerIdOff() {
        // Overrides setUp's inCall=true, so neither ringing nor idle may start or stop the
        // service.
        prefs.edit().putBoolean("inCall", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void aContactsPhotoIsShownAndVibrateMutesTheColourVideo() {
        // Vibrate on and a colour video stored: the colour view replaces the plain one, and on
        // prepare music drops to 0 instead of rising to its maximum.
        prefs.edit().putBoolean("vibrate", true).putBoolean("isColor", true)
                .putString("coloruri", RAW + R.raw.v2).commit();
        ring(FRIEND);

        View overlay = overlay();
        // Robolectric hands every stored photo back as a blank picture: not the default one.
        assertNotEquals(DEFAULT_PHOTO, centre(overlay.findViewById(R.id.photoIV)));
        assertEquals("Friend", ShadowToast.getTextOfLatestToast());
        assertEquals("Friend", ((TextView) overlay.findViewById(R.id.nameTV)).getText().toString());
        assertEquals(View.GONE, overlay.findViewById(R.id.video).getVisibility());
        VideoView colour = overlay.findViewById(R.id.colorVideo);
        assertEquals(View.VISIBLE, colour.getVisibility());
        assertEquals(RAW + R.raw.v2, shadowOf(colour).getVideoPath());
        shadowOf(colour).getOnPreparedListener().onPrepared(null);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void declineEndsTheCallThroughTheTelephonyService() {
        ring(NUMBER);
        View overlay = overlay();
        overlay.findViewById(R.id.decline).performClick();
        // Runs the main-looper tasks due within 300 ms, so delayed work from the click happens
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Exactly one call-control method, endCall, reached the proxy.
        assertEquals(List.of("endCall"), telephonyCalls);
        assertEquals(View.GONE, overlay.findViewById(R.id.incomingLay).getVisibility());
    }

    @Test
    public void acceptPressesTheHeadsetHookOnTelecomsSession() throws InterruptedException {
        List<KeyEvent> events = new CopyOnWriteArrayList<>();
        // Registers the recording controller as an active session before ringing.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(telecomSession(events));
        ring(NUMBER);
        View overlay = overlay();

        overlay.findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Key events are polled rather than expected right after idling, hence the thread-safe
        // list; the wait ends after 5000 ms in 20 ms steps or as soon as two events are in.
        for (int waited = 0; waited < 5000 && events.size() < 2; waited += 20) {
            Thread.sleep(20);
        }
        assertEquals(2, events.size());
        assertEquals(KeyEvent.ACTION_DOWN, events.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, events.get(1).getAction());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, events.get(1).getKeyCode());
        // Besides the session's key events, a media-button broadcast carrying a headset-hook
        // key-up must have been sent.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> {
            KeyEvent key = sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            return Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction()) && key.getAction() == KeyEvent.ACTION_UP
                    && key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK;
        }));
        assertEquals(View.GONE, overlay.findViewById(R.id.incomingLay).getVisibility());
    }
}
