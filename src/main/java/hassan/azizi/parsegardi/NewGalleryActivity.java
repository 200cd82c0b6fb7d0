/*
 * Lets the user pick an image from the device media store, enter a description and a sender name,
 * and upload all three to a server as a multipart POST. onCreate wires the buttons. The select
 * button starts a picker, and onActivityResult turns the returned Uri into a file path through
 * getPath, stores it in imagepath and shows a preview. The send button validates the fields and
 * calls uploadFile, which calls SendNewGallery to build the request and post it through
 * getDashboardClient. The response handler creates the progress dialog in onStart and dismisses it
 * on success or failure, and the message field carries the server's text into the toast.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGalleryActivity extends Activity {
	
	public EditText edtNewGalleryTitle,edtNewGallerySender;
	public Button btnNewGallerySend,btnNewGalleryDismiss,btnNewGallerySelect;
	/**
	 * Opened in onCreate on the "prefsGCM" file; its "UUIDREG" entry is sent as the UUID field, or
	 * an empty string when that entry was never stored.
	 */
	public SharedPreferences prefs;
	

	/**
	 * Stays null until the upload request calls onStart; each success and failure callback
	 * dismisses it.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Stays null until a pick returns a path; the send handler refuses to upload while it is null.
	 */
	private String imagepath = null;
	private ImageView imgNewGallery;
	/**
	 * A field rather than a local so the Runnable in onSuccess can read the server text after it
	 * is assigned.
	 */
	public String message;
	public int progress=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_gallery);


		TextView txtPageTitle=(TextView)findViewById(R.id.txtPageTitle);
		TextView txtNewGalleryPageDesc=(TextView)findViewById(R.id.txtNewGalleryPageDesc);
		TextView txtNewGalleryPageDescription=(TextView)findViewById(R.id.txtNewGalleryPageDescription);
		TextView txtNewGalleryPageSender=(TextView)findViewById(R.id.txtNewGalleryPageSender);
		txtPageTitle.setText("ارسال عکس");

		/* به کار بردن فونت دلخواه در اندروید */
		 Typeface custom_font = Typeface.createFromAsset(getAssets(),"Yekan.otf");
		 
		 // One typeface is loaded from assets and applied to the four labels and the three
		 // buttons.
		 txtPageTitle.setTypeface(custom_font);
		 txtNewGalleryPageDesc.setTypeface(custom_font);
		 txtNewGalleryPageDescription.setTypeface(custom_font);
		 txtNewGalleryPageSender.setTypeface(custom_font);
		 
		prefs=getSharedPreferences("prefsGCM",Context.MODE_PRIVATE);
		

		 ImageView imgActionBack=(ImageView)findViewById(R.id.imgActionBack);
	        edtNewGalleryTitle=(EditText)findViewById(R.id.edtNewGalleryTitle);
	    	edtNewGallerySender=(EditText)findViewById(R.id.edtNewGallerySender);
	        
	        // Initial focus goes to the page title label rather than one of the input fields.
	        txtPageTitle.requestFocus();
	        
	        btnNewGallerySend=(Button)findViewById(R.id.btnNewGallerySend);
	        btnNewGallerySend.setTypeface(custom_font);

	        btnNewGalleryDismiss=(Button)findViewById(R.id.btnNewGalleryDismiss);
	        btnNewGalleryDismiss.setTypeface(custom_font);


	        btnNewGallerySelect=(Button)findViewById(R.id.btnNewGallerySelect);
	        btnNewGallerySelect.setTypeface(custom_font);
	        
	        imgNewGallery = (ImageView )findViewById(R.id.imgNewGallery);
	        
	        
	        // Request code 1 here must match the check in onActivityResult, or the picked image is
	        // ignored.
	        btnNewGallerySelect.setOnClickListener( new OnClickListener() {
	        	
	            @Override
	            public void onClick(View v) {
	                //picks an image from the external media store
	                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                //starts new activity to select the image and return data
	                startActivityForResult(Intent.createChooser(intent,"انتخاب عکس از..."), 1);
	            }
	        });
	        
	     // btnNewGalleryDismiss on click listener
	        btnNewGalleryDismiss.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
				finish();

	        		
	        	}
	        });
	        
	     // imgActionBack on click listener
	        imgActionBack.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
				finish();

	        		
	        	}
	        });
	        
	     // btnNewGallerySend on click listener
	        btnNewGallerySend.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		// matches("") is true only for an empty string, so a name of only spaces such
	        		// as "  " passes this check.
	        		if(edtNewGallerySender.getText().toString().matches("")){
	        			Toast.makeText(getApplicationContext(), "لطفا نام خود را وارد نمایید", Toast.LENGTH_LONG).show();
	        			edtNewGallerySender.requestFocus();
	        		} else {
	        		
	        		// Checks run in the order sender, description, image; the first that fails
	        		// shows its toast and the upload is skipped.
	        		if(edtNewGalleryTitle.getText().toString().length()>0){
	        			if(imagepath!=null){
	       		         uploadFile(imagepath);
	   
	        			
	        			}
	        			else {
	            			Toast.makeText(getApplicationContext(), "لطفا یک تصویر معتبر انتخاب نمایید", Toast.LENGTH_LONG).show();
	            		
	            		}
	            	} else {
	            		Toast.makeText(getApplicationContext(), "لطفا توضیحات تصویر را وارد نمایید", Toast.LENGTH_LONG).show();
	            		edtNewGalleryTitle.requestFocus();
	            	}
	        		
	        		
	        	}
	        	}
	        });
	 
	}
	
	//shows the image picked in the chooser
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // A cancelled pick fails the RESULT_OK check, so the previous imagepath and preview are
	  // kept.
	  if (requestCode == 1) {
	    if (resultCode == RESULT_OK) {
	      Uri uri = data.getData();
	      imagepath=getPath(uri);
	      // The preview decodes the file at full size; if it cannot be decoded, decodeFile returns
	      // null and the view shows no image.
	      Bitmap myBitmap = BitmapFactory.decodeFile(imagepath);
	      imgNewGallery.setImageBitmap(myBitmap);
	      
	      
	    }
	    }
	}
	//returns the path of the file
	public String getPath(Uri uri) {
	    // Reads the file path from the DATA column of the first row. The cursor from managedQuery
	    // is managed by the activity, so it is not closed here. Without a cursor or that column
	    // there is no path, and null leaves the form asking for a valid image.
	    String[] projection = {MediaColumns.DATA};
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if (cursor == null || cursor.getColumnIndex(MediaColumns.DATA) < 0) {
	        return null;
	    }
	    int column_index = cursor
	            .getColumnIndexOrThrow(MediaColumns.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
//function to upload file via http post
		public void uploadFile(final String sourceFileUri) {

			// The path is checked again as an existing regular file before sending, and the title
			// and sender text are read at click time and passed with the stored UUID.
			File sourceFile = new File(sourceFileUri); 
			
			if (!sourceFile.isFile()) {

				
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "لطفا یک تصویر معتبر انتخاب نمایید", Toast.LENGTH_LONG).show();

							}
						});

						return;

					
				} else { 

					//upload to server
					SendNewGallery(sourceFile,edtNewGalleryTitle.getText().toString(),prefs.getString("UUIDREG", ""),edtNewGallerySender.getText().toString());
					
					}
		}
					
							
//upload with RequestParams
public void SendNewGallery(File sourceFile, String Location, String UUID,String SenderName){
	// Sent fields: location carries the description text, UUID and SenderName carry the user data,
	// and Agent and Version are fixed strings.
	RequestParams params = new RequestParams();


	params.put("location", Location); 
	params.put("UUID", UUID);
	params.put("SenderName", SenderName); 
	params.put("Agent", "ParseGardiNewPoster");
	params.put("Version", "1.0");

//could not access local file:
try {
	// Adding a File can throw FileNotFoundException; in that case the method returns before any
	// request is posted.
	params.put("file", 
			sourceFile);
} catch (FileNotFoundException e) {
	dialog.dismiss();
	
	runOnUiThread(new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(), "لطفا یک تصویر معتبر انتخاب نمایید", Toast.LENGTH_LONG).show();


		}
	});
	
	return;
}
// The path is relative to whatever base address getDashboardClient uses; the handler below
// receives every outcome of this request.
getDashboardClient.post("newgallery.php",params, new JsonHttpResponseHandler() {
						// Upload progress is ignored; the user only sees the indeterminate dialog
						// from onStart.
						@Override
						 public void onProgress(int position, int length){
						}
					

					// ProgressDialog.show with these arguments makes an indeterminate dialog that
					// the back key cannot cancel.
					@Override
					public void onStart() {
						// Initiated the request 
						 dialog = ProgressDialog.show(NewGalleryActivity.this, "", "در حال ارسال...", true);
					}

					// Expects a reply shaped like {"newgallery":[{"result":...,"message":...}]}; a
					// missing array, element or key throws JSONException and leads to the server
					// error toast.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
		
							// first record of the "newgallery" array holds result and message
							JSONObject items = response.getJSONArray("newgallery").getJSONObject(0);
							// getString throws if "result" is absent, so this line also checks
							// that the key exists.
							items.getString("result");
							message= items.getString("message");


							// Hides the PROGRESS
							dialog.dismiss();
							runOnUiThread(new Runnable() {
								
								public void run() {
									
									Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

								}
							});
							// The toast is built with the application context, so it stays visible
							// after this finish closes the screen.
							finish();
							
							
						} catch (JSONException e) {
							dialog.dismiss();
							runOnUiThread(new Runnable() {
								
								public void run() {
									
									Toast.makeText(
											getApplicationContext(),
											"تصویر ارسال نشد.خطا در سرور",
											Toast.LENGTH_LONG)
											.show();

								}
							});
						}
						
					}

					// A top-level JSON array is not the expected shape, so it is handled like a
					// failure with no error body.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray timeline) {
						onFailure(statusCode, headers, null, (JSONObject) null);
					}

					// Shows the same connection toast for every failure, whatever statusCode or
					// throwable is reported.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						dialog.dismiss();
						Toast.makeText(
								getApplicationContext(),
								"خطا در ارسال تصویر. لطفا اتصال به اینترنت خود را بررسی نمایید",
								Toast.LENGTH_LONG)
								.show();

					 		
						
					}

					// A reply that is not JSON arrives here as a raw string and is sent to the
					// JSONObject failure handler above.
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					// Retries produce no visible change; the dialog stays up until a final
					// callback.
					@Override
					public void onRetry(int retryNo) {

					}
			   	

				});
}

}
