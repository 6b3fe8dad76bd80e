/*
 * Shows a full-screen promotion built from intent extras: colors, texts, an icon URL, a tracking
 * URL and a "page" key. onCreate fills the views, the download button opens the tracking URL, and
 * the close button or back dismisses the screen. The static listener, shared by every instance and
 * set outside this class, is told onPathAdded for a download and onPathRemoved for close or back,
 * each with the "page" extra. onPause schedules finish() 100 ms later, so the screen closes
 * whenever it leaves the foreground.
 */
package landetix.musicvideomaker;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class FullAd extends AppCompatActivity {
    /**
     * Static, so it outlives any one instance; each use checks it for null first.
     */
    static OnPathActionListener listener;
    RelativeLayout mainLayout;
    Button downloadButton;
    TextView appNameView;
    TextView appDescView;
    ImageView appIconView;
    ImageView closeButton;

    @Override
    public void onBackPressed() {
        // Back and the close button both report onPathRemoved before leaving.
        if (listener != null) {
            listener.onPathRemoved(getIntent().getStringExtra("page"));
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial);
        getSupportActionBar().hide();
        PreferenceManager.getDefaultSharedPreferences(this);
        mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
        downloadButton = (Button) findViewById(R.id.download);
        appIconView = (ImageView) findViewById(R.id.appicon);
        appNameView = (TextView) findViewById(R.id.appname);
        appDescView = (TextView) findViewById(R.id.appdescription);
        closeButton = (ImageView) findViewById(R.id.close);
        try {
            // Styling happens only when "offerName" is present; otherwise the layout's own
            // defaults stay.
            if (getIntent().hasExtra("offerName")) {
                try {
                    // The icon load has its own try so a bad image URL does not skip the styling
                    // below.
                    Picasso.with(FullAd.this).load(getIntent().getStringExtra("imageurl")).into(appIconView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Color.parseColor throws on a null or malformed color string, and because the
                    // steps share one try, the first bad value leaves every later field unstyled.
                    mainLayout.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("mainbackground")));
                    appNameView.setText(getIntent().getStringExtra("offerName"));
                    appNameView.setTextColor(Color.parseColor(getIntent().getStringExtra("titlebackground")));
                    appDescView.setText(getIntent().getStringExtra("offerDesc"));
                    appDescView.setTextColor(Color.parseColor(getIntent().getStringExtra("descbackground")));
                    downloadButton.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("buttbackground")));
                    downloadButton.setTextColor(Color.parseColor(getIntent().getStringExtra("butttextbackground")));
                    downloadButton.setText(getIntent().getStringExtra("butttext"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (listener != null) {
                        // Reports the download before opening the tracking URL; if the view intent
                        // throws, the catch also skips the delayed finish.
                        listener.onPathAdded(getIntent().getStringExtra("page"));
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("trackingUrl"))));

                    // This finish runs 100 ms after opening the URL, alongside the one onPause
                    // schedules once the browser covers this screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onPathRemoved(getIntent().getStringExtra("page"));
                }

                // Close reports onPathRemoved and finishes at once, without the delay.
                finish();

            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Any pause, such as the browser opening or the app going to the background, closes the ad
        // 100 ms later. This path does not report onPathRemoved.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 100);

    }

}
