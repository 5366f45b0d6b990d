/*
 * Lets the user pick a call-screen background, either from the images in the app's "theme" asset
 * folder or from the device gallery, and saves the choice to the "MyPrefs" preferences. An asset
 * choice is stored under "bgThemePath" as a path relative to the assets root, with "boolTheme"
 * false. A gallery choice is stored as a content URI string, with "boolTheme" true.
 * PreviewActivity and PreviewSet read these two keys back. Either way the activity returns
 * RESULT_OK and finishes. An interstitial ad is prepared at creation and shown after an asset
 * pick.
 */
package brisavio.video.caller.ringtone.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u.securekeys.SecureEnvironment;

import java.io.IOException;
import java.util.ArrayList;

import brisavio.video.caller.ringtone.R;

import unnamed.AdConfig;
import unnamed.AdEventListener;
import unnamed.AdLoadRequest;
import unnamed.FullScreenAd;
import unnamed.ThemeAdapter;

public class BackgroundActivity extends Activity {


    GridView gridView;
    ThemeAdapter adapter;

    RelativeLayout toolbar;
    ImageView backButton;
    TextView galleryButton;

    ArrayList<String> themePaths;

    String[] assetNames;

    /**
     * Names the asset subfolder that gets listed, and is also the prefix put in front of each
     * stored path.
     */
    String themeFolder = "theme";

    SharedPreferences prefs;
    /**
     * One editor serves both the grid click handler and onActivityResult. Each caller commits
     * synchronously before finishing, so the value is on disk before the next screen reads it.
     */
    SharedPreferences.Editor editor;

    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // loadAd must run before requestAd, because requestAd does nothing while interstitialAd is
        // still null.
        loadAd();
        requestAd();

        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back);
        galleryButton = findViewById(R.id.gallery);

        assetNames = null;
        themePaths = null;

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        editor = prefs.edit();


        // Must come before the click listener is attached, because loadThemes is what assigns
        // gridView.
        loadThemes();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                editor.putString("bgThemePath", themePaths.get(position));
                editor.putBoolean("boolTheme", false);
                editor.commit();

                setResult(RESULT_OK);
                finish();

                showAd();

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });


    }

    public void loadThemes() {


        gridView = findViewById(R.id.bgGrid);
        themePaths = new ArrayList<String>();

        try {
            // AssetManager.list returns bare file names inside the folder, not full paths, so the
            // loop below adds the folder prefix. For example, "a.jpg" becomes "theme/a.jpg".
            assetNames = getApplicationContext().getResources().getAssets().list(themeFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for(String s : assetNames){
            themePaths.add(themeFolder + "/" + s);
        }


        try {

            if (themePaths != null) {

                adapter = new ThemeAdapter(this, themePaths);
                gridView.setAdapter(adapter);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);

        // Request code 20 is matched in onActivityResult. ACTION_OPEN_DOCUMENT is used so that the
        // returned URI can be granted a persistable read permission there.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 20);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or any other request code, changes no preferences and leaves this
        // screen open.
        if (requestCode == 20 && resultCode == RESULT_OK) {

            Log.e("uriiiii", data.getData() + "");

            // The picked URI is stored as a string, with its read permission kept across restarts.
            // boolTheme true makes readers load it as-is instead of treating it as an asset path.
            getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            editor.putString("bgThemePath", data.getData() + "");
            editor.putBoolean("boolTheme", true);
            editor.commit();

            setResult(RESULT_OK);
            finish();

        }

    }



    private FullScreenAd interstitialAd;

    private void loadAd() {
        // An ad that is already loaded is kept rather than replaced, so an ad that is ready is not
        // thrown away.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return;
        }
        interstitialAd = new FullScreenAd(this);
        // The unit id comes from the "admob_inter" entry via SecureEnvironment, then passes
        // through AdConfig.resolveAdUnitId before it is used.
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
        // Loads only when nothing is loaded yet, so repeated calls do not start redundant
        // requests.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdLoadRequest.Builder().build());
        }
    }

    private void showAd() {

        // AdConfig.isAdShowing is a global switch; when it is false, no interstitial is shown
        // here. When it is true, an ad is shown only if one has finished loading.
        if (!AdConfig.isAdShowing)
            return;


        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }



}
