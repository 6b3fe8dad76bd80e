/*
 * Shows a name-entry screen and hands the chosen output path back to the calling screen. The
 * launching intent's "from" extra, and for "VideoEditorActivity" also "frombefore", pick one
 * folder under "Photo Video Maker" on external storage and the file extension. The save handler
 * checks the name, creates that folder, refuses names that already exist, hides the keyboard and
 * then posts a 100 ms delayed task. That task adds the path and typed name to the launching
 * intent, returns it as the result and closes the screen.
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

public class SaveMP3 extends AppCompatActivity {
	Button saveButton;
	Button cancelButton;
	CustomTextView titleView;
	EditText fileNameInput;
	@SuppressWarnings("deprecation")
	private Typeface typeface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.savevideo);
		// The font is applied only to the input and the two buttons below; the title view keeps
		// its layout font.
		typeface = Typeface.createFromAsset(getAssets(),"Muli-SemiBold.ttf");
		fileNameInput = (EditText) this.findViewById(R.id.savefile);
		cancelButton = (Button) this.findViewById(R.id.cancel);
		saveButton = (Button) this.findViewById(R.id.save);
		titleView = (CustomTextView) this.findViewById(R.id.namevideo);
		// The title text and the input hint are both read from the launching intent, so a missing
		// extra leaves that view empty.
		titleView.setText(this.getIntent().getStringExtra("namevideo"));
		fileNameInput.setHint(this.getIntent().getStringExtra("videoName"));


		fileNameInput.setTypeface(typeface);
		cancelButton.setTypeface(typeface);
		saveButton.setTypeface(typeface);


		cancelButton.setOnClickListener(new View.OnClickListener() {		
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {				
				// No setResult call is made here, so the caller receives the default
				// RESULT_CANCELED with no data.
				finish();				
			}
		});



		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	

				// Only a zero-length name is rejected; a name of spaces passes and becomes part of
				// the file name.
				if(((fileNameInput!=null )&&( fileNameInput.getText()!=null)) && (fileNameInput.getText().length()==0))
				{
					Toast.makeText(SaveMP3.this, "Enter file name", Toast.LENGTH_SHORT).show();
					return;
				}

				// The slash-terminated base is used only to build the folder for mkdirs; each file
				// path below is rebuilt from the storage root with its own "/".
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				if (!path.endsWith("/")) {
					path += "/";					
				}


				// The match ignores case, and each branch differs only in folder, extension, name
				// extra and result code.
				if((getIntent().getStringExtra("from")).equalsIgnoreCase("VideoMP3Activity"))
				{
					try
					{
						String ret = path + "Photo Video Maker/VideoMP3/";
						File dir = new File(ret);
						// Any exception from creating the folder is printed and the save carries
						// on to the existence check.
						dir.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
					} 

					// For input "song" this yields <storage root>/Photo Video
					// Maker/VideoMP3/song.mp3.
					String fileName = fileNameInput.getText().toString() + ".mp3";
					final File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()+ "/Photo Video Maker/VideoMP3/"+ fileName);


					// An existing file keeps the screen open so the user can type another name;
					// nothing is overwritten.
					if (file.exists()) {							
						Toast.makeText(SaveMP3.this,"File exist with same name", Toast.LENGTH_SHORT).show();
						return;
					}

					try
					{				
						InputMethodManager inputMethodManager = (InputMethodManager) SaveMP3.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
						// If no view has focus, getCurrentFocus returns null and the resulting
						// exception is caught, so saving still proceeds.
						inputMethodManager.hideSoftInputFromWindow(SaveMP3.this.getCurrentFocus().getWindowToken(),0);


					}
					catch (Exception e)
					{
						e.printStackTrace();
					}


					// The Handler is bound to the main thread here, so the delayed task runs on it
					// 100 ms after the keyboard hide request.
					Handler handler = new Handler();


					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							// The launching intent itself is returned, so all of its original
							// extras travel back alongside the new ones.
							Intent intent = getIntent();
							intent.putExtra("filename",file.getAbsolutePath());
							intent.putExtra("mp3name",fileNameInput.getText().toString());
							// Result code 1 for this branch; this branch names its extra
							// "mp3name", while the other branches use "videoname".
							setResult(1, intent);
							finish();

						}
					}, 100);




				}



				else if(((getIntent().getStringExtra("from")).equalsIgnoreCase("VideoEditorActivity")))
				{

					// "frombefore" value "2" selects the VideoEditor folder and "3" selects
					// ReverseVideo; any other value saves nothing and leaves the screen open.
					if(((getIntent().getStringExtra("frombefore")).equalsIgnoreCase("2")))
					{
						try
						{
							String ret = path + "Photo Video Maker/VideoEditor/";
							File dir = new File(ret);
							dir.mkdirs();
						} catch (Exception e) {
							e.printStackTrace();
						} 


						// The "fileext" extra is appended verbatim with no dot added, so "clip"
						// plus ".mp4" gives clip.mp4.
						String fileName = fileNameInput.getText().toString()+getIntent().getStringExtra("fileext");
						final File file = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath()+ "/Photo Video Maker/VideoEditor/"+fileName);
						if (file.exists()) {							
							Toast.makeText(SaveMP3.this,"File exist with same name", Toast.LENGTH_SHORT).show();
							return;
						}


						try
						{				
							InputMethodManager inputMethodManager = (InputMethodManager) SaveMP3.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(SaveMP3.this.getCurrentFocus().getWindowToken(),0);


						}
						catch (Exception e)
						{
							e.printStackTrace();
						}


						Handler handler = new Handler();


						handler.postDelayed(new Runnable() {

							@Override
							public void run() {

								Intent intent = getIntent();
								intent.putExtra("filename",file.getAbsolutePath());
								intent.putExtra("videoname",fileNameInput.getText().toString());
								setResult(1, intent);
								finish();

							}
						}, 100);

					}


					else if(((getIntent().getStringExtra("frombefore")).equalsIgnoreCase("3")))
					{
						try
						{
							// The reverse branch is the same as the editor branch except for this
							// folder and its result code.
							String ret = path + "Photo Video Maker/ReverseVideo/";
							File dir = new File(ret);
							dir.mkdirs();
						} catch (Exception e) {
							e.printStackTrace();
						} 


						String fileName = fileNameInput.getText().toString()+getIntent().getStringExtra("fileext");
						final File file = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath()+ "/Photo Video Maker/ReverseVideo/"+fileName);
						if (file.exists()) {							
							Toast.makeText(SaveMP3.this,"File exist with same name", Toast.LENGTH_SHORT).show();
							return;
						}


						try
						{				
							InputMethodManager inputMethodManager = (InputMethodManager) SaveMP3.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(SaveMP3.this.getCurrentFocus().getWindowToken(),0);


						}
						catch (Exception e)
						{
							e.printStackTrace();
						}


						
						Handler handler = new Handler();


						handler.postDelayed(new Runnable() {

							@Override
							public void run() {

								Intent intent = getIntent();
								intent.putExtra("filename",file.getAbsolutePath());
								intent.putExtra("videoname",fileNameInput.getText().toString());
								// Result code 2, unlike the 1 used elsewhere, lets the caller tell
								// a reverse save from an editor save.
								setResult(2, intent);
								finish();

							}
						}, 100);

					}		




				}


				// This is a separate if rather than an else-if, but "from" can equal only one of
				// these names, so at most one save block runs per click.
				if((getIntent().getStringExtra("from")).equalsIgnoreCase("PreviewVideoMerger"))
				{


					try
					{
						String ret = path + "Photo Video Maker/VideoMerger/";
						File dir = new File(ret);
						dir.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
					} 


					// The extension here is fixed to .mp4, not read from "fileext".
					String fileName = fileNameInput.getText().toString()+".mp4";
					final File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()+ "/Photo Video Maker/VideoMerger/"+fileName);
					if (file.exists()) {							
						Toast.makeText(SaveMP3.this,"File exist with same name", Toast.LENGTH_SHORT).show();
						return;
					}


					try
					{				
						InputMethodManager inputMethodManager = (InputMethodManager) SaveMP3.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(SaveMP3.this.getCurrentFocus().getWindowToken(),0);


					}
					catch (Exception e)
					{
						e.printStackTrace();
					}


					Handler handler = new Handler();


					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							Intent intent = getIntent();
							intent.putExtra("filename",file.getAbsolutePath());
							intent.putExtra("videoname",fileNameInput.getText().toString());
							setResult(1, intent);
							finish();

						}
					}, 100);



				}



			}	


		});

	}



}
