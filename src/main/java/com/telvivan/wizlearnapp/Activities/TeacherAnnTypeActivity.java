/*
 * Hub screen that groups a teacher's announcements by publish type. Each resume fetches the
 * teacher's announcement view and hands the reply, with this activity, to TeacherAnnTypeCallback.
 * Each type button filters the announcements field and opens AnnounceDetailActivity with the
 * subset, and does nothing while that field is null or empty. The parent button appears only when
 * a corporate flag is stored in preferences. The floating button opens the announcement creation
 * page in a web view.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.util.TrackingHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;
import lib.net.http.client.HttpClient;

public class TeacherAnnTypeActivity extends AppCompatActivity implements View.OnClickListener {

    TextView normalLowerText;
    TextView noAnnouncementText;
    TextView normalCountText;
    LinearLayout typeContainer;
    ProgressBar loadingBar;
	/**
	 * Null until set from outside onCreate. onClick checks for null and empty before filtering.
	 */
	ArrayList<Announcement> announcements;
    private LinearLayout workspaceButton;
    private LinearLayout parentButton;
    private RelativeLayout normalButton;
	/**
	 * Read from the "is_corp" preference. When the key is missing it is false, and the parent
	 * button stays hidden.
	 */
	private boolean isCorp;
    private SharedPreferences preferences;

    @Override
	public void onClick(View v) {

		// One intent serves all three buttons, and only the filtered list and the type label
		// differ. A filtered list can be empty even when announcements is not, and the screen
		// still opens.
		Intent intent = new Intent();
        intent.setClass(TeacherAnnTypeActivity.this, AnnounceDetailActivity.class);
		switch(v.getId()) {
			case R.id.ann_nor_btn:
                if (announcements != null) {
                    if (announcements.size()>0) {
                        // The same publish-type string is both the filter and the "AnnounceType"
                        // extra passed to the detail screen.
                        intent.putParcelableArrayListExtra("announces", filterAnnouncements("own"));
                        intent.putExtra("AnnounceType", "own");
						startActivity(intent);
                    }
                }
                break;
            case R.id.ann_parent_nor_btn:
                if (announcements != null) {
                    if (announcements.size()>0) {
                        intent.putParcelableArrayListExtra("announces", filterAnnouncements("parents"));
                        intent.putExtra("AnnounceType", "parents");
						startActivity(intent);
                    }
                }
                break;
			case R.id.ann_workspace_nor_btn:
                if (announcements != null) {
                    if (announcements.size()>0) {
                        intent.putParcelableArrayListExtra("announces", filterAnnouncements("author"));
                        intent.putExtra("AnnounceType", "author");
                        startActivity(intent);
                    }
                }
				break;
			default:
				break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_ann_type);

        preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
        isCorp = preferences.getBoolean("is_corp", false);
		loadingBar = findViewById(R.id.loading_teaanntype_bar);

		typeContainer = findViewById(R.id.ann_type_container);
		noAnnouncementText = findViewById(R.id.no_teaanntype_textview);
		normalCountText = findViewById(R.id.ann_nor_count_txt);
		normalLowerText = findViewById(R.id.ann_nor_lower_txt);

        normalButton = findViewById(R.id.ann_nor_btn);
        normalButton.setOnClickListener(this);

		workspaceButton = findViewById(R.id.ann_workspace_nor_btn);
		workspaceButton.setOnClickListener(this);

        parentButton = findViewById(R.id.ann_parent_nor_btn);
        // Only a corporate account gets a click listener on the parents button. Otherwise the
        // button is removed from the layout.
        if (isCorp)
            parentButton.setOnClickListener(this);
        else
            parentButton.setVisibility(View.GONE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.announcement_text));
		actionBar.setDisplayHomeAsUpEnabled(true);

		FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
		// Opens the creation page, then logs a tracking event labelled with the localized "add a
		// new announcement" text.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                openCreateAnnouncement();

                // Tracking
                Bundle bundle = new Bundle();
                bundle.putString("cate_id", "Web View");
                bundle.putString("act_id", "Sub Page");
                bundle.putString("lbl_id", getResources().getString(R.string.add_a_new_announcement));
                TrackingHelper.getInstance().trackEvent(getApplicationContext(),"Add new Announcement", bundle);
            }
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // The slide-out animation is applied right after leaving through the up arrow.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The announcements are refetched on every resume, including each return from the detail
        // and create screens.
        String url = UrlBuilder.buildMessageTeacherViewUrl(this);
        HttpClient loader = new HttpClient();
        loader.get(url, new TeacherAnnTypeCallback(this));
	}

    public void openCreateAnnouncement() {
        // A logon URL for the "CreateAnnouncement" page is opened in WebViewActivity, with the
        // localized title passed as "type".
        String url = UrlBuilder.buildLogonUrl(this, "CreateAnnouncement",
                false);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", getResources().getString(R.string.create_announcement));
        startActivity(intent);
    }

    /**
     * Matching ignores letter case, so "OWN" passes the "own" filter, and the original order is
     * kept. announcements must not be null, which every caller in onClick checks first.
     */
    private ArrayList<Announcement> filterAnnouncements(String publishType){
        ArrayList<Announcement> filtered = new ArrayList<>();
        for (Announcement announcement: announcements){
            if (announcement.getPublishType().equalsIgnoreCase(publishType)){
                filtered.add(announcement);
            }
        }
        return filtered;
    }

    /**
     * Switches the empty-state text between VISIBLE and GONE.
     */
    void showNoAnnouncementText(boolean show) {
        if (show)
            noAnnouncementText.setVisibility(View.VISIBLE);
        else
            noAnnouncementText.setVisibility(View.GONE);
    }

}
