/*
 * Opens the system gallery picker as soon as the activity is created and handles the result in
 * onActivityResult. When the picked image resolves to a non-empty file path, the path is saved in
 * Game.myActivity's private preferences and Game.myCarDatabase.iState is set to
 * STATE_UPLOADING_NEW. getPath turns the returned content URI into a file path by querying its
 * MediaStore DATA column. The activity finishes after any picker result and after a SEND_EMAIL
 * result.
 */
package com.cyderen.cool.cars.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

/**
 * This class handles creating an Intent to pick a picture from the gallery
 * and stores the path of the chosen picture in the preferences.
 */
public class BrowseGalleryAndEmail extends Activity {
	
	/**
	 * Request codes tell results apart in onActivityResult; they only need to differ from each
	 * other.
	 */
	private static final int SELECT_PICTURE = 230947;
	private static final int SEND_EMAIL = 752892;
	
	static String fileToUpload = "";
	
	private String selectedImagePath = "";
	
	private Runnable runUploadPicture = new Runnable() {
		public void run()
		{
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("ILO", "BrowseGalleryAndEmail.onCreate() called..");
		try {
			Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The result returns through onActivityResult with SELECT_PICTURE; if launching fails,
			// the error is only logged and the activity stays open.
			startActivityForResult(getImageFromGalleryIntent, SELECT_PICTURE);
		} catch (Exception e) {
			Log.e("ILO", "BrowseGalleryAndEmail.onCreate() exception error: " + e.getMessage());
		}
	}	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, 
			                        Intent data) {
		Log.d("ILO", "BrowseGalleryAndEmail.onActivityResult() called: " + 
		             "requestCode=" + requestCode + ", resultCode=" + resultCode );
		
		if (requestCode == SELECT_PICTURE) {
			if (resultCode == RESULT_OK) {
  				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					// getPath can return null when the DATA column holds no value, which the null
					// check below handles.
					selectedImagePath = getPath(selectedImageUri);					
				} else {
					selectedImagePath = "";
				}
				
				// A picture without a file path is not saved, and this activity closes either way.
				if (selectedImagePath != null && selectedImagePath.length() > 0) {
					// Uses Game.myActivity's preferences rather than this activity's own, so the
					// path is stored where the game activity reads them; commit writes
					// synchronously and returns whether it succeeded.
					SharedPreferences prefs = Game.myActivity.getPreferences(MODE_PRIVATE);
					boolean bSave = prefs.edit().putString("com.evondos.cool.cars.android.picfilepath", selectedImagePath).commit();
					Log.d("ILO", "BrowseGalleryAndEmail.onActivityResult: saving picfile=" + selectedImagePath + "; result=" + bSave);
  					// The state changes even when commit reported false.
  					Game.myCarDatabase.iState = CarDatabase.STATE_UPLOADING_NEW;
				}
				finish();
  			} else {
 				Log.d("ILO", "BrowseGalleryAndEmail.onActivityResult: back pressed, no file selected..?" );
				selectedImagePath = "";
				finish();
  			}
		}
		if (requestCode == SEND_EMAIL) {		
			Log.d("ILO", "BrowseGalleryAndEmail.onActivityResult() SEND_EMAIL completed.. " + 
  		            "requestCode=" + requestCode + ", resultCode=" + resultCode );
			finish();
		}
		
		
	}
	
	/**
	 * Asks the content resolver for only the DATA column of the given URI, moves to the first row
	 * and returns that column's string; managedQuery lets the activity manage the cursor's
	 * lifecycle.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
  		return cursor.getString(column_index);
	}

	private void sendCarToParse(String filepath)
	{
	}

}
