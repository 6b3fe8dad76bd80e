/*
 * Shows a title-less options screen and returns the choice to its caller through setResult with
 * code 1 and an "id" extra: 1 for play, 3 for delete. The launching intent itself is reused as the
 * result, so every extra it carried goes back along with the added id.
 */
package landetix.musicvideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MoreOptions extends AppCompatActivity implements View.OnClickListener{

    TextView playButton;
    TextView deleteButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView for the title to be removed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more_options);
        playButton=(TextView)findViewById(R.id.play);
        deleteButton=(TextView)findViewById(R.id.delete);
        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.play){

            // Play answers only when "displayname" is a non-empty string; otherwise the tap does
            // nothing and the screen stays open.
            if(getIntent().hasExtra("displayname") && getIntent().getStringExtra("displayname")!=null && getIntent().getStringExtra("displayname").length()>0){
                Intent intent=getIntent();
                intent.putExtra("id",1);
                intent.putExtra("displayname",getIntent().getStringExtra("displayname"));
                setResult(1,intent);
                finish();

            }
        }
        else if(v.getId()==R.id.delete){
            // Delete answers in every case, echoing "filepath" and "filename", which stay null if
            // the caller did not supply them.
            Intent intent=getIntent();
            intent.putExtra("id",3);
            intent.putExtra("filepath",getIntent().getStringExtra("filepath"));
            intent.putExtra("filename",getIntent().getStringExtra("filename"));
            setResult(1,intent);
            finish();
        }
    }
}
