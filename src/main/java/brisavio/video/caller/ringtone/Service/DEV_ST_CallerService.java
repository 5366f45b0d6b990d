/*
 * Shows a full-screen overlay for an incoming call, and MyReceiver keeps this service running from
 * ringing until the call goes idle or off-hook. onCreate takes the caller number from MyReceiver's
 * static field and calls showCallerView. That method saves the ringer mode and the ring and music
 * volumes, switches to vibrate, fills the overlay with the theme, contact name, photo and an
 * optional looping video, then adds it to the window manager. The accept button sends simulated
 * headset-hook presses and the decline button ends the call through reflection; onDestroy removes
 * the overlay and restores the saved audio state.
 */
package brisavio.video.caller.ringtone.Service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import brisavio.video.caller.ringtone.R;

import unnamed.ITelephony;

public class DEV_ST_CallerService extends Service {
    Context context;
    /**
     * Null until showCallerView inflates the overlay, so onDestroy removes the view only when it
     * has been set.
     */
    View rootView;
    String number = " ";
    boolean busy = false;
    RelativeLayout layout;
    ITelephony telephony;
    WindowManager.LayoutParams layoutParams;
    SharedPreferences prefs;
    AudioManager audioManager;
    WindowManager windowManager;
    /**
     * Ringer mode and the two stream volumes as they were before showCallerView changed them;
     * onDestroy writes these three values back.
     */
    int ringerMode;
    int ringVolume;
    int musicVolume;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so its lifetime is driven only by MyReceiver's
        // startService and stopService calls.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored so the anonymous listeners, the inner runnable and the helper methods can reach
        // the service as a Context.
        context = this;
        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Reads the static number that MyReceiver sets just before starting this service.
        number = MyReceiver.incomingNumber;

        // The overlay is built here rather than in onStartCommand because onCreate runs once per
        // service instance, so a repeated startService while the service runs neither adds a
        // second view nor re-reads the number.
        showCallerView();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (rootView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(rootView);
        }
        AudioManager audiomanage = (AudioManager) context.
                getSystemService(Context.AUDIO_SERVICE);
        // Undoes the vibrate mode and the video's music volume set in showCallerView: the ringer
        // mode and both volumes go back to what they were before the call.
        audiomanage.setRingerMode(ringerMode);
        audiomanage.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
        audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
    }

    public void showCallerView() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full-screen translucent window. The flags are distinct single bits, so adding them gives
        // the same mask as OR-ing them; together they keep the screen on, wake it and show the
        // overlay above the lock screen. The type is TYPE_SYSTEM_ERROR before Android O and
        // TYPE_APPLICATION_OVERLAY from O on, where apps may no longer use the old system window
        // types.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON +
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN +
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS +
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED +
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON +
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Keeps the ringer on vibrate while the overlay is shown; onDestroy sets back the mode and
        // volumes saved here.
        ringerMode = audioManager.getRingerMode();
        ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because this view becomes the root of its own window when it
        // is added at the end of the method.
        rootView = layoutInflater.inflate(
                R.layout.activity_preview, null);
        layout = rootView.findViewById(R.id.incomingLay);
        TextView textViewName = rootView.findViewById(R.id.nameTV);
        TextView textViewNumber = rootView.findViewById(R.id.numberTV);
        ImageView themeBackground = rootView.findViewById(R.id.themeBG);
        boolean isPhotoUsed = prefs.getBoolean("boolTheme", false);
        String themePath = prefs.getString("bgThemePath", null);
        if (themePath != null) {
            if (isPhotoUsed) {
                Glide.with(DEV_ST_CallerService.this).load(themePath).into(themeBackground);
            } else {
                Glide.with(DEV_ST_CallerService.this).load(Uri.parse("file:///android_asset/" + themePath)).into(themeBackground);
            }
        }
        // showContactName returns the contact's name, or an empty text for an unknown caller.
        CharSequence contact = showContactName(context, number);

        // An empty name from the lookup is shown as Unknown, and the number is displayed unchanged
        // below it.
        textViewName.setText(contact.toString().equalsIgnoreCase("") ? "Unknown" : contact);
        Log.e("incomingNumber", "" + number);
        textViewNumber.setText((number));
        ImageView photoView = rootView.findViewById(R.id.photoIV);

        // Falls back to the bundled default picture when the number matches no contact or the
        // contact has no photo.
        photoView.setImageBitmap(loadContactPhoto(number));
        final ImageView decline = rootView.findViewById(R.id.decline);
        final ImageView accept = rootView.findViewById(R.id.accept);

        // Runs after a 300 ms delay on a Handler of the main thread. The call is ended and the
        // incoming layout hidden, but the overlay window stays attached until the service is
        // stopped and onDestroy removes it.
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            endCall(context);
                            busy = false;
                            layout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);

            }
        });

        // Answering sends a headset-hook press three ways: a background thread dispatches it to
        // the telecom media session, an ordered MEDIA_BUTTON release broadcast goes out, and a
        // shell key event is followed by simulated headset broadcasts. The layout is hidden right
        // away without waiting for the thread.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Thread thread = new Thread(new MediaButtonRunnable(context));
                            thread.start();
                            sendMediaButtonUp(context);
                            sendHookKeyEvent();
                            layout.setVisibility(View.GONE);
                            busy = false;

                        } else {
                            Thread thread = new Thread(new MediaButtonRunnable(context));
                            thread.start();
                            sendMediaButtonUp(context);
                            sendHookKeyEvent();
                            busy = false;
                            layout.setVisibility(View.GONE);
                        }
                    }
                }, 300);
            }
        });
        final VideoView videoView = rootView.findViewById(R.id.video);
        final VideoView colorVideoView = rootView.findViewById(R.id.colorVideo);
        final RelativeLayout colorLay = rootView.findViewById(R.id.videoLay);

        // The alvideo and isColor prefs each select a looping video inside the shared videoLay.
        // When both are set, the isColor block runs second and decides what shows, so a missing
        // coloruri hides the whole layout, including the first video.
        boolean isVideo = prefs.getBoolean("alvideo", false);
        if (isVideo) {
            String videoUri = prefs.getString("videouri", null);
            if (videoUri == null) {
                colorLay.setVisibility(View.GONE);
            } else {
                colorLay.setVisibility(View.VISIBLE);
                colorVideoView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                Log.e("uriii", videoUri);
                videoView.setVideoPath(videoUri);
                // Returning true marks the error as handled, so the completion listener's restart
                // is not triggered and the failed view simply disappears.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d("video", "setOnErrorListener ");
                        videoView.setVisibility(View.GONE);
                        return true;
                    }
                });
                videoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            public void onPrepared(MediaPlayer mediaPlayer) {

                                // The video plays on the music stream. The vibrate pref mutes it,
                                // otherwise it goes to maximum; onDestroy restores the old level.
                                if (prefs.getBoolean("vibrate", false)) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                                }else {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                                }
                            }
                        });
                // Playback starts before the completion listener is set; restarting from
                // onCompletion makes the video loop until the overlay is removed.
                videoView.start();
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.start();

                    }
                });
            }
        }
        boolean color = prefs.getBoolean("isColor", false);
        if (color) {
            String colorUri = prefs.getString("coloruri", null);
            if (colorUri == null) {
                colorLay.setVisibility(View.GONE);
            } else {
                colorLay.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                colorVideoView.setVisibility(View.VISIBLE);
                Log.e("uriii", colorUri);
                colorVideoView.setVideoPath(colorUri);
                // Same volume rule as the first video: the music stream is muted when vibrate is
                // set and raised to its maximum otherwise.
                colorVideoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            public void onPrepared(MediaPlayer mediaPlayer) {

                                if (prefs.getBoolean("vibrate", false)) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                                }else {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                                }

                            }
                        });
                colorVideoView.start();
                colorVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        colorVideoView.start();
                    }
                });
            }
        }

        // One animation instance is shared by both buttons, so they bounce in step.
        Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);

        accept.startAnimation(bounce);
        decline.startAnimation(bounce);

        // Sizes scale from a 1080x1920 design. The photo is a square of 324/1080 of the screen
        // width: 324 px on a 1080-wide screen and 216 on a 720-wide one. The buttons are 218/1080
        // of the width by 218/1920 of the height, e.g. 145 x 145 on 720x1280, with integer
        // division dropping the fraction.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        photoView.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels * 324 / 1080,
                metrics.widthPixels * 324 / 1080));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(metrics.widthPixels * 218 / 1080,
                metrics.heightPixels * 218 / 1920);
        accept.setLayoutParams(buttonParams);
        decline.setLayoutParams(buttonParams);

        // Added last, after every view is set up; onDestroy undoes this with removeView.
        windowManager.addView(rootView, layoutParams);

    }

    /**
     * The display name found is shown in a long toast and returned; an unknown number gives an
     * empty text.
     */
    public static String showContactName(Context context, String number) {
        // The number is URI-encoded as the path segment of the PhoneLookup filter URI, so
        // characters such as + or # stay part of the number instead of breaking the URI.
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, null);
        String contactName = "";
        try {
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                Toast.makeText(context, contactName, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return contactName;
    }

    /**
     * Starts from the bundled default picture and overwrites it for each matching row that has a
     * PHOTO_URI, so the last photo that decodes wins; a photo that can't be opened leaves the
     * previous bitmap in place.
     */
    public Bitmap loadContactPhoto(String number) {
        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.contectpic);
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        Cursor cursor = getContentResolver().query(uri, null,
                null, null, null);
        while (cursor.moveToNext()) {
            String photoPath = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));

            if (photoPath != null) {
                try {
                    // If there is a Photo then set
                    photo = MediaStore.Images.Media.getBitmap(getContentResolver(),
                            Uri.parse(photoPath));
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        return photo;
    }


    // answers the ringing call by simulating a headset hook press
    public void sendHookKeyEvent() {
        try {
            // The shell command carries the numeric HEADSETHOOK key code. If starting the process
            // throws, the headset broadcasts below are skipped.
            Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_HEADSETHOOK);
            sendHeadsetBroadcasts();

        } catch (IOException e) {
        }
    }

    /**
     * Simulates plugging in a headset, pressing and releasing the hook, then unplugging. Only
     * dynamically registered receivers holding CALL_PRIVILEGED receive the plug broadcasts, and
     * only holders of that permission receive the button broadcasts. The plug broadcast is
     * protected, so an app that may not send it logs the refusal and still sends the hook presses.
     * Any other exception stops the remaining steps.
     */
    public void sendHeadsetBroadcasts() {

        try {
            Intent plugIn = new Intent(Intent.ACTION_HEADSET_PLUG);
            plugIn.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            plugIn.putExtra("state", 1);
            plugIn.putExtra("microphone", 1);
            plugIn.putExtra("name", "Headset");
            try {
                context.sendOrderedBroadcast(plugIn, "android.permission.CALL_PRIVILEGED");
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            final Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON);
            final KeyEvent pressKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
            press.putExtra(Intent.EXTRA_KEY_EVENT, pressKey);
            context.sendOrderedBroadcast(press, "android.permission.CALL_PRIVILEGED");

            final Intent release = new Intent(Intent.ACTION_MEDIA_BUTTON);
            final KeyEvent releaseKey = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            release.putExtra(Intent.EXTRA_KEY_EVENT, releaseKey);
            context.sendOrderedBroadcast(release, "android.permission.CALL_PRIVILEGED");

            final Intent plugOut = new Intent(Intent.ACTION_HEADSET_PLUG);
            plugOut.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);

            plugOut.putExtra("state", 0);
            plugOut.putExtra("microphone", 1);
            plugOut.putExtra("name", "Headset");
            context.sendOrderedBroadcast(plugOut, "android.permission.CALL_PRIVILEGED");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a hook-key release as an ordered MEDIA_BUTTON broadcast that only receivers holding
     * CALL_PRIVILEGED receive.
     */
    public static void sendMediaButtonUp(final Context context) {

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_HEADSETHOOK);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        context.sendOrderedBroadcast(intent,
                "android.permission.CALL_PRIVILEGED");
    }


    /**
     * Gets the telephony binder by reflectively calling the hidden getITelephony method on the
     * TelephonyManager's runtime class, then asks the binder to hang up; the binder is kept in the
     * telephony field.
     */
    private void endCall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class clazz = Class.forName(telephonyManager.getClass().getName());
            Method method = clazz.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            telephony = (ITelephony) method.invoke(telephonyManager);
            telephony.endCall();
        } catch (Exception e) {
            e.printStackTrace();
            telephony.endCall();
        }
    }

    /**
     * Runs on a separate thread started by the accept button and needs Lollipop for media
     * sessions. getActiveSessions succeeds only while NLService has notification-listener access;
     * otherwise the SecurityException is logged and nothing is sent. The first session owned by
     * the telecom package gets a hook press and release, and the loop then stops.
     */
    class MediaButtonRunnable implements Runnable {
        final Context context;

        MediaButtonRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    MediaSessionManager m = (MediaSessionManager) context
                            .getSystemService(Context.MEDIA_SESSION_SERVICE);
                    List<MediaController> controllers = m.getActiveSessions(new ComponentName(context, NLService.class));
                    for (MediaController controller : controllers) {
                        if ("com.android.server.telecom".equals(controller
                                .getPackageName())) {
                            controller.dispatchMediaButtonEvent(new KeyEvent(
                                    KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_HEADSETHOOK));
                            controller.dispatchMediaButtonEvent(new KeyEvent(
                                    KeyEvent.ACTION_UP,
                                    KeyEvent.KEYCODE_HEADSETHOOK));
                            return;
                        }
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: a killed service is not recreated, so no overlay comes back with a
        // stale number while no call rings.
        return Service.START_NOT_STICKY;
    }
}
