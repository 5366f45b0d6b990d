/*
 * Starts each screen of the app under Robolectric with native graphics, as the launcher and the
 * screens' own clicks would start it, and checks stored preferences, started intents, video views
 * and pictures, the latter by the centre pixel of their bitmaps. Before each test, permissions,
 * overlay drawing and notification access are granted and Glide is moved onto one counted thread,
 * so idle() can wait for the main looper and Glide's loads together. The static helpers and
 * constants are shared with CallTest, and the static ad switch is restored after each test.
 */
package brisavio.video.caller.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.facebook.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import brisavio.video.caller.ringtone.Activity.BackgroundActivity;
import brisavio.video.caller.ringtone.Activity.PreviewActivity;
import brisavio.video.caller.ringtone.Activity.PreviewSet;
import brisavio.video.caller.ringtone.Activity.VideoCallActivity;
import brisavio.video.caller.ringtone.Activity.VideoListActivity;
import unnamed.AdConfig;
import unnamed.FullScreenAd;

/** The screens' jobs, each started as the app starts it, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * Expected centre colours: BG1 for the background shown by default, BG2 for theme/bg2.jpg,
     * THUMB1 and THUMB2 for the thumbnails of the first and second bundled videos, FRAME for the
     * gallery frame built in a test.
     */
    static final int BG1 = 0xFF283593, BG2 = 0xFF6A1B9A, THUMB1 = 0xFFD32F2F, THUMB2 = 0xFF00897B,
            FRAME = 0xFF558B2F;
    /**
     * Order matters: the main screen's request is compared with assertArrayEquals, and the denial
     * result array is read by index, so its fifth entry answers CALL_PHONE.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
    /**
     * Prefix for bundled videos: RAW + R.raw.v1 gives this string followed by the resource's
     * integer id.
     */
    static final String RAW = "android.resource://brisavio.video.caller.ringtone/";

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", 0);

    /**
     * Static because idle() is static and CallTest uses it too; each glideOnOneThread call
     * replaces it.
     */
    static ThreadPoolExecutor glideThread;

    /** Glide loads on one thread that idle() waits for. */
    static void glideOnOneThread(Application app) {
        // One core and one maximum thread with an unbounded queue: tasks run one at a time, and
        // the executor's task counts tell idle() when all submitted loads have finished.
        glideThread = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // The constructor is reached by reflection, wrapping the counted executor, which then
        // serves both source and disk-cache loads.
        GlideExecutor executor = ReflectionHelpers.callConstructor(GlideExecutor.class,
                ClassParameter.from(ExecutorService.class, glideThread));
        // Discards the Glide instance left by an earlier test, so init installs the new executors.
        Glide.tearDown();
        Glide.init(app, new GlideBuilder().setSourceExecutor(executor).setDiskCacheExecutor(executor));
    }

    @Before
    public void grantPermissionsOverlayAndNotificationAccess() {
        glideOnOneThread(app);
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        // Flattened package/class form, naming NLService as an enabled listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + app.getPackageName() + ".Service.NLService");
    }

    @After
    public void restoreAdSwitch() {
        // One test turns the static switch off; without this the following tests would inherit it.
        AdConfig.isAdShowing = true;
    }

    /**
     * Drains the main looper, then busy-waits until Glide's thread has completed every submitted
     * task, and repeats while Glide's results posted new main-looper messages; returns only when
     * the looper is idle after Glide went quiet.
     */
    static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (glideThread.getCompletedTaskCount() < glideThread.getTaskCount()) {
                Thread.yield();
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, then idle() lets the screen's
        // Glide loads land.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    VideoCallActivity main() {
        // The launcher intent, so the main screen starts as it would from the home screen.
        return start(VideoCallActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Clicks a view and returns the screen it opened for a result, checking the request code. */
    static Intent clickForResult(Activity activity, int viewId, int requestCode) {
        activity.findViewById(viewId).performClick();
        // Null if the click started nothing for a result, failing on the next line.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Consumes the next started intent, checks its class, and starts that screen with the same
        // intent so extras carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static int centre(ImageView view) {
        // The drawable must be a BitmapDrawable; a 16x16 bitmap is read at (8, 8).
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static void assertColor(int expected, ImageView view) {
        int actual = centre(view);
        // Shifts 0, 8 and 16 compare blue, green and red, ignoring alpha; each channel may differ
        // by at most 7, so an expected 0xFF6A1B9A matches an actual 0xFF6C1A98 but not 0xFF721B9A.
        // The failure message is the actual colour in hex.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 8);
        }
    }

    static VideoView video(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static ShadowVideoView shadowVideo(Activity activity, int id) {
        return shadowOf(video(activity, id));
    }

    static void pick(Activity picker, Intent chooser, String type, int resultCode, Uri picked) {
        // The picker is started as a chooser wrapping the document request in EXTRA_INTENT; its
        // action and MIME type are checked before the result is delivered and idled.
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals(type, request.getType());
        shadowOf(picker).receiveResult(chooser, resultCode, new Intent().setData(picked));
        idle();
        // A picked document stays readable after the app restarts.
        assertEquals(resultCode == Activity.RESULT_OK, picker.getContentResolver().getPersistedUriPermissions()
                .stream().anyMatch(kept -> kept.getUri().equals(picked) && kept.isReadPermission()));
    }

    @Test
    public void mainScreenShowsDefaultsAndAsksForWhatIsMissing() {
        // Overlay drawing refused, no notification listener enabled, music at 1 and CALL_PHONE
        // denied, so the main screen has something to ask for in each case.
        ShadowSettings.setCanDrawOverlays(false);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);

        VideoCallActivity main = main();

        assertColor(BG1, main.findViewById(R.id.bgIV));
        assertColor(THUMB1, main.findViewById(R.id.openVideo));
        assertEquals(View.GONE, main.findViewById(R.id.viewVideo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.playVIV).getVisibility());
        // All five permissions are asked for together under request code 100.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The first screen started for a result is passed over; the next two are the
        // notification-access and overlay settings, both under request code 1011.
        shadowOf(main).getNextStartedActivityForResult();
        IntentForResult listener = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, listener.intent.getAction());
        IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.intent.getDataString());
        assertEquals(1011, overlay.requestCode);
        assertEquals(1011, listener.requestCode);
        // Starting the main screen raised music from 1 to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A denial the system won't ask about again ends the requests; one it would ask about is asked again.
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Results line up with PERMISSIONS: 0 grants and -1 denies, so only CALL_PHONE is denied.
        Intent denied = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {0, 0, 0, 0, -1});
        // Permission results reach the activity through dispatchActivityResult under this who
        // prefix with request code 100, as the platform delivers them.
        String who = "@android:requestPermissions:";
        shadowOf(main).internalCallDispatchActivityResult(who, 100, Activity.RESULT_OK, denied);
        // Without a rationale to show, the denial leads to no new request: the last request is
        // still the same object.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        shadowOf(main).internalCallDispatchActivityResult(who, 100, Activity.RESULT_OK, denied);
        // With the rationale flag set for CALL_PHONE, the same denial makes the screen ask again.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());

        // Nothing is missing any more: the permissions are not asked for again.
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertNull(shadowOf(main()).getLastRequestedPermission());
        // A permission not granted gives false; a null context or a null list gives true.
        assertFalse(VideoCallActivity.hasPermissions(app, Manifest.permission.CAMERA));
        assertTrue(VideoCallActivity.hasPermissions(null, Manifest.permission.CAMERA));
        assertTrue(VideoCallActivity.hasPermissions(app, (String[]) null));
    }

    @Test
    public void mainScreenLoadsTheSavedVideoAsAStill() {
        // alvideo selects videouri over coloruri; the video is loaded and held paused as a still,
        // with the play button shown.
        prefs.edit().putBoolean("alvideo", true).putString("videouri", "content://media/video/7")
                .putString("coloruri", RAW + R.raw.v1).commit();
        VideoCallActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.playVIV).getVisibility());
        assertEquals("content://media/video/7", shadowVideo(main, R.id.viewVideo).getVideoPath());
        assertEquals(ShadowVideoView.PAUSE, shadowVideo(main, R.id.viewVideo).getCurrentVideoState());

        prefs.edit().putBoolean("alvideo", false).commit();
        // With alvideo false the main screen falls back to coloruri.
        assertEquals(RAW + R.raw.v1, shadowVideo(main(), R.id.viewVideo).getVideoPath());
    }

    @Test
    public void callerIdSwitchFlipsTheStoredValueAndAsksForAutoStartOnListedBrands() {
        // Columns: manufacturer, brand, flattened auto-start component, and the name expected at
        // the start of the dialog title; a null component means no dialog. Each row gets a fresh
        // main screen and two clicks on the switch.
        String[][] devices = {
                {"Xiaomi", "Redmi", "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity", "Xiaomi"},
                {"LeEco", "Letv", "com.letv.android.letvsafe/.AutobootManageActivity", "Letv"},
                {"vivo", "vivo", "com.vivo.permissionmanager/.activity.BgStartUpManagerActivity", "vivo"},
                // oppo is checked after the chain: it wins over a Xiaomi match.
                {"Xiaomi", "oppo", "com.coloros.safecenter/.permission.startup.StartupAppListActivity", "oppo"},
                {"Google", "google", null, null}};
        for (String[] device : devices) {
            ShadowBuild.setManufacturer(device[0]);
            ShadowBuild.setBrand(device[1]);
            // Clears dialogs from the previous row, so getLatestAlertDialog sees only this row's.
            ShadowAlertDialog.reset();
            VideoCallActivity main = main();
            SwitchCompat callerId = main.findViewById(R.id.callerIdIV);

            // First click: caller id on, stored as inCall=true, and for a listed brand the
            // auto-start dialog appears.
            callerId.performClick();
            assertTrue(prefs.getBoolean("inCall", false));
            assertTrue(callerId.isChecked());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (device[2] == null) {
                assertNull(dialog);
            } else {
                assertEquals(device[3] + " device detected", shadowOf(dialog).getTitle().toString());
                ComponentName autoStart = ComponentName.unflattenFromString(device[2]);
                // Registers the component, so the positive button's intent resolves and is
                // recorded as started.
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                assertEquals(autoStart, shadowOf(main).getNextStartedActivity().getComponent());
            }

            // Second click turns caller id off again and stores false.
            callerId.performClick();
            assertFalse(prefs.getBoolean("inCall", true));
            assertFalse(callerId.isChecked());
        }
    }

    @Test
    public void vibrateSwitchFlipsTheStoredValue() {
        prefs.edit().putBoolean("vibrate", true).commit();
        VideoCallActivity main = main();
        SwitchCompat vibrate = main.findViewById(R.id.vibrateIV);
        // The switch reflects the stored true on start; each click flips both the view and the
        // preference.
        assertTrue(vibrate.isChecked());
        vibrate.performClick();
        assertFalse(prefs.getBoolean("vibrate", true));
        assertFalse(vibrate.isChecked());
        vibrate.performClick();
        assertTrue(prefs.getBoolean("vibrate", false));
        assertTrue(vibrate.isChecked());
    }

    @Test
    public void playButtonStartsAndPausesTheSavedVideo() {
        // With only coloruri stored, v2 is the main screen's video.
        prefs.edit().putString("coloruri", RAW + R.raw.v2).commit();
        VideoCallActivity main = main();
        ImageView play = main.findViewById(R.id.playVIV);

        play.performClick();
        assertEquals(ShadowVideoView.START, shadowVideo(main, R.id.viewVideo).getCurrentVideoState());
        // Drawables are compared by constant state, since each getDrawable call yields a new
        // instance.
        assertEquals(app.getDrawable(R.drawable.pause).getConstantState(), play.getDrawable().getConstantState());
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowVideo(main, R.id.viewVideo).getCurrentVideoState());
        assertEquals(app.getDrawable(R.drawable.play).getConstantState(), play.getDrawable().getConstantState());
    }

    @Test
    public void bundledVideoIsPreviewedSavedAndShownOnTheMainScreen() {
        // bg2 is stored first, so the preview's background can be told apart from the default.
        prefs.edit().putString("bgThemePath", "theme/bg2.jpg").commit();
        VideoCallActivity main = main();
        VideoListActivity list = start(VideoListActivity.class, clickForResult(main, R.id.videobg, 99));
        GridView grid = list.findViewById(R.id.bgGrid);
        assertEquals(2, grid.getAdapter().getCount());
        // The grid holds the two bundled videos; the second cell shows v2's thumbnail.
        assertColor(THUMB2, (ImageView) grid.getChildAt(1));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PreviewSet preview = next(list, PreviewSet.class);
        assertEquals(RAW + R.raw.v2, shadowVideo(preview, R.id.video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowVideo(preview, R.id.video).getCurrentVideoState());
        assertColor(BG2, preview.findViewById(R.id.themeBG));

        // Saving a bundled video sets coloruri and isColor and clears alvideo and boolThumb, so
        // the gallery path is switched off.
        preview.findViewById(R.id.save).performClick();
        assertEquals(RAW + R.raw.v2, prefs.getString("coloruri", null));
        assertTrue(prefs.getBoolean("isColor", false));
        assertFalse(prefs.getBoolean("alvideo", true));
        assertFalse(prefs.getBoolean("boolThumb", true));
        assertEquals("Video set Sucessfully", ShadowToast.getTextOfLatestToast());
        // peek leaves the intent queued for next(), after its CLEAR_TOP bit is checked by masking.
        Intent reopen = shadowOf(preview).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        VideoCallActivity reopened = next(preview, VideoCallActivity.class);
        assertEquals(RAW + R.raw.v2, shadowVideo(reopened, R.id.viewVideo).getVideoPath());
        assertColor(THUMB2, reopened.findViewById(R.id.openVideo));
    }

    /** The media store: each video's file is the bundled clip. */
    public static class Media extends CallTest.Contacts {
        /**
         * Inherits the Contacts stub query and opens the bundled clip for every URI; the relative
         * path resolves against the test run's working directory.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File("src/main/res/raw/v1.mp4"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void galleryVideoIsPreviewedSavedAndItsUriBecomesTheThumb() {
        Uri picked = Uri.parse("content://media/external/video/42");
        Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME);
        // The media store hands out the picked video's file, and the device's media decoder has
        // this frame for it, at the default time (-1).
        Robolectric.setupContentProvider(Media.class, "media");
        // Every file descriptor is turned into the picked URI's string as its data source key, the
        // key the frame below is registered under.
        DataSource.setFileDescriptorTransform((fd, offset) -> picked.toString());
        ShadowMediaMetadataRetriever.addFrame(picked.toString(), -1, frame);
        VideoListActivity list = start(VideoListActivity.class, clickForResult(main(), R.id.videobg, 99));

        pick(list, clickForResult(list, R.id.gallery, 22), "video/*", Activity.RESULT_OK, picked);
        assertEquals(picked.toString(), prefs.getString("bgThumbPath", null));
        assertTrue(prefs.getBoolean("boolThumb", false));
        PreviewSet preview = next(list, PreviewSet.class);
        assertEquals(picked.toString(), shadowVideo(preview, R.id.video).getVideoPath());

        // Saving a gallery video sets videouri and alvideo and clears isColor, the reverse of the
        // bundled case.
        preview.findViewById(R.id.save).performClick();
        assertEquals(picked.toString(), prefs.getString("videouri", null));
        assertTrue(prefs.getBoolean("alvideo", false));
        assertFalse(prefs.getBoolean("isColor", true));
        VideoCallActivity reopened = next(preview, VideoCallActivity.class);
        assertEquals(picked.toString(), shadowVideo(reopened, R.id.viewVideo).getVideoPath());
        // The main screen's thumbnail is the frame decoded from the picked video.
        assertColor(FRAME, reopened.findViewById(R.id.openVideo));
    }

    @Test
    public void bundledBackgroundIsStoredAndReloadedOnTheMainScreen() {
        VideoCallActivity main = main();
        // Request code 11 opens the backgrounds screen; the grid's second cell is theme/bg2.jpg.
        Intent opened = clickForResult(main, R.id.image, 11);
        BackgroundActivity backgrounds = start(BackgroundActivity.class, opened);
        GridView grid = backgrounds.findViewById(R.id.bgGrid);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("theme/bg2.jpg", prefs.getString("bgThemePath", null));
        // A bundled background clears boolTheme, sets RESULT_OK and finishes the screen.
        assertFalse(prefs.getBoolean("boolTheme", true));
        assertEquals(Activity.RESULT_OK, shadowOf(backgrounds).getResultCode());
        assertTrue(backgrounds.isFinishing());

        // The result is handed to the main screen by hand, and the main screen then reloads the
        // stored background.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        idle();
        assertColor(BG2, main.findViewById(R.id.bgIV));
    }

    @Test
    public void galleryBackgroundIsStoredAsThePickedUri() {
        BackgroundActivity backgrounds = start(BackgroundActivity.class, clickForResult(main(), R.id.image, 11));
        Uri picked = Uri.parse("content://media/external/images/5");
        pick(backgrounds, clickForResult(backgrounds, R.id.gallery, 20), "image/*", Activity.RESULT_OK, picked);
        assertEquals(picked.toString(), prefs.getString("bgThemePath", null));
        assertTrue(prefs.getBoolean("boolTheme", false));
        assertEquals(Activity.RESULT_OK, shadowOf(backgrounds).getResultCode());
        assertTrue(backgrounds.isFinishing());
    }

    @Test
    public void resultsThatAreNotOkOrNotTheirsChangeNothing() {
        prefs.edit().putString("coloruri", RAW + R.raw.v1).commit();
        VideoCallActivity main = main();
        // Stored values change after the screen started, so any reload would show v2 or BG2.
        prefs.edit().putString("coloruri", RAW + R.raw.v2).putString("bgThemePath", "theme/bg2.jpg").commit();
        // Request code 1011, or 99 and 11 when cancelled, reload nothing.
        shadowOf(main).callOnActivityResult(1011, Activity.RESULT_OK, null);
        shadowOf(main).callOnActivityResult(99, Activity.RESULT_CANCELED, null);
        shadowOf(main).callOnActivityResult(11, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(RAW + R.raw.v1, shadowVideo(main, R.id.viewVideo).getVideoPath());
        assertColor(BG1, main.findViewById(R.id.bgIV));
        // Only an OK result for 99 reloads the video, picking up coloruri v2.
        shadowOf(main).callOnActivityResult(99, Activity.RESULT_OK, null);
        assertEquals(RAW + R.raw.v2, shadowVideo(main, R.id.viewVideo).getVideoPath());

        VideoListActivity list = start(VideoListActivity.class, clickForResult(main, R.id.videobg, 99));
        pick(list, clickForResult(list, R.id.gallery, 22), "video/*", Activity.RESULT_CANCELED, null);
        // A cancelled video pick stores no thumb path, and the list's next started activity is a
        // chooser, not the preview.
        assertNull(prefs.getString("bgThumbPath", null));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).getNextStartedActivity().getAction());

        BackgroundActivity backgrounds = start(BackgroundActivity.class, clickForResult(main, R.id.image, 11));
        pick(backgrounds, clickForResult(backgrounds, R.id.gallery, 20), "image/*", Activity.RESULT_CANCELED, null);
        // A cancelled picture pick keeps the stored path and leaves the screen open.
        assertEquals("theme/bg2.jpg", prefs.getString("bgThemePath", null));
        assertFalse(backgrounds.isFinishing());
    }

    @Test
    public void previewPlaysTheSavedVideoOverTheSavedBackgroundAndBothButtonsLeave() {
        prefs.edit().putBoolean("alvideo", true).putString("videouri", RAW + R.raw.v1)
                .putString("bgThemePath", "theme/bg2.jpg").commit();
        VideoCallActivity main = main();
        main.findViewById(R.id.previewBtn).performClick();
        PreviewActivity preview = next(main, PreviewActivity.class);

        ShadowVideoView video = shadowVideo(preview, R.id.video);
        assertEquals(RAW + R.raw.v1, video.getVideoPath());
        assertEquals(View.GONE, preview.findViewById(R.id.colorVideo).getVisibility());
        // Pausing and then completing shows that the completion listener restarts the video, so it
        // loops.
        video(preview, R.id.video).pause();
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertColor(BG2, preview.findViewById(R.id.themeBG));
        // Both buttons carry an animation, and each finishes the preview.
        assertNotNull(preview.findViewById(R.id.accept).getAnimation());
        assertNotNull(preview.findViewById(R.id.decline).getAnimation());
        preview.findViewById(R.id.accept).performClick();
        assertTrue(preview.isFinishing());

        // A fresh preview, since the first one has finished.
        preview = start(PreviewActivity.class, new Intent(app, PreviewActivity.class));
        preview.findViewById(R.id.decline).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void colourVideoWinsInThePreviewWhenBothFlagsAreOn() {
        // With both alvideo and isColor on, the colour video with coloruri is shown and the plain
        // one hidden.
        prefs.edit().putBoolean("alvideo", true).putString("videouri", RAW + R.raw.v1)
                .putBoolean("isColor", true).putString("coloruri", RAW + R.raw.v2).commit();
        PreviewActivity preview = start(PreviewActivity.class, new Intent(app, PreviewActivity.class));
        assertEquals(View.GONE, preview.findViewById(R.id.video).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.colorVideo).getVisibility());
        assertEquals(RAW + R.raw.v2, shadowVideo(preview, R.id.colorVideo).getVideoPath());
    }

    @Test
    public void screensLoadInterstitialsAndShowThemOnLeaving() {
        VideoCallActivity main = main();
        // The ad state is read by reflection, so these strings must match the screens' field
        // names.
        Dialog loading = ReflectionHelpers.getField(main, "adDialog");
        // The loading dialog was shown and is no longer showing after idling; the second network's
        // interstitial isn't loaded and adStatus is 0.
        assertTrue(ShadowDialog.getShownDialogs().contains(loading));
        assertFalse(loading.isShowing());
        assertFalse(((InterstitialAd) ReflectionHelpers.getField(main, "fbInterstitial")).isAdLoaded());
        assertEquals(0, (int) ReflectionHelpers.getField(main, "adStatus"));

        FullScreenAd ad = ReflectionHelpers.getField(main, "adInterstitial");
        // The unit id is SecureEnvironment's value for "admob_inter", as stored.
        assertEquals("CdBqEOsc0/TGDjSw13hoGe==", ReflectionHelpers.getField(ad, "adUnitId"));
        // Clicking the background button leaves the ad unloaded until idling loads a new one.
        assertTrue(ad.isLoaded());
        Intent opened = clickForResult(main, R.id.image, 11);
        assertFalse(ad.isLoaded());
        idle();
        assertTrue(ad.isLoaded());
        BackgroundActivity backgrounds = start(BackgroundActivity.class, opened);

        FullScreenAd backgroundAd = ReflectionHelpers.getField(backgrounds, "interstitialAd");
        assertTrue(backgroundAd.isLoaded());
        GridView grid = backgrounds.findViewById(R.id.bgGrid);
        // Choosing a background, like accepting in the preview, leaves that screen's ad no longer
        // loaded.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(backgroundAd.isLoaded());

        PreviewActivity preview = start(PreviewActivity.class, new Intent(app, PreviewActivity.class));
        FullScreenAd previewAd = ReflectionHelpers.getField(preview, "interstitialAd");
        assertTrue(previewAd.isLoaded());
        preview.findViewById(R.id.accept).performClick();
        assertFalse(previewAd.isLoaded());
    }

    @Test
    public void adsStayUnshownWhenSwitchedOffAndTheSecondNetworkWaitsForOverlayPermission() {
        // With the switch off the loading dialog stays closed, the second network's ad stays
        // loaded, and clicking the background button keeps the first ad loaded.
        AdConfig.isAdShowing = false;
        VideoCallActivity main = main();
        Dialog loading = ReflectionHelpers.getField(main, "adDialog");
        assertFalse(loading.isShowing());
        assertTrue(((InterstitialAd) ReflectionHelpers.getField(main, "fbInterstitial")).isAdLoaded());
        main.findViewById(R.id.image).performClick();
        assertTrue(((FullScreenAd) ReflectionHelpers.getField(main, "adInterstitial")).isLoaded());

        AdConfig.isAdShowing = true;
        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission at create, no second-network interstitial exists; granting it
        // before start and resume shows the loading dialog and creates the interstitial, and the
        // dialog closes once idle.
        ActivityController<VideoCallActivity> later = Robolectric.buildActivity(VideoCallActivity.class).create();
        assertNull(ReflectionHelpers.getField(later.get(), "fbInterstitial"));
        ShadowSettings.setCanDrawOverlays(true);
        later.start().resume();
        loading = ReflectionHelpers.getField(later.get(), "adDialog");
        assertTrue(loading.isShowing());
        idle();
        assertFalse(loading.isShowing());
        assertFalse(((InterstitialAd) ReflectionHelpers.getField(later.get(), "fbInterstitial")).isAdLoaded());
    }
}
