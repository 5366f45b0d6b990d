/*
 * Shows a full-screen mock incoming call using the user's saved settings. It loops the chosen
 * video in one of two VideoViews and draws the saved background theme behind it. The accept and
 * decline buttons both bounce, and tapping either one simply leaves the screen. It reads the
 * "MyPrefs" keys written by PreviewSet (alvideo/videouri and isColor/coloruri) and by
 * BackgroundActivity (bgThemePath/boolTheme). It raises the media volume to maximum so the video
 * can be heard. An interstitial ad is prepared in onCreate and shown on the way out through
 * onBackPressed.
 */
package brisavio.video.caller.ringtone.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.u.securekeys.SecureEnvironment;

import brisavio.video.caller.ringtone.R;

import unnamed.AdConfig;
import unnamed.AdEventListener;
import unnamed.AdLoadRequest;
import unnamed.FullScreenAd;

public class PreviewActivity extends Activity {

    ImageView accept,decline,themeBackground,photoView;
    SharedPreferences prefs;

    RelativeLayout videoLayout;
    /**
     * videoView plays a clip saved in video mode, and colorVideo plays one saved otherwise. Only
     * one of the two is made visible at a time.
     */
    VideoView videoView,colorVideo;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);



        loadAd();
        requestAd();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        videoView = findViewById(R.id.video);
        colorVideo = findViewById(R.id.colorVideo);

        videoLayout = findViewById(R.id.videoLay);

        photoView = findViewById(R.id.photoIV);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // PreviewSet's save handler sets one of alvideo or isColor true and the other false. If
        // both were somehow true, the isColor block runs second, and its visibility settings win.
        if (prefs.getBoolean("alvideo",false)){

            String videouri = prefs.getString("videouri",null);
            // The flag is set but no URI was saved, so the whole video area is hidden instead of
            // showing an empty player.
            if (videouri == null){
                videoLayout.setVisibility(View.GONE);
            } else {
                videoLayout.setVisibility(View.VISIBLE);
                colorVideo.setVisibility(View.GONE);

                videoView.setVisibility(View.VISIBLE);

                Log.e("uriii", videouri);

                videoView.setVideoPath(videouri);
                videoView.start();

                // Restarting on completion makes the clip loop for as long as the screen is open.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.start();
                    }
                });
            }
        }

        if (prefs.getBoolean("isColor",false)){

            String videouri = prefs.getString("coloruri",null);
            if (videouri == null){
                videoLayout.setVisibility(View.GONE);
            } else {
                videoLayout.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);

                colorVideo.setVisibility(View.VISIBLE);

                Log.e("uriii", videouri);

                colorVideo.setVideoPath(videouri);
                colorVideo.start();

                colorVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        colorVideo.start();
                    }
                });
            }

        }

        accept = findViewById(R.id.accept);
        decline = findViewById(R.id.decline);

        // Both buttons share one Animation instance, so they bounce in step.
        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        accept.startAnimation(myAnim);
        decline.startAnimation(myAnim);

        // Accept and decline behave the same way: both go through onBackPressed, which also tries
        // to show the ad.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets STREAM_MUSIC to its maximum with flags 0, so the change happens without a volume
        // UI. The previous level is not restored when the screen closes.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);

        themeBackground = findViewById(R.id.themeBG);

        // Must run after themeBackground is assigned, since Glide loads the image into that view.
        applyBackground();

        layoutButtons();

    }

    public void applyBackground(){

        // When true, bgThemePath is a gallery content URI string that Glide can load as-is. When
        // false, it is an asset-relative path that needs the asset URI prefix added.
        boolean isPhotoUsed = prefs.getBoolean("boolTheme",false);

        String path = prefs.getString("bgThemePath",null);

        // No background has been picked yet, so the layout's default stays in place.
        if (path == null){
            return;
        }

        if (isPhotoUsed){

            Log.e("path",path);
            Glide.with(this).load(path).into(themeBackground);

        } else {

            Log.e("patha",path);
            Glide.with(this).load(Uri.parse("file:///android_asset/" + path)).into(themeBackground);

        }

    }


    void layoutButtons() {

        // Scales a 324 px square designed for a 1080 px wide screen. On a 720 px wide screen:
        // 720*324/1080 = 216 px. Multiplying before dividing keeps integer precision.
        photoView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 324/1080, getResources().getDisplayMetrics().widthPixels *  324/1080));

        // Width scales with screen width and height with screen height, against a 1080x1920
        // reference. On 1080x2340 this gives 218 x 265 (2340*218/1920 = 265.6, truncated), so the
        // buttons are square only on 9:16 screens.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 218/1080, getResources().getDisplayMetrics().heightPixels *  218/1920);

        accept.setLayoutParams(buttonParams);
        decline.setLayoutParams(buttonParams);

    }

    @Override
    protected void onDestroy() {
        if(progressDialog!=null){
            progressDialog = null;
        }
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the ad, if it is loaded and
        // enabled, is shown afterwards.
        super.onBackPressed();
        showAd();
    }


    private FullScreenAd interstitialAd;

    private void loadAd() {
        // Keeps an ad that has already loaded instead of creating a new one.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return;
        }
        interstitialAd = new FullScreenAd(this);
        interstitialAd.setAdUnitId(AdConfig.resolveAdUnitId(this, SecureEnvironment.getString("admob_inter")));
        interstitialAd.setAdListener(new AdEventListener() {
            @Override
            public void onAdClicked() {
            }
            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestAd();
            }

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

        });
    }

    private void requestAd() {
        // Requests a new ad only when none is loaded. The onAdClosed callback calls this again
        // after each ad is dismissed.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdLoadRequest.Builder().build());
        }
    }

    private void showAd() {

        // Returns at once when the global AdConfig.isAdShowing switch is off.
        if (!AdConfig.isAdShowing)
            return;


        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }


}
