/*
 * Lets the user pick one of five per-picture speeds, stored as codes 1 to 5 under the "speed"
 * preference, with 1 as the default. The five check boxes act as a radio group: the checked box is
 * also disabled so it cannot be unchecked, and checkSpeed and uncheckSpeed move that state from
 * one box to another. Picking a different box saves the new code, returns RESULT_FIRST_USER and
 * closes the screen.
 */
package landetix.musicvideomaker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

public class OptionsSpeed extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {


    SharedPreferences prefs;
    CheckBox twoSecBox;
    CheckBox fourSecBox;
    CheckBox sixSecBox;
    CheckBox eightSecBox;
    CheckBox tenSecBox;

    /**
     * Reverses checkSpeed for one code: the box is cleared and can be tapped again. Codes outside
     * 1 to 5 change nothing.
     */
    void uncheckSpeed(int v) {
        switch (v) {
            case 1:
                twoSecBox.setChecked(false);
                twoSecBox.setEnabled(true);
                break;
            case 2:
                fourSecBox.setChecked(false);
                fourSecBox.setEnabled(true);
                break;
            case 3:
                sixSecBox.setChecked(false);
                sixSecBox.setEnabled(true);
                break;
            case 4:
                eightSecBox.setChecked(false);
                eightSecBox.setEnabled(true);
                break;
            case 5:
                tenSecBox.setChecked(false);
                tenSecBox.setEnabled(true);
                break;
        }
    }

    /**
     * Checks and disables the box for a code so it cannot be cleared by tapping; an unknown code
     * leaves all boxes as they are.
     */
    void checkSpeed(int v) {
        switch (v) {
            case 1:
                twoSecBox.setChecked(true);
                twoSecBox.setEnabled(false);
                break;
            case 2:
                fourSecBox.setChecked(true);
                fourSecBox.setEnabled(false);
                break;
            case 3:
                sixSecBox.setChecked(true);
                sixSecBox.setEnabled(false);
                break;
            case 4:
                eightSecBox.setChecked(true);
                eightSecBox.setEnabled(false);
                break;
            case 5:
                tenSecBox.setChecked(true);
                tenSecBox.setEnabled(false);
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // isChecked is not read: any change on a box whose code differs from the stored one
        // switches to that box. Example: stored 1, the user taps the four-second box, so box 1 is
        // unchecked and enabled, box 2 is checked and disabled, 2 is committed, and the screen
        // closes. The same-code test also turns the event fired by uncheckSpeed on the old box
        // into a no-op.
        switch (buttonView.getId()) {
            case R.id.chktwosec:
                if (prefs.getInt("speed", 1) != 1) {
                    uncheckSpeed(prefs.getInt("speed", 1));
                    checkSpeed(1);
                    // commit writes synchronously, so the caller sees the new code once this
                    // result arrives.
                    prefs.edit().putInt("speed", 1).commit();
                    setResult(RESULT_FIRST_USER);
                    finish();
                }

                break;
            case R.id.chkfoursec:
                if (prefs.getInt("speed", 1) != 2) {
                    uncheckSpeed(prefs.getInt("speed", 1));
                    checkSpeed(2);
                    prefs.edit().putInt("speed", 2).commit();
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
                break;
            case R.id.chksixsec:
                if (prefs.getInt("speed", 1) != 3) {
                    uncheckSpeed(prefs.getInt("speed", 1));
                    checkSpeed(3);
                    prefs.edit().putInt("speed", 3).commit();
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
                break;
            case R.id.chkeightsec:
                if (prefs.getInt("speed", 1) != 4) {
                    uncheckSpeed(prefs.getInt("speed", 1));
                    checkSpeed(4);
                    prefs.edit().putInt("speed", 4).commit();
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
                break;
            case R.id.chktensec:
                if (prefs.getInt("speed", 1) != 5) {
                    uncheckSpeed(prefs.getInt("speed", 1));
                    checkSpeed(5);
                    prefs.edit().putInt("speed", 5).commit();
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView for the title bar to be removed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.optionsperpic);
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        twoSecBox = (CheckBox) findViewById(R.id.chktwosec);
        fourSecBox = (CheckBox) findViewById(R.id.chkfoursec);
        sixSecBox = (CheckBox) findViewById(R.id.chksixsec);
        eightSecBox = (CheckBox) findViewById(R.id.chkeightsec);
        tenSecBox = (CheckBox) findViewById(R.id.chktensec);

        twoSecBox.setOnCheckedChangeListener(this);
        fourSecBox.setOnCheckedChangeListener(this);
        sixSecBox.setOnCheckedChangeListener(this);
        eightSecBox.setOnCheckedChangeListener(this);
        tenSecBox.setOnCheckedChangeListener(this);

        // Runs after the listeners are attached, so it fires onCheckedChanged; the stored code
        // equals the box's code there, so the handler does nothing.
        checkSpeed(prefs.getInt("speed", 1));


    }
}
