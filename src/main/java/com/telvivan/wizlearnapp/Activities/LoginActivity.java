package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.DatabaseHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

/**
 * Logs a student, parent or teacher in to the school that LoadingActivity or SchoolActivity saved. On success the
 * login is saved as the other screens read it, the account is kept for ManageAccountsActivity and the main menu
 * opens.
 */
public class LoginActivity extends Activity {

	private EditText userIdEdit, passwordEdit;
	private CheckBox parentCheck;
	private Button loginButton;
	private ProgressBar progressBar;
	private String schoolId;
	private boolean isCorp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		SharedPreferences prefs = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
		if (getIntent().getBooleanExtra("is_logout", false)) {
			// Logging out forgets the user and keeps the school.
			prefs.edit().remove("puid").remove("name").remove("password").remove("password_status").remove("role")
					.remove("displayname").remove("is_parent").commit();
		}
		schoolId = AppUtils.decrypt(prefs.getString("school_id", null));
		// is_corp: the school has a parent portal. Starters that do not check the school leave the saved value.
		isCorp = getIntent().getBooleanExtra("is_corp", prefs.getBoolean("is_corp", false));

		userIdEdit = (EditText) findViewById(R.id.login_userid);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		parentCheck = (CheckBox) findViewById(R.id.login_parent);
		loginButton = (Button) findViewById(R.id.login_btn);
		progressBar = (ProgressBar) findViewById(R.id.login_progress);
		((TextView) findViewById(R.id.login_school_text)).setText(schoolId);
		parentCheck.setVisibility(isCorp ? View.VISIBLE : View.GONE);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.login_change_school).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SchoolActivity.class));
				finish();
			}
		});
	}

	private void login() {
		final String userId = userIdEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		if (userId.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.invalid_credentials_Please_enter_a_valid_userid_and_password_, Toast.LENGTH_LONG).show();
			return;
		}
		if (!AppUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
			return;
		}
		final boolean isParent = isCorp && parentCheck.isChecked();
		String credentials;
		try {
			credentials = "userid=" + AppUtils.getUtcDateStamp() + "|" + userId + "&password=" + URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}

		showLoading(true);
		new HttpClient().get(UrlBuilder.buildLoginUrl(AppUtils.encrypt(credentials), schoolId, isParent), new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				showLoading(false);
				handleResponse(UrlBuilder.parseResponse(response), userId, password, isParent);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showLoading(false);
				Toast.makeText(LoginActivity.this, getString(R.string.network_connection_error) + error, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * data[0] is "true", "ErrorCode 3" for a wrong user id or password, "ErrorCode 9" for a user who has not
	 * registered yet, or a message. After "true" come the puid,
	 * already encrypted by the server, the role and the display name.
	 */
	private void handleResponse(ArrayList<String> data, String userId, String password, boolean isParent) {
		if (data.size() == 0) {
			showAlert(getString(R.string.error), getString(R.string.return_incorrect_data));
		} else if (data.get(0).equalsIgnoreCase("true")) {
			getSharedPreferences("wizlearn_preference", MODE_PRIVATE).edit()
					.putString("name", AppUtils.encrypt(userId))
					.putString("password", AppUtils.encrypt(password))
					.putBoolean("password_status", true)
					.putString("puid", data.get(1))
					.putString("role", data.get(2))
					.putString("displayname", AppUtils.encrypt(data.get(3)))
					.putBoolean("is_parent", isParent)
					.putBoolean("is_corp", isCorp)
					.commit();
			cacheAccount(userId, password, data.get(3), isParent);
			startActivity(new Intent(this, MenuActivity.class));
			finish();
		} else if (data.get(0).equalsIgnoreCase("ErrorCode 9")) {
			// The user has not registered on the portal yet: its registration page opens.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("is_register", true);
			intent.putExtra("url", UrlBuilder.buildPageUrl("register", schoolId, userId));
			startActivity(intent);
		} else if (data.get(0).equalsIgnoreCase("ErrorCode 3")) {
			showAlert(getString(R.string.error), getString(R.string.invalid_credentials_Please_enter_a_valid_userid_and_password_));
		} else {
			showAlert(getString(R.string.error), data.get(0));
		}
	}

	/** Keeps the account for ManageAccountsActivity, in place of an older copy of it. */
	private void cacheAccount(String userId, String password, String displayName, boolean isParent) {
		ContentValues values = new ContentValues();
		values.put("enc_userid", AppUtils.encrypt(userId));
		values.put("enc_password", AppUtils.encrypt(password));
		values.put("username", displayName);
		values.put("isParent", String.valueOf(isParent));
		values.put("instance", schoolId);
		SQLiteDatabase database = new DatabaseHelper(this).getWritableDatabase();
		database.delete("user_cached_account", "enc_userid=? AND instance=?", new String[] { values.getAsString("enc_userid"), schoolId });
		database.insert("user_cached_account", null, values);
		database.close();
	}

	private void showLoading(boolean show) {
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		loginButton.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private void showAlert(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}
}
