/*
 * Asks for a video name, rejects an empty name or one already used as an .mp4 in "Photo Video
 * Maker/PhotoVideos" on external storage, and then returns the name. The same layout and font as
 * the other save screen are used. After the keyboard is hidden, a 100 ms delayed task returns the
 * launching intent with only the typed name added and closes the screen.
 */
package landetix.musicvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class SaveVideo extends AppCompatActivity {
	Button saveButton;
	Button cancelButton;

	EditText fileNameInput;
	@SuppressWarnings("deprecation")
	private Typeface typeface;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.savevideo);
		typeface = Typeface.createFromAsset(getAssets(),"Muli-SemiBold.ttf");



		fileNameInput = (EditText) this.findViewById(R.id.savefile);
		cancelButton = (Button) this.findViewById(R.id.cancel);
		saveButton = (Button) this.findViewById(R.id.save);

		fileNameInput.setTypeface(typeface);
		cancelButton.setTypeface(typeface);
		saveButton.setTypeface(typeface);


		cancelButton.setOnClickListener(new View.OnClickListener() {		
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {				
				// Closing without setResult gives the caller the default RESULT_CANCELED.
				finish();				
			}
		});



		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	

				if(((fileNameInput!=null )&&( fileNameInput.getText()!=null)) && (fileNameInput.getText().length()==0))
				{
					Toast.makeText(SaveVideo.this, "Enter Video Name", Toast.LENGTH_SHORT).show();
					return;
				}




				// For input "trip" the checked path is <storage root>/Photo Video
				// Maker/PhotoVideos/trip.mp4; the folder is not created here.
				String fileName = fileNameInput.getText().toString() + ".mp4";
				final File file = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()+ "/Photo Video Maker/PhotoVideos/"+ fileName);


				if (file.exists()) {							
					Toast.makeText(SaveVideo.this,"File exist with same name", Toast.LENGTH_SHORT).show();
					return;
				}

				try
				{				
					InputMethodManager inputMethodManager = (InputMethodManager) SaveVideo.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
					// A null focused view throws here, is caught and printed, and the save
					// continues.
					inputMethodManager.hideSoftInputFromWindow(SaveVideo.this.getCurrentFocus().getWindowToken(),0);


				}
				catch (Exception e)
				{
					e.printStackTrace();
				}


			

				Handler handler = new Handler();


				handler.postDelayed(new Runnable() {

					@Override
					public void run() {



						// Only "videoname" is added and result code 3 is returned; the full path
						// is not sent back, so the caller has to rebuild it from the name.
						Intent intent = getIntent();
						intent.putExtra("videoname",fileNameInput.getText().toString());
						setResult(3, intent);
						finish();

					}
				}, 100);




			}	


		});

	}



}
