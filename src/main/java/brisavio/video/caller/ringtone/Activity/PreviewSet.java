/*
 * Previews a video chosen in VideoListActivity over the saved background theme, and saves it as
 * the call video when the user confirms. The static isVideoMode flag decides both where the video
 * comes from and which preference keys the save writes. In video mode the source is
 * VideoListActivity.pickedUri, stored under "videouri" with "alvideo". Otherwise the source is the
 * videoUris entry at selectedIndex, stored under "coloruri" with "isColor". After saving, the
 * activity opens VideoCallActivity. The background theme is read from the "MyPrefs" keys written
 * by BackgroundActivity.
 */
package brisavio.video.caller.ringtone.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import brisavio.video.caller.ringtone.R;

public class PreviewSet extends Activity {

    ImageView accept,decline,save,back,themeBackground;
    VideoView videoView;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;


    private Dialog adDialog;

    /**
     * Public and static, so other classes can read the URI being previewed. It is reset at the
     * start of every onCreate.
     */
    public static String selectedUri=null;

    /**
     * Must be set by whoever starts this activity. It persists between launches because it is
     * static and is never reset here.
     */
    public static boolean isVideoMode = false;

    ImageView photoView;

    RelativeLayout videoLayout,toolbar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_set);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);



        // Builds a transparent dialog and sizes it to the display's full pixel width and height.
        // copyFrom keeps the window's other attributes unchanged.
        adDialog = new Dialog(this, R.style.DialogCustomTheme);
        adDialog.setContentView(R.layout.dialog_ad);
        adDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        adDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = adDialog.getWindow();
        wmlp.copyFrom(window.getAttributes());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        wmlp.width = width;
        wmlp.height = height;

        window.setAttributes(wmlp);



        toolbar = findViewById(R.id.toolbar);
        back = findViewById(R.id.back);
        save = findViewById(R.id.save);
        videoView = findViewById(R.id.video);

        videoLayout = findViewById(R.id.videoLay);

        photoView = findViewById(R.id.photoIV);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        editor = prefs.edit();

        // Cleared first so a URI left over from an earlier launch cannot carry over.
        selectedUri = null;

        if (isVideoMode){
            // In video mode, VideoListActivity.pickedUri must be set. Otherwise
            // selectedIndex must be a valid index into videoUris.
            selectedUri = VideoListActivity.pickedUri.toString();
        }else{
            selectedUri = VideoListActivity.videoUris.get(VideoListActivity.selectedIndex);
        }

        Log.e("uriii",selectedUri);

        // Starts playback right away. The completion listener below restarts the clip, so it
        // loops.
        videoView.setVideoPath(selectedUri);
        videoView.start();





        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        accept = findViewById(R.id.accept);
        decline = findViewById(R.id.decline);

        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        accept.startAnimation(myAnim);
        decline.startAnimation(myAnim);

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
        // Maxes the media volume without showing a volume UI, as PreviewActivity also does.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isVideoMode){

                    // The two branches are mirror images. Each sets its own flag true and clears
                    // the other, so PreviewActivity only ever finds one source enabled.
                    editor.putString("videouri", selectedUri);
                    Log.e("videouri", selectedUri);
                    editor.putBoolean("alvideo",true);
                    editor.putBoolean("isColor",false);
                    editor.commit();

                }else{

                    editor.putString("coloruri", selectedUri);
                    Log.e("coloruri", selectedUri);
                    editor.putBoolean("isColor",true);
                    editor.putBoolean("alvideo",false);
                    editor.commit();

                }

                // The activity is not finished here. With CLEAR_TOP, if VideoCallActivity is
                // already in the task, the activities above it, including this one, are removed.
                setResult(RESULT_OK);
                Toast.makeText(PreviewSet.this, "Video set Sucessfully", Toast.LENGTH_SHORT).show();
                openVideoCall();

            }
        });

        themeBackground = findViewById(R.id.themeBG);

        applyTheme();


    }

    public void openVideoCall(){

        Intent intent = new Intent(getApplicationContext(),VideoCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    public void applyTheme(){

        boolean isPhotoUsed = prefs.getBoolean("boolTheme",false);

        String path = prefs.getString("bgThemePath",null);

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


}
