/*
 * Screen where a student answers a homework resource, either with typed text or with picture,
 * video and audio attachments, depending on the type id it is launched with. onCreate builds the
 * matching view and restores earlier entries from the resource_taken table, and onActivityResult
 * adds files that come back from pickers and the recorder. The submit menu posts everything to the
 * school's homework handler, and each upload's progress is mirrored into a notification keyed by
 * item type. Items and text are written back to resource_taken as uploads finish and again in
 * onDestroy, which also logs the minutes spent.
 */
package com.telvivan.wizlearnapp.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.ProgressRecord;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.Objects.Resource;
import com.telvivan.wizlearnapp.ThirdParty.ListTouchHandler;
import com.telvivan.wizlearnapp.dialogs.AudioRecorderDialog;
import com.telvivan.wizlearnapp.util.AsknlearnUtils;
import com.telvivan.wizlearnapp.util.DatabaseHelper;
import com.telvivan.wizlearnapp.util.HomeworkSettingsParser;
import com.telvivan.wizlearnapp.util.MediaPicker;
import com.telvivan.wizlearnapp.util.Stopwatch;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import lib.http.upload.MediaItem;
import lib.http.upload.UploadCallback;
import lib.http.upload.UploadManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPMediaUploadActivity extends AppCompatActivity implements Stopwatch.TimerListener, UploadManager.UploadProgressListener {

    /**
     * Selects the mode: 57 gives the text entry box and 58 gives the attachment list; any other
     * value leaves both paths unset.
     */
    private int typeId = 0;

    private ListView listView;
    private EditText descEdit;
    public List<MediaItem> mediaItems;
    private DatabaseHelper dbHelper;
    /**
     * Set when the launcher reports "submitted" or when resource_taken already holds rows for this
     * lesson and resource; a true value makes submit ask for confirmation first.
     */
    private boolean hasMediaSubmission, hasTextSubmission;
    private ProgressBar progressBar;
    /**
     * Counts upload replies, success or failure; reset to 0 on each submit and compared with
     * mediaItems.size() to know when the last reply has arrived.
     */
    private int uploadedCount = 0;
    /**
     * Upper bound on attachments; addMediaItem refuses a new item once the list size reaches it,
     * and it starts at 0.
     */
    int maxItems = 0;
    String[] uploadSettings;
    HomeworkSettingsParser settingsParser = new HomeworkSettingsParser();
    /**
     * Notification and its id per upload type string, created lazily on the first progress report
     * for that type.
     */
    private Map<String, Notification> notifications;
    private Map<String, Integer> notificationIds;
    private NotificationManager notificationManager;
    String[] filePaths;
    AudioRecorderDialog audioDialog;
    Resource resource;
    MediaAdapter adapter;
    private boolean isPreview;

    /**
     * Any message posted to this handler starts a media upload of the whole list on the handler's
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            submitUpload(true);
        }
    };

    /**
     * Wall-clock start set at the end of onCreate; onDestroy turns the gap into whole minutes for
     * the progress record.
     */
    private long startTime;
    private long endTime;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch (requestCode){
                case 1002:
                    handleVideoResult(data);
                    break;
                case 1003:
                    handleVideoResult(data);
                    break;
                case 1000:
                    try {
                        handlePictureResult(data, requestCode);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1001:
                    try {
                        handlePictureResult(data, requestCode);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1010:
                    // 1000 is the fallback when no "position" extra is present, so that value
                    // means no item to replace.
                    int position = data.getIntExtra("position", 1000);
                    String imageUrl = data.getStringExtra("image_url");

                    if(position != 1000){
                        if(imageUrl != null){
                            // the old record of this entry is removed from the db
                            deleteTakenResource(position);
                            // update the image list
                            mediaItems.get(position).setFile(new File(imageUrl));
                            mediaItems.get(position).setThumbnail(AsknlearnUtils.loadSmallBitmap(imageUrl));
                            // The greedy pattern keeps the text between the last slash and the
                            // last dot, e.g. "/dcim/my.photo.jpg" becomes "my.photo".
                            mediaItems.get(position).setName(imageUrl.replaceAll(".+/(.+)\\..+","$1"));
                            mediaItems.get(position).setThumbnail(AsknlearnUtils.loadSmallBitmap(imageUrl));
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1004:
                    File audioFile = (File)data.getSerializableExtra("audio_path");
                    if(audioFile != null){
                        addAudioFile(audioFile);
                    }
                    break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_uploadmedia_layout);

        resource = getIntent().getParcelableExtra("resource");
        // type_id arrives as a string and is parsed, so a missing or non-numeric extra throws
        // here.
        typeId = Integer.parseInt(getIntent().getStringExtra("type_id"));
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        if (resource == null){
            Toast.makeText(MPMediaUploadActivity.this, R.string.no_mobile_project_currently, Toast.LENGTH_LONG).show();
            return;
        }
        String uploaded = getIntent().getStringExtra("uploaded");
        // The "uploaded" flag only counts for the current mode: it feeds hasTextSubmission for 57
        // and hasMediaSubmission for 58.
        if(uploaded != null){
            switch (typeId){
                case 57:
                    hasTextSubmission = uploaded.equalsIgnoreCase("submitted");
                    break;
                case 58:
                    hasMediaSubmission = uploaded.equalsIgnoreCase("submitted");
                    break;
            }
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mediaItems = new ArrayList<MediaItem>();

        progressBar = (ProgressBar) this.findViewById(R.id.uploadmedia_progressbar);

        TextView title = (TextView) this.findViewById(R.id.mp_upload_title);
        if(resource.getTitle() != null)
            title.setText(resource.getTitle());
        else
            title.setVisibility(View.GONE);

        // The resource description is HTML and is rendered in a WebView with JavaScript, DOM
        // storage and zoom enabled. A null description hides the view.
        WebView desc = (WebView) this.findViewById(R.id.mp_upload_desc);
        WebSettings settings = desc.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        desc.getSettings().setSupportZoom(true);
        desc.getSettings().setBuiltInZoomControls(true);
        desc.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        desc.setWebChromeClient(new MediaChromeClient(this));

        if(resource.getDescription() != null)
            desc.loadData(resource.getDescription(), "text/html", "UTF-8");
        else
            desc.setVisibility(View.GONE);

        switch (typeId){
            case 57:
                findViewById(R.id.mp_media_type_container).setVisibility(View.GONE);
                findViewById(R.id.mp_entry_desc_ed).setVisibility(View.VISIBLE);
                descEdit = (EditText) findViewById(R.id.mp_entry_desc_ed);
                // Text mode: loadTakenResources(false) needs descEdit to be assigned first,
                // because it writes the saved text into it.
                loadTakenResources(false);
                break;
            case 58:
                findViewById(R.id.mp_entry_desc_ed).setVisibility(View.GONE);
                findViewById(R.id.mp_media_type_container).setVisibility(View.VISIBLE);
                Button photoAttachBtn = (Button) findViewById(R.id.photo_media_btn);
                Button videoAttachBtn = (Button) findViewById(R.id.video_media_btn);
                Button audioAttachBtn = (Button) findViewById(R.id.audio_media_btn);

                photoAttachBtn.setOnClickListener(new GalleryPhotoClickListener(this));
                videoAttachBtn.setOnClickListener(new GalleryVideoClickListener(this));
                audioAttachBtn.setOnClickListener(new AudioLauncherListener(this));

                // Saved attachments are loaded into mediaItems before the adapter is created, so
                // the first draw already shows them.
                loadTakenResources(true);

                listView = (ListView)findViewById(R.id.mp_media_listview);
                listView.setCacheColorHint(getResources().getColor(android.R.color.white));

                adapter = new MediaAdapter();

                listView.setAdapter(adapter);

                // Swipe handling on rows goes through ListTouchHandler with MediaDeleteListener,
                // while taps go to MediaItemClickListener.
                ListTouchHandler touchHandler = new ListTouchHandler(listView, new MediaDeleteListener(this));
                listView.setOnTouchListener(touchHandler);
                listView.setOnScrollListener(touchHandler.getScrollListener());
                listView.setOnItemClickListener(new MediaItemClickListener(this));
                break;
        }

        // Asks the server for this homework by id; the reply is handled by UploadResultCallback.
        String url = UrlBuilder.buildHomeworkByIdUrl(this, resource.getHomeworkId());
        UploadManager.getInstance().sendRequest(url, new UploadResultCallback(this));

        startTime = System.currentTimeMillis();

        ActionBar actionBar = this.getSupportActionBar();

        actionBar.setTitle(getResources().getString(R.string.media_upload_text));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.upload_media_submit_menu, menu);

        return true;
    }

    @Override
    protected void onDestroy() {

        if(mediaItems != null)
            for(MediaItem mediaItem : mediaItems)
                saveTakenResource(mediaItem);

		endTime = System.currentTimeMillis();

		// Integer division to whole minutes: 150000 ms gives 2, and anything under 60000 ms gives
		// 0.
		int duration = (int) ((endTime - startTime) / (1000 * 60));
		
		if(resource != null)
		{
			ProgressRecord progress = new ProgressRecord();
			progress.setDuration(duration);
			// Lesson and resource ids are stored as strings on the resource and parsed here, so a
			// non-numeric id throws during destroy.
			progress.setLessonId(Integer.parseInt(resource.getLessonId()));
			progress.setResourceId(Integer.parseInt(resource.getResourceId()));
			progress.setTimestamp(AsknlearnUtils.getCurrentTimestamp());

			ProgressStore.getInstance(this).insertResourceTrack(progress);
		}
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.uploadmedia_submit_btn:
            	if(isPreview){
            		Toast.makeText(this, R.string.you_are_in_preview_mode_cannot_submit, Toast.LENGTH_LONG).show();
            		return true;
            	}
                switch (typeId){
                    case 57:
                        if(hasTextSubmission)
                            showConfirmDialog(getString(R.string.notify), getString(R.string.if_you_had_previous_submission_it_would_be_deleted_and_the_current_submission_will_take_priority));
                        else
                            submitUpload(false);
                        break;
                    case 58:
                        if(hasMediaSubmission)
                            showConfirmDialog(getString(R.string.notify), getString(R.string.if_you_had_previous_submission_it_would_be_deleted_and_the_current_submission_will_take_priority));
                        else
                            submitUpload(true);
                        break;
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                // The slide animation is applied after onBackPressed so the closing screen leaves
                // to the right.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Dismisses an open audio dialog before the activity pauses, so the fragment is not left
        // showing across the pause.
        if(audioDialog != null && !audioDialog.isRemoving()){
            audioDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onTimerStarted() {
    }

    @Override
    public void onTimerStopped() {
    }

    private void handleVideoResult(Intent data) {
        Uri returnedVideoUri;
        if(data == null){
            returnedVideoUri = MediaPicker.getInstance(this).imageUri;
        }else{
            if(data.getData().toString().contains("file:///")){
                returnedVideoUri = data.getData();
            }else{
                returnedVideoUri = AsknlearnUtils.getFilePathFromUri(this, data.getData());
            }
        }

        Bitmap thumbnail = AsknlearnUtils.getVideoThumbnail(returnedVideoUri);
        addMediaItem(new File(returnedVideoUri.getPath()), "Video", thumbnail, true);
    }

    /**
     * Deletes every resource_taken row whose name matches the item at position, regardless of
     * lesson. It must run before the item leaves mediaItems, because the name is read from the
     * list. Out-of-range positions are ignored.
     */
    final void deleteTakenResource(int position){
        if(dbHelper == null)
            dbHelper = new DatabaseHelper(this);
        if (position >= mediaItems.size()){
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("resource_taken", "name = ?", new String[]{ mediaItems.get(position).getName() });

    }

    /**
     * Posts either every attachment or the typed text to the school's hw_publicfilehandler.ashx.
     * puid and school_id are read encrypted from preferences and decrypted first. In media mode
     * each item gets its own uploader with this activity as progress listener. The activity
     * finishes once the reply count equals the list size, whether the uploads succeeded or failed.
     */
    private void submitUpload(boolean isMedia) {

        progressBar.setVisibility(View.VISIBLE);
        uploadedCount = 0;
		SharedPreferences prefs = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
			
		String puid = AsknlearnUtils.decrypt(prefs.getString("puid", null));

        String target = UrlBuilder.getBaseUrl() + "/"
                + AsknlearnUtils.decrypt(
                        prefs.getString("school_id", null))
                + "/homework/hw_publicfilehandler.ashx";
        // One bundle carries puid and hid for every item; the per-item fields hentry, pFileType
        // and htype are overwritten before each upload call.
        final Bundle bundle = new Bundle();

        bundle.putString("puid", puid);
        bundle.putString("hid", resource.getHomeworkId());

        if(isMedia){
            for(final MediaItem item : mediaItems){

                bundle.putString("hentry", "");
                bundle.putString("pFileType", item.getType());
                bundle.putString("htype", item.getCategory());

                UploadManager mediaUploader = UploadManager.createUploader();
                mediaUploader.setProgressListener(this);

                mediaUploader.upload(target, bundle, "post", item, new UploadCallback() {
                    @Override
                    public void onResponse(String response, Object object) {
                        // Success is decided by the word "Success" appearing anywhere in the reply
                        // text. Either way the item is saved with its uploaded flag, so the tick
                        // in the list reflects the outcome.
                        if(response.contains("Success")){
                            item.setUploaded(true);
                            saveTakenResource(item);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MPMediaUploadActivity.this, item.getName() + getString(R.string.uploaded_successfully), Toast.LENGTH_LONG).show();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }else{
                            item.setUploaded(false);
                            saveTakenResource(item);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MPMediaUploadActivity.this, item.getName() + getString(R.string.uploading_with_error), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        uploadedCount++;

                        // With two items, the second reply brings uploadedCount to 2, equal to the
                        // size, and only then is the progress bar hidden and the screen closed.
                        // Toasts and view changes are posted with runOnUiThread.
                        if(uploadedCount == mediaItems.size()){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    finish();
                                }
                            });
                        }
                    }
                });
            }
            Toast.makeText(MPMediaUploadActivity.this, R.string.uploading_and_you_can_see_the_progress_at_the_notification_bar, Toast.LENGTH_LONG).show();
        }else{
            bundle.putString("pFileType", "Text");
            bundle.putString("htype", "MobileText");
            try {
                // The text is URL-encoded as UTF-8 before it goes into hentry. If encoding fails,
                // hentry is simply not put.
                bundle.putString("hentry", URLEncoder.encode(descEdit.getText().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Text goes through the shared UploadManager instance with no media item. The screen
            // closes after the reply whatever its content, and the text is stored only on success.
            UploadManager.getInstance().upload(target, bundle, "post", null, new UploadCallback() {
                @Override
                public void onResponse(String response, Object object) {
                    if(response.contains("Success")){
                        saveTakenResource(null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MPMediaUploadActivity.this, R.string.uploaded_successfully, Toast.LENGTH_LONG).show();
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MPMediaUploadActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            finish();
                        }
                    });
                }
            });
            Toast.makeText(MPMediaUploadActivity.this, R.string.sending, Toast.LENGTH_LONG).show();
        }
    }

    // shows the audio player dialog for an already recorded file
    static void showAudioRecorder(MPMediaUploadActivity activity, String filePath) {
        // Opens AudioRecorderDialog with recording hidden, passing the file path and the resource
        // description. The dialog is kept in audioDialog so that onPause can dismiss it and onTick
        // can update its clock.
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        String description = activity.resource.getDescription();
        AudioRecorderDialog dialog = new AudioRecorderDialog();
        Bundle args = new Bundle();
        args.putString("title", "Audio Recorder");
        args.putString("filepath", filePath);
        args.putString("desc", description);
        args.putBoolean("is_hide_record", true);
        dialog.setArguments(args);
        activity.audioDialog = dialog;
        activity.audioDialog.show(fragmentTransaction, "dialog");
    }

    /**
     * Restores earlier entries for this lesson and resource from resource_taken. In media mode
     * each row becomes a MediaItem with the MobileAttach category. The thumbnail depends on the
     * type, compared without case: a scaled bitmap for picture, a frame for video, and the audio
     * icon for audio. Status 1 marks the item as uploaded. Any row at all sets the matching
     * submission flag.
     */
    private void loadTakenResources(boolean isMediaType) {
        if(dbHelper == null){
            dbHelper = new DatabaseHelper(this);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        if(isMediaType)
        {
            cursor = db.query("resource_taken", new String[]{ "name", "type", "path", "status" }, "lesson_id = ? and resource_id = ?", new String[]{ resource.getLessonId() + "", resource.getResourceId() + "" }, null, null, null);
            // moveToFirst on an empty cursor leaves it after the last row, so the while loop below
            // runs zero times.
            cursor.moveToFirst();
            if(cursor.getCount() > 0){
                hasMediaSubmission = true;
            }
            while(!cursor.isAfterLast()){
                MediaItem item = new MediaItem();
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                item.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                item.setFile(new File(cursor.getString(cursor.getColumnIndexOrThrow("path"))));
                item.setUploaded(cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 1);
                item.setCategory("MobileAttach");
                item.setExtension("." + AsknlearnUtils.getFileExtension(cursor.getString(cursor.getColumnIndexOrThrow("path"))));
                if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equalsIgnoreCase("picture")){
                    item.setThumbnail(AsknlearnUtils.loadSmallBitmap(cursor.getString(cursor.getColumnIndexOrThrow("path"))));
                }else if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equalsIgnoreCase("video")){
                    item.setThumbnail(AsknlearnUtils.getVideoThumbnail(Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("path")))));
                }else if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equalsIgnoreCase("audio")){
                    item.setThumbnail(BitmapFactory.decodeResource(this.getResources(), R.drawable.audio_file_icon));
                }
                mediaItems.add(item);
                cursor.moveToNext();
            }
        }
        else
        {
            cursor = db.query("resource_taken", new String[]{ "text" }, "lesson_id = ? and resource_id = ?", new String[]{ resource.getLessonId() + "", resource.getResourceId() + "" }, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                hasTextSubmission = true;
            }
            // Each row overwrites the edit box, so when several rows exist the last one returned
            // wins.
            while(!cursor.isAfterLast()){
                String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                descEdit.setText(text);
                cursor.moveToNext();
            }
        }
        // The cursor and the database are closed here. Later database work reopens the database
        // through dbHelper.
        if(cursor != null)
            if(!cursor.isClosed())
                cursor.close();
        if(db != null)
            if(db.isOpen())
                db.close();
    }

    /**
     * Code 1001 takes an array of paths from the "all_path" extra, adds them without refreshing,
     * then refreshes the list once. Any other code uses the single file held by MediaPicker and
     * refreshes when it is added. The limit check before the loop uses the size at that moment;
     * each path is still checked again by addMediaItem.
     */
    private void handlePictureResult(Intent data, int requestCode) throws IOException {
        if(requestCode == 1001)
        {
            if(data != null){
                String[] filePaths = data.getStringArrayExtra("all_path");

                if(mediaItems.size() > maxItems){
                    Toast.makeText(MPMediaUploadActivity.this, maxItems + getString(R.string.maximum) + getString(R.string.upload_file), Toast.LENGTH_LONG).show();
                    return;
                }

                for(int i = 0; i < filePaths.length; i++){
                    Bitmap thumbnail = AsknlearnUtils.loadSmallBitmap(filePaths[i]);
                    addMediaItem(new File(filePaths[i]), "Picture", thumbnail, false);
                }
                adapter.notifyDataSetChanged();
            }
        }
        else
        {
            Uri imageUri = Uri.fromFile(MediaPicker.getInstance(this).imageFile);
            Bitmap thumbnail = AsknlearnUtils.loadSmallBitmap(imageUri.getPath());
            addMediaItem(new File(imageUri.getPath()), "Picture", thumbnail, true);
        }
    }

	/**
	 * Renders mediaItems directly, so every change to that list must be followed by
	 * notifyDataSetChanged. The thumbnails share one layout size computed once from the screen
	 * width.
	 */
	class MediaAdapter extends BaseAdapter{
	    private LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private int thumbnailWidth;
        private int thumbnailHeight;
        private RelativeLayout.LayoutParams thumbnailParams;

        public MediaAdapter(){
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A third of the screen width, with height at 80 percent: on a 1080 px wide display
            // this gives 360 x 288.
            thumbnailWidth = metrics.widthPixels / 3;
            thumbnailHeight = (int)(thumbnailWidth * 0.8);
            thumbnailParams = new RelativeLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
        }

		@Override
		public int getCount() {
			return mediaItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mediaItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through a ViewHolder stored in the view tag. The delete listener is bound
		 * only when a row is first inflated, and it finds its position from the list at click time
		 * rather than from index. That keeps it correct after the row is reused for another item.
		 */
		@Override
		public View getView(final int index, View view, ViewGroup parentGroup) {
			ViewHolder holder = null;
            final View vi;
            if(view == null){
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.media_list_item_layout, null);
                holder.thumbnail = (ImageView)vi.findViewById(R.id.mediaload_imageview);
                holder.thumbnail.setOnClickListener(null);
                holder.thumbnail.getParent().requestDisallowInterceptTouchEvent(true);
                holder.filename = (TextView)vi.findViewById(R.id.mediaload_filename_textview);
                holder.filename.getLayoutParams().height = 285;
                holder.filename.setOnClickListener(null);
                holder.deleteButton = (Button)vi.findViewById(R.id.delete_btn);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View parent = (View) view.getParent();
                        // Asks the owning ListView where the row now sits, then removes the
                        // database row before the list entry, because deleteTakenResource reads
                        // the name from the list.
                        int position = ((ListView)parent.getParent()).getPositionForView(parent);
                        deleteTakenResource(position);
                        mediaItems.remove(position);
                        MPMediaUploadActivity.this.adapter.notifyDataSetChanged();
                        Toast.makeText(MPMediaUploadActivity.this, "Image Removed", Toast.LENGTH_LONG).show();
                    }
                });
                holder.uploadedTick = (ImageView) vi.findViewById(R.id.uploaded_tick_imageview);
                vi.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)view.getTag();
                vi = view;
            }
			holder.thumbnail.setLayoutParams(thumbnailParams);
            holder.thumbnail.setImageBitmap(mediaItems.get(index).getThumbnail());
			// The label shows the item type, such as Picture, Video or Audio, not the file name.
			holder.filename.setText("   " + mediaItems.get(index).getType());
			// The tick follows the item's uploaded flag, which upload replies and restored rows
			// set.
			if(mediaItems.get(index).isUploaded())
				holder.uploadedTick.setVisibility(View.VISIBLE);
			else
				holder.uploadedTick.setVisibility(View.GONE);
            return vi;
		}
				
		class ViewHolder{
			private ImageView thumbnail, uploadedTick;
			private TextView filename;
            private Button deleteButton;
		}
	}

	/**
	 * Next notification id handed to a new upload type, increasing in the order types first report
	 * progress.
	 */
	int notificationIdCounter = 0;
	@SuppressLint("NewApi")
	private void showUploadNotification(String type) {
		if(notifications == null || notificationIds == null){
            notifications = new HashMap<String, Notification>();
            notificationIds = new HashMap<String, Integer>();
        }

		Intent intent = new Intent(this, MPMediaUploadActivity.class);
		PendingIntent launchIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
		contentView.setImageViewResource(R.id.notification_status_icon, R.drawable.ic_launcher);

        Notification.Builder builder = new Notification.Builder(this).setContentTitle(type)
                        .setContentText(type)
                        .setSmallIcon(R.drawable.ico_logon_gateway_64x64)
                        .setContentIntent(launchIntent)
                        .setContent(contentView);
        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notifications.put(type, notification);
        notificationIds.put(type, notificationIdCounter++);
	}

    /**
     * Recorded audio uses the fixed audio icon as its thumbnail and refreshes the list right away.
     */
    public void addAudioFile(File file){
        Bitmap thumbnail = BitmapFactory.decodeResource(this.getResources(), R.drawable.audio_file_icon);
        addMediaItem(file, "Audio", thumbnail, true);
    }

    /**
     * Wraps a file as a MobileAttach item named after the file's base name, with the extension
     * stored with a leading dot. It is refused with a toast once the list reaches maxItems.
     * hasAdded lets batch callers defer the list refresh.
     */
    private void addMediaItem(File file, String itemType, Bitmap thumbnail, boolean hasAdded){
        if(mediaItems.size() >= maxItems){
            Toast.makeText(MPMediaUploadActivity.this, maxItems + getString(R.string.maximum) + getString(R.string.upload_file), Toast.LENGTH_LONG).show();
            return;
        }
        MediaItem newMedia = new MediaItem();
        newMedia.setFile(file);
        newMedia.setName(AsknlearnUtils.getBaseName(file.getAbsolutePath()));
        newMedia.setType(itemType);
        newMedia.setThumbnail(thumbnail);
        newMedia.setCategory("MobileAttach");
        newMedia.setExtension("." + AsknlearnUtils.getFileExtension(file.getAbsolutePath()));
        mediaItems.add(newMedia);
        if(hasAdded)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(int progress, String type) {
        synchronized (this) {
            if(notifications == null || notifications.get(type) == null){
                showUploadNotification(type);
            }
            else
            {
                notifications.get(type).contentView.setProgressBar(R.id.notification_status_progress, 100, progress, false);
                notifications.get(type).contentView.setTextViewText(R.id.notification_status_text, getString(R.string.uploading) + progress + "%");
                notificationManager.notify(notificationIds.get(type), notifications.get(type));
            }
        }
    }

    @Override
    public void onTick(String time) {
        // Forwards the stopwatch time to the open audio dialog, so it relies on audioDialog having
        // been set by showAudioRecorder.
        audioDialog.updateTime(time);
    }

    /**
     * Writes one resource_taken row keyed by resource and lesson id. A null item means the text
     * submission, stored with status true. Otherwise the row holds the item's name, type, path and
     * uploaded flag. The insert runs under the same lock as onProgress. Constraint and other
     * SQLite errors are only logged, and the database is closed after each insert.
     */
    public void saveTakenResource(MediaItem item){
        if(dbHelper == null)
            dbHelper = new DatabaseHelper(this);
        ContentValues values = new ContentValues();
        values.put("resource_id", Integer.parseInt(resource.getResourceId()));
        values.put("lesson_id", resource.getLessonId());
        if(item != null){
            values.put("name", item.getName());
            values.put("type", item.getType());
            values.put("path", item.getFile().getAbsolutePath());
            values.put("status", item.isUploaded());
        }else{
            values.put("text", descEdit.getText().toString());
            values.put("status", true);
        }
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try{
                db.insert("resource_taken", null, values);
            }catch(SQLiteConstraintException ex){
                Log.v("MPMediaUploadActivity", "Insert DB Error: " + ex.toString());
            }catch(SQLiteException ex){
                Log.v("MPMediaUploadActivity", "Insert DB Error: " + ex.toString());
            }finally{
                if(db != null)
                    if(db.isOpen())
                        db.close();
            }
        }
    }

    // asks the server to remove the attachments of an earlier submission
    static void deleteSubmittedAttachments(MPMediaUploadActivity activity) {
        // Sends the delete request for this homework's earlier attachments; MediaUploadCallback
        // receives the server's reply.
        String target = UrlBuilder.buildHomeworkAttachmentDeleteUrl(activity, activity.resource.getHomeworkId());
        UploadManager.getInstance().sendRequest(target, new MediaUploadCallback(activity));
    }

    // this is called in the upload condition that user have submitted the homework before
    private void showConfirmDialog(String title, String message){
        // The dialog cannot be dismissed by tapping outside it. Continue resubmits text straight
        // away in mode 57; in mode 58 it first asks the server to remove the earlier attachments.
        // Cancel does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.continue_alert), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        switch (typeId){
                            case 57:
                                submitUpload(false);
                                break;
                            case 58:
                                deleteSubmittedAttachments(MPMediaUploadActivity.this);
                                break;
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }
}
