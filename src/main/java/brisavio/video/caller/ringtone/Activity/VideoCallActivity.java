/*
 * Lets the user set up the caller video. It reads saved choices from the "MyPrefs" preferences,
 * shows the chosen video paused near its start along with a background image and a thumbnail, and
 * toggles two on/off settings stored there. Choosing a video or a background opens another screen
 * with a request code, and onActivityResult reloads the matching view when that screen returns OK.
 * On creation it requests runtime permissions, overlay permission and notification-listener
 * access, and starts two kinds of full-screen ads: the com.facebook.ads interstitial once overlay
 * permission is available, the other on back press or when a picker screen opens.
 */
package brisavio.video.caller.ringtone.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.u.securekeys.SecureEnvironment;

import java.util.Set;

import brisavio.video.caller.ringtone.R;

import unnamed.AdEventListener;
import unnamed.AdLoadRequest;
import unnamed.FullScreenAd;
import unnamed.ImageTransform;
import unnamed.AdConfig;

public class VideoCallActivity extends Activity implements View.OnClickListener {
    ImageView bgImage;
    VideoView videoView;
    ImageView playImage;
    Button previewButton;
    SwitchCompat callerIdSwitch;
    RelativeLayout topLayout;
    RelativeLayout videoBgLayout;
    RelativeLayout imageLayout;
    ImageView openVideoView;
    SwitchCompat vibrateSwitch;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Mirrors the "inCall" preference, but onClick re-reads the preference before toggling, so the
     * stored value is what decides the next state.
     */
    boolean inCall = false;
    String dialogTitle;
    String autoStartPackage;
    String autoStartClass;
    /**
     * Path of the media shown: taken from "videouri" when "alvideo" is true, otherwise from
     * "coloruri". A null value hides the video and its play button.
     */
    String currentMediaUri;
    private boolean paused = false;
    private FullScreenAd adInterstitial;

    private InterstitialAd fbInterstitial;
    /**
     * These are requested together under request code 100. onRequestPermissionsResult asks again
     * while one of them is still missing and the system would still ask the user for it.
     */
    String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
    boolean vibrate = false;
    /**
     * Set when the user is sent to the overlay settings. onResume uses it to start the
     * com.facebook.ads load once, after the permission is granted, and then clears it.
     */
    private boolean overlayPending = false;
    // 0 = idle, 1 = loading, -1 = load failed
    private int adStatus;
    /**
     * Full-screen loading dialog shown while the com.facebook.ads interstitial loads. It is
     * dismissed on load, on error and in onDestroy.
     */
    private Dialog adDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        // The dialog gets a transparent background and is sized to the display metrics so it
        // covers the screen. For example, on a 1080x1920 display lp.width becomes 1080 and
        // lp.height becomes 1920.
        adDialog = new Dialog(this, R.style.DialogCustomTheme);
        adDialog.setContentView(R.layout.dialog_ad);
        adDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        adDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = adDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        lp.width = screenWidth;
        lp.height = screenHeight;

        window.setAttributes(lp);


        // Builds the ad object first so requestAdmobAd has one to load. In the reverse order
        // adInterstitial would still be null and the request would do nothing.
        loadAdmobAd();
        requestAdmobAd();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // checkPermissions may open the overlay or notification settings, yet the runtime
        // permission request below still runs in this same onCreate.
        checkPermissions();
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 100);
        }
        this.topLayout = findViewById(R.id.top);
        this.imageLayout = findViewById(R.id.image);
        this.imageLayout.setOnClickListener(this);
        this.videoBgLayout = findViewById(R.id.videobg);
        this.videoBgLayout.setOnClickListener(this);
        this.callerIdSwitch = findViewById(R.id.callerIdIV);
        this.prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        // Absent keys default to false, which leaves the switch unchecked.
        this.inCall = this.prefs.getBoolean("inCall", false);
        if (this.inCall) {
            this.callerIdSwitch
                    .setChecked(true);
        }
        this.callerIdSwitch.setOnClickListener(this);
        this.vibrateSwitch = findViewById(R.id.vibrateIV);
        this.vibrate = this.prefs.getBoolean("vibrate", false);
        if (this.vibrate) {
            this.vibrateSwitch.setChecked(true);
        }
        this.vibrateSwitch.setOnClickListener(this);
        this.bgImage = findViewById(R.id.bgIV);
        loadBackground();
        this.videoView = findViewById(R.id.viewVideo);
        this.playImage = findViewById(R.id.playVIV);

        // "alvideo" decides which preference key holds the media path, the same rule
        // onActivityResult applies for request code 99.
        if (this.prefs.getBoolean("alvideo", false)) {
            this.currentMediaUri = this.prefs.getString("videouri", null);
        } else {
            this.currentMediaUri = this.prefs.getString("coloruri", null);
        }

        this.openVideoView = findViewById(R.id.openVideo);
        loadThumbnail();
        // showVideo uses videoView and playImage, so it must run after both lookups above.
        showVideo(this.currentMediaUri);
        this.playImage.setOnClickListener(this);
        this.previewButton = findViewById(R.id.previewBtn);
        this.previewButton.setOnClickListener(this);
        // Raises the music stream to its maximum. Flags 0 means no volume UI is shown.
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * On API 23 and above without overlay permission, it shows a toast, opens the overlay settings
     * for this package and sets overlayPending so onResume starts the ad later. With the
     * permission, or below API 23, it loads and starts the interstitial at once. Separately, if
     * this package is not among the enabled notification listeners, it opens the listener
     * settings. Both launches use request code 1011, which onActivityResult does not act on.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                Toast.makeText(getApplicationContext(), "Please Enable apllication Permission", Toast.LENGTH_SHORT).show();
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                myIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(myIntent, 1011);
                overlayPending = true;
            } else {
                overlayPending = false;
                loadFbInterstitial(this);
                showFbAd();
            }
        } else {
            loadFbInterstitial(this);
            showFbAd();
        }


        Set<String> notificationListenerSet = NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext());
        if (!notificationListenerSet.contains(getApplicationContext().getPackageName())) {

            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivityForResult(intent, 1011);
        }

    }

    /**
     * A null path hides both the video and the play button and returns. Otherwise it sets the path
     * and installs an error listener that hides both views. The start, pause and seekTo(2) steps
     * leave a still frame 2 ms in. After 500 ms it reads the view size: if wider than tall it gets
     * MATCH_PARENT width, otherwise WRAP_CONTENT in both directions. For example, 1080x600 takes
     * the first branch.
     */
    public void showVideo(String videoFile) {


        if (videoFile == null) {
            this.videoView.setVisibility(View.GONE);
            this.playImage.setVisibility(View.GONE);
            return;
        }
        this.videoView.setVisibility(View.VISIBLE);
        this.playImage.setVisibility(View.VISIBLE);
        Log.e("muriii", videoFile);
        this.videoView.setVideoPath(videoFile);

        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("video", "setOnErrorListener ");
                videoView.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
                return true;
            }
        });

        this.videoView.start();
        this.videoView.pause();
        this.videoView.seekTo(2);

        // The delay gives layout time to measure the view. If the size is read while still 0 by 0,
        // the comparison is false and the else branch runs.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                int videoWidth = videoView.getWidth();
                int videoHeight = videoView.getHeight();

                Log.d("vw", videoWidth + "");
                Log.d("vh", videoHeight + "");
                if (videoWidth > videoHeight) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    videoView.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    videoView.setLayoutParams(params);
                }

            }
        }, 500);


    }

    /**
     * Request code 99 comes from VideoListActivity. It re-reads the media path under the "alvideo"
     * rule and refreshes the video and thumbnail. Request code 11 comes from BackgroundActivity
     * and reloads the background. Other codes and non-OK results do nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 99) {
            if (this.prefs.getBoolean("alvideo", false)) {
                this.currentMediaUri = this.prefs.getString("videouri", null);
                showVideo(this.currentMediaUri.toString());
                loadThumbnail();
            } else {
                this.currentMediaUri = this.prefs.getString("coloruri", null);
                Log.e("mmmm", this.currentMediaUri);
                showVideo(this.currentMediaUri);
                loadThumbnail();
            }
        } else if (resultCode == RESULT_OK && requestCode == 11) {
            loadBackground();
        }

    }

    /**
     * If the video is playing, it is only paused, and the early return skips the overlay check.
     * Otherwise it shows a paused frame at 2 ms again. If overlay permission is now granted and
     * overlayPending was set by checkPermissions, it loads and starts the interstitial. It then
     * clears the flag, so this happens only once per trip to the settings.
     */
    protected void onResume() {
        super.onResume();
        this.paused = false;
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            return;
        }
        this.videoView.start();
        this.videoView.seekTo(2);
        this.videoView.pause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {


            if (overlayPending) {
                loadFbInterstitial(this);
                showFbAd();
            }
            overlayPending = false;

        }
    }

    public void loadBackground() {
        boolean isFlagLocal = this.prefs.getBoolean("boolTheme", false);
        String path = this.prefs.getString("bgThemePath", null);
        if (path == null) {
            Glide.with(this)
                    .load("file:///android_asset/theme/bg1.jpg")
                    .apply(new RequestOptions()
                            .transform(new ImageTransform(this)))
                    .into(this.bgImage);
        } else if (isFlagLocal) {
            Glide.with(this)
                    .load(path)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .transform(new ImageTransform(this)))
                    .into(this.bgImage);
        } else {
            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/" + path))
                    .apply(new RequestOptions()
                            .transform(new ImageTransform(this)))
                    .into(this.bgImage);
        }
    }

    /**
     * Uses the same three-way choice as loadBackground, with "bgThumbPath", "boolThumb" and the
     * thumb asset folder, and loads into openVideoView. VideoListActivity writes these keys: an
     * asset path with false, or a picked content URI with true.
     */
    public void loadThumbnail() {
        boolean isFlagLocal = this.prefs.getBoolean("boolThumb", false);
        String path = this.prefs.getString("bgThumbPath", null);
        if (path == null) {
            Glide.with(this)
                    .load("file:///android_asset/thumb/v1.jpg")
                    .apply(new RequestOptions()
                            .transform(new ImageTransform(this)))
                    .into(this.openVideoView);
        } else if (isFlagLocal) {
            Glide.with(this)
                    .load(path)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .transform(new ImageTransform(this)))
                    .into(this.openVideoView);
        } else {
            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/" + path))
                    .apply(new RequestOptions()
                            .transform(new ImageTransform(this)))
                    .into(this.openVideoView);
        }
    }

    /**
     * Returns true when context or permissions is null, and for an empty list. Returns false at
     * the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (!(context == null || permissions == null)) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * For request code 100 with a permission still missing, it asks again for the whole list only
     * if some missing permission still has a rationale to show. When
     * shouldShowRequestPermissionRationale is false for every missing one, it stops asking. It
     * makes at most one new request per callback.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && !hasPermissions(this, this.requiredPermissions)) {
            for (String permission : this.requiredPermissions) {
                if (!hasPermissions(this, permission) && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    ActivityCompat.requestPermissions(this, this.requiredPermissions, 100);
                    return;
                }
            }
        }
    }

    /**
     * super finishes the screen first, then the full-screen ad is shown if one is loaded and
     * showing is enabled.
     */
    public void onBackPressed() {
        super.onBackPressed();
        showAdmobAd();
    }

    /**
     * callerIdIV and vibrateIV flip their stored boolean from the value read out of preferences,
     * keep the switch in step, and commit synchronously. Turning caller ID on also runs
     * showAutoStartDialog. image and videobg open screens with request codes 11 and 99, which
     * onActivityResult handles, and then try the full-screen ad. playVIV toggles playback and
     * swaps the icon to match.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callerIdIV:
                this.inCall = this.prefs.getBoolean("inCall", false);
                if (this.inCall) {
                    this.prefsEditor.putBoolean("inCall", false);
                    this.callerIdSwitch.setChecked(false);
                } else {
                    showAutoStartDialog();
                    this.prefsEditor.putBoolean("inCall", true);
                    this.callerIdSwitch.setChecked(true);
                }
                this.prefsEditor.commit();
                return;
            case R.id.image:
                startActivityForResult(new Intent(this, BackgroundActivity.class), 11);
                showAdmobAd();
                return;
            case R.id.playVIV:
                if (this.videoView.isPlaying()) {
                    this.playImage.setImageResource(R.drawable.play);
                    this.videoView.pause();
                    return;
                }
                this.playImage.setImageResource(R.drawable.pause);

                this.videoView.start();
                return;

            case R.id.previewBtn:
                startActivity(new Intent(this, PreviewActivity.class));
                return;
            case R.id.vibrateIV:
                this.vibrate = this.prefs.getBoolean("vibrate", false);
                if (this.vibrate) {
                    this.prefsEditor.putBoolean("vibrate", false);
                    this.vibrateSwitch.setChecked(false);
                } else {
                    this.prefsEditor.putBoolean("vibrate", true);
                    this.vibrateSwitch.setChecked(true);
                }
                this.prefsEditor.commit();
                return;
            case R.id.videobg:
                startActivityForResult(new Intent(this, VideoListActivity.class), 99);
                showAdmobAd();
                return;
            default:
                return;
        }
    }

    /**
     * Opens the component named by autoStartPackage and autoStartClass, which showAutoStartDialog
     * sets before showing. Any exception, such as the component not existing on the device, is
     * swallowed, so the toast appears only when startActivity succeeded.
     */
    class AutoStartClickListener implements DialogInterface.OnClickListener {
        AutoStartClickListener() {
        }

        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                Intent intent = new Intent();
                intent.setComponent(
                        new ComponentName(autoStartPackage, autoStartClass));
                startActivity(intent);
                Toast.makeText(VideoCallActivity.this,
                        "Turn on autostart for this app from the list", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first case matches Build.MANUFACTURER and the others match Build.BRAND, all ignoring
     * case. Each match sets the title and the target component and then shows the dialog. A device
     * matching none of them gets no dialog. The last brand check sits outside the else-if chain,
     * so it is tested even after an earlier match.
     */
    public void showAutoStartDialog() {
        String manufacturer = Build.MANUFACTURER;
        AlertDialog.Builder bui = new AlertDialog.Builder(this);
        // At this point dialogTitle still holds its previous value, null on the first call. Each
        // matching branch sets the title again before showing.
        bui.setTitle(this.dialogTitle);
        bui.setMessage("This devices require additional auto start permission to work properly.");
        bui.setPositiveButton("Allow", new AutoStartClickListener());
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            this.dialogTitle = "Xiaomi device detected";
            this.autoStartPackage = "com.miui.securitycenter";
            this.autoStartClass = "com.miui.permcenter.autostart.AutoStartManagementActivity";
            bui.setTitle(this.dialogTitle);
            bui.show();
        } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
            this.dialogTitle = "Letv device detected";
            this.autoStartPackage = "com.letv.android.letvsafe";
            this.autoStartClass = "com.letv.android.letvsafe.AutobootManageActivity";
            bui.setTitle(this.dialogTitle);
            bui.show();
        } else if (Build.BRAND.equalsIgnoreCase("vivo")) {
            this.dialogTitle = "vivo device detected";
            this.autoStartPackage = "com.vivo.permissionmanager";
            this.autoStartClass = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
            bui.setTitle(this.dialogTitle);
            bui.show();
        }
        if (Build.BRAND.equalsIgnoreCase("oppo")) {
            this.dialogTitle = "oppo device detected";
            this.autoStartPackage = "com.coloros.safecenter";

            this.autoStartClass = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
            bui.setTitle(this.dialogTitle);
            bui.show();
        }
    }


    protected void onPause() {
        this.paused = true;
        super.onPause();
    }

    protected void onDestroy() {
        // Closes the loading dialog before the activity window goes away.
        adDialog.dismiss();
        super.onDestroy();
    }


    /**
     * An ad that is already loaded is kept. Otherwise a new object is built with the unit id from
     * AdConfig.resolveAdUnitId. Closing an ad requests the next one, so a later showAdmobAd can find one
     * ready.
     */
    private void loadAdmobAd() {

        if (adInterstitial != null && adInterstitial.isLoaded()) {
            return;
        }
        adInterstitial = new FullScreenAd(this);
        adInterstitial.setAdUnitId(AdConfig.resolveAdUnitId(this, SecureEnvironment.getString("admob_inter")));

        adInterstitial.setAdListener(new AdEventListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("error", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                requestAdmobAd();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdImpression() {
            }
        });
    }

    /**
     * Starts a load only when an ad object exists and is not already loaded. It is called from
     * onCreate and again after each ad closes.
     */
    private void requestAdmobAd() {
        if (adInterstitial != null && !adInterstitial.isLoaded()) {
            adInterstitial.loadAd(new AdLoadRequest.Builder().build());
        }
    }

    /**
     * AdConfig.isAdShowing gates only the display, since loading still happens. If loading has not
     * finished, nothing is shown.
     */
    private void showAdmobAd() {
        if (!AdConfig.isAdShowing) {
            return;
        }
        if (adInterstitial != null && adInterstitial.isLoaded()) {
            adInterstitial.show();
        }
    }


    /**
     * Resets adStatus to 0 and replaces any earlier ad object and its listener. onInterstitialDismissed
     * returns adStatus to 0. onAdLoaded dismisses the loading dialog and tries to show the ad. onError
     * sets -1, which blocks showFbAd until this method runs again.
     */
    public void loadFbInterstitial(Context context) {
        adStatus = 0;
        // Each call builds a new ad object. The unit id is resolved through AdConfig from the
        // value SecureEnvironment returns for its key.
        fbInterstitial = new InterstitialAd(context, AdConfig.resolveAdUnitId(context, SecureEnvironment.getString("fb_inter")));
        fbInterstitial.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adStatus = 0;
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // adStatus stays 1 here, so showFbAd starts no new load until a dismissal resets
                // it to 0.
                adDialog.dismiss();
                showFbAdIfReady();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                adStatus = -1;
                adDialog.dismiss();


            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    public void showFbAd() {

        // Proceeds only when adStatus is 0 and fbInterstitial.isAdLoaded() is false, so a request in flight
        // (1) or a failed one (-1) is not repeated. The loading dialog shows before the call, and
        // adStatus becomes 1 after it.
        if (fbInterstitial != null && !fbInterstitial.isAdLoaded() && adStatus == 0) {
            adDialog.show();
            fbInterstitial.loadAd();
            adStatus = 1;
        }
    }

    /**
     * Also gated by AdConfig.isAdShowing, and acts only when fbInterstitial.isAdLoaded() returns true.
     */
    public void showFbAdIfReady() {
        if (!AdConfig.isAdShowing) {
            return;
        }
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            fbInterstitial.show();
        }
    }

}
