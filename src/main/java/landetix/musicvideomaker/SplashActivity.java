/*
 * Decides where each launch goes and records install identifiers in the default SharedPreferences.
 * onCreate first checks for a connected network. A verified install then initializes mobile ads,
 * arms the rating prompt and runs StartupTask, which stores an advertising ID (or a random UUID in
 * its place), sends a report, and opens MainActivity. An unverified install opens PrivacyPolicy
 * and, until an install referrer has been saved, queries the Play install referrer, closing the
 * splash from that callback. Keys written here, such as "adId" and "playreferrer", are read back
 * by StartupTask on later launches.
 */
package landetix.musicvideomaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

public class SplashActivity extends AppCompatActivity {

    /**
     * Built in initInstallReferrer and kept in this field so the listener callbacks can read
     * referrer details from it and close it; it stays null on launches that skip the referrer
     * lookup.
     */
    InstallReferrerClient installReferrerClient;

    /**
     * Default SharedPreferences, assigned in onCreate before StartupTask or the referrer lookup
     * can start; both of those read and write it, StartupTask from a background thread.
     */
    SharedPreferences prefs;
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();



        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // With no connected network only a toast is shown: nothing is started and the activity
        // does not finish, so the splash stays on screen.
        if(!isNetworkAvailable(this)) {

            Toast.makeText(SplashActivity.this,"No Internet Connection", Toast.LENGTH_SHORT).show();

        } else {

            // The "verified" flag is never set in this activity, so every online launch goes
            // through PrivacyPolicy until that flag is true.
            if(prefs.getBoolean("verified",false)) {
                com.google.android.gms.ads.MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
                // Arms the one-time rating prompt. SubMenu starts RateActivity when it finds this
                // true, and clears the flag again.
                prefs.edit().putBoolean("ratedisplay", true).commit();
                // Moves the identifier and report work off the main thread; MainActivity is opened
                // only from the task's onPostExecute.
                new SplashActivity.StartupTask().execute();
            } else {

                // PrivacyPolicy is started first, so whichever path later finishes this activity
                // leaves PrivacyPolicy in front.
                Intent intent = new Intent(SplashActivity.this, PrivacyPolicy.class);
                startActivity(intent);

                // Once a referrer has been stored, the lookup is skipped and the splash closes at
                // once. Otherwise finish() is left to a referrer callback.
                if (!prefs.getBoolean("hasReferrer", false)) {
                    initInstallReferrer();
                } else {
                    finish();
                }

            }



        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * doInBackground uses two separate try blocks. A failure while reading the advertising ID
     * still lets the report step run, and a failure there still lets onPostExecute open
     * MainActivity.
     */
    private class StartupTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {


            try {

                // adId is read only when this call returns SUCCESS. Any other result goes to the
                // random-ID fallback below.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SplashActivity.this) == ConnectionResult.SUCCESS) {
                    String adId = AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this).getId();

                    boolean isLat = AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this).isLimitAdTrackingEnabled();

                    // A real ID replaces whatever is stored, including an earlier random UUID, and
                    // clears "isRandom".
                    if(adId != null) {

                        prefs.edit().putString("adId", adId).commit();

                        prefs.edit().putBoolean("isLimitAdTrack", isLat).commit();

                        prefs.edit().putBoolean("isRandom", false).commit();

                    } else {

                        // A random UUID is written only when "isRandom" is false and "adId" is
                        // unset, which reads as the "NA" default. Example: a first launch with a
                        // null ID stores a UUID and sets isRandom=true. A later launch with a real
                        // ID overwrites it and sets isRandom=false. A launch after that with a
                        // null ID keeps the real ID, because adId is no longer "NA".
                        if(!prefs.getBoolean("isRandom", false) && prefs.getString("adId","NA").equalsIgnoreCase("NA")) {

                            prefs.edit().putBoolean("isRandom", true).commit();

                            adId = UUID.randomUUID().toString();

                            prefs.edit().putString("adId", adId).commit();

                            prefs.edit().putBoolean("isLimitAdTrack", false).commit();

                        }

                    }


                } else {


                    // Without Play services the same once-only rule applies, so any UUID or real
                    // ID stored earlier is kept.
                    if(!prefs.getBoolean("isRandom", false) && prefs.getString("adId","NA").equalsIgnoreCase("NA")) {

                        prefs.edit().putBoolean("isRandom", true).commit();

                        String adId = UUID.randomUUID().toString();

                        prefs.edit().putString("adId", adId).commit();

                        prefs.edit().putBoolean("isLimitAdTrack", false).commit();

                    }

                }



            } catch(Exception e1) {

                e1.printStackTrace();

                // The same once-only fallback runs when any call above throws, so a stored ID
                // survives a failing lookup.
                if(!prefs.getBoolean("isRandom", false) && prefs.getString("adId","NA").equalsIgnoreCase("NA")) {

                    prefs.edit().putBoolean("isRandom", true).commit();

                    String adId = UUID.randomUUID().toString();

                    prefs.edit().putString("adId", adId).commit();

                    prefs.edit().putBoolean("isLimitAdTrack", false).commit();

                }


            }

            try {
                // The result of AdTracker.checkPackage picks the report. On true, the stored
                // "adId" is passed to sendAdId, or "NA" if none was ever stored.
                if (new AdTracker(SplashActivity.this).checkPackage(SplashActivity.this.getPackageName(), null)) {

                    new AdIdReporter(SplashActivity.this).sendAdId(prefs.getString("adId", "NA"));

                } else {
                    // Otherwise a report goes out only when initInstallReferrer has saved a Play
                    // referrer and "objreferrer" is still unset. The report passes the stored
                    // "objectId", or "NA" when it is absent.
                    if (!prefs.getString("playreferrer", "NA").equalsIgnoreCase("NA") && prefs.getString("objreferrer", "NA").equalsIgnoreCase("NA")) {
                        new AdIdReporter(SplashActivity.this).sendReferrer(prefs.getString("objectId", "NA"));
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);



            // doInBackground returns null on every path, so this branch runs: MainActivity opens
            // at once and the splash finishes, so Back does not return to it.
            if(result==null) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1500);
            }


        }

    }

    /**
     * Runs on unverified launches while "hasReferrer" is not yet true. Every callback path calls
     * installReferrerClient.endConnection() and then finish(), since PrivacyPolicy is already showing.
     */
    private void initInstallReferrer() {

        // A new client is built for each lookup; startConnection answers through exactly one of
        // the two listener methods below.
        installReferrerClient = InstallReferrerClient.newBuilder(this).build();

        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK stores anything. Every other response code finishes without
                // storing, so "hasReferrer" stays false and the lookup runs again on the next
                // unverified launch.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Store the referrer details, then close the connection
                        ReferrerDetails referrerDetails = null;
                        try {

                            // Any exception while reading or storing skips the rest of this block,
                            // so "hasReferrer" becomes true only after all three values have been
                            // committed.
                            referrerDetails= installReferrerClient.getInstallReferrer();
                            String referrerUrl = referrerDetails.getInstallReferrer();

                            // Both timestamps are stored unchanged, in seconds as ReferrerDetails
                            // returns them.
                            long referrerClickTs = referrerDetails.getReferrerClickTimestampSeconds();

                            long installBeginTs = referrerDetails.getInstallBeginTimestampSeconds();

                            // Each commit() writes synchronously. "playreferrer" is the key
                            // StartupTask checks before it sends the referrer report.
                            prefs.edit().putString("playreferrer", referrerUrl).commit();
                            prefs.edit().putLong("playrefclicktime", referrerClickTs).commit();
                            prefs.edit().putLong("playrefinstalltime", installBeginTs).commit();

                            prefs.edit().putBoolean("hasReferrer", true).commit();

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                        // endConnection and finish sit in separate try blocks, so a failure while
                        // closing the client still closes the splash.
                        try {
                            installReferrerClient.endConnection();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        try {
                            installReferrerClient.endConnection();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        try {
                            installReferrerClient.endConnection();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;

                    default:
                        try {
                            installReferrerClient.endConnection();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;
                }
            }

            // A dropped service connection is handled like a failed setup: nothing is stored, so
            // the lookup runs again on the next unverified launch, and the splash closes.
            @Override
            public void onInstallReferrerServiceDisconnected() {
                try {
                    installReferrerClient.endConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    finish();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }


            }
        });
    }


    /**
     * Reports whether any network is in the CONNECTED state; it does not test that a remote host
     * can be reached. It returns false, rather than throwing, when the caller lacks
     * ACCESS_NETWORK_STATE or no ConnectivityManager is available.
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_DENIED) {
            return false;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        boolean connected = false;
        // On API 21 and above each Network is asked for its NetworkInfo and null entries are
        // skipped. Older releases read the full NetworkInfo array. In both cases the first
        // connected network ends the search.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Network[] nets = connectivityManager.getAllNetworks();
            if (nets != null) {
                for (int i = 0; i < nets.length; i++) {
                    NetworkInfo ni = connectivityManager.getNetworkInfo(nets[i]);
                    if(ni != null && ni.getState().equals(NetworkInfo.State.CONNECTED)) {
                        connected = true;
                        break;
                    }
                }
            }
        } else {
            final NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                }
            }
        }

        return connected;
    }






}
