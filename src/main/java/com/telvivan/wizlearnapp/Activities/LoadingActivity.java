/*
 * Acts as a routing screen at launch. When a stored, encrypted "puid" decrypts to a non-null
 * value, it opens MenuActivity. Otherwise it saves a default school's encrypted name, id and path,
 * then opens LoginActivity with that school.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.util.AppUtils;

public class LoadingActivity extends Activity {

	School school;

	/**
	 * The user counts as logged in whenever decrypt returns non-null; when the key is missing,
	 * null is passed into decrypt.
	 */
	private boolean isLoggedIn() {
		String sharedPUID = getSharedPreferences("wizlearn_preference", MODE_PRIVATE).getString("puid", null);
		String puid = AppUtils.decrypt(sharedPUID);
		return puid != null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish only marks the activity to close, so the rest of onCreate still runs and starts
		// the next screen.
		finish();
		setContentView(R.layout.loading_layout);

		// Sets the default User-Agent that HttpURLConnection sends for the rest of the process.
		System.setProperty("http.agent", "LearningApp-Android");

		isLoggedIn();
		if (isLoggedIn()) {
			AppUtils.isDebugBuild();

			Intent intent = new Intent();
			intent.setClass(this, MenuActivity.class);
			startActivity(intent);
		} else {
			SharedPreferences pref = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
			school = new School();
			school.setName("CLIP");
			school.setGroupId("CLIP");
			intent.putExtra("school", school);
			// Only the name and group id are set above, so the id and path saved here are whatever
			// School holds by default.
			editor.putString("school", AppUtils.encrypt(school.getName()));
			editor.putString("school_id", AppUtils.encrypt(school.getId()));
			editor.putString("school_path", AppUtils.encrypt(school.getPath()));
			// commit writes synchronously, so the values are stored before LoginActivity starts.
			editor.commit();
			intent.putExtra("is_corp", false);
			startActivity(intent);

			finish();
			}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
