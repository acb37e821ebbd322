/*
 * Starts photo and video picking or capture for the current Activity, each through
 * startActivityForResult with its own request code: 1000 camera photo, 1001 multiple photo pick,
 * 1002 video capture, 1003 video pick. showChooser offers the choice in a dialog. One shared
 * instance is reused, and imageUri and imageFile keep the last camera target so the result handler
 * can read the photo.
 */
package com.telvivan.wizlearnapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import luminous.pick.CustomGalleryActivity;

public class MediaPicker {
	private static MediaPicker instance;
	private Context context;
	public Uri imageUri;

	public File imageFile;

	private AlertDialog.Builder dialogBuilder;
	
	public MediaPicker() {
	}
	
	/**
	 * Each call replaces the stored context, so dialogs and results go to whichever Activity
	 * called last; that context must be an Activity for the casts below.
	 */
	public static MediaPicker getInstance(Context context) {
		if(MediaPicker.instance == null)
			MediaPicker.instance = new MediaPicker();
		
		MediaPicker.instance.context = context;
		return MediaPicker.instance;
	}
	
	public void startImageCapture() {
		
		Intent intentImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// Nothing happens when no installed app can handle image capture.
		if (intentImg.resolveActivity(context.getPackageManager()) != null) {
			File photoFile = null;
			
			try {
				photoFile = createImageFile();
			} catch (IOException e) {
				// Error occurred while creating the File
				e.printStackTrace();
				return;
			}
			
			// Continue only if the File was successfully created
			imageFile = photoFile;
			// The authority must match a FileProvider declared under the package name plus
			// ".provider". The camera app writes into this content URI rather than into a raw file
			// path.
			imageUri = FileProvider.getUriForFile(context,
		                                        context.getPackageName() + ".provider",
		                                        photoFile);
			
			AsknlearnUtils.setCapturedImagePath(imageUri.getPath());
           
			intentImg.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	        ((Activity) context).startActivityForResult(intentImg, 1000);	
		}
	}
	
	/*
	 * Create Image file
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// createTempFile adds random digits between this prefix and ".jpg", so two captures within
		// the same second still get separate files.
		String imageFileName = "IMG_" + timeStamp + "_";
		// This is the app-specific external Pictures folder, which is removed together with the
		// app.
		File storageDir = ((Activity) context).getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName,  ".jpg", storageDir);
		
	    return image;
	}
	
	public void showChooser(String title, final int maxPick, final String... items) {
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title)
			 		 .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
	
			 			 public void onClick(DialogInterface dialog, int which) {	
			 				 // Only positions 0 and 1 start anything: 0 picks from storage and 1
			 				 // uses the camera, and a label containing "photo" selects photo over
			 				 // video. For example, "Take photo" at position 1 starts image
			 				 // capture, while "Record video" there starts video capture.
			 				 if (which == 0) {
			 					 if (items[which].contains("photo")) 
			 						 startMultiplePick(maxPick);
			 					 else
			 						 startVideoPick();				 						 			 					 
			 				 } else if (which == 1) { 
			 					 if (items[which].contains("photo")) 
			 						 startImageCapture();
			 					 else 
			 						 startVideoCapture();	
			 				 }
			 				 	
			 				 dialog.dismiss();
			 			 }
			 			 
			 		 })
			 		 .setNegativeButton("Cancel", null)
			 		 .show();			
	}
	
	private void startVideoCapture() {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		
		((Activity) context).startActivityForResult(takeVideoIntent, 1002);
	}
	
	private void startVideoPick() {
		Intent pickVideoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		((Activity) context).startActivityForResult(pickVideoIntent, 1003);
	}
	
	// MULTIPLE PICKER
	public void startMultiplePick(int max) {
		Intent imageIntent = new Intent();
		imageIntent.setClass(context, CustomGalleryActivity.class);
		imageIntent.setAction("luminous.ACTION_MULTIPLE_PICK");
		imageIntent.putExtra("max", max);
		((Activity) context).startActivityForResult(imageIntent, 1001);
	}
	
}
