/*
 * Fills a course information screen from a Task passed as the parcelable "course" extra: trainer
 * name, round avatar, action bar title and subtitle, and the course description rendered as HTML
 * in a WebView. Without the extra, a toast is shown and the screen is left unfilled. The avatar
 * loads through ImageManager, with the portrait drawable shown both while loading and on failure.
 * The Up arrow enabled here is handled in onOptionsItemSelected as a Back press.
 */
package com.telvivan.wizlearnapp.Activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Task;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.MediaLinkWebViewClient;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

public class InfoActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView trainerName;
	private CircleImageView trainerAvatar;
	private WebView infoWebView;
	private Task course;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);

		ActionBar actionBar;

		// Initiates the GUI views
		trainerName = (TextView) findViewById(R.id.info_trainer_name);
		infoWebView = (WebView) findViewById(R.id.info_webview);
		trainerAvatar = (CircleImageView) findViewById(R.id.info_trainer_avatar);

		course = getIntent().getParcelableExtra("course");

		// Returning here leaves the action bar untitled and the web view blank.
		if (course == null) {
			Toast.makeText(this, R.string.there_is_no_data, Toast.LENGTH_LONG).show();
			return;
		}
		trainerName.setText(course.getCreatorName());
		// The creator avatar is a path relative to the server, joined to the base URL with a
		// slash.
		String imageUrl = UrlBuilder.getBaseUrl() + "/" +  course.getCreatorAvatar();

		ImageRequest imageRequest = ImageManager.with(getApplicationContext()).load(imageUrl);
		imageRequest.placeholder(R.drawable.portrait);
		imageRequest.error(R.drawable.portrait);
		imageRequest.into(trainerAvatar, null);

		actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(
				R.string.course_information));
		actionBar.setSubtitle(course.getTitle());
		// Shows the Up arrow, whose press reaches onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Initiates information webview
		WebSettings settings = infoWebView.getSettings();
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		infoWebView.getSettings().setSupportZoom(true);
		infoWebView.getSettings().setBuiltInZoomControls(true);
		
		// Link clicks are routed to MediaLinkWebViewClient and chrome events to
		// InfoWebChromeClient, both given this activity.
		infoWebView.setWebViewClient(new MediaLinkWebViewClient(this));
		infoWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		infoWebView.getSettings().setDefaultTextEncodingName("utf-8");

		InfoWebChromeClient myWebChromeClient = new InfoWebChromeClient(this);
        infoWebView.setWebChromeClient(myWebChromeClient);

		// The description string itself is the HTML; declaring utf-8 in the MIME type keeps
		// non-ASCII text intact.
		if(!AppUtils.isBlank(course.getDescription())){
			infoWebView.loadData(course.getDescription(),
					"text/html; charset=utf-8", "UTF-8");
		}else{
			// For a blank description, a single paragraph wraps the localized missing-information
			// message, so the view is never left empty.
			String noData = "<p style=\"width:100%; height: 100%; align-text:center;\">";
			noData+= getResources().getString(
					R.string.course_information_missing_msg);
			noData+= "</p>";
			infoWebView.loadData(noData, "text/html", "UTF-8");
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up behaves exactly like Back, returning to the previous screen instead of a
				// fixed parent.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
	}

}
