/*
 * Shows one lesson's resources as a list and opens each resource according to the drawable id that
 * the adapter stores as its row icon's tag. Tapped resources open in a web view, through an
 * outside app, in an upload screen, or are downloaded, decrypted from their "_en" copy and handed
 * to a viewer activity or an audio dialog. The lesson comes from the intent, from ProgressStore
 * when an id is given, or from the server, and reloadLesson refreshes its resource statuses on
 * resume. FileDownloader reports progress, completion and failure back through the
 * DownloadListener methods, which update the resource's flags and the visible row. onDestroy
 * records the minutes spent here as a Progress entry.
 */
package com.telvivan.wizlearnapp.Activities;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.Progress;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.dialogs.AlertFragment;
import com.telvivan.wizlearnapp.utils.AppUtils;
import com.telvivan.wizlearnapp.util.AudioRecorder;
import com.telvivan.wizlearnapp.util.FileCipher;
import com.telvivan.wizlearnapp.util.FileDownloader;
import com.telvivan.wizlearnapp.util.Stopwatch;
import com.telvivan.wizlearnapp.util.TrackingHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import remote.http.client.UploadCallback;
import remote.http.client.UploadManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Date;

public class LessonSubActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, FileDownloader.DownloadListener, Stopwatch.TimerListener {

    /**
     * Set only when the intent carries a lesson id or a lesson with resources; the download
     * callbacks index its visible children by position.
     */
    ListView listView;
    /**
     * Shared by the adapter, the click handler and the download callbacks, which all index its
     * resource list by list position; it is replaced by the stored copy when an id is given.
     */
    Lesson lesson;
    /**
     * Stays null when no list is built or when the stored lesson has no resources; reloadLesson
     * checks for that.
     */
    ResourceAdapter adapter;
    Button playButton;
    Button stopButton;
    /**
     * Set only on the branch that builds the list; ResourceAdapter.getView inflates rows with it.
     */
    public LayoutInflater inflater;
    private CoordinatorLayout coordinatorLayout;
    ProgressBar loadingBar;
    /**
     * Only the download-all menu item reads this; single taps still download.
     */
    private boolean downloadsDisabled;
    /**
     * Audio dialog views, assigned only when an audio file is opened; the handler writes tick text
     * here.
     */
    private TextView timerView;
    private TextView filenameView;

    /**
     * Created anew for each audio file opened; its ticks arrive through onTick and message 2003
     * stops it.
     */
    Stopwatch audioPlayer;
    private RelativeLayout infoWrap;

    private ImageView doneImage;
    /**
     * Taken from the intent; together with a resource type id of 11 it sends web resources to
     * QRWebViewActivity instead of WebViewActivity.
     */
    private boolean isMp;

    /**
     * Set when the list branch of onCreate runs; onDestroy subtracts it from endTime.
     */
    private long startTime;
    private long endTime;

    /**
     * Fetches the status of every resource of the current lesson and then redraws the list. The
     * lesson must be non-null, since its id builds the URL; onCreate, onResume and showContent
     * call it.
     */
    final void reloadLesson() {
        String resStatusUrl = UrlBuilder.getLessonResourceStatusUrl(this, lesson.getLessonId());
        UploadManager.getInstance().request(resStatusUrl, new UploadCallback() {
            @Override
            public void onResponse(String response, Object failObj) {
                // The lesson parses the response itself, so the adapter sees the new statuses on
                // its next getView.
                lesson.parseResourceStatuses(response);
                // Data changes must reach the adapter on the UI thread, so the notification is
                // posted there whichever thread delivers the response. A lesson without resources
                // has no adapter.
                LessonSubActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A policy that permits everything stops StrictMode from flagging disk or network work
        // done on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobilepro_sub_layout);
        // Permissions are only requested here; nothing below waits for the user's answer.
        AppUtils.requestPermission(this, this, Manifest.permission.CAMERA);
        AppUtils.requestPermission(this, this, Manifest.permission.READ_EXTERNAL_STORAGE);

        loadingBar = (ProgressBar) findViewById(R.id.loading_sublesson_bar);
        doneImage = (ImageView) findViewById(R.id.done_img);
        infoWrap = (RelativeLayout) findViewById(R.id.mobilinfo_wrap);
        AppUtils.requestWriteStoragePermission(this, this);
        try {
            // A failure to load the cookies is only logged and the screen carries on.
            AppUtils.loadSessionCookies(this, "anllms");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 stands for "no id in the intent" and is tested below.
        int lessonId = getIntent().getIntExtra("lesson_id", -1);
        lesson = getIntent().getParcelableExtra("lesson");
        isMp = getIntent().getBooleanExtra("is_mp", false);

        // With neither extra the layout stays empty: no list, no action bar setup and no start
        // time.
        if (lesson == null && lessonId == -1)
            return;

        // A lesson id (a push gives only that) or a lesson extra with resources opens the list;
        // anything else shows the no-resources toast. The id decides whether a stored copy replaces it.
        if (lessonId != -1 || lesson != null && lesson.getResources() != null) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
            // The school id is stored encrypted and decrypted here; a case-insensitive match on
            // one id turns off download-all.
            String sch_id = AppUtils.decrypt(preferences.getString("school_id", null));
                if (sch_id.equalsIgnoreCase("certis")) {
            downloadsDisabled = true;
            } else {
                    downloadsDisabled = false;

                }
            listView = (ListView) findViewById(R.id.mobpro_listview);
            listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
            listView.setOnItemClickListener(this);

            // Without an id the lesson extra is shown as it came; its statuses are fetched by
            // onResume, which runs after onCreate.
            if (lessonId == -1 ){
                adapter = new ResourceAdapter();
                listView.setAdapter(adapter);
            } else {
                // With an id the stored lesson replaces any lesson extra, even a null result.
                lesson = ProgressStore.getInstance(this).getLesson(lessonId + "");
                if (lesson != null && lesson.getResources().isEmpty()) {
                    Toast.makeText(this, R.string.no_resources_for_this_lesson, Toast.LENGTH_LONG).show();
                } else if (lesson != null) {
                    adapter = new ResourceAdapter();
                    listView.setAdapter(adapter);
                    reloadLesson();
                } else {
                    // No stored copy: the lesson is fetched and LessonSubLoadCallback handles the
                    // response, while the loading bar shows. Until then lesson is null, so
                    // onResume skips reloading.
                    String resourceUrl = UrlBuilder.getLessonUrl(this, lessonId + "");
                    loadingBar.setVisibility(View.VISIBLE);
                    UploadManager.getInstance().request(resourceUrl, new LessonSubLoadCallback(LessonSubActivity.this));
                }
            }

            startTime = System.currentTimeMillis();
            ActionBar ab = getSupportActionBar();
            ab.setTitle(getString(R.string.lesson));
            // Empty while the lesson is still being fetched; showContent sets the title later.
            ab.setSubtitle(lesson != null?lesson.getTitle():"");
            ab.setDisplayHomeAsUpEnabled(true);
        } else {
            Toast.makeText(this,
                    R.string.no_resources_for_this_lesson,
                    Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lesson_sub_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        // Measured from the start time set in onCreate.
        endTime = System.currentTimeMillis();

        long timeDiff = endTime - startTime;

        // Whole minutes on the screen: 75 minutes (4,500,000 ms) gives 75.
        int minutes = (int) (timeDiff / (1000 * 60));

        // A lesson that was never set or never arrived records no progress.
        if (lesson != null) {
            // The lesson id must parse as an int.
            Progress progress = new Progress();
            progress.setDuration(minutes);
            progress.setLessonId(Integer.parseInt(lesson.getLessonId()));
            progress.setTimestamp(AppUtils.getCurrentTimestamp());
            // One track row is added per visit, stamped with the current time.
            ProgressStore.getInstance(this).insertLessonTrack(progress);
        }

        super.onDestroy();
    }

    /**
     * Dispatches on the row icon's tag, not on the resource type, so each case here must match a
     * tag set in ResourceAdapter.getView. Unless the resource is unavailable, the access is
     * reported to the server after the branch has run.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

        String avail = lesson.getResources().get(position).getAvailability();
        // Anything other than the exact string "true" is treated as unavailable, and that string
        // itself is shown as the error text; no access is reported.
        if (!avail.equals("true")) {
            DialogFragment  alertDialog = AlertFragment.newInstance(getString(R.string.error), lesson.getResources().get(position).getAvailability());
            alertDialog.show(getFragmentManager(), "alertpicker");
            return;
        }
        // A row without the icon view gives 0, which falls to the unsupported-type toast.
        int iconImg = getIconResId(view);

        try {
            switch (iconImg) {
                case R.drawable.mp_vimeo:
                case R.drawable.mp_issuu:
                case R.drawable.mp_docstoc:
                case R.drawable.mp_scribd:
                case R.drawable.mp_sildeshare:
                case R.drawable.mp_wiki:
                    // These resource URLs are opened as stored, with no decoding.
                    openWebView(lesson.getResources().get(position).getUrl(), position);
                    break;
                case R.drawable.mp_forum:
                    // Forum pages open outside the app through ACTION_VIEW.
                    Uri uri = Uri.parse(UrlBuilder.getPageUrl(this, "Forum", lesson.getResources().get(position).getUrl()));
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                    break;
                case R.drawable.mp_homework:
                    openWebView(UrlBuilder.getPageUrl(this, "Homework", lesson.getResources().get(position).getUrl()), position);

                    break;
                case R.drawable.mp_internetsearch:
                    // The type id must parse as an int; it is only consulted for the QR viewer
                    // choice below.
                    int typeid = Integer.parseInt(lesson.getResources().get(position).getTypeId());
                    // A "web" resource stores a URL-encoded address that is decoded as UTF-8. Any
                    // other type is wrapped into the lesson viewer page URL.
                    if (lesson.getResources().get(position).getType().equalsIgnoreCase("web")) {
                        if (isMp && typeid == 11) {
                            Intent intent = new Intent(this, QRWebViewActivity.class);
                            intent.putExtra("web_url", URLDecoder.decode(lesson.getResources().get(position).getUrl(), "UTF-8"));
                            startActivity(intent);
                        } else {
                            openWebView(URLDecoder.decode(lesson.getResources().get(position).getUrl(), "UTF-8"), position);
                        }
                    } else {
                        if (isMp && typeid == 11) {
                            Intent intent = new Intent(this, QRWebViewActivity.class);
                            intent.putExtra("web_url", UrlBuilder.getViewerPageUrl(this, "Lesson_Viewer_WebPage", lesson.getResources().get(position).getUrl()));
                            startActivity(intent);
                        } else {
                            openWebView(UrlBuilder.getViewerPageUrl(this, "Lesson_Viewer_WebPage", lesson.getResources().get(position).getUrl()), position);
                        }

                    }
                    break;
                case R.drawable.mp_red_circle:
                    // Quizzes open the quiz page. Other resources with this tag go to the upload
                    // screen, with the bundle keys typed as launchActivity expects: "resource"
                    // Parcelable, "isPreview" boolean, the rest String.
                    if (lesson.getResources().get(position).getType().equalsIgnoreCase("quiz")) {
                        openWebView(UrlBuilder.getPageUrl(this, "QuizTake", lesson.getResources().get(position).getUrl()), position);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("resource", lesson.getResources().get(position));
                        bundle.putString("type_id", lesson.getResources().get(position).getTypeId());
                        bundle.putString("uploaded", lesson.getResources().get(position).getStatus());
                        bundle.putBoolean("isPreview", lesson.isOptional());
                        launchActivity(MPMediaUploadActivity.class, bundle);
                    }
                    break;

                case R.drawable.mp_survey:
                    openWebView(UrlBuilder.getPageUrl(this, "SurveyTake", lesson.getResources().get(position).getUrl()), position);
                    break;

                case R.drawable.mp_youtube:
                    openWebView(URLDecoder.decode(lesson.getResources().get(position).getUrl(), "UTF-8"), position);
                    break;

                case R.drawable.mp_zip:
                    // Zip-tagged resources are sorted by file extension in openFileResource.
                    openFileResource(position);
                    break;
                case R.drawable.scorm_content:
                      // SCORM content is addressed by lesson id and resource id and opens outside
                      // the app.
                      uri = Uri.parse(UrlBuilder.getScormUrl(this, lesson.getLessonId(), lesson.getResources().get(position).getId()));
                    i = new Intent(Intent.ACTION_VIEW,
                            uri);
                    startActivity(i);
                    break;
                case R.drawable.mp_pdf:
                    if (AppUtils.getFileNameFromPath(lesson.getResources().get(position).getUrl()).trim() != null) {
                        // The document viewer URL is built from the resource id and lesson id, not
                        // from the file URL.
                        String les_id = lesson.getLessonId();
                        String restId = lesson.getResources().get(position).getResourceId();
                        openWebView(UrlBuilder.getDocViewerUrl(this, "Lesson_Viewer_Flashdoc", restId, les_id, "lesson"), position);
                    } else {
                        Toast.makeText(this, R.string.the_file_does_not_exist, Toast.LENGTH_LONG).show();
                    }

                    break;

                case R.drawable.mp_doc:
                case R.drawable.mp_image:
                case R.drawable.mp_ppt:
                case R.drawable.mp_sound:
                case R.drawable.mp_vid:
                case R.drawable.mp_xls:
                    // A URL that yields no file name shows an error toast and starts no download.
                    String fileName = AppUtils.getFileNameFromPath(lesson.getResources().get(position).getUrl());
                    if (fileName != null) {
                        // A download is kept encrypted (name_en): it is decrypted and opened only while
                        // no download of it is running. Otherwise downloadResource either starts one or
                        // reports that nothing is pending.
                        if (AppUtils.existsInAppStorage(fileName + "_en") && !lesson.getResources().get(position).isDownloading()) {
                            FileCipher.decrypt(fileName + "_en", this);
                            openMediaFile(fileName, position);
                        } else
                            downloadResource(position, false);
                    } else
                        Toast.makeText(this, R.string.no_such_file_error, Toast.LENGTH_LONG).show();
                    break;
                case R.drawable.mp_linkfoldersnew:
                    // The folder page is opened outside the app, and only when a URL could be
                    // built.
                    String lessonUrl = UrlBuilder.getLessonPageUrl(this, "lessonLinkFolders", lesson.getLessonId(), lesson.getResources().get(position).getId());


                    if (lessonUrl != null) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(lessonUrl));
                        startActivity(i);
                    }
                    break;
                default:
                    // Rows tagged mp_inaccessibledownloads, or with no tag, land here.
                    Toast.makeText(this, R.string.the_file_type_does_not_support_in_mobile_app, Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            // A decoding failure is only logged; the access report below still runs.
            e.printStackTrace();
        }

        String resStatusUrl = UrlBuilder.getResourceAccessUrl(this, lesson.getLessonId(), lesson.getResources().get(position).getId());
        // The access is reported whichever branch ran, and the response is handed to
        // LessonSubEmptyCallback.
        UploadManager.getInstance().request(resStatusUrl, new LessonSubEmptyCallback(LessonSubActivity.this));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. Download-all queues every downloadable resource, and info opens
        // the lesson details.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
            case R.id.lesson_downloadAll_icon:
                if (downloadsDisabled) {
                    showSnackbar("Your Organization do not allow downloads");
                } else {
                    showSnackbar("Starting Download...");
                    // downloadResource skips resources that are already stored or still
                    // downloading, so tapping download-all twice starts no second copy.
                    for (int i = 0; i < lesson.getResources().size(); i++) {
                        if (lesson.getResources().get(i).isDownloadable()) {
                            downloadResource(i, false);
                        }
                    }
                    Bundle params = new Bundle();
                    params.putString("cate_id", "Native View");
                    params.putString("act_id", "Download all");
                    params.putString("lbl_id", "Lesson download");
                    // The event is logged once per download-all, however many downloads actually
                    // started.
                    TrackingHelper.getInstance().logEvent(getApplicationContext(), "Lesson", params);
                }
                return true;
            case R.id.lesson_info_icon:
                // Returning false leaves the info item unhandled while the lesson is still
                // loading.
                if (lesson == null)
                    return false;
                Intent i = new Intent(this, LessonInfoActivity.class);
                i.putExtra("lesson", lesson);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
    @Override
    protected void onResume() {

        // Statuses may change while another screen, such as the upload or web view, is open, so
        // they are fetched again on each return.
        if (lesson != null)
            reloadLesson();

        super.onResume();
    }

    /**
     * Used for zip-tagged rows. The extension is taken from the last '.' onward, so "notes.mp4"
     * gives ".mp4", and a known media extension is opened locally. Any other extension, such as
     * ".zip", opens the raw URL in the web view. The match is case-sensitive, so ".MP4" also goes
     * to the web view.
     */
    private void openFileResource(int position) {

        String fileName = AppUtils.getFileNameFromPath(lesson.getResources().get(position).getUrl());
        if (fileName != null) {
            String ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            if (!(ext.contains("mp4") || ext.contains("mp3") || ext.contains("pdf") || ext.contains("3gp")
                    || ext.contains("jpg") || ext.contains("png") || ext.contains("jpeg") || ext.contains("gif")
                    || ext.contains("m4v") || ext.contains("mov") || ext.contains("wav")
                    || ext.contains("tiff") || ext.contains("tif") || ext.contains("bmp") || ext.contains("BMPF"))) {
                openWebView(lesson.getResources().get(position).getUrl(), position);
                return;
            }
            // Unlike the file-type branch of onItemClick, this does not check whether a download
            // is running before decrypting.
            if (AppUtils.existsInAppStorage(fileName + "_en")) {
                FileCipher.decrypt(fileName + "_en", this);
                openMediaFile(fileName, position);
            } else {
                downloadResource(position, false);
            }
        } else {
            Toast.makeText(this, R.string.no_such_file_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the given activity with the bundle's entries copied as typed extras; callers on this
     * screen pass video, image and upload screens.
     */
    public void launchActivity(Class<?> activity, Bundle intentParams) {

        synchronized (this){

            Intent i = new Intent();
            i.setClass(this, activity);
            if (intentParams != null) {
                // Each key is copied with a fixed type: "resource" as Parcelable, "isPreview" and
                // "is_lesson" as boolean, and every other key (the resource id too) as String. A
                // caller must store each key with the matching type for its value to arrive.
                for (String key : intentParams.keySet()) {

                    if (key.equalsIgnoreCase("resource")) {
                        Parcelable resource = intentParams.getParcelable(key);
                        i.putExtra(key, resource);
                    } else if (key.equalsIgnoreCase("isPreview") || key.equalsIgnoreCase("is_lesson")) {
                        i.putExtra(key, intentParams.getBoolean(key));
                    } else {
                        i.putExtra(key, intentParams.getString(key));
                    }
                }
            }
            // The activity is started even when no params are given.
            startActivity(i);
        }
    }

    /**
     * Starts a background download only when the plain file name is not already in app storage and
     * no download of this resource is running. Otherwise it only shows a message.
     */
    private void downloadResource(int position, boolean isUploaded) {

        if (!AppUtils.existsInAppStorage(AppUtils.getFileNameFromPath(lesson.getResources().get(position).getUrl())) && !lesson.getResources().get(position).isDownloading()) {
            // The flag is set before the downloader starts, so a second tap or download-all in the
            // meantime finds it set; onDownloadComplete and onDownloadFailed clear it.
            lesson.getResources().get(position).setDownloading(true);
            // The downloader calls back into this activity with the same position and isUploaded,
            // which is how the callbacks find the resource.
            new FileDownloader(this, lesson.getResources().get(position).getUrl(), AppUtils.cookieManager, position, AppUtils.getFileNameFromPath(lesson.getResources().get(position).getUrl()), isUploaded).start();
            showSnackbar(getString(R.string.processing_now));
        } else
            showSnackbar("All files downloaded.");
    }

    /**
     * Chooses a viewer by substring match on the extension; "mp4" matches an extension such as
     * "mp4" or one that contains it. Video and image paths point to a hidden folder under external
     * storage, documents and text to the app storage path. PDF files get no action here.
     */
    private void openMediaFile(String fileName, int position) {

        String fileType = AppUtils.getFileExtension(fileName);
        Bundle bundle = new Bundle();
        if (fileType.contains("mp4") || fileType.contains("m4v") || fileType.contains("mov") || fileType.contains("3gp") || fileType.contains("wmv")) {

            // Built as external storage root, then a hidden directory, then the file name.
            bundle.putString("url", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "." + "asknlearn" + File.separator + fileName);
            bundle.putString("urltype", "19");
            bundle.putString("les_id", lesson.getLessonId());
            bundle.putBoolean("is_lesson", true);
            bundle.putString("res_id", lesson.getResources().get(position).getId());

            launchActivity(VideoViewActivity.class, bundle);

        } else if (fileType.contains("jpg") || fileType.contains("jpeg") || fileType.contains("png") || fileType.contains("tiff")
                || fileType.contains("tif") || fileType.contains("bmp") || fileType.contains("BMPF") || fileType.contains("gif")) {

            bundle.putString("image_uri", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "." + "asknlearn" + File.separator + fileName);
            bundle.putString("les_id", lesson.getLessonId());
            bundle.putBoolean("is_lesson", true);
            bundle.putString("res_id", lesson.getResources().get(position).getId());

            launchActivity(ZoomImageActivity.class, bundle);
        } else if (fileType.contains("mp3") || fileType.contains("m4a") || fileType.contains("wav")) {
            // A new stopwatch per opened file; its ticks reach the dialog through onTick and the
            // handler.
            audioPlayer = new Stopwatch(this);
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.audio_dialog_layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(getString(R.string.audio_play));
            dialog.setOnCancelListener(new LessonSubCancelListener(LessonSubActivity.this));

            playButton = (Button) dialog.findViewById(R.id.mp_audio_play_btn);
            stopButton = (Button) dialog.findViewById(R.id.mp_audio_stop_btn);

            // Stop starts disabled; the play listener handles the playback state from there.
            disableButton(stopButton);

            filenameView = (TextView) dialog.findViewById(R.id.audio_filename_textview);
            filenameView.setText(fileName);

            timerView = (TextView) dialog.findViewById(R.id.audio_timer_textview);

            playButton.setOnTouchListener(new PlayTouchListener(LessonSubActivity.this, fileName));
            stopButton.setOnTouchListener(new StopTouchListener(LessonSubActivity.this));
            dialog.show();
            // The recorder gets the activity handler, which handles 2001 (tick text) and 2003
            // (stop and reset the buttons).
            AudioRecorder.getInstance(LessonSubActivity.this).setHandler(handler);
        } else if (fileType.contains("doc")) {
            openFile(fileName, "application/msword");

        } else if (fileType.contains("ppt")) {
            openFile(fileName, "application/vnd.ms-powerpoint");
        } else if (fileType.contains("xls")) {
            openFile(fileName, "application/vnd.ms-excel");
        } else if (fileType.contains("pdf")) {

        } else if (fileType.contains("txt")) {
            // The text reader receives a path plus the les_id, is_lesson and res_id extras from
            // the bundle.
            String path = AppUtils.getAppStoragePath() + fileName;
            Intent txtIntent = new Intent(this, TextReadActivity.class);
            txtIntent.putExtra("path", path);

            bundle.putString("les_id", lesson.getLessonId());
            bundle.putBoolean("is_lesson", true);
            bundle.putString("res_id", lesson.getResources().get(position).getId());

            txtIntent.putExtras(bundle);
            startActivity(txtIntent);
        }

    }

    /**
     * Opens a decrypted file from app storage in an outside app, through a FileProvider URI. The
     * authority is the package name plus ".provider", which must match a provider the app
     * declares. The read-permission flag lets the viewer read that URI.
     */
    private void openFile(String filePath, String docType) {
        File pdfFile = new File(AppUtils.getAppStoragePath() + filePath);
        Intent intent = new Intent();
        // setFlags replaces any earlier flags, so it has to come before the addFlags calls.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this,
                this.getApplicationContext().getPackageName() + ".provider", pdfFile), docType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            // Thrown mainly when no installed app handles this MIME type; the user only sees a
            // snackbar.
            showSnackbar(getString(R.string.App_missing));
        }
    }

    private void showSnackbar(String message) {
        // The coordinator is looked up again on every call, so this works before any other view
        // lookups.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

        snackbar.show();
    }

    /**
     * Updates the resource's flags on the calling thread under the activity lock, then posts the
     * UI work to the main thread.
     */
    @Override
    public void onDownloadComplete(final int position, final boolean isUploaded) {
        synchronized (this) {

            lesson.getResources().get(position).setDownloading(false);
            lesson.getResources().get(position).setDownloaded(true);
            // Only uploaded resources are marked encrypted, both in memory and in the store, by
            // resource id.
            if (isUploaded) {
                lesson.getResources().get(position).setEncrypted(isUploaded);
                ProgressStore.getInstance(this).updateResourceEncrypted(isUploaded, lesson.getResources().get(position).getId());
            }

            LessonSubActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showSnackbar(getString(R.string.download_completed));

                    // The row is redrawn only if the plain file exists in app storage after the
                    // download.
                    if (AppUtils.existsInAppStorage(AppUtils.getFileNameFromPath(lesson.getResources().get(position).getUrl()))) {
                        // Refresh the row icon if the downloaded resource's row is currently visible.
                        if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                            // A row's child index is its position minus the first visible
                            // position: position 7 with row 5 at the top is child 2. The title
                            // check guards against a recycled row now showing another resource.
                            String title = ((TextView) listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.mobsub_title_textview)).getText().toString();
                            if(lesson.getResources().get(position).getTitle().equalsIgnoreCase(title)) {
                                RelativeLayout parentLayout = (RelativeLayout) listView.getChildAt(position - listView.getFirstVisiblePosition());
                                ImageView img = (ImageView) parentLayout.findViewById(R.id.mobsub_imageview);
                                // The tag holds the type's own drawable, so this swaps the
                                // to-download icon for the downloaded one.
                                img.setImageResource(getIconResId(parentLayout));
                            }
                        }
                    }
                }

            });
        }

    }

    @Override
    public void onDownloadFailed(int position) {
        // Clearing the flag lets a later tap or download-all try again.
        lesson.getResources().get(position).setDownloading(false);
        showSnackbar(getString(R.string.download_failed) + " " + lesson.getResources().get(position).getTitle());
    }

    /**
     * getView stores the drawable id as an Integer tag on the icon; a view without that icon gives
     * 0.
     */
    private int getIconResId(View view) {
        RelativeLayout parentLayout = (RelativeLayout) view;
        if (parentLayout.findViewById(R.id.mobsub_imageview) != null) {
            return (Integer) parentLayout.findViewById(R.id.mobsub_imageview).getTag();
        } else {
            return 0;
        }
    }

    /**
     * Scans only the visible rows and finds the downloading one by a case-insensitive title match,
     * so rows with the same title all show the bar. The bar hides itself at 100.
     */
    @Override
    public void onDownloadProgress(final int progress, int position) {
        synchronized (this) {

            for (int i = 0; i < listView.getChildCount(); i++) {
                if (lesson.getResources().get(position).getTitle().equalsIgnoreCase(((TextView) listView.getChildAt(i).findViewById(R.id.mobsub_title_textview)).getText().toString())) {
                    listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.VISIBLE);
                    ((ProgressBar) listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar)).setProgress(progress);
                    if (progress == 100)
                        listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
                } else {
                    // On non-matching rows the bar is hidden only when the downloading resource is
                    // both non-downloadable and already downloaded.
                    if (!lesson.getResources().get(position).isDownloadable()) {
                        if (lesson.getResources().get(position).isDownloaded()) {
                            listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * The time string goes through a message to the handler, which was created on the main thread,
     * so the TextView is updated there.
     */
    @Override
    public void onTick(String timeString) {
        Bundle bundle = new Bundle();
        bundle.putString("time", timeString);
        Message msg = handler.obtainMessage();
        msg.what = 2001;
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public void onTimerStarted() {}

    @Override
    public void onTimerStopped() {}

    /**
     * A Handler built with no looper uses the looper of the thread that creates the activity, here
     * the main thread. Both cases need the audio dialog views and stopwatch from openMediaFile.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2001:
                    timerView.setText("Playing: " + msg.getData().getString("time"));
                    break;
                case 2003:

                    audioPlayer.stop();
                    enableButton(playButton);
                    disableButton(stopButton);
                    break;
            }
        }

    };
    /**
     * True only strictly between the two ISO dates: on the from or to instant itself it is false.
     * A date that fails to parse is printed and gives false.
     */
    boolean isWithinPeriod(String expiryFromDate, String expiryToDate) {
        Date today = new Date();
        Date to = null;
        Date from = null;
        try {
            from = AppUtils.createIsoDateFormat().parse(expiryFromDate);
            to = AppUtils.createIsoDateFormat().parse(expiryToDate);

            return today.after(from) && today.before(to);

        } catch (ParseException e) {
            System.out.println("Error: " + e.toString());
        }
        return false;
    }
    /**
     * The pressed state is cleared here and set in disableButton, so a disabled button also looks
     * pressed.
     */
    void enableButton(Button button) {
        button.setEnabled(true);
        button.setPressed(false);
    }
    void disableButton(Button button) {
        button.setEnabled(false);
        button.setPressed(true);
    }
    /**
     * Reads lesson.getResources() on every call rather than copying it, so notifyDataSetChanged
     * after reloadLesson shows the new statuses.
     */
    class ResourceAdapter extends BaseAdapter {
        class ViewHolder {
            private ImageView icon;
            private TextView titleView;
            private TextView typeView;
            private TextView statusView;
            private ImageView statusIcon;
        }

        /**
         * Scratch values overwritten by each getView call.
         */
        private int typeId = 0;
        private String extension = "";

        @Override
        public int getCount() {
            return lesson.getResources().size();
        }

        @Override
        public Object getItem(int position) {
            return lesson.getResources().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, matching how every callback indexes the resource list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Views are looked up once per new row and kept in the tag; recycled rows reuse the
            // holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mobileprosub_item_layout, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.mobsub_imageview);
                holder.titleView = (TextView) convertView.findViewById(R.id.mobsub_title_textview);
                holder.typeView = (TextView) convertView.findViewById(R.id.mobsub_filetype_textview);
                holder.statusView = (TextView) convertView.findViewById(R.id.mobsub_resource_status);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.resource_status_imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String status = "";
            try {
                // A null status throws here and is treated as empty, which shows no status icon.
                status = lesson.getResources().get(position).getStatus().toLowerCase();
            } catch (Exception e) {
                status = "";
            }
            holder.titleView.setText(lesson.getResources().get(position).getTitle());
            holder.typeView.setText(lesson.getResources().get(position).getType());

            if (AppUtils.isBlank(lesson.getResources().get(position).getStatus())) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
            // Compares the lowercased status, so "Completed" and "COMPLETED" both show the
            // complete icon.
            switch (status) {
                case "completed":
                    holder.statusIcon.setImageResource(R.drawable.ic_prog_complete_24dp);
                    break;
                case "incomplete":
                    holder.statusIcon.setImageResource(R.drawable.ic_prog_incomplete_24dp);
                    break;
                case "not attempted":
                    holder.statusIcon.setImageResource(0);
                    break;
                case "submitted":
                    holder.statusIcon.setImageResource(R.drawable.ic_prog_complete_24dp);
                    break;
                default:
                    holder.statusIcon.setImageResource(0);
                    break;
            }

            // The done image and info panel are hidden as soon as any row's status is not exactly
            // "Completed", also while the statuses have not come. This check is case-sensitive, unlike
            // the switch above.
            if (!"Completed".equals(lesson.getResources().get(position).getStatus())) {
                doneImage.setVisibility(View.GONE);
                infoWrap.setVisibility(View.GONE);

            }
            // The type id decides the icon first; the URL extension counts only when no type id
            // matches, and the type id must parse as an int.
            typeId = Integer.parseInt(lesson.getResources().get(position).getTypeId());
           extension = AppUtils.getFileExtension(lesson.getResources().get(position).getUrl());

            // A submitted resource shows the downloaded icon, yet the tag stays mp_red_circle, so
            // a tap still goes to the quiz or upload branch.
            if (typeId == 57 || typeId == 58 || typeId == 18 || typeId == 61 || typeId == 89) {
                if (lesson.getResources().get(position).getStatus() != null && lesson.getResources().get(position).getStatus().equalsIgnoreCase("submitted")) {
                    holder.icon.setImageResource(R.drawable.mp_downloadedres);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_red_circle);
                }
                holder.icon.setTag(R.drawable.mp_red_circle);
            } else
            if (typeId == 2) {
                holder.icon.setImageResource(R.drawable.mp_zip);
                holder.icon.setTag(R.drawable.mp_zip);
            } else if (typeId == 14) {
                holder.icon.setImageResource(R.drawable.mp_scribd);
                holder.icon.setTag(R.drawable.mp_scribd);
            } else if (typeId == 10 || typeId == 11 || typeId == 48 || typeId == 47 || typeId == 43 || typeId == 54) {
                holder.icon.setImageResource(R.drawable.mp_internetsearch);
                holder.icon.setTag(R.drawable.mp_internetsearch);
            } else if (typeId == 16) {
                holder.icon.setImageResource(R.drawable.mp_youtube);
                holder.icon.setTag(R.drawable.mp_youtube);
            } else if (typeId == 20) {
                holder.icon.setImageResource(R.drawable.mp_forum);
                holder.icon.setTag(R.drawable.mp_forum);
            } else if (typeId == 21) {
                holder.icon.setImageResource(R.drawable.mp_survey);
                holder.icon.setTag(R.drawable.mp_survey);
            } else if (typeId == 22) {
                holder.icon.setImageResource(R.drawable.mp_homework);
                holder.icon.setTag(R.drawable.mp_homework);
            } else if (typeId == 40) {
                holder.icon.setImageResource(R.drawable.mp_wiki);
                holder.icon.setTag(R.drawable.mp_wiki);
            } else if (typeId == 41) {
                holder.icon.setImageResource(R.drawable.mp_sildeshare);
                holder.icon.setTag(R.drawable.mp_sildeshare);
            } else if (typeId == 42) {
                holder.icon.setImageResource(R.drawable.mp_docstoc);
                holder.icon.setTag(R.drawable.mp_docstoc);
            } else if (typeId == 50) {
                holder.icon.setImageResource(R.drawable.mp_issuu);
                holder.icon.setTag(R.drawable.mp_issuu);} else if (typeId == 210) {
                holder.icon.setImageResource(R.drawable.mp_linkfoldersnew);
                holder.icon.setTag(R.drawable.mp_linkfoldersnew);
            }  else if (typeId == 15 || typeId == 17) {
                holder.icon.setImageResource(R.drawable.scorm_content);
                holder.icon.setTag(R.drawable.scorm_content);
            } else if (extension.equalsIgnoreCase("pdf")) {
                if (lesson.getResources().get(position).isDownloaded()) {
                    holder.icon.setImageResource(R.drawable.mp_pdf);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_pdf);
            } else if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("m4a") || extension.equalsIgnoreCase("wav")) {
                if (lesson.getResources().get(position).isDownloaded()) {
                    holder.icon.setImageResource(R.drawable.mp_sound);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_sound);
            } else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("m4v") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("wmv")) {
                if (lesson.getResources().get(position).isDownloaded()) {
                    holder.icon.setImageResource(R.drawable.mp_vid);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_vid);
            } else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("tiff") || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("tif") || extension.equalsIgnoreCase("bmp") || extension.equalsIgnoreCase("BMPF")) {
                if (lesson.getResources().get(position).isDownloaded()) {
                    holder.icon.setImageResource(R.drawable.mp_image);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_image);
            } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("txt")) {
                if (lesson.getResources().get(position).isDownloaded()) {
                    holder.icon.setImageResource(R.drawable.mp_doc);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_doc);
            } else if (extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("csv")) {
                if (lesson.getResources().get(position).isDownloaded()) {
                    holder.icon.setImageResource(R.drawable.mp_xls);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_xls);
            } else if (extension.equalsIgnoreCase("pptx") || extension.equalsIgnoreCase("ppt")) {
                if (lesson.getResources().get(position).isDownloaded()) {
                    holder.icon.setImageResource(R.drawable.mp_ppt);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_ppt);
            } else {
                // Unknown extensions are tagged inaccessible, which onItemClick answers with the
                // unsupported-type toast.
                holder.icon.setImageResource(R.drawable.mp_inaccessibledownloads);
                holder.icon.setTag(R.drawable.mp_inaccessibledownloads);
            }
            // Otherwise the bar keeps whatever visibility the layout or the recycled row had.
            if (!lesson.getResources().get(position).isDownloadable() || lesson.getResources().get(position).isDownloaded()) {
                convertView.findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
            }


            return convertView;
        }
    }

    /** Shows a lesson that came from the server, with its name and its resources' statuses. */
    void showContent() {
        // Requires lesson to be set before the call, since its title is read here.
        listView.setVisibility(View.VISIBLE);
        getSupportActionBar().setSubtitle(lesson.getTitle());
        // reloadLesson notifies only an adapter that already exists.
        reloadLesson();
    }

    /**
     * Besides the URL, passes the lesson and resource ids, is_lesson true, and this screen's
     * "header_title" extra as "type".
     */
    private void openWebView(String url, int position) {
        synchronized (this) {
                Log.i("url",url);
            Log.i("lesson.getLessonId()",lesson.getLessonId());
            Log.i("get(pos).getId",lesson.getResources().get(position).getId());
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("url", url);
            i.putExtra("les_id", lesson.getLessonId());
            i.putExtra("res_id", lesson.getResources().get(position).getId());
            i.putExtra("is_lesson", true);
            i.putExtra("type", getIntent().getStringExtra("header_title"));

            startActivity(i);
        }
    }

}
