/*
 * Tests the start of the app: SplashActivity, the PrivacyPolicy consent screen and the
 * DisplayPData policy page, judged by the default SharedPreferences and the activities started.
 * setUp grants the two network permissions and keeps the preferences each test reads. A fresh
 * install goes splash, consent, splash again, then home, storing "verified" and a 36-character
 * "adId" only once; a preset "verified" goes straight to home. Without a network the splash stays
 * put and only toasts.
 */
package landetix.musicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start (SplashActivity), consent (PrivacyPolicy) and the privacy policy (DisplayPData). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The same store the tests preset and check keys in: "verified", "adId", "hasReferrer",
        // "isRandom", "ratedisplay".
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    @Test
    public void freshInstallConsentsAndReachesHome() {
        SplashActivity splash = Host.start(SplashActivity.class, new Intent());
        PrivacyPolicy consent = Host.next(PrivacyPolicy.class);
        // No Play Store here: the referrer lookup answers "not available" and the splash finishes.
        Host.waitFor("the splash to finish", 5000, splash::isFinishing);
        assertFalse(prefs.getBoolean("hasReferrer", false));

        Host.tap(consent.findViewById(R.id.savelist));
        Host.waitFor("the consent to go on", 10000, consent::isFinishing);
        assertTrue(prefs.getBoolean("verified", false));
        String adId = prefs.getString("adId", "NA");
        // 36 characters, the length of a UUID in its usual text form with hyphens.
        assertEquals(36, adId.length());

        // Consent leads back to the splash, which now goes on to home.
        splash = Host.next(SplashActivity.class);
        Host.waitFor("the splash to finish", 10000, splash::isFinishing);
        Host.next(MainActivity.class);
        // The random id is made once only.
        assertEquals(adId, prefs.getString("adId", "NA"));
        assertTrue(prefs.getBoolean("ratedisplay", false));
    }

    @Test
    public void verifiedStartStoresARandomAdIdAndOpensHome() {
        // commit writes at once, so the splash sees the flag when it starts.
        prefs.edit().putBoolean("verified", true).commit();
        SplashActivity splash = Host.start(SplashActivity.class, new Intent());
        Host.waitFor("the splash to finish", 10000, splash::isFinishing);
        Host.next(MainActivity.class);
        assertEquals(36, prefs.getString("adId", "NA").length());
        assertTrue(prefs.getBoolean("isRandom", false));
    }

    @Test
    public void withoutANetworkTheSplashOnlySaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network removed, the splash is expected to toast and go nowhere.
        shadowOf(connectivity).clearAllNetworks();
        SplashActivity splash = Host.start(SplashActivity.class, new Intent());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void consentLinkOpensThePolicySections() {
        PrivacyPolicy consent = Host.start(PrivacyPolicy.class, new Intent());
        TextView text = consent.findViewById(R.id.policytxt);
        Spanned spanned = (Spanned) text.getText();
        // Clicking the first clickable span in the consent text fires the policy link.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        Intent link = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Uri.parse("landetix.musicvideomaker://"), link.getData());
        // The manifest routes the link to DisplayPData.
        link.setComponent(null);
        // Without a component, resolveActivity has to match on the Uri through the manifest's
        // intent filters.
        assertEquals(DisplayPData.class.getName(),
                Host.app().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        DisplayPData policy = Host.start(DisplayPData.class, link);
        // The sections turn visible only after loading, so the test waits up to 5 s on the first.
        Host.waitFor("the policy to load", 5000, () -> policy.findViewById(R.id.policy1).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) policy.findViewById(R.id.content)).getText().toString().startsWith("This privacy policy"));
        // Section 2 is shown as six lines, section 8 as two.
        assertEquals(6, ((TextView) policy.findViewById(R.id.info1)).getText().toString().split("\n").length);
        assertEquals(2, ((TextView) policy.findViewById(R.id.contact1)).getText().toString().split("\n").length);
    }
}
