/*
 * Fills a lesson information screen from a Lesson passed as the parcelable "lesson" extra: trainer
 * name and avatar, synopsis and objective as HTML in two WebViews, a duration line, and action bar
 * title and subtitle. Without the extra, a short toast is shown and nothing else is set. The
 * avatar URL is built by UrlBuilder from the creator's puid, and ImageManager loads it with the
 * portrait drawable as placeholder and error image.
 */
package com.telvivan.wizlearnapp.Activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

public class LessonInfoActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView trainerName;
	private CircleImageView trainerAvatar;
	private TextView durationText;
	private TextView synopsisText;
	private TextView objectiveText;
	private WebView synopsisWebView;
	private WebView objectiveWebView;
	private Lesson lesson;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_info_layout);

		ActionBar actionBar;

		// Initiates the GUI views
		trainerAvatar = (CircleImageView) findViewById(R.id.info_trainer_avatar);
		trainerName = (TextView) findViewById(R.id.info_trainer_name);

		durationText = (TextView) findViewById(R.id.lesinfo_dura_tv);
		synopsisText = (TextView) findViewById(R.id.lesinfo_syn_tv);
		synopsisWebView = (WebView) findViewById(R.id.wv_lesson_Sysnopsis);
		objectiveWebView = (WebView) findViewById(R.id.wv_lesson_Objective);
		objectiveText = (TextView) findViewById(R.id.lesinfo_obj_tv);

		lesson = getIntent().getParcelableExtra("lesson");
		// Returning here leaves every view with its layout defaults and the action bar untitled.
		if (lesson == null) {
			Toast.makeText(this, R.string.no_lesson_data, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		trainerName.setText(lesson.getCreatorName());
		String imageUrl = UrlBuilder.buildPassportPhotoUrl(this,
				lesson.getCreatorPuid());

		ImageRequest imageRequest = ImageManager.with(getApplicationContext())
				.load(imageUrl);
		imageRequest.placeholder(R.drawable.portrait);
		imageRequest.error(R.drawable.portrait);
		imageRequest.into(trainerAvatar, null);

		synopsisText.setText(getString(R.string.synopsis));
        objectiveText.setText(getString(R.string.objective));

		// Each web view loads only when its text is not blank; otherwise it stays empty while its
		// heading label is still shown.
		if (!AppUtils.isBlank(lesson.getDescription())) {
			synopsisWebView.getSettings().setDefaultTextEncodingName("utf-8");
			synopsisWebView.loadData(lesson.getDescription(), "text/html; charset=utf-8", "UTF-8");
		}
		if (!AppUtils.isBlank(lesson.getObjective())) {
			objectiveWebView.getSettings().setDefaultTextEncodingName("utf-8");
			objectiveWebView.loadData(lesson.getObjective(), "text/html; charset=utf-8", "UTF-8");
		}

        // Example: a duration of 45 shows the localized duration label, "45", then the minutes
        // label; a duration of 0 hides the line.
        if (lesson.getDuration() != 0){
            durationText.setText(getString(R.string.duration)+ " " + lesson.getDuration() + " " + getString(R.string.minutes));
        }
        else {
			durationText.setVisibility(View.GONE);
        }

		actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(
				R.string.lesson_information));
		actionBar.setSubtitle(lesson.getTitle());
		actionBar.setDisplayHomeAsUpEnabled(true);

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up acts like Back, closing this screen.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
	}

}
