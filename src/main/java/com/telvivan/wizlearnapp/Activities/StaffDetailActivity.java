/*
 * Shows the staff profile passed in the staff extra and offers calling, texting, emailing and
 * saving the person as a contact. onCreate fills the views, loads the photo and wires the buttons
 * from that one profile. Calling may need the CALL_PHONE runtime permission; its request uses code
 * 0, so onRequestPermissionsResult can place the call once the permission is granted.
 */
package com.telvivan.wizlearnapp.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

public class StaffDetailActivity extends AppCompatActivity {

	
    private CircleImageView photoView;
	private TextView nameText, departmentText,
		positionText, mobileLabel, emailLabel, officeLabel, telephoneLabel;
	private Button callButton, smsButton, emailButton;
	/**
	 * onCreate dereferences it straight away, so the activity needs the staff extra.
	 */
	private PPUserProfile profile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_staff_detail_layout);
		
		profile = getIntent().getParcelableExtra("staff");

		photoView = (CircleImageView) findViewById(R.id.contactuser_profile_image);
		nameText = (TextView) findViewById(R.id.staff_name_textview);
		departmentText = (TextView) findViewById(R.id.staff_department_textview);
		positionText = (TextView) findViewById(R.id.staff_position);
		
		callButton = (Button) findViewById(R.id.contact_call_btn);
		smsButton = (Button) findViewById(R.id.contact_sms_btn);
		emailButton = (Button) findViewById(R.id.contact_email_btn);
		
		mobileLabel = (TextView) findViewById(R.id.contact_below_mobile);
		emailLabel = (TextView) findViewById(R.id.contact_below_email);
		officeLabel = (TextView) findViewById(R.id.contact_below_office);
		telephoneLabel = (TextView) findViewById(R.id.contact_below_telephone);
		// A missing mobile number disables both the call and SMS buttons, since both build their
		// URI from it; a missing email disables only the email button.
		if(profile.getMobile() == null) {
			disableButton(callButton);
			disableButton(smsButton);
		}
		
		if (profile.getEmail() == null)
			disableButton(emailButton);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(profile.getUserName() != null ? profile.getUserName() : "");
		actionBar.setDisplayHomeAsUpEnabled(true);
		

		// Html.fromHtml renders any markup or entities in these fields as styled text instead of
		// showing the raw tags.
		nameText.setText(Html.fromHtml(profile.getUserName()));
		departmentText.setText(Html.fromHtml(profile.getGroupName()));
		positionText.setText(Html.fromHtml(profile.getPosition()));
		
		// The photo path is appended after the portal's base URL and a slash.
		String url = UrlBuilder.getBaseUrl() + "/" + profile.getPhotoUrl();
		
		// The portrait drawable shows while the image loads and stays if loading fails.
		ImageRequest imageRequest = ImageManager.with(getApplicationContext()).load(url);
		imageRequest.placeholder(R.drawable.portrait);
		imageRequest.error(R.drawable.portrait);
		imageRequest.into(photoView, null);
		
		mobileLabel.setText(getString(R.string.mobile)+ " " + profile.getMobile());
		emailLabel.setText(getString(R.string.email)+ " " + profile.getEmail());
		officeLabel.setText(getString(R.string.office)+ " " + profile.getOffice());
		telephoneLabel.setText(getString(R.string.telephone)+ " " + profile.getTelephone());
		
		callButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Before Android 6.0 the permission is granted at install, so the call is placed
				 // directly. On 6.0 and later, if the user has already refused, only a toast is
				 // shown; otherwise the permission is requested and the call is placed in
				 // onRequestPermissionsResult.
				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				        if (ContextCompat.checkSelfPermission(StaffDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				            if (ActivityCompat.shouldShowRequestPermissionRationale(StaffDetailActivity.this, Manifest.permission.CALL_PHONE)) {
				            	Toast.makeText(StaffDetailActivity.this, R.string.permissions_needed, Toast.LENGTH_LONG).show();
				            } else {
				            	ActivityCompat.requestPermissions(StaffDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
				            }
				        }else {
				        	Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + profile.getMobile()));
							startActivity(callIntent);
				        }
				 }else {
					 	Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + profile.getMobile()));
						startActivity(callIntent);
				
				 }
			}
		});
		smsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// smsto: opens a messaging app addressed to the mobile number without sending
				// anything.
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + profile.getMobile()));		
				startActivity(smsIntent);

			}
		});
		emailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				// EXTRA_EMAIL takes an array of addresses; the chooser lets the user pick the mail
				// app.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{profile.getEmail()});
				startActivity(Intent.createChooser(emailIntent, ""));

			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.contact_staff_detail_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();   
	            // Applied right after onBackPressed, so the screen being left slides out to the
	            // right.
	            super.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	            break;
	        case R.id.action_add:
	            // This request is made before the mobile check, so it happens even when no contact
	            // form is opened.
	            AppUtils.requestPermission(this, this, Manifest.permission.WRITE_CONTACTS);
	            
	            if(profile.getMobile() == null) {
	            	new AlertDialog.Builder(this).setTitle(getString(R.string.the_staff_has_no_mobile_number)).setNegativeButton(getString(R.string.cancel), null).show();
	            	return true;
	            }
	        	// ACTION_INSERT on the contacts URI opens a new-contact form filled in with phone,
	        	// email and name; the user confirms the save there.
	        	Intent saveContactIntent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
	        	saveContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, profile.getMobile());
	        	saveContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, profile.getEmail());
	        	saveContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, profile.getUserName());
	        	startActivity(saveContactIntent);
	        	break;
	        	
	        default:
	            return super.onOptionsItemSelected(item);
	    }
		return true;

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
        // Code 0 is the one the call button uses; the call is placed only if the first result is a
        // grant.
        case 0:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + profile.getMobile()));
				startActivity(callIntent);
            }
            break;
	    }
		
	}
	
	/**
	 * Besides disabling the button, this sets its state to pressed.
	 */
	private void disableButton(Button btn) {
		btn.setEnabled(false);
		btn.setPressed(true);
	}


	
}
