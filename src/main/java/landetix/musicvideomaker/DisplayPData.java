/*
 * Shows a text document read from an app asset, split across five TextViews. onCreate binds the
 * views and starts LoadPolicyTask. Its onPreExecute shows a blocking dialog, and doInBackground
 * reads the asset. onPostExecute splits the text on "&&" and "seperate" markers, fills the views,
 * reveals the layout and dismisses the dialog. The asset must follow that marker layout, or the
 * array lookups in onPostExecute throw.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

/**
 * Shows the privacy policy, read from the asset "landetix.txt".
 */
public class DisplayPData extends AppCompatActivity {
    LinearLayout policyLayout;

    TextView contentText;
    TextView infoText;
    TextView optOutText;
    TextView securityText;
    TextView contactText;
    private ActionBar actionBar;
    Typeface typeface;
    ProgressDialog progressDialog;
    /**
     * Used to decode the asset bytes as UTF-8.
     */
    Charset utf8Charset = Charset.forName("UTF-8");



    /**
     * Reads the asset one line at a time and appends "\n" after each line, so "a\r\nb" becomes
     * "a\nb\n". If an IOException occurs, it returns whatever text was gathered so far, which is
     * "" if the open failed.
     */
    public String readAssetFile(Context context, String filename) {
        String text = "";



        try {
            InputStream in = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, utf8Charset),8192);
            String line;
            while ((line = reader.readLine()) != null) {
                text = text + line;
                text = text+"\n";
            }

            reader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }



        return text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        actionBar = getSupportActionBar();

        // The title font here is a fixed asset name, unlike the string resource used by the video
        // screens.
        typeface = Typeface.createFromAsset(getAssets(),  "Muli-SemiBold.ttf");
        SpannableString s = new SpannableString("Privacy Policy");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);
        policyLayout = findViewById(R.id.policy1);

        contentText = findViewById(R.id.content);
        infoText = (TextView) findViewById(R.id.info1);
        optOutText = (TextView) findViewById(R.id.optout1);
        securityText = (TextView) findViewById(R.id.security1);
        contactText = (TextView) findViewById(R.id.contact1);


        try {
            // execute() runs on the default serial executor.
            new LoadPolicyTask().execute();
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //respond to menu item selection
            case android.R.id.home:
                // There is no return here, so after finish the result still comes from the
                // superclass call.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads the asset off the main thread and then fills the views on the main thread.
     */
    class LoadPolicyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String dataString = null;

            try {
                dataString = readAssetFile(DisplayPData.this, "landetix.txt");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dataString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DisplayPData.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null string, which only comes from an exception in doInBackground, leaves the text
            // views empty, but the layout is still shown.
            if (s != null) {
                // split takes a regex; "&&" has no special characters, so it splits literally.
                // Indices 0, 2, 4, 6 and 8 are used and the odd-numbered pieces are skipped, so at
                // least nine pieces are needed.
                String[] split = s.split("&&");

                String content = split[0];
                String info = split[2];
                String optOut = split[4];
                String security = split[6];
                String contact = split[8];

                // The info piece must hold at least six "seperate"-separated parts, and the
                // contact piece at least two, for the index reads below.
                String[] infoLines = info.split("seperate");
                String[] contactLines = contact.split("seperate");

                contentText.setText(content);

                // The parts are joined with the platform line separator, so each one shows on its
                // own line.
                infoText.setText(infoLines[0] + System.getProperty("line.separator") +
                        infoLines[1] + System.getProperty("line.separator") +
                        infoLines[2] + System.getProperty("line.separator") +
                        infoLines[3] + System.getProperty("line.separator") +
                        infoLines[4] + System.getProperty("line.separator") +
                        infoLines[5]);

                optOutText.setText(optOut);

                securityText.setText(security);
                contactText.setText(contactLines[0] + System.getProperty("line.separator") +
                        contactLines[1]);


            }

            // The layout is revealed after filling, whether or not any text was set.
            policyLayout.setVisibility(View.VISIBLE);

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
