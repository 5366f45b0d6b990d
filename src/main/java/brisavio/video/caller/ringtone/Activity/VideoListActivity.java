/*
 * Shows a grid of video thumbnails from the "thumb" asset folder, plus a gallery picker. Tapping a
 * grid item stores its asset path as "bgThumbPath" with "boolThumb" false. A gallery pick stores
 * its content URI with "boolThumb" true. Both then set PreviewSet.isVideoMode and open PreviewSet.
 * Raw resources whose names start with "v" are collected as android.resource URIs into the static
 * videoUris list.
 */
package brisavio.video.caller.ringtone.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import brisavio.video.caller.ringtone.R;

import unnamed.ThemeAdapter;

public class VideoListActivity extends Activity{
    /**
     * Public static, so these values outlive the instance: the tapped position, the raw video URIs
     * and the last gallery pick.
     */
    public static int selectedIndex;
    public static ArrayList<String> videoUris;
    public static Uri pickedUri;
    ArrayList<String> thumbPaths;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    TextView titleView,galleryLabel;
    RelativeLayout toolbar;
    ThemeAdapter thumbAdapter;
    ImageView backButton;
    ProgressDialog progressDialog;
    GridView gridView;
    String thumbFolder="thumb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        progressDialog=new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");


        toolbar=findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.toolbar_title);

        // Clears the static and instance lists before loadThumbnails rebuilds them, so data from
        // an earlier instance is not reused.
        thumbNames = null;
        thumbPaths = null;
        videoUris = null;
        thumbAdapter = null;
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // loadThumbnails assigns gridView, so the item listener below can only be set after it.
        loadThumbnails();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
                PreviewSet.isVideoMode = false;
                // The grid position indexes thumbPaths, which follows the order the asset listing
                // returned. For example, position 0 maps to "thumb/" plus the first listed name.
                prefsEditor.putString("bgThumbPath", thumbPaths.get(position));
                prefsEditor.putBoolean("boolThumb", false);
                prefsEditor.commit();
                VideoListActivity.this.startActivity(new Intent(VideoListActivity.this, PreviewSet.class));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoListActivity.this.onBackPressed();
            }
        });

        galleryLabel=findViewById(R.id.gallery);
        galleryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });


    }

    public void loadThumbnails() {
        gridView = findViewById(R.id.bgGrid);
        videoUris = new ArrayList<>();
        collectRawVideos();
        thumbPaths = new ArrayList<>();
        try {
            thumbNames = getApplicationContext().getResources().getAssets().list(thumbFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (String thumb : thumbNames){
            thumbPaths.add(thumbFolder + "/" + thumb);
        }

        try {
            if (thumbPaths != null) {
                thumbAdapter = new ThemeAdapter(this, thumbPaths);
                gridView.setAdapter(thumbAdapter);
            }
        } catch (Exception ignore) {

        }


    }

    public void collectRawVideos() {
        Field[] fields = R.raw.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            Log.e("Raw Asset: ", fields[i].getName());
            if (fields[i].getName().startsWith("v")) {
                try {
                    String uri = "android.resource://" + getPackageName() + "/" + fields[i].getInt(fields[i]);
                    videoUris.add(uri);
                    Log.e("Raw video: ", uri);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }
    }
    String thumbNames[];

    /**
     * Opens the document picker for any video type under request code 22. The picked URI becomes
     * the thumbnail path in onActivityResult, where "boolThumb" true marks it as loaded directly
     * rather than from assets.
     */
    public void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), 22);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on an OK result for request code 22. Taking the persistable read permission
        // keeps the stored URI readable after the app restarts, which loadThumbnail depends on
        // when it loads the path directly.
        if (resultCode == RESULT_OK && requestCode == 22) {
            pickedUri = data.getData();
            getContentResolver().takePersistableUriPermission(pickedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            prefsEditor.putString("bgThumbPath", String.valueOf(pickedUri));
            prefsEditor.putBoolean("boolThumb", true);
            prefsEditor.commit();
            Log.e("videouri",pickedUri.toString());
            PreviewSet.isVideoMode = true;
            startActivity(new Intent(VideoListActivity.this, PreviewSet.class));

        }

    }

    protected void onPause() {

        super.onPause();
    }

    protected void onResume() {
        super.onResume();

      }

    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog = null;
        }
        super.onDestroy();
    }
}
