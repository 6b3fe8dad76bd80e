/*
 * Shows a rating prompt with no title bar that touches outside it cannot close. "Rate" opens the
 * store listing through a market URI and closes the prompt 300 ms later; "not now" sets result
 * code 1 and closes it at once.
 */
package landetix.musicvideomaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RateActivity extends AppCompatActivity {
    TextView rateButton, notNowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no title bar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rate);
        rateButton = findViewById(R.id.rate);
        notNowButton = findViewById(R.id.notnow);
        setFinishOnTouchOutside(false);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=landetix.musicvideomaker")));
                // The finish is posted 300 ms after the store intent is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RateActivity.this.finish();
                    }
                }, 300L);

            }
        });
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1 marks "not now"; the rate path sets no result, so the caller gets the
                // default RESULT_CANCELED there.
                setResult(1);
                RateActivity.this.finish();


            }
        });
    }
}
