/*
 * Lets the user write a blog entry and send it, with an optional photo, video or audio part. The
 * launching intent picks one of four modes: text, photo, video or audio. Tags for the blog are
 * fetched from the server, chosen in a dialog, and drawn by refreshTagViews into tagContainer as
 * rows of views. postResources reads the tag text back from those views and uploads it with the
 * title, the body and the mediaInfo item. That item is filled by setMediaFile from
 * onActivityResult results. Upload progress reports first build one notification per key and then
 * update it, and audio mode routes its stopwatch ticks to the screen through the handler.
 */
package com.telvivan.wizlearnapp.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.ListItem;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.AudioRecorder;
import com.telvivan.wizlearnapp.util.MediaPicker;
import com.telvivan.wizlearnapp.util.Stopwatch;
import com.telvivan.wizlearnapp.util.TrackingHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import lib.net.http.client.HttpClient;
import lib.upload.core.MediaItem;
import lib.upload.core.UploadCallback;
import lib.upload.core.UploadManager;

/**
 * Acts as the stopwatch's tick listener and as the upload manager's progress listener. Ticks are
 * posted through the handler rather than written to views directly.
 */
public class BlogPostActivity extends AppCompatActivity implements Stopwatch.TimerListener, UploadManager.UploadProgressListener {

	/**
	 * Holds horizontal rows of tag views. It is both what the user sees and the source of the btag
	 * value that postResources builds.
	 */
	LinearLayout tagContainer;
	private LayoutInflater layoutInflater;

	private EditText titleEdit;
	private EditText descriptionEdit;

	/**
	 * Shown while a captured photo is rotated and rewritten on a worker thread, and hidden once
	 * its preview is set.
	 */
	private ProgressBar capturingBar;

	ProgressBar tagsProgressBar;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 1000:
			handleImageResult(data);
			break;

		case 1001:
			handleImageResult(data);
			break;
		// video handler here
		case 1002:
			handleVideoResult(data);
			break;
		case 1003:
			handleVideoResult(data);
			break;

		case 1010:
			// 1000 is also the default here, so a result with no position extra, or with position
			// 1000, is skipped, as is one with no image_url.
			int position = data.getIntExtra("position", 1000);

			String url = data.getStringExtra("image_url");

			if (position != 1000 && url != null) {

				String fileName = AppUtils.getFileNameFromPath(url);
				String type = AppUtils.getFileExtension(fileName);
				// The extension gets a leading dot, the same form the other handlers pass to
				// setMediaFile.
				setMediaFile(new File(url), "Image", "." + type);
				previewImage.setImageBitmap(AppUtils.loadSmallBitmap(url));
				mediaUri = Uri.parse(url);
			}
			break;

		}
	}

	/**
	 * Holds the bitmap shown in the preview. clearPreviewImage recycles it, and only a non-null
	 * value makes clearing also hide the preview and add areas.
	 */
	Bitmap previewBitmap;
	/**
	 * Location of the picked media. The worker thread and the UI-thread callback in
	 * handleImageResult read it after that method has returned.
	 */
	private Uri mediaUri;

	// audio variable
	AudioRecorder audioRecorder;
	/**
	 * Created only in audio mode. It reports ticks to onTick and is stopped on message 2003 and in
	 * onDestroy.
	 */
	Stopwatch timer;

	Button stopButton;
	Button playButton;
	Button recordButton;
	private TextView audioTimeView;

	RelativeLayout previewContainer;
	private Button imageClearButton;
	ImageView previewImage;

	private LinearLayout audioContainer;

	@Override
	public void onTimerStopped() {

	}

	@Override
	public void onTimerStarted() {

	}

	/**
	 * to change the button state, enable
	 * 
	 * @param button
	 */
	void enableButton(Button button) {
		button.setEnabled(true);
		button.setFocusable(true);
		button.setPressed(false);
	}

	/**
	 * to change the button state, disable
	 * 
	 * @param currentButton
	 */
	void disableButton(Button currentButton) {
		currentButton.setEnabled(false);
		currentButton.setFocusable(false);
		// Leaves a disabled button in the pressed state; enableButton undoes this with
		// setPressed(false).
		currentButton.setPressed(true);
	}

	/**
	 * removes the previewed image and releases its bitmap
	 */
	void clearPreviewImage() {
		previewImage.setImageBitmap(null);
		// After the bitmap is released the field is nulled, so a second call only clears the image
		// view again.
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
			previewContainer.setVisibility(ViewStub.GONE);
			addContainer.setVisibility(ViewStub.GONE);
		}
	}

	/**
	 * The clear button: drops the picked photo or video, its preview, and the file that the entry would send.
	 */
	void clearMedia() {
		clearPreviewImage();
		// With mediaInfo null, postResources passes null to the upload and adds no pfiletype
		// field.
		mediaInfo = null;
	}

	/**
	 * Read from the cate extra. Substring matches against string resources pick the screen mode,
	 * and on send they decide whether the post is a media post.
	 */
	private String category = "";
	/**
	 * Read from the bid extra, defaulting to 0. It is used both for the tag URL and for the bid
	 * upload field.
	 */
	private int blogId = 0;
	private String blogTitle;

	RelativeLayout addContainer;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2001 carries the stopwatch time from onTick. 2003 stops the stopwatch and puts the
			// audio buttons in the idle state: play and record usable, stop not.
			switch (msg.what) {
			case 2001:
				audioTimeView.setText("Time: " + msg.getData().getString("time"));
				break;
			case 2003:
				timer.stop();
				// enable all remaining button
				enableButton(playButton);
				enableButton(recordButton);

				disableButton(stopButton);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The tag choices listed in the dialog. The adapter's check boxes write each item's selected
	 * flag, refreshTagViews reads it, and the add and clear actions reset it.
	 */
	public List<ListItem> tagItems = new ArrayList<ListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blog_post_layout);
		Log.i("TAG_BLOGPOST", "onCreate");

		// Without a network the method returns before any view, extra or action bar setting is
		// bound.
		if (!AppUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
			return;
		}

		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		category = getIntent().getStringExtra("cate");
		blogId = getIntent().getIntExtra("bid", 0);
		blogTitle = getIntent().getStringExtra("blogTitle");
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		capturingBar = (ProgressBar) findViewById(R.id.capturing_bar);
		addContainer = (RelativeLayout) findViewById(R.id.add_n_show);

		audioContainer = (LinearLayout) findViewById(R.id.post_audio_container);

		titleEdit = (EditText) findViewById(R.id.blog_title);
		descriptionEdit = (EditText) findViewById(R.id.blog_description);

		tagsProgressBar = (ProgressBar) findViewById(R.id.blog_tags_pb);
		tagContainer = (LinearLayout) findViewById(R.id.tag_gp);

		// The branches are tested in order and the first substring match wins, and each binds only
		// the views its mode uses. Photo and video modes keep the preview hidden until a result
		// arrives. Audio mode disables stop and play, so recording has to come first.
		if (category != null && category.contains(getString(R.string.post))) {
			addContainer.setVisibility(ViewStub.GONE);
			audioContainer.setVisibility(ViewStub.GONE);
		} else if (category != null && (category.contains(getString(R.string.post_video)) || category.contains(getString(R.string.post_photo)))) {
			previewContainer = (RelativeLayout) findViewById(R.id.blog_post_pre_view_container);
			previewImage = (ImageView) findViewById(R.id.post_item_imageview);
			addContainer.setVisibility(ViewStub.GONE);
			imageClearButton = (Button) findViewById(R.id.image_clear_btn);

			audioContainer.setVisibility(ViewStub.GONE);
			previewContainer.setVisibility(ViewStub.GONE);
			imageClearButton.setOnClickListener(new BlogPostActionClickListener(this));
		} else if (category != null && category.contains(getString(R.string.post_audio))) {
			addContainer.setVisibility(ViewStub.GONE);
			audioContainer.setVisibility(ViewStub.VISIBLE);
			stopButton = (Button) findViewById(R.id.audio_stop_btn);
			disableButton(stopButton);
			playButton = (Button) findViewById(R.id.audio_play_btn);
			disableButton(playButton);
			recordButton = (Button) findViewById(R.id.audio_record_btn);
			audioTimeView = (TextView) findViewById(R.id.audio_time);
			// The recorder is given the same handler that handles messages 2001 and 2003.
			audioRecorder = AudioRecorder.getInstance(this);
			audioRecorder.setHandler(handler);

			timer = new Stopwatch(this);
			recordButton.setOnTouchListener(new BlogPostRecordTouchListener(this));

			stopButton.setOnTouchListener(new BlogPostStopTouchListener(this));

			playButton.setOnTouchListener(new BlogPostPlayTouchListener(this));
		}

		android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
		actionBar.setTitle(this.getResources().getString(R.string.blog_new_post));
		actionBar.setSubtitle(blogTitle);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The blog's tag list is requested last, and BlogPostLoadCallback receives the response.
		String tagUrl = UrlBuilder.buildBlogTagUrl(this, blogId);

		HttpClient tagClient = new HttpClient();
		tagClient.get(tagUrl, new BlogPostLoadCallback(this));
	}

	/**
	 * this method use for add tag
	 */
	private TextView createTagView(String tagValue) {
		// Margins and padding are in pixels, while setTextSize(16) is in scaled pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 2, 2, 2);

		TextView tagView = new TextView(this);
		tagView.setPadding(8, 8, 8, 8);
		tagView.setGravity(Gravity.CENTER);
		tagView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		tagView.setTextSize(16);
		tagView.setSingleLine(true);
		tagView.setTextColor(this.getResources().getColor(android.R.color.white));
		tagView.setText(tagValue);
		tagView.setBackgroundColor(this.getResources().getColor(R.color.holo_green));
		tagView.setLayoutParams(params);

		return tagView;
	}

	/**
	 * Extra tag strings that refreshTagViews draws after the selected list tags, in array order.
	 * The clear action resets it to null.
	 */
	String[] extraTags = null;

	protected void onDestroy() {
		super.onDestroy();

		// Both are guarded because only audio mode creates them. Any exception is logged, so
		// teardown still completes.
		try {
			if (timer != null) {
				timer.stop();
			}
			if (audioRecorder != null) {
				audioRecorder.release();
			}
		} catch (Exception e) {
			Log.e("ERR", e.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a network at start the screen binds no views (see onCreate), so it offers no menu.
		if (tagContainer == null)
			return false;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.blog_post_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// handle back action
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.blog_send:
			// A category containing the post string sends without a media type. Every other mode
			// sends as a media post and tells the user to watch the notification bar.
			if (category.contains(this.getString(R.string.post))) {
				postResources(false);
			} else {
				postResources(true);
				Toast.makeText(this, R.string.uploading_and_you_can_see_the_progress_at_the_notification_bar, Toast.LENGTH_LONG).show();

			}
			return true;
		case R.id.blog_add_tag:
			// The flags are cleared before the dialog opens, so every dialog starts with nothing
			// checked.
			for (ListItem item1 : tagItems) {
				item1.selected = false;
			}

			View view = layoutInflater.inflate(R.layout.tag_dialog_layout, null);
			ListView tagList = (ListView) view.findViewById(R.id.tag_listView);
			EditText otherTag = (EditText) view.findViewById(R.id.tag_dia_et);
			tagList.setAdapter(new TagAdapter());
			tagList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			tagList.setOnItemClickListener(new BlogPostListItemClickListener(this, tagList));

			// get screen height or width
			DisplayMetrics displaymetrics = new DisplayMetrics();
			// The dialog is shown first and resized afterwards to 90% of the screen width and half
			// its height; for example, a 1080x1920 screen gives 972x960.
			this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			Context theme = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);

			AlertDialog alertDialog = new AlertDialog.Builder(theme).setTitle(getString(R.string.select_tags)).setView(view).setCancelable(true)
					.setPositiveButton(getString(R.string.ok), new BlogPostTagDialogListener(this, otherTag))
					.setNegativeButton(getString(R.string.cancel), new BlogPostCancelListener(this)).create();
			alertDialog.show();

			// set height and width
			alertDialog.getWindow().setLayout((int) Math.round(width * 0.9), (int) Math.round(height * 0.5));
			return true;

		case R.id.blog_clear_tag:
			// Clearing the flags and extraTags before the redraw leaves nothing selected, so the
			// redraw adds no tag views.
			extraTags = null;
			for (ListItem item2 : tagItems) {
				item2.selected = false;
			}
			tagContainer.removeAllViews();
			refreshTagViews();
			return true;

		case R.id.blog_add_Photo:
			// Both permissions are requested before the chooser opens, and the add area is shown
			// right away.
			AppUtils.requestPermission(this, this, Manifest.permission.CAMERA);
			AppUtils.requestPermission(this, this, Manifest.permission.READ_EXTERNAL_STORAGE);
			addContainer.setVisibility(ViewStub.VISIBLE);
			MediaPicker.getInstance(this).showChooser("Upload Media", 1, "Choose photo from gallery", "Capture a photo");
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only appends views and never removes any. tagRow starts null and is set only when the
	 * container is empty, so this expects an empty tagContainer. A new row starts once the current
	 * one holds five views, so seven tags draw as rows of five and two, list tags first.
	 */
	final void refreshTagViews() {
		LinearLayout tagRow = null;

		if (tagItems != null) {
			for (ListItem item : tagItems) {
				// The first row is created on the first list item even if that item is not
				// selected.
				if (isTagContainerEmpty(tagContainer)) {
					tagRow = createRowLayout();
					tagContainer.addView(tagRow);
				}
				if (item.selected) {

					TextView tagView = createTagView(item.label);
					if (tagRow.getChildCount() > 4) {
						tagRow = createRowLayout();
						tagContainer.addView(tagRow);
					}
					tagRow.addView(tagView);
				}
			}
		}

		if (extraTags != null) {
			for (String tag : extraTags) {
				if (isTagContainerEmpty(tagContainer)) {
					tagRow = createRowLayout();
					tagContainer.addView(tagRow);
				}

				TextView tagView = createTagView(tag);
				if (tagRow.getChildCount() > 4) {
					tagRow = createRowLayout();
					tagContainer.addView(tagRow);
				}
				tagRow.addView(tagView);
			}
		}
	}

	private LinearLayout createRowLayout() {
		LinearLayout row = new LinearLayout(this);
		ActionBar.LayoutParams rowParams = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(rowParams);
		row.setOrientation(LinearLayout.HORIZONTAL);

		return row;
	}

	private boolean isTagContainerEmpty(LinearLayout tagContainer) {
		return tagContainer.getChildCount() == 0;
	}

	/**
	 * Handling video result
	 * 
	 * @param data
	 */
	private void handleVideoResult(final Intent data) {
		// The preview area is shown before the null check. The thumbnail is kept in previewBitmap
		// so that clearing can recycle it.
		previewContainer.setVisibility(ViewStub.VISIBLE);

		if (data == null)
			return;

		// The resolved path drives both the thumbnail and the file registered as Video with its
		// dotted extension.
		mediaUri = AppUtils.getFilePathFromUri(this, data.getData());
		previewBitmap = AppUtils.getVideoThumbnail(mediaUri);
		previewImage.setImageBitmap(previewBitmap);
		setMediaFile(new File(mediaUri.getPath()), "Video", "." + AppUtils.getFileExtension(AppUtils.getFileNameFromPath(mediaUri.getPath())));
	}

	/**
	 * Handling image result
	 * 
	 * @param data
	 */
	private void handleImageResult(final Intent data) {

		previewContainer.setVisibility(ViewStub.VISIBLE);

		if (data != null) {
			// A result with data uses only the first entry of the all_path array. A result without
			// data reads the file that MediaPicker recorded in imageFile.
			String path[] = data.getStringArrayExtra("all_path");
			previewBitmap = AppUtils.loadSmallBitmap(path[0]);
			mediaUri = Uri.parse(path[0]);
			setMediaFile(new File(mediaUri.getPath()), "Image", "." + AppUtils.getFileExtension(AppUtils.getFileNameFromPath(path[0])));
			previewImage.setImageBitmap(previewBitmap);
		} else {

			mediaUri = Uri.fromFile(MediaPicker.getInstance(this).imageFile);

			// When the manufacturer equals the string checked here, the file is used as it is. On
			// other devices it is first rotated by its EXIF data and rewritten.
			if (Build.MANUFACTURER.equalsIgnoreCase("NEXUS")) {
				previewBitmap = AppUtils.loadSmallBitmap(mediaUri.getPath());
				setMediaFile(new File(mediaUri.getPath()), "Image",
						"." + AppUtils.getFileExtension(AppUtils.getFileNameFromPath(mediaUri.getPath())));
				previewImage.setImageBitmap(previewBitmap);
			} else {
				// get the rotation of the image and rotate if necessary

				capturingBar.setVisibility(View.VISIBLE);

				// Rotation runs off the UI thread, and decoding the preview and calling
				// setMediaFile wait for it, so the registered file is the rewritten one. Until
				// then mediaInfo keeps whatever was set before.
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						saveRotatedImage(mediaUri.getPath());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The preview is decoded at a 320x480 request, smaller than the
								// 480x800 used for the rewritten file.
								previewBitmap = AppUtils.decodeSampledBitmap(mediaUri.getPath(), 320, 480);
								setMediaFile(new File(mediaUri.getPath()), "Image",
										"." + AppUtils.getFileExtension(AppUtils.getFileNameFromPath(mediaUri.getPath())));

								capturingBar.setVisibility(ViewStub.GONE);
								previewImage.setImageBitmap(previewBitmap);
							}
						});
					}
				});
				th.start();

			}
		}
	}

	/**
	 * implementation of onTick
	 */
	@Override
	public void onTick(String time) {
		Bundle b = new Bundle();
		b.putString("time", time);
		// The handler's case 2001 shows the time as "Time: " plus the text, running on the thread
		// whose looper the handler was created with.
		Message msg = handler.obtainMessage();
		msg.what = 2001;
		msg.setData(b);
		msg.sendToTarget();
	}

	/**
	 * post the response from the server and show to the user
	 */
	private void postResources(boolean isMediaPost) {

		Log.i("TAG_BLOGPOST", "postResources() > started");
		// The user id and school id come from private preferences and are decrypted. The school id
		// becomes a path segment of the upload URL.
		SharedPreferences pref = this.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
		String puid = AppUtils.decrypt(pref.getString("puid", null));
		String id = AppUtils.decrypt(pref.getString("school_id", null));
		String url = UrlBuilder.getBaseUrl() + "/" + id + "/blogs/BL_PublicFileHandler.ashx";

		// The log reads mediaInfo's fields. If no media was picked, the first access throws and
		// the catch logs that instead.
		try {
		Log.i("TAG_BLOGPOST", "postResources() > 02 > uploadFile Info >>\n"
				+ "path: " + mediaInfo.getPath()	+"\n"
				+ "filename: " + mediaInfo.getFileName()	+"\n"
				+ "fileType: " + mediaInfo.getFileType()	+"\n"
				+ "getExtTpye: " + mediaInfo.getExtType()	+"\n"
				+ "getHwType: "+ mediaInfo.getHwType() + ". ");
		} catch (Exception e){
			Log.i("TAG_BLOGPOST","there is no media selected");
		}

		UploadManager manager = UploadManager.getInstance();

		Bundle uploadData = new Bundle();
		uploadData.putString("puid", puid);
		// Every field is sent as a string, so a blog id of 42 becomes "42".
		uploadData.putString("bid", blogId + "");
		uploadData.putString("btitle", titleEdit.getText().toString() + "");
		uploadData.putString("bentry", descriptionEdit.getText().toString());
		String tagContent = "";
		// Joins the label of every tag view in every row with commas, so "Math" and "Art" become
		// "Math,Art". Views reading "add tagging" in any letter case are skipped.
		if (!isTagContainerEmpty(tagContainer)) {
			for (int index = 0; index < tagContainer.getChildCount(); index++) {
				for (int tagIndex = 0; tagIndex < ((LinearLayout) tagContainer.getChildAt(index)).getChildCount(); tagIndex++) {
					String tag = ((TextView) ((LinearLayout) tagContainer.getChildAt(index)).getChildAt(tagIndex)).getText().toString();
					if (!tag.equalsIgnoreCase("add tagging"))
						tagContent += (tagContent.isEmpty() ? "" : ",") + tag;
				}
			}
		}

		uploadData.putString("btag", tagContent);
		// pfiletype is the HwType given to setMediaFile, which here is "Image" or "Video".
		if(isMediaPost){
			if(mediaInfo!=null){uploadData.putString("pfiletype", mediaInfo.getHwType());}
		}

		Log.i("TAG_BLOGPOST", "postResources() > 03");

		// Attaches this activity, which implements the manager's progress listener, before
		// starting the upload.
		manager.attach(this);
			manager.upload(url, uploadData, "post", mediaInfo, new UploadCallback() {

				@Override
				public void onComplete(String response, Object serverInfo) {
					// Any response containing "Success" counts as success: it records a Blog
					// tracking event and shows a toast, and a failure shows a failure toast. Both
					// paths then finish the activity.
					if (response.contains("Success")) {

						Log.i("TAG_BLOGPOST", "postResources() > onComplete() > Success");
						BlogPostActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Bundle params = new Bundle();
								params.putString("cate_id", "Native View");
								params.putString("act_id", "Post");
								params.putString("lbl_id", "Blog post");

								// track post
								TrackingHelper.getInstance().trackEvent(getApplicationContext(), "Blog", params);
								Toast.makeText(BlogPostActivity.this, R.string.uploaded_successfully, Toast.LENGTH_LONG).show();
								Log.i("TAG_BLOGPOST", "postResources() > onComplete() > run()");
							}
						});
					} else {
						Log.i("TAG_BLOGPOST", "postResources() > onComplete() > FAILED");
						BlogPostActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(BlogPostActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show();
							}
						});

					}
					Log.i("TAG_BLOGPOST", "postResources() > BlogPostActivity.this.finish()");
					BlogPostActivity.this.finish();
				}
			});

		Log.i("TAG_BLOGPOST", "postResources() > 04 > Toast");
	}

	/**
	 * initialize the media item, which can be send to server, ( Video, image,
	 * Audio )
	 * 
	 * @param file
	 *            local file address from the phone storage
	 * @param filetype
	 *            uploading media type such as ( Image, Video )
	 * @param fileExt
	 *            extension of the media file
	 */
	final void setMediaFile(File file, String filetype, String fileExt) {
		// Each call replaces the previous item, so only the last picked file is sent. The dotted
		// extension, such as ".jpg", fills both ExtType and FileType, and filetype becomes HwType.
		mediaInfo = null;
		// cleaning the previous media file instance
		mediaInfo = new MediaItem();

		mediaInfo.setFile(file);

		String filename = AppUtils.getBaseName(file.getAbsolutePath());

		mediaInfo.setFileName(filename);
		mediaInfo.setExtType(fileExt);
		mediaInfo.setFileType(fileExt);
		mediaInfo.setHwType(filetype);
	}

	private MediaItem mediaInfo;
	private NotificationManager notificationManager;

	/**
	 * Notifications and their ids are keyed by the upload info string from progress reports. The
	 * two maps always gain entries together.
	 */
	private Map<String, Notification> notifications;
	private Map<String, Integer> notificationIds;
	private Button videoHideButton;

	@SuppressLint("NewApi")
	private void createUploadNotification(String file) {

		// Both maps are created on the first notification.
		if (notifications == null || notificationIds == null) {
			notifications = new HashMap<String, Notification>();
			notificationIds = new HashMap<String, Integer>();
		}
		Context context = this;
		Intent notificationIntent = new Intent(this, MPMediaUploadActivity.class);

		// Creates an explicit intent for an Activity in your app
		PendingIntent resultPendingIntent = PendingIntent.getService(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		RemoteViews remote = new RemoteViews(getPackageName(), R.layout.notification_layout);

		remote.setImageViewResource(R.id.notification_status_icon, R.drawable.ic_launcher);

		Notification n;

		final Notification.Builder builder;

		// Below Honeycomb nothing is built or stored, so every progress report for that key comes
		// back here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new Notification.Builder(this).setContentTitle(file).setContentText(file).setSmallIcon(R.drawable.ic_launcher).setContentIntent(resultPendingIntent)
					.setContent(remote);

			n = builder.getNotification();

			// Auto-cancel removes the notification when the user taps it.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			notifications.put(file, n);

			// Ids come from the counter: the first key gets 0 and the second gets 1.
			notificationIds.put(file, notificationCounter);
			notificationCounter++;

		}

	}

	/**
	 * store track the upload progress and update the notifications
	 */
	@Override
	public void updateUploadProgress(int progress, String uploadInfo) {

		// The first report for a key only builds and stores its notification, which is posted from
		// the next report on. Later reports set the bar to progress out of 100 and the text, so 40
		// gives "Uploading....   40%", then re-post under the same id. Synchronizing on the
		// activity keeps map creation and updates from interleaving.
		synchronized (this) {
			// update existing notification
			if (notifications != null && notifications.get(uploadInfo) != null) {

				notifications.get(uploadInfo).contentView.setProgressBar(R.id.notification_status_progress, 100, progress, false);
				notifications.get(uploadInfo).contentView.setTextViewText(R.id.notification_status_text, "Uploading....   " + progress + "%");
				notificationManager.notify(notificationIds.get(uploadInfo), notifications.get(uploadInfo));
			}
			// create notification if non-exist
			else {

				createUploadNotification(uploadInfo);

			}
		}
	}

	/**
	 * The id given to the next new notification key.
	 */
	int notificationCounter = 0;

	/**
	 * this will rotate the image depending on its EXIF
	 */
	private void saveRotatedImage(String path) {

		// Overwrites the file at path with a smaller, rotated copy: decoded at a 480x800 request,
		// turned by its EXIF orientation (0 when the tag is absent), and written back as PNG. PNG
		// is lossless, so the quality argument 0 has no effect.
		FileOutputStream fOut = null;

		try {
			Bitmap bitmap = AppUtils.decodeSampledBitmap(path, 480, 800);

			int orientation = 0;

			ExifInterface ei = new ExifInterface(path);
			orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);

			bitmap = AppUtils.rotateBitmap(bitmap, orientation);

			fOut = new FileOutputStream(path);

			// recompress and save the picture on the sd card
			bitmap.compress(CompressFormat.PNG, 0, fOut);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Any error from closing, including a stream that never opened, is ignored.
				fOut.close();
			} catch (Throwable throwable) {
				;
			}
		}
	}

	/**
	 * lists the available tags with a check box each
	 */

	class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads tagItems directly, so the dialog lists whatever that list holds when it is
			// drawn.
			return tagItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return tagItems.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, since tagItems has no separate key.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			TagViewHolder holder;
			View view = convertView;

			// Rows are inflated once and then reused, with the holder stored in the view's tag so
			// the lookups are not repeated.
			if (view == null) {
				holder = new TagViewHolder();
				view = layoutInflater.inflate(R.layout.tag_list_item, null);

				holder.tagNameView = (TextView) view.findViewById(R.id.tag_name);
				holder.tagCheckBox = (CheckBox) view.findViewById(R.id.tag_chx);
				view.setTag(holder);
			} else {
				holder = (TagViewHolder) convertView.getTag();
			}

			holder.tagNameView.setText(tagItems.get(position).label);
			// Sets the stored state before attaching the listener, without the recycled row's
			// listener. The listener writes checks back into tagItems so selections survive
			// scrolling and reach refreshTagViews.
			holder.tagCheckBox.setOnCheckedChangeListener(null);
			holder.tagCheckBox.setChecked(tagItems.get(position).selected);
			holder.tagCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton view, boolean checked) {
					tagItems.get(position).selected = checked;
				}
			});

			return view;
		}

		class TagViewHolder {
			private TextView tagNameView;
			private CheckBox tagCheckBox;
		}
	}

}
