/*
 * Shows a consent screen with a link and an agree button. Tapping agree stores "verified", shows a
 * progress dialog and starts AdIdTask. AdIdTask stores an advertising ID in the default
 * SharedPreferences: Google's ID when Play services is available and returns one, otherwise a
 * random UUID created only once. Then, if no "objectId" is stored and the install check passes, it
 * passes that ID to DeviceRegistrar. When the task finishes, the dialog is dismissed,
 * SplashActivity is opened and this screen finishes.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

public class PrivacyPolicy extends AppCompatActivity {
    Button agreeButton;
    TextView policyText;
    SharedPreferences prefs;
    Typeface typeface;
    private ActionBar actionBar;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.hide();
        // The SemiBold face is used for the title span and the agree button.
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        SpannableString s = new SpannableString("Privacy Policy");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(s);
        progressDialog = new ProgressDialog(PrivacyPolicy.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        agreeButton = findViewById(R.id.savelist);
        policyText = findViewById(R.id.policytxt);
        policyText.setClickable(true);
        // LinkMovementMethod makes the anchor tappable; tapping it opens the app's custom-scheme
        // URI through a view intent.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<font>By clicking continue, you agree to our </font>" +
                "<a href=\"landetix.musicvideomaker://\">Privacy Policy</a>";
        policyText.setText(Html.fromHtml(text));
        prefs = PreferenceManager.getDefaultSharedPreferences(PrivacyPolicy.this);
        agreeButton.setTypeface(typeface);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes synchronously, so "verified" is stored before the task starts,
                // whatever the task's outcome.
                prefs.edit().putBoolean("verified", true).commit();
                progressDialog.show();
                new AdIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;


            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class AdIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            try {
                GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
                int result = googleApi.isGooglePlayServicesAvailable(PrivacyPolicy.this);
                if (result != ConnectionResult.SUCCESS) {

                    // A random ID is created only while none exists yet: isRandom is false and
                    // adId still has the default "NA". For example, on a fresh install without
                    // Play services, a UUID is stored with isRandom true and isLimitAdTrack false,
                    // and later runs keep that UUID.
                    if (!prefs.getBoolean("isRandom", false) && prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {
                        prefs.edit().putBoolean("isRandom", true).commit();

                        String uuid = UUID.randomUUID().toString();
                        prefs.edit().putString("adId", uuid).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                    }
                } else {

                    // getAdvertisingIdInfo blocks and must not run on the main thread, which is
                    // why this lookup runs in doInBackground.
                    String adId = com.google.android.gms.ads.identifier.AdvertisingIdClient
                            .getAdvertisingIdInfo(PrivacyPolicy.this).getId();
                    boolean isLAT = com.google.android.gms.ads.identifier.AdvertisingIdClient
                            .getAdvertisingIdInfo(PrivacyPolicy.this).isLimitAdTrackingEnabled();


                    // A Google ID overwrites any earlier random ID and clears isRandom, so the
                    // fallback can run again if a later lookup gets no ID.
                    if (adId != null) {
                        // Save the Google adId
                        prefs.edit().putString("adId", adId).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", isLAT).commit();
                        prefs.edit().putBoolean("isRandom", false).commit();
                    } else {
                        if (!prefs.getBoolean("isRandom", false) && prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {
                            prefs.edit().putBoolean("isRandom", true).commit();
                            String uuid = UUID.randomUUID().toString();
                            prefs.edit().putString("adId", uuid).commit();
                            prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                        }
                    }

                }
            } catch (Exception e) {

                // Errors take the same one-time random-ID fallback. If that also throws, the
                // method returns early, registration is skipped, and onPostExecute still runs.
                try {
                    e.printStackTrace();
                    if (!prefs.getBoolean("isRandom", false) && prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {
                        prefs.edit().putBoolean("isRandom", true).commit();
                        String uuid = UUID.randomUUID().toString();
                        prefs.edit().putString("adId", uuid).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                    }
                } catch (Exception r) {
                    r.printStackTrace();
                    return null;
                }
            }

            try {
                // Registration is attempted only while no "objectId" is stored, and only if
                // isInstalled, called with a null source, returns true.
                if (prefs.getString("objectId", "NA").equalsIgnoreCase("NA")) {
                    InstallChecker installChecker = new InstallChecker(PrivacyPolicy.this);
                    String packageName = getPackageName();
                    String source = null;
                    boolean isMaybeInstalled = installChecker.isInstalled(packageName, source);
                    if (isMaybeInstalled) {
                        DeviceRegistrar registrar = new DeviceRegistrar(PrivacyPolicy.this);

                        String adId = prefs.getString("adId", "NA");

                        registrar.register(adId);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissal is wrapped so that an error here cannot stop navigation to the splash
            // screen.
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(PrivacyPolicy.this, SplashActivity.class);

            startActivity(intent);
            finish();

        }
    }
}
