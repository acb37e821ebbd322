/*
 * Shows the resources of one course section that arrives in the launching intent, and opens,
 * downloads or plays each one when it is tapped. Each time the screen resumes, the section's
 * completion status is fetched from the server and the list adapter is rebuilt. The adapter maps
 * each resource's numeric type id, or failing that its URL extension, to a drawable and stores
 * that drawable id as the row icon's tag; onItemClick reads the tag back through getIconResource
 * and switches on it, so the two switches must stay in step. File resources open from an encrypted
 * "_en" copy in app storage when one exists; otherwise FileDownloader fetches them, and its
 * progress, completion and failure callbacks update the resource flags, the row's progress bar and
 * a "call_downloading" preference. Audio plays in a dialog, and a Handler carries timer ticks to
 * the UI with message codes 2001 and 2003.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.telvivan.wizlearnapp.Objects.CourseSection;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.dialogs.AlertFragment;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.AudioRecorder;
import com.telvivan.wizlearnapp.util.CourseRepository;
import com.telvivan.wizlearnapp.util.FileCipher;
import com.telvivan.wizlearnapp.util.FileDownloader;
import com.telvivan.wizlearnapp.util.Stopwatch;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import lib.http.upload.UploadManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

/**
 * Lists the resources of a course section and opens, downloads or plays them.
 */

public class CourseResActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, FileDownloader.DownloadListener,Stopwatch.TimerListener{

    /**
     * System layout inflater, set in onCreate and used by ResourceAdapter to inflate row layouts.
     */
    private LayoutInflater inflater;
    /**
     * The list is given a new ResourceAdapter on every status refresh, not once in onCreate.
     */
    private ListView listView;
    /**
     * Overwritten by getView for each row it binds, so it holds the type name of the last row
     * drawn, not of any selected row.
     */
    private String resourceType;
    /**
     * Parcelable taken from the "section" intent extra. Every position handled in this class, from
     * the adapter or a download callback, is an index into its resource list.
     */
    private CourseSection section;
    private ProgressBar loadingBar;
    /**
     * Like resourceType, rewritten for each bound row by getView.
     */
    private String resourceUrl;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    /**
     * These views exist only while an audio dialog is open; they are looked up from the dialog in
     * openDownloadedFile.
     */
    private TextView audioFileNameView, audioTimerView;
    /**
     * Value of the "call_downloading" preference read at creation; "true" means a download was
     * started and no completion has reset it yet.
     */
    private String callDownloading;
    /**
     * Buttons of the audio dialog, reassigned each time an audio file is opened, and toggled by
     * the handler and the touch listeners.
     */
    Button audioPlayButton, audioStopButton;
    
    /**
     * A new Stopwatch is created for each audio file opened; its ticks come back through onTick.
     */
    Stopwatch audioPlayer;
    /**
     * Rebuilt after each status response, so the list stays empty until the first response or
     * failure arrives.
     */
    private ResourceAdapter adapter;


    /**
     * Created during construction, so it is bound to the main thread's looper and its messages
     * update views safely. It is also handed to AudioRecorder when an audio file opens, so
     * messages from that object arrive here too.
     */
    private Handler handler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 2001 carries a formatted time string under the "time" key (sent by onTick); 2003
            // marks the end of playback.
            switch (msg.what) {
                case 2001:
                    // Sets only the timer text; the audio dialog must have been opened first, or
                    // audioTimerView is still null.
                    audioTimerView.setText("Playing: " +msg.getData().getString("time"));
                    break;

                // This class only receives 2003; it does not send it, so it has to come from the
                // object that was given this handler.
                case 2003:
                    // playback finished: stop the timer and reset the buttons
                    audioPlayer.stop();
                    enableButton(audioPlayButton);
                    disableButton(audioStopButton);

                    break;
            }
        }
    };
    /**
     * Refresh the resources for the specified section
     */
    private void refreshResources(){
        // without a section there is nothing to refresh
        if (section == null) {
            // Hiding the bar here also keeps the adapter unset, so the list shows no rows when the
            // intent carried no section.
            loadingBar.setVisibility(View.GONE);
            return;
        }
        // The status URL identifies the section by course id and section id; the request is made
        // again on every onResume and onRestart.
        String url = UrlBuilder.getResourceStatusUrl(this, section.getCourseId(), section.getSectionId());
        Log.v("COURSE", url);
        HttpClient client = new HttpClient();
        // The response is asynchronous, so the list is filled and the loading bar hidden only when
        // one of these callbacks runs.
        client.get(url, new ResponseHandler() {

            @Override
            protected void handleSuccessMessage(String response) {
                // The repository merges the status XML into the same section object the adapter
                // reads, so the new adapter shows the updated statuses and access flags.
                CourseRepository.getInstance(CourseResActivity.this).applyResourceStatus(response, section);
                // A fresh adapter is set instead of calling notifyDataSetChanged, which also
                // resets the list's scroll position.
                adapter = new ResourceAdapter();
                listView.setAdapter(adapter);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {

                // On failure, content may be null; the log call still runs before the fallback
                // below.
                Log.v("COURSE", content);
                // Fallback document with one placeholder status record whose ids are all zero and
                // whose status fields are empty, so the section is still processed and the list
                // still appears when the request fails.
                String resource = "<ArrayOfObjCRResourceStatus><ObjCRResourceStatus><PUID>0</PUID><CourseID>0</CourseID><ResourceID>0</ResourceID><ResourceTypeID>0</ResourceTypeID><Status></Status><PrerquisitiesStatus></PrerquisitiesStatus></ObjCRResourceStatus></ArrayOfObjCRResourceStatus>";
                CourseRepository.getInstance(CourseResActivity.this).applyResourceStatus(resource, section);
                adapter = new ResourceAdapter();
                listView.setAdapter(adapter);
                // The loading bar is hidden on both paths, so the user is never left with a
                // spinner after a failed request.
                loadingBar.setVisibility(View.GONE);
            }
        });
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets a StrictMode thread policy that permits all operations, and it is applied before
        // the rest of setup runs on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Called after the thread policy and before setContentView, so the layout and every
        // findViewById below depend on this order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sec_res_layout);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The bar stays visible until refreshResources either finds no section or gets a response.
        loadingBar = (ProgressBar) findViewById(R.id.loading_secres_bar);

        // Request storage permission
        AppUtils.requestWriteStoragePermission(this,this);

        // Load the user's session cookies
        try {
            // A failure to load the session cookies is only printed; the screen keeps loading and
            // later requests go out without them.
            AppUtils.loadSessionCookies( this, "anllms");

        } catch (Exception e) {

            e.printStackTrace();
        }
        listView = (ListView) findViewById(R.id.sec_res_listview);
        // Matching the cache colour hint to the content background keeps the list from flashing a
        // different colour while it scrolls.
        listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
        listView.setOnItemClickListener(this);

        Intent intent = getIntent();
        // May be null if the extra is missing; several later paths check for null, but the item
        // handlers assume it is set.
        section = intent.getParcelableExtra("section");

        // The snackbar only warns; setup continues, and with an empty list no rows appear after
        // the refresh.
        if(section == null || section.getResources() == null || section.getResources().size() == 0) {
            showSnackbar(R.string.sorry_there_is_no_resource_for_this_section,Snackbar.LENGTH_LONG);
        }

        SharedPreferences settings = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
        // The school id is stored encrypted in preferences and has to be decrypted before it is
        // compared.
        String schoolID = AppUtils.decrypt(settings.getString("school_id", null));

        if (schoolID.equalsIgnoreCase("certis")){

        }
        ActionBar ab = getSupportActionBar();
        // Falls back to an empty title when no section was passed, so a null section does not fail
        // here.
        ab.setTitle(section != null ? section.getTitle() : "");
        ab.setSubtitle("");
        ab.setDisplayHomeAsUpEnabled(true);

        // Only the string "true" counts; a null or "false" value shows nothing. This restores the
        // processing notice when a download started earlier has not yet completed.
        callDownloading = settings.getString("call_downloading",null);
        if ("true".equals(callDownloading)){
            showSnackbar(R.string.processing_now,Snackbar.LENGTH_LONG);
        }


    }


    /**
     * Dispatch is driven by the tag on the row's icon, not by the resource's type id, so a row's
     * behaviour follows the drawable id getView chose for it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        try{
            // Only an access status equal to "true" lets the tap through. A null status throws
            // here and is handled by the catch below, which shows the same alert.
            if (!section.getResources().get(position).getAccessStatus().equals("true")) {
                AlertFragment.newInstance("Sorry, this resource is not available",section.getResources().get(position).getAccessStatus()).show(getFragmentManager(), "alertpicker");
                return;
            }

        }catch (Exception e){
            // Exits before the view-tracking request at the end, so a denied tap is never tracked.
            AlertFragment.newInstance("Sorry, this resource is not available",section.getResources().get(position).getAccessStatus()).show(getFragmentManager(), "alertpicker");


            return;
        }

        // Returns 0 for a row without an icon view, which falls to the default case and shows the
        // unsupported-file toast.
        int iconResource = getIconResource(view);

        try {
            // The try covers only UnsupportedEncodingException from the URL decoding and encoding
            // below; other exceptions propagate.
            switch (iconResource) {
                case R.drawable.mp_doc:
                case R.drawable.mp_xls:
                case R.drawable.mp_ppt:
                case R.drawable.mp_image:
                case R.drawable.mp_sound:
                    // All five document, sheet, slide, image and sound tags share this path, even
                    // though the adapter may show the to-download icon for them.
                    String wrdFileName = AppUtils.getFileNameFromPath(section.getResources().get(position).getUrl());
                    if (wrdFileName !=null) {
                        // An existing encrypted copy is used only when no download of the same
                        // item is running. For example, a file named notes.docx is looked up in
                        // storage as notes.docx_en.
                        if (AppUtils.existsInAppStorage(wrdFileName + "_en") && section.getResources().get(position).isDownloading() == false) {
                            // Decrypts the stored copy before opening; openDownloadedFile is then
                            // given the plain name, without the "_en" suffix.
                            FileCipher.decrypt(wrdFileName + "_en", this);
                            openDownloadedFile(wrdFileName, position);

                            // open file
                        } else {
                            // download file
                                downloadResource(position, false);

                        }
                    }else{

                        Toast.makeText(this,R.string.no_such_file_error ,Toast.LENGTH_LONG).show();

                    }
                    break;

                case R.drawable.mp_vid:
                    // Video follows the same open-or-download rule as the other files, but under
                    // its own tag.
                    String fileName = AppUtils.getFileNameFromPath(section.getResources().get(position).getUrl());
                    if (fileName !=null){

                        if (AppUtils.existsInAppStorage(fileName + "_en") && section.getResources().get(position).isDownloading() == false) {
                            // open file
                            FileCipher.decrypt(fileName + "_en", this);

                            openDownloadedFile(fileName, position);
                        } else {
                            // download
                            downloadResource(position, false);
                        }

                    }else{

                        Toast.makeText(this,R.string.no_such_file_error ,Toast.LENGTH_LONG).show();

                    }

                    break;
                // The red-circle tag belongs to type ids 57, 58 and 61, and the quiz tag to type
                // 18. Only type "18" opens anything here, so taps on the other three do nothing
                // besides the view tracking below.
                case R.drawable.mp_red_circle:
                case R.drawable.quiz:
                    if(section.getResources().get(position).getTypeId().equals("18")){
                        // open quiz taker
                            String quizUrl = UrlBuilder.getActivityUrl(this, "QuizTake", section.getResources().get(position).getUrl());
                            // The quiz page URL is built from the "QuizTake" activity name and the
                            // resource's stored URL, then shown in WebViewActivity.
                            openWebViewer(quizUrl, section.getCourseId(), section.getResources().get(position).getResourceId());

                    }
                    break;
                case R.drawable.mp_survey:
                    // Same pattern as quizzes, with the "SurveyTake" activity name.
                    String surveyUrl = UrlBuilder.getActivityUrl(this, "SurveyTake", section.getResources().get(position).getUrl());
                    openWebViewer(surveyUrl, section.getCourseId(), section.getResources().get(position).getResourceId());
                    break;

                case R.drawable.mp_forum:
                    // Forums leave the app through an ACTION_VIEW intent on a gateway URL that
                    // carries the course, section and resource ids. They are excluded from view
                    // tracking below.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(UrlBuilder.getGatewayUrl(this, "Forum", section.getResources().get(position).getUrl(), section.getCourseId(), section.getSectionId(), section.getResources().get(position).getResourceId())));
                    startActivity(intent);
                    break;

                case R.drawable.mp_homework:
                    // Homework uses the "Homework" activity page inside the in-app web viewer.
                    String homeworkUrl = UrlBuilder.getActivityUrl(this, "Homework", section.getResources().get(position).getUrl());
                    openWebViewer(homeworkUrl, section.getCourseId(), section.getResources().get(position).getResourceId());
                    break;


                // These hosted-content types open their stored URL in the web viewer as it is,
                // without any wrapping or decoding.
                case R.drawable.mp_wiki : case R.drawable.mp_sildeshare : case R.drawable.mp_docstoc : case R.drawable.mp_vimeo : case R.drawable.mp_scribd : case R.drawable.mp_issuu :
                    openWebViewer(section.getResources().get(position).getUrl(), section.getCourseId(), section.getResources().get(position).getResourceId());
                    break;


                case R.drawable.mp_internetsearch:
                    // The internet-search tag covers type ids 10, 11, 13, 43, 47, 48, 54 and 298,
                    // and only type 10 gets the blog test.
                    if(section.getResources().get(position).getTypeId().equals("10")){
                        // The blog test is case-insensitive, because the URL is lowercased before
                        // the substring check.
                        if (section.getResources().get(position).getUrl().toLowerCase().contains("aablogs/bl_viewblog.aspx")) {

                            // A null page URL skips the Custom Tab, so nothing opens for that tap.
                            String url = UrlBuilder.getWebPageUrl(this, "Lesson_Viewer_WebPage", section.getResources().get(position).getUrl());

                            if(url != null){
                                // Blog pages open in a Chrome Custom Tab tinted with the primary
                                // colour, rather than in WebViewActivity.
                                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                intentBuilder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                                intentBuilder.setShowTitle(true);
                                CustomTabsIntent customTabsIntent = intentBuilder.build();
                                Uri uri = Uri.parse(url);
                                customTabsIntent.intent.setData(uri);
                                ContextCompat.startActivity(this, customTabsIntent.intent, customTabsIntent.startAnimationBundle);

                            }

                        } else {

                            if (section.getResources().get(position).getTypeId().equals("10"))
                                openWebViewer(URLDecoder.decode(section.getResources().get(position).getUrl(), "UTF-8"), section.getCourseId(), section.getResources().get(position).getResourceId());
                            else
                                openWebViewer(UrlBuilder.getWebPageUrl(this, "Lesson_Viewer_WebPage", section.getResources().get(position).getUrl()), section.getCourseId(), section.getResources().get(position).getResourceId());
                        }
                    }else{

                        // For types other than 10, the stored URL is wrapped in a
                        // "Lesson_Viewer_WebPage" URL instead of being decoded.
                        if (section.getResources().get(position).getTypeId().equals("10"))
                            openWebViewer(URLDecoder.decode(section.getResources().get(position).getUrl(), "UTF-8"), section.getCourseId(), section.getResources().get(position).getResourceId());
                        else
                            openWebViewer(UrlBuilder.getWebPageUrl(this, "Lesson_Viewer_WebPage", section.getResources().get(position).getUrl()), section.getCourseId(), section.getResources().get(position).getResourceId());
                    }

                    break;
                case R.drawable.mp_youtube :

                    // The stored URL is UTF-8 URL-decoded before the web viewer gets it.
                    openWebViewer(URLDecoder.decode(section.getResources().get(position).getUrl(), "UTF-8"), section.getCourseId(), section.getResources().get(position).getResourceId());

                    break;

                case R.drawable.mp_pdf:
                    // A null file name throws a NullPointerException on trim, which the catch
                    // below does not handle.
                    String valPdfUrl = AppUtils.getFileNameFromPath(section.getResources().get(position).getUrl());
                    if (valPdfUrl.trim() != null) {

                        String lesson_id = section.getCourseId();
                        String sourcetype = "course";
                        String flashdocName = section.getResources().get(position).getFlashdocName();
                        // PDFs are never downloaded from here; they are shown through a flashdoc
                        // viewer URL built from the flashdoc name, the course id and the source
                        // type "course".
                        String pdfUrl = UrlBuilder.getFlashdocUrl(this, "Lesson_Viewer_Flashdoc", flashdocName, lesson_id, sourcetype);
                        openWebViewer(pdfUrl, section.getCourseId(), section.getResources().get(position).getResourceId());

                    } else {
                        Toast.makeText(this,R.string.the_file_does_not_exist, Toast.LENGTH_LONG).show();
                    }

                    break;

                case R.drawable.scorm_content:
                    // SCORM content opens outside the app through ACTION_VIEW on a URL built from
                    // the course, resource and section ids, and it is not tracked below.
                    Uri uri = Uri.parse(UrlBuilder.getScormUrl(this,section.getCourseId(),section.getResources().get(position).getResourceId(), section.getSectionId()));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;

                case R.drawable.mp_zip:
                        // Zip-typed resources (type id 2) are sent on by the extension found in
                        // the resource's file name.
                        openZipResource(position);
                    break;
                case R.drawable.mp_seminar:
                    // This can finish the activity when the seminar app is missing; the tracking
                    // request below still runs afterwards.
                    launchSeminar(position);

                    break;
                default:
                    // Reached for a tag of 0 or of mp_inaccessibledownloads, the tag set for
                    // unrecognised extensions.
                    Toast.makeText(this,R.string.this_file_is_not_supported_on_mobile_app, Toast.LENGTH_LONG).show();
            }
        }catch (UnsupportedEncodingException e) {
                // An encoding failure is only printed, and the tracking below still runs.
                e.printStackTrace();
            }
        // The tag is read again because the code above may have started activities or a download,
        // while the row view keeps the same tag.
        iconResource = getIconResource(view);

        // Every tap that passed the access check is tracked, including ones that showed a toast,
        // started a download or did nothing, except SCORM and forum taps.
        if (iconResource != R.drawable.scorm_content && iconResource != R.drawable.mp_forum) {

            String url = UrlBuilder.getViewTrackingUrl(this,section.getCourseId(),section.getResources().get(position).getResourceId());

            // The view-tracking request is sent through the UploadManager singleton, and
            // CourseResCallback receives the result.
            UploadManager.getInstance().request(url, new CourseResCallback(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow acts like the back button, because onCreate enables it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Android calls onResume after onRestart, so returning to this screen sends two status
        // requests and builds the adapter twice.
        refreshResources();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return from a viewer or download, so statuses changed elsewhere show up in
        // the list.
        refreshResources();

    }

    /**
     * Opens the seminar through the logon gateway, or the store page when the seminar app is missing.
     */
    private void launchSeminar(int position) throws UnsupportedEncodingException {
        String encParam ="";
        String puid, schoolID, password;
        String qId;


        // For seminars, the resource's stored URL field holds the seminar id that is sent as qid.
        qId = section.getResources().get(position).getUrl();

        SharedPreferences sp = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
        // puid, school id and password are stored encrypted in preferences and decrypted here; a
        // missing entry passes null to decrypt.
        puid =  AppUtils.decrypt(sp.getString("puid", null));
        schoolID =  AppUtils.decrypt(sp.getString("school_id", null));
        password = AppUtils.decrypt(sp.getString("password", null));

        // puid is sent with a leading underscore; qid and the password are URL-encoded on their
        // own, but the assembled parameter string is not encoded again before it is appended.
        encParam = "puid=" + "_"+puid +"&app=vcubeSeminar&qid=" +URLEncoder.encode(qId, "UTF-8")+ "&device=android&usrpw="+URLEncoder.encode(password, "UTF-8")+"&paramtype=android" ;

        // The gateway path is the base URL, then the school id, then Mobile/LogonGateway.aspx.
        String url_param = UrlBuilder.getBaseUrl() + "/" +schoolID+ "/Mobile/LogonGateway.aspx?param="+encParam;
        boolean installed =false;

        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the seminar package is absent, so
            // reaching the next line means it is installed.
            packageManager.getPackageInfo("air.jp.co.vcube.mobile.Seminar", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }

        // When the app is installed, the gateway URL opens in a Custom Tab with slide animations
        // for entry and exit.
        if(installed) {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

            intentBuilder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
            intentBuilder.setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right);

            intentBuilder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            intentBuilder.setShowTitle(true);
            CustomTabsIntent customTabsIntent = intentBuilder.build();
            Uri uri = Uri.parse(url_param);
            customTabsIntent.intent.setData(uri);
            ContextCompat.startActivity(this, customTabsIntent.intent, customTabsIntent.startAnimationBundle);
        } else {

            // Without the seminar app, the user is sent to its store listing through a market:
            // URI.
            Intent intentMarketPlace = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=air.jp.co.vcube.mobile.Seminar"));
            try{
                startActivity(intentMarketPlace);
            }catch (Exception e){
                // The alert appears when no app on the device can handle the market: URI.
                AlertFragment.newInstance("Play Missing","Your Android device does not have Google Play App, please install it.").show(getFragmentManager(), "alertpicker");
            }
            // In the not-installed branch the activity finishes whether the store opened or the
            // alert was shown.
            finish();
        }
    }
    private void openZipResource(int position){
            String fileUrl = AppUtils.getFileNameFromPath(section.getResources().get(position).getUrl());
            if (fileUrl !=null){

                // Keeps the text from the last dot on, dot included, so "clip.mp4" gives ".mp4";
                // the checks below match substrings of it.
                String zipName =fileUrl.substring(fileUrl.lastIndexOf("."),fileUrl.length());

                // Case-sensitive substring tests, so ".MP4" fails them while ".BMPF" passes;
                // anything that fails opens in the web viewer instead.
                if (zipName.contains("mp4") || zipName.contains("mp3") || zipName.contains("pdf")|| zipName.contains("3gp")||
                        zipName.contains("jpg")|| zipName.contains("png")|| zipName.contains("jpeg")|| zipName.contains("gif")||
                        zipName.contains("m4v")|| zipName.contains("mov")|| zipName.contains("wav")|| zipName.contains("tiff")||
                        zipName.contains("tif")|| zipName.contains("bmp")|| zipName.contains("BMPF")){

                    // Unlike the tap handler, this path ignores whether a download of the item is
                    // already running before it opens the encrypted copy.
                    if (AppUtils.existsInAppStorage(fileUrl + "_en")) {
                        FileCipher.decrypt(fileUrl + "_en",this);
                        openDownloadedFile(fileUrl, position);

                        // open file
                    } else {
                        // download file
                        downloadResource(position, false);

                    }

                }else {

                    // Non-media zip resources are given to the web viewer using their raw stored
                    // URL.
                    String zipUrl = section.getResources().get(position).getUrl();

                    openWebViewer(zipUrl, section.getCourseId(), section.getResources().get(position).getResourceId());

                }

            }
            else{

                Toast.makeText(this,R.string.no_such_file_error ,Toast.LENGTH_LONG).show();

            }
    }

    private void downloadResource(int resourcePosition, boolean overwrite) {
        // Checks the plain file name, not the "_en" copy, and does nothing when that file is
        // already in app storage.
        if (AppUtils.existsInAppStorage(AppUtils.getFileNameFromPath(section.getResources().get(resourcePosition).getUrl()))) {

        } else {

            // The downloading flag blocks a second download of the same item while one is running,
            // for example from a second tap.
            if(!(section.getResources().get(resourcePosition).isDownloading())){

                // The flag is set before the downloader starts, and onDownloadComplete or
                // onDownloadFailed clears it.
                section.getResources().get(resourcePosition).setDownloading(true);
                // Shares AppUtils.cookieManager so the download carries the session cookies loaded
                // in onCreate; the list position is passed so the callbacks can find the resource
                // again.
                FileDownloader downloader = new FileDownloader(this,
                        section.getResources().get(resourcePosition).getUrl(),
                        AppUtils.cookieManager,
                        resourcePosition,

                        AppUtils.getFileNameFromPath(section.getResources().get(resourcePosition).getUrl()),
                        overwrite);
                downloader.start();

                SharedPreferences settings = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Persisted so that a new instance of this screen shows the processing notice
                // again in onCreate; onDownloadComplete sets it back to "false".
                editor.putString("call_downloading","true");
                editor.commit();
                // show processing...
                showSnackbar(R.string.processing_now,Snackbar.LENGTH_INDEFINITE);
            }

        }
    }


    void enableButton(Button button)
    {
        // Clearing the pressed state undoes the pressed look that disableButton applies.
        button.setEnabled(true);
        button.setPressed(false);
    }
    private int getIconResource(View view) {

        // The cast assumes every row's root is a RelativeLayout, which is true for the row layout
        // the adapter inflates.
        RelativeLayout relativeLayout = (RelativeLayout)view;
        if (relativeLayout.findViewById(R.id.mobsub_imageview) != null) {
            // The tag is always an Integer drawable id set by getView; unboxing a row icon that
            // was never tagged would throw.
            return (Integer)relativeLayout.findViewById(R.id.mobsub_imageview).getTag();

        } else {
            // A row without the icon view gives 0, which matches no case in onItemClick.
            return 0;
        }
    }

    private void openWebViewer(String resourceUrl, String lesson_id, String resourceid) {
        // Locks on the activity, the same monitor used by the download callbacks and
        // startActivityWithExtras.
        synchronized (this) {
            Intent intent = new Intent(CourseResActivity.this,
                    WebViewActivity.class);
            // The receiving WebViewActivity gets the course id under "les_id", with is_lesson set
            // to false and the fixed type "View Resource".
            intent.putExtra("url", resourceUrl);
            intent.putExtra("les_id", lesson_id);
            intent.putExtra("res_id", resourceid);
            intent.putExtra("is_lesson", false);
            intent.putExtra("type", "View Resource");
            startActivity(intent);
        }
    }

    /**
     * Only the plain file name counts, so an encrypted "_en" copy alone does not mark the resource
     * as downloaded here; a name that cannot be worked out counts as not downloaded.
     */
    public boolean isDownloaded(String url){
        String fileName = AppUtils.getFileNameFromPath(url);
        if (fileName !=null){
            if(AppUtils.existsInAppStorage(fileName)){

                return true;
            }else {


                return false;
            }

        }else{

            return false;
        }


    }

    /**
     * Reads section from the activity on every call; it is only created after refreshResources has
     * confirmed the section is not null.
     */
    class ResourceAdapter extends BaseAdapter {
        /**
         * Scratch values overwritten for each row in getView; they hold no per-row state between
         * calls.
         */
        private int resourceTypeId = 0;
        private String fileExtension = "";




        @Override
        public int getCount() {
            // Reflects the resource list as it is now; positions used anywhere in the activity are
            // indexes into this same list.
            return section.getResources().size();
        }

        @Override
        public Object getItem(int position) {
            return section.getResources().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are recycled through the ViewHolder stored in the row's tag, so every field below
         * has to be set again on every call to avoid showing another item's data.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ResourceAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mobileprosub_item_layout, null);




                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.mobsub_imageview);
                holder.titleView = (TextView) convertView.findViewById(R.id.mobsub_title_textview);
                holder.typeView = (TextView) convertView.findViewById(R.id.mobsub_filetype_textview);
                holder.statusView = (TextView) convertView.findViewById(R.id.mobsub_resource_status);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.resource_status_imageview);
                holder.numberView = (TextView) convertView.findViewById(R.id.mobsub_resourceNo_textview);
                holder.downloadButton = (ImageView) convertView.findViewById(R.id.download_action);

                // The holder is kept on the row so a recycled view skips the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageView dimg = (ImageView) convertView.findViewById(R.id.download_action);
            // Tag and listener are set again on each bind because a recycled row may now stand for
            // a different position.
            dimg.setTag(new Integer(position));
            dimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a download only when isDownloaded finds no plain file in storage;
                    // downloadResource also skips the item if it is already downloading.
                    if (!isDownloaded(section.getResources().get(position).getUrl())) {

                        downloadResource(position, false);
                        showSnackbarText("Downloading...",Snackbar.LENGTH_LONG);
                    } else {
                        showSnackbarText("file already downloaded",Snackbar.LENGTH_LONG);
                    }
                }
            });

            holder.titleView.setText(section.getResources().get(position).getTitle());

            String status = "";
            try {
                // A null status throws here and leaves status empty, which matches none of the
                // cases below.
                status = section.getResources().get(position).getStatus().toLowerCase();

            } catch (Exception e) {
                // ignore missing status
            }
            // The per-row download button is hidden for every row, so its click listener above is
            // never reachable from the list as shown.
            holder.downloadButton.setVisibility(View.GONE);
            resourceUrl = section.getResources().get(position).getUrl();
            resourceType = section.getResources().get(position).getTypeName();

            // Flashdoc resources are labelled "Flashdoc-Webviewer" in the type line; all other
            // type names are shown as they arrive.
            if(resourceType.equalsIgnoreCase("flashdoc")){

                resourceType = "Flashdoc-Webviewer";

            }
            holder.typeView.setText(resourceType);
            // The number is set and then hidden straight away, so the row never shows it.
            holder.numberView.setText(Integer.toString(position + 1));
            holder.numberView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            // A blank status skips the switch, leaving the status icon and the title style as the
            // recycled row had them.
            if (AppUtils.isBlank(section.getResources().get(position).getStatus())) {
                holder.statusView.setVisibility(View.GONE);
            } else {

                holder.statusView.setVisibility(View.GONE);

                // Matched against the lowercased status: completed, passed and submitted items get
                // the complete icon; incomplete and failed items get the incomplete icon.
                switch (status) {
                    case "complete":
                    case "completed":
                        holder.statusIcon.setImageResource(R.drawable.ic_prog_complete_24dp);
                        holder.titleView.setTypeface(Typeface.DEFAULT);
                        break;

                    case "incomplete":
                        holder.statusIcon.setImageResource(R.drawable.ic_prog_incomplete_24dp);
                        holder.titleView.setTypeface(Typeface.DEFAULT);
                        break;
                    // "not attempted" clears the icon and puts the title in bold, so items not yet
                    // opened stand out.
                    case "not attempted":
                        holder.statusIcon.setImageResource(0);
                        holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                        break;

                    case"pass": case "submitted":
                        holder.statusIcon.setImageResource(R.drawable.ic_prog_complete_24dp);
                        holder.titleView.setTypeface(Typeface.DEFAULT);
                        break;
                    case "fail":
                        holder.statusIcon.setImageResource(R.drawable.ic_prog_incomplete_24dp);
                        holder.titleView.setTypeface(Typeface.DEFAULT);
                        break;
                    // Unknown statuses clear the icon but leave the title typeface as it was.
                    default:
                        holder.statusIcon.setImageResource(0);
                }
            }

            // A type id that is not numeric makes parseInt throw a NumberFormatException out of
            // getView.
            resourceTypeId = Integer.parseInt(section.getResources().get(position).getTypeId());
            // Used only in the default branch, for types without a fixed icon.
            fileExtension = AppUtils.getFileExtension(section.getResources().get(position).getUrl());

            // The drawable id given to setTag here is the key onItemClick switches on, so adding a
            // type means updating both switches.
            switch (resourceTypeId) {
                // For types 57, 58 and 61, a "submitted" status shows the downloaded-resource
                // icon; otherwise the red circle is shown.
                case 57 : case 58 : case 61:
                    if(section.getResources().get(position).getStatus() != null && section.getResources().get(position).getStatus().equalsIgnoreCase("submitted")){
                        holder.iconView.setImageResource(R.drawable.mp_downloadedres);
                        holder.statusIcon.setImageResource(R.drawable.ic_prog_complete_24dp);
                    }else {
                        holder.iconView.setImageResource(R.drawable.mp_red_circle);
                        holder.statusIcon.setImageResource(0);
                    }
                    // Whatever icon is shown, the tag is always the red circle, and onItemClick
                    // only acts on that tag for type 18.
                    holder.iconView.setTag(R.drawable.mp_red_circle);
                    // Clears the status icon again, so these rows never show one, even a submitted
                    // item that just had the complete icon set.
                    holder.statusIcon.setImageResource(0);
                    break;

                case 18:
                    holder.iconView.setImageResource(R.drawable.quiz);
                    holder.iconView.setTag(R.drawable.quiz);
                    break;

                case 2:
                    holder.iconView.setImageResource(R.drawable.mp_zip);
                    holder.iconView.setTag(R.drawable.mp_zip);
                    break;

                case 16:
                    holder.iconView.setImageResource(R.drawable.mp_youtube);
                    holder.iconView.setTag(R.drawable.mp_youtube);
                    break;

                case 20:
                    holder.iconView.setImageResource(R.drawable.mp_forum);
                    holder.iconView.setTag(R.drawable.mp_forum);
                    break;

                case 21:
                    holder.iconView.setImageResource(R.drawable.mp_survey);
                    holder.iconView.setTag(R.drawable.mp_survey);
                    break;

                case 22:
                    holder.iconView.setImageResource(R.drawable.mp_homework);
                    holder.iconView.setTag(R.drawable.mp_homework);
                    break;

                case 14:
                    holder.iconView.setImageResource(R.drawable.mp_scribd);
                    holder.iconView.setTag(R.drawable.mp_scribd);
                    break;

                case 10: case 11:case 48: case 298: case 47: case 43: case 54: case 13:
                    holder.iconView.setImageResource(R.drawable.mp_internetsearch);
                    holder.iconView.setTag(R.drawable.mp_internetsearch);
                    break;

                case 40:
                    holder.iconView.setImageResource(R.drawable.mp_wiki);
                    holder.iconView.setTag(R.drawable.mp_wiki);
                    break;

                case 41:
                    holder.iconView.setImageResource(R.drawable.mp_sildeshare);
                    holder.iconView.setTag(R.drawable.mp_sildeshare);
                    break;

                case 42:
                    holder.iconView.setImageResource(R.drawable.mp_docstoc);
                    holder.iconView.setTag(R.drawable.mp_docstoc);
                    break;

                case 50:
                    holder.iconView.setImageResource(R.drawable.mp_issuu);
                    holder.iconView.setTag(R.drawable.mp_issuu);
                    break;

                case 294:
                    holder.iconView.setImageResource(R.drawable.mp_seminar);
                    holder.iconView.setTag(R.drawable.mp_seminar);
                    break;

                case 15:
                case 17:
                    holder.iconView.setImageResource(R.drawable.scorm_content);
                    holder.iconView.setTag(R.drawable.scorm_content);
                    break;

                // Types without a fixed icon are sorted by file extension without regard to case;
                // the tag is always the file-type drawable, even when the to-download icon is
                // shown.
                default:
                    // Both PDF branches set the same icon, so a PDF row looks the same whether
                    // downloaded or not.
                    if (fileExtension.equalsIgnoreCase("pdf")) {
                        if (section.getResources().get(position).isDownloaded()) {
                            holder.iconView.setImageResource(R.drawable.mp_pdf);
                        } else {
                            holder.iconView.setImageResource(R.drawable.mp_pdf);
                        }
                        // The PDF tag makes a tap open the flashdoc viewer, not the downloaded
                        // file.
                        holder.iconView.setTag(R.drawable.mp_pdf);
                        break;
                    } else if (fileExtension.equalsIgnoreCase("mp3") || fileExtension.equalsIgnoreCase("m4a") || fileExtension.equalsIgnoreCase("wav")) {
                        if (section.getResources().get(position).isDownloaded()) {
                            holder.iconView.setImageResource(R.drawable.mp_sound);
                        } else {
                            holder.iconView.setImageResource(R.drawable.mp_to_download);
                        }
                        holder.iconView.setTag(R.drawable.mp_sound);
                        break;
                    } else if (fileExtension.equalsIgnoreCase("mp4") || fileExtension.equalsIgnoreCase("m4v") || fileExtension.equalsIgnoreCase("webm") || fileExtension.equalsIgnoreCase("mov") || fileExtension.equalsIgnoreCase("3gp") || fileExtension.equalsIgnoreCase("wmv") || fileExtension.equalsIgnoreCase("flv")) {
                        String pdfUrl = AppUtils.getFileNameFromPath(section.getResources().get(position).getUrl());
                        if (section.getResources().get(position).isDownloaded()) {
                            holder.iconView.setImageResource(R.drawable.mp_vid);
                        } else if (pdfUrl != null && AppUtils.existsInAppStorage(pdfUrl + "_en") && section.getResources().get(position).isDownloading() == false) {
                            holder.iconView.setImageResource(R.drawable.mp_vid);
                        } else {
                            holder.iconView.setImageResource(R.drawable.mp_to_download);
                        }
                        // The tag stays mp_vid in every case, so tapping a not-yet-downloaded
                        // video still reaches the download path in onItemClick.
                        holder.iconView.setTag(R.drawable.mp_vid);
                        break;
                    } else if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg") || fileExtension.equalsIgnoreCase("png") || fileExtension.equalsIgnoreCase("tiff") || fileExtension.equalsIgnoreCase("gif") || fileExtension.equalsIgnoreCase("tif") || fileExtension.equalsIgnoreCase("bmp") || fileExtension.equalsIgnoreCase("BMPF")) {
                        String imgFileName = AppUtils.getFileNameFromPath(section.getResources().get(position).getUrl());
                        if (section.getResources().get(position).isDownloaded()) {
                            holder.iconView.setImageResource(R.drawable.mp_image);
                        } else if ((imgFileName != null) && AppUtils.existsInAppStorage(imgFileName + "_en") && section.getResources().get(position).isDownloading() == false) {
                            holder.iconView.setImageResource(R.drawable.mp_image);
                        } else {
                            holder.iconView.setImageResource(R.drawable.mp_to_download);
                        }
                        holder.iconView.setTag(R.drawable.mp_image);

                        break;
                    } else if (fileExtension.equalsIgnoreCase("doc") || fileExtension.equalsIgnoreCase("docx") || fileExtension.equalsIgnoreCase("txt")) {
                        // Documents, spreadsheets and slides below look only at the downloaded
                        // flag, not at "_en" copies in storage.
                        if (section.getResources().get(position).isDownloaded()) {
                            holder.iconView.setImageResource(R.drawable.mp_doc);
                        } else {
                            holder.iconView.setImageResource(R.drawable.mp_to_download);
                        }

                        holder.iconView.setTag(R.drawable.mp_doc);
                        break;
                    } else if (fileExtension.equalsIgnoreCase("xlsx") || fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("csv")) {
                        if (section.getResources().get(position).isDownloaded()) {
                            holder.iconView.setImageResource(R.drawable.mp_xls);
                        } else {
                            holder.iconView.setImageResource(R.drawable.mp_to_download);
                        }
                        holder.iconView.setTag(R.drawable.mp_xls);
                        break;

                    } else if (fileExtension.equalsIgnoreCase("pptx") || fileExtension.equalsIgnoreCase("ppt")) {
                        if (section.getResources().get(position).isDownloaded()) {
                            holder.iconView.setImageResource(R.drawable.mp_ppt);
                        } else {
                            holder.iconView.setImageResource(R.drawable.mp_to_download);
                        }
                        holder.iconView.setTag(R.drawable.mp_ppt);
                        break;
                    } else {
                        // Any other extension gets the inaccessible icon and tag, which
                        // onItemClick answers with the unsupported-file toast.
                        holder.iconView.setImageResource(R.drawable.mp_inaccessibledownloads);
                        holder.iconView.setTag(R.drawable.mp_inaccessibledownloads);
                        break;

                    }

            }

            // The progress bar is left as it is when the item can be downloaded and is not yet
            // downloaded; it is not made visible here, only by onDownloadProgress.
            if (section.getResources().get(position).isDownloadable() && section.getResources().get(position).isDownloaded() == false) {

            } else {
                convertView.findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds one row's child views so a recycled row can be rebound without looking them up
         * again.
         */
        class ViewHolder {
            private ImageView iconView;
            private TextView titleView;
            private TextView typeView;
            private TextView statusView;
            private ImageView statusIcon;
            private TextView numberView;
            private ImageView downloadButton;
        }
    }

    private void showSnackbar(int mesg, int show) {
        // The coordinator layout is looked up on each call and the snackbar kept in a field, so a
        // later call replaces the field with the newer snackbar.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        snackbar = Snackbar.make(coordinatorLayout, getResources().getString(mesg), show);
        snackbar.show();
    }

    /**
     * Same as showSnackbar, but takes literal text instead of a string resource.
     */
    private void showSnackbarText(String text, int show) {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        snackbar = Snackbar.make(coordinatorLayout, text, show);
        snackbar.show();
    }

    @Override
    public void onClick(View v) {

    }




    /**
     * Setting the pressed state on a disabled button gives it a held-down look that enableButton
     * later clears.
     */
    void disableButton(Button button)
    {
        button.setEnabled(false);
        button.setPressed(true);
    }

    @Override
    public void onDownloadFailed(int resourcePosition) {
        // Clearing the flag lets a later tap try the download again; the call_downloading
        // preference is left as it is.
        section.getResources().get(resourcePosition).setDownloading(false);
        showSnackbar(R.string.unknown_error,Snackbar.LENGTH_LONG);
    }

    public void startActivityWithExtras(Class<?> cls, Bundle bundle) {
        // Locks on the activity like openWebViewer and the download callbacks.
        synchronized (this) {
            Intent i = new Intent();
            i.setClass(this, cls);

            if (bundle != null) {
                // Extras are copied by key name: "resource" as a Parcelable, "isPreview" as a
                // boolean, and every other key read back with getString, so callers must store any
                // other value under those rules.
                for (String key : bundle.keySet()) {
                    if (key.equalsIgnoreCase("resource")) {
                        i.putExtra(key, (Parcelable) bundle.getParcelable(key));
                    } else if (key.equalsIgnoreCase("isPreview")) {
                        i.putExtra(key, bundle.getBoolean(key));
                    } else {
                        i.putExtra(key, bundle.getString(key));
                    }
                }
            }
            startActivity(i);
        }
    }
    private void openFile(String filename, String type) {
        // The file is resolved under the app storage path using the plain name, the one left once
        // "_en" has been dropped.
        File file = new File(AppUtils.getAppStoragePath() + filename);
        Intent intent = new Intent();
        // setFlags replaces any earlier flags, so CLEAR_TOP is set first and NEW_TASK and the read
        // grant are added after it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);

        // The authority is the package name plus ".provider", which must match the FileProvider
        // declared in the manifest, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider", file);
        intent.setDataAndType(contentUri, type);
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // When no installed app can handle the MIME type, the exception is caught and the
            // App_missing toast is shown.
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.App_missing, Toast.LENGTH_LONG).show();

        }
    }

    private void openDownloadedFile(String resourceName, int resourcePosition) {

        Bundle imgBundle = new Bundle();
        String pdfUrl;
        // Branches test substrings of the whole file name in order, so the first match decides.
        // For example "notes.docx" reaches the "doc" branch, while a name like "mp4_notes.pdf"
        // would open as video.
        if (resourceName.contains("mp4") || resourceName.contains("m4v") || resourceName.contains("webm")|| resourceName.contains("mov")
                || resourceName.contains("3gp")|| resourceName.contains("wmv")) {

            // Video and image paths are built under the external storage root in a ".asknlearn"
            // folder, unlike openFile and the text branch, which use AppUtils.getAppStoragePath.
            imgBundle.putString("url", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".asknlearn" + File.separator + resourceName);
            // The player activity gets "19" under "urltype", next to the course id under "les_id"
            // and the resource id.
            imgBundle.putString("urltype", "19");
            imgBundle.putString("les_id", section.getCourseId());
            imgBundle.putBoolean("is_lesson", false);
            imgBundle.putString("res_id",section.getResources().get(resourcePosition).getResourceId());
            startActivityWithExtras(VideoViewActivity.class, imgBundle);

        } else if (resourceName.contains("jpg") || resourceName.contains("jpeg") || resourceName.contains("png") || resourceName.contains("tiff")
                || resourceName.contains("tif") || resourceName.contains("bmp") || resourceName.contains("BMPF") || resourceName.contains("gif")) {


            // Images go to ZoomImageActivity with the full path under "image_uri".
            imgBundle.putString("image_uri", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".asknlearn" + File.separator + resourceName);

            imgBundle.putString("les_id", section.getCourseId());
            imgBundle.putBoolean("is_lesson", false);
            imgBundle.putString("res_id",section.getResources().get(resourcePosition).getResourceId());

            startActivityWithExtras(ZoomImageActivity.class, imgBundle);

        } else if (resourceName.contains("mp3")  || resourceName.contains("m4a") || resourceName.contains("wav")){


            // A new Stopwatch is made for each audio open, with this activity as its
            // TimerListener, so its ticks come back to onTick.
            audioPlayer = new Stopwatch(this);
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.audio_dialog_layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("Audio Play");
            // Cancelling the dialog, including a touch outside it, is handled by
            // CourseResCancelListener.
            dialog.setOnCancelListener(new CourseResCancelListener(this));


            audioPlayButton = (Button) dialog.findViewById(R.id.mp_audio_play_btn);
            audioStopButton = (Button) dialog.findViewById(R.id.mp_audio_stop_btn);

            //disable stop button
            disableButton(audioStopButton);

            audioFileNameView = (TextView) dialog.findViewById(R.id.audio_filename_textview);
            audioFileNameView.setText(resourceName);
            audioTimerView = (TextView) dialog.findViewById(R.id.audio_timer_textview);
            // Playback starts from a touch listener that gets the file name, not from a click
            // listener.
            audioPlayButton.setOnTouchListener(new CourseResPlayTouchListener(this, resourceName));


            audioStopButton.setOnTouchListener(new CourseResStopTouchListener(this));


            dialog.show();

            // Hands the handler to the AudioRecorder singleton after the dialog is shown, so its
            // messages update this dialog's views.
            AudioRecorder.getInstance(CourseResActivity.this).setHandler(handler);





        } else if (resourceName.contains("doc")) {
            // Reached for any name containing "doc", including "docx", which opens with the older
            // Word MIME type; "pptx" and "xlsx" reach the next two branches the same way.
            openFile(resourceName, "application/msword");

        } else if (resourceName.contains("ppt")) {
            openFile(resourceName, "application/vnd.ms-powerpoint");


        } else if (resourceName.contains("xls")) {
            openFile(resourceName, "application/vnd.ms-excel");


        } else if (resourceName.contains("flv")) {
            // FLV files reach this branch because the video branch above does not list "flv".
            openFile(resourceName, "video/x-flv");


        } else if (resourceName.contains("pdf")) {
            String lesson_id = section.getCourseId();
            String sourcetype = "course";
            String flashdocName = section.getResources().get(resourcePosition).getFlashdocName();

            try {
                // A downloaded PDF is still shown through the flashdoc viewer URL, not from the
                // local file.
                pdfUrl = UrlBuilder.getFlashdocUrl(this, "Lesson_Viewer_Flashdoc", flashdocName, lesson_id, sourcetype);

                openWebViewer(pdfUrl, section.getCourseId(), section.getResources().get(resourcePosition).getResourceId());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }  else if (resourceName.contains("txt")) {

            // Text files go to TextReadActivity with a full path under app storage; names matching
            // no branch, such as ".csv", open nothing.
            String fullPath = AppUtils.getAppStoragePath()
                    + resourceName;

            Intent intent = new Intent(CourseResActivity.this,
                    TextReadActivity.class);
            intent.putExtra("path", fullPath);

            imgBundle.putString("les_id", section.getCourseId());
            imgBundle.putBoolean("is_lesson", false);
            imgBundle.putString("res_id",section.getResources().get(resourcePosition).getResourceId());
            intent.putExtras(imgBundle);
            startActivity(intent);

        }

    }



    /**
     * The Stopwatch calls this with a formatted time, which is posted as message 2001 so the
     * handler updates the timer text.
     */
    @Override
    public void onTick(String timer) {
        Bundle dBundle = new Bundle();
        dBundle.putString("time",timer);
        // obtainMessage sets the handler as the target, so sendToTarget delivers the message to
        // it.
        Message msg = handler.obtainMessage();
        msg.what = 2001;
        msg.setData(dBundle);
        msg.sendToTarget();
    }


    @Override
    public void onDownloadComplete(final int resourcePosition, final boolean encrypt) {

        // Locks on the activity so updating the flags cannot overlap with onDownloadProgress or
        // another completion.
        synchronized (this){

                // The flags are updated before any UI work, so a getView running later sees the
                // item as downloaded.
                section.getResources().get(resourcePosition).setDownloading(false);
                section.getResources().get(resourcePosition).setDownloaded(true);

                // The encrypted state is saved only when it is true, both on the resource and in
                // ProgressStore under its resource id.
                if (encrypt) {
                    section.getResources().get(resourcePosition).setEncrypted(encrypt);
                    ProgressStore.getInstance(this).updateResourceEncrypted(encrypt, section.getResources().get(resourcePosition).getResourceId());
                }

                // All view updates and the file open are moved to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showSnackbar(R.string.download_completed, Snackbar.LENGTH_LONG);

                        // This always holds right after the flag was set above, so
                        // call_downloading is reset on every completion.
                        if(section.getResources().get(resourcePosition).isDownloaded() == true ){

                            SharedPreferences settings = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("call_downloading","false");
                            editor.commit();

                        }
                        // The row icon is refreshed only when the plain file is already in app
                        // storage.
                        if (AppUtils.existsInAppStorage(AppUtils.getFileNameFromPath(section.getResources().get(resourcePosition).getUrl()))) {
                            // A row's child index is its position minus the first visible
                            // position; for example position 7 with row 5 at the top gives child
                            // 2. A null child means the row is off screen.
                            if (listView.getChildAt(resourcePosition - listView.getFirstVisiblePosition()) != null) {

                                // The title must also match, so that a child reused for another
                                // item is not changed.
                                if (section.getResources().get(resourcePosition).getTitle().equalsIgnoreCase(((TextView) listView.getChildAt(resourcePosition -
                                        listView.getFirstVisiblePosition()).findViewById(R.id.mobsub_title_textview)).getText().toString())) {

                                    ((ImageView) ((RelativeLayout) listView.getChildAt(resourcePosition -
                                            listView.getFirstVisiblePosition())).findViewById(R.id.mobsub_imageview)).
                                            setImageResource(getIconResource(listView.getChildAt(resourcePosition -
                                                    listView.getFirstVisiblePosition())));
                                }
                            }
                        }

                        // Opens the file as soon as it arrives, using the plain name without
                        // "_en".
                        String wordFileName = AppUtils.getFileNameFromPath(section.getResources().get(resourcePosition).getUrl());

                        if (wordFileName != null)
                            openDownloadedFile(wordFileName, resourcePosition);
                    }
                });
            }



    }

    /**
     * Looks rows up by title, not by position, so every visible row whose title matches the
     * downloading resource gets the progress.
     */
    @Override
    public void onDownloadProgress(int progress, int resourcePosition) {
        synchronized (this){
        // Only rows on screen are checked; an off-screen item gets no progress until getView binds
        // it again.
        for (int i = 0; i < listView.getChildCount(); i++) {

            if (section.getResources().get(resourcePosition).getTitle().equalsIgnoreCase(((TextView) listView.getChildAt(i).findViewById(R.id.mobsub_title_textview)).getText().toString())) {
                listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.VISIBLE);
                ((ProgressBar) listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar)).setProgress(progress);

                // At 100 the bar is hidden straight away instead of staying full.
                if (progress == 100) {
                    listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
                }
            } else if (!section.getResources().get(resourcePosition).isDownloadable() && section.getResources().get(resourcePosition).isDownloaded()) {
                listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
            }
        }
        }
    }

    /**
     * Start and stop need no work here; the handler's 2003 case and the buttons handle the visible
     * state.
     */
    @Override
    public void onTimerStarted() {}

    @Override
    public void onTimerStopped() {}
}
