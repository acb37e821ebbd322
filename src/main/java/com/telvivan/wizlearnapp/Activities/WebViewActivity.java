/*
 * Shows a page whose URL comes from the launching intent in a configured WebView, and intent
 * extras decide the action-bar text, the back navigation and which menu items appear. onCreate
 * reads an optional announcement and starts fetching its attachments. It then wires either a
 * comment button or a refresh request, and closes at once when the user is logged out, except on
 * login, password-change or registration pages. Files that the page downloads go through
 * DownloadManager and are opened by extension once finished, or at once if they are already in the
 * Downloads folder. On destroy it reports content tracking and, for a lesson or resource, the
 * minutes spent reading.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.MSGAttachmentMobile;
import com.telvivan.wizlearnapp.utils.CommonUtils;
import com.telvivan.wizlearnapp.util.TrackingHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import com.telvivan.wizlearnapp.util.XmlParser;

import lib.http.upload.UploadCallback;
import lib.http.upload.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

public class WebViewActivity extends AppCompatActivity {
    private String type;
    /**
     * The type extra as it arrived, possibly null; after onCreate, type is never null because a
     * missing extra becomes "" and then "Content".
     */
    private String rawType = "";
    private String title;
    private ActionBar actionBar;
    /**
     * Set right after the page load is issued; sendReadingDuration measures elapsed time from it.
     */
    private long startTime;
    private long currentTime;
    /**
     * Both ids must be non-null for onDestroy to report a reading duration.
     */
    private String lesId;
    private String resId;
    /**
     * When true, onDestroy sends a content-tracking event built from the topic_id and content_type
     * extras.
     */
    private boolean hasTrackContent = false;
    /**
     * Static, so it is shared by every instance and read by CommentClickListener; each onCreate
     * overwrites it with its own intent's announce extra, even when that is null.
     */
    public static Announcement announcement;
    /** The login session of the pages, which a push-opened announcement checks again. */
    static Session session = new Session();
    /**
     * Holds "true" or "false" as text; the attachment fetch sets it, and the ann_HasAttachment
     * extra overwrites it each time the menu is prepared.
     */
    private String hasAttachment;
    private static String specialType;
    /**
     * Text flag from the ann_Comment extra; only "true" shows the comment menu item.
     */
    private String hasComment;
    private SharedPreferences preferences;
    private boolean isLesson;
    ProgressBar progressBar;
    Button commentButton;
    /**
     * Handed back to the QR scanner as its header title when the user leaves an attendance page.
     */
    private String qrcodeTitle;
    /**
     * Filled asynchronously by loadAttachments and stays null until a fetch returns a non-empty
     * body.
     */
    private ArrayList<MSGAttachmentMobile> attachments;
    private WebView webView;

    // for input file
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Name of the latest download, shared by the download listener and downloadReceiver; a second
     * download started before the first completes replaces it.
     */
    private String downloadFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_view);

        // This must be set before the isLoggedIn call below, which reads puid from it.
        preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
        commentButton = (Button) findViewById(R.id.comment_btn);

        announcement = getIntent().getParcelableExtra("announce");
        // With an announcement, attachments are fetched at once; a comment-enabled one gets the
        // button, and otherwise one opened from a push notification requests the announcement URL
        // through a callback that is given this activity.
        if (announcement != null) {
            loadAttachments();

            boolean fromPn = getIntent().getBooleanExtra("from_pn", false);

            if (announcement.isCommentEnabled()) {
                bindCommentButton();
            } else if (fromPn) {
                String url = UrlBuilder.getAnnouncementUrl(this, announcement.getId());
                HttpClient client = new HttpClient();
                client.get(url, new WebViewRefreshCallback(this));
            }
        }
        
        // A missing type extra becomes the empty string, so the equals calls below cannot throw.
        type = getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "";
        // Login and password-change pages open without a session; any other page needs a stored
        // puid unless is_register is true, otherwise a toast is shown and the activity finishes
        // before the WebView is set up.
        if (!(type.equals("LogIn") || type.equals("Change Password"))) {
            if (!isLoggedIn() && !getIntent().getBooleanExtra("is_register", false)) {
                Toast.makeText(this, R.string.you_logout_the_system_already, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        lesId = getIntent().getStringExtra("les_id");
        resId = getIntent().getStringExtra("res_id");
        isLesson = getIntent().getBooleanExtra("is_lesson", false);
        hasTrackContent = getIntent().getBooleanExtra("has_track_content", false);
        rawType = getIntent().getStringExtra("type");
        qrcodeTitle = getIntent().getStringExtra("qrcode_title");

        actionBar = getSupportActionBar();

        announcement = getIntent().getParcelableExtra("announce");
        String bloggerTitle = getIntent().getStringExtra("blogtitle");

        if (announcement != null) {
            title = announcement.getTitle();
        }

        // A blogtitle extra takes precedence over the announcement title.
        if (bloggerTitle != null) {
            title = bloggerTitle;
        }

        // With no type extra, the action bar shows "Content" as its title.
        if (rawType == null) {
            type = "Content";
            title = rawType;
        }

        // The page type goes in the title slot and the announcement or blog title in the subtitle.
        actionBar.setTitle(type);
        actionBar.setSubtitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);       //would auto calibrate the width of the webview
        webSettings.setAllowContentAccess(true);
        WebSettings.LayoutAlgorithm algorithmSettings = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
        webSettings.setLayoutAlgorithm(algorithmSettings);           //try to keep text inside of the webview
        webSettings.setBuiltInZoomControls(true);                  //let the user zoom
        // With wide viewport off, the page lays out at the WebView's own width instead of a width
        // the page asks for.
        webSettings.setUseWideViewPort(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Link navigation is handled by WebViewUrlLoadingClient, which is given this activity.
        webView.setWebViewClient(new WebViewUrlLoadingClient(this));
        webView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript running from file: URLs gets neither universal nor file-URL access, while the
        // WebView itself may still load local files.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);

        // support input file
        webView.setWebChromeClient(new WebViewChromeClient(this));

        // The url extra is loaded as given, and the reading timer starts right after the load is
        // issued.
        String url = getIntent().getStringExtra("url");

        webView.loadUrl(url);

        startTime = System.currentTimeMillis();

        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                //for downloading directly through webview
                downloadFileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                // Everything from the first semicolon on is dropped, so a guessed name such as
                // "notes.pdf;charset" becomes "notes.pdf".
                String[] splitName = downloadFileName.split(";");
                downloadFileName = splitName[0];

                // A file with the same name already in the public Downloads folder is opened
                // without downloading again, even if its contents differ from the link's.
                File downloadPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + downloadFileName);
                if (downloadPath.exists()) { //if the file exist no need to download just open immediately
                    openFile(downloadFileName);
                } else {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimeType);
                    // The WebView's cookies for this URL and its user agent are copied onto the
                    // request, so the server sees the same session as the page.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    request.setTitle(downloadFileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file is saved under the same name the existence check looks for, so a
                    // later tap on that link opens the stored copy.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "Downloading File",
                            Toast.LENGTH_LONG).show();
                    // A receiver is registered on each download; the next download-complete broadcast
                    // opens whatever downloadFileName holds at that moment and unregisters it.
                    registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }
            }
        });
    }

    /**
     * Makes the comment button visible and routes its clicks through CommentClickListener, which
     * reads the static announcement.
     */
    private void bindCommentButton() {
        commentButton.setVisibility(android.view.View.VISIBLE);
        commentButton.setOnClickListener(new CommentClickListener(this));
    }

    /**
     * Fetches the announcement's attachment list asynchronously; attachments and hasAttachment
     * change only when the response arrives, so code that reads them right after this call sees
     * the previous values.
     */
    private void loadAttachments() {
        String url = UrlBuilder.getAttachmentListUrl(this, announcement.getId());

        HttpClient httpClient = new HttpClient();
        httpClient.get(url, new ResponseHandler() {
            @Override
            public void onSuccess(String s) {
                String response = CommonUtils.cleanResponse(s);

                // An empty cleaned body leaves both fields untouched.
                if (!CommonUtils.isEmpty(response)) {
                    attachments = (ArrayList<MSGAttachmentMobile>) XmlParser.getInstance().parseList(MSGAttachmentMobile.class, response);

                    // hasAttachment becomes "true" only for a parsed list with at least one entry.
                    if (attachments != null && attachments.size() > 0) {
                        hasAttachment = "true";
                    } else {
                        hasAttachment = "false";
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                content = CommonUtils.cleanResponse(content);

                // Any failure shows a generic error toast and records that there are no
                // attachments.
                Toast.makeText(WebViewActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
                hasAttachment = "false";
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 100 is treated as a file-chooser result; parseResult turns the result
        // code and intent into a URI array, or null when the user cancelled.
        if (requestCode == 100) {
            if (this.filePathCallback == null) {
                return;
            }

            this.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            // Cleared so each pending callback is answered exactly once and later results with
            // none pending are ignored.
            this.filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Quiz and Survey pages always return to a new MenuActivity instead of stepping back
        // through the page history.
        if (type.equals("Quiz") || type.equals("Survey")) {
            startActivityForResult(new Intent(getApplicationContext(), MenuActivity.class), 0);
            finish();
        } else if (type.equals("Assignment") || type.equals("iSpace") || type.equals(specialType)) {
            if (webView.isFocused() && webView.canGoBack()) {
                webView.goBack();
            } else {
                startActivityForResult(new Intent(getApplicationContext(), MenuActivity.class), 0);
                finish();
            }
        } else if (type.equals("Attendance Confirmation")) {
            // Leaving an attendance page reopens the QR scanner with the stored header title.
            Intent scanner = new Intent(getApplicationContext(), QRCodeReader.class);
            scanner.putExtra("headerTitle", qrcodeTitle);
            startActivityForResult(scanner, 0);
            finish();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // The action bar is hidden in landscape and shown in portrait; Android calls this method
        // only for configuration changes the activity is declared to handle itself.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.show();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionBar.hide();
        }

    }

    // View Download file receiver
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered before the file is opened, so each registration handles exactly one
            // broadcast.
            unregisterReceiver(this);
            openFile(downloadFileName);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_menu_attachments, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        webView = null;

        if (hasTrackContent) { //for setting track content
            SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
            // The stored puid and school_id are kept encoded and are decoded here before they are
            // sent with the topic_id and content_type extras.
            String puid = CommonUtils.decode(preferences.getString("puid", null));
            String schid = CommonUtils.decode(preferences.getString("school_id", null));

            String title = getIntent().getStringExtra("topic_id");
            String action = getIntent().getStringExtra("content_type");

            TrackingHelper helper = TrackingHelper.getInstance();
            helper.trackContent(schid, puid, title, action);
        }

        // Reading duration is reported only when both the lesson id and the resource id came with
        // the intent.
        if (lesId != null && resId != null) {
            sendReadingDuration();
        }

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Both flags are read again from the intent each time the menu is prepared, replacing what
        // loadAttachments wrote, and a missing extra hides the item.
        hasAttachment = getIntent().getStringExtra("ann_HasAttachment");
        hasComment = getIntent().getStringExtra("ann_Comment");

        if (hasAttachment != null && !hasAttachment.isEmpty() && hasAttachment.equals("true")) {
            menu.findItem(R.id.ann_attachment).setVisible(true);
        } else {
            menu.findItem(R.id.ann_attachment).setVisible(false);
        }

        if (hasComment != null && !hasComment.isEmpty() && hasComment.equals("true")) {
            menu.findItem(R.id.ann_comment).setVisible(true);
        } else {
            menu.findItem(R.id.ann_comment).setVisible(false);
        }

        // The attendance history button shows only on Attendance Confirmation pages.
        if (type.equals("Attendance Confirmation")) {
            menu.findItem(R.id.att_history_btn).setVisible(true);
        } else {
            menu.findItem(R.id.att_history_btn).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ann_attachment:
                // This starts a new fetch but checks the attachments already held, so the list
                // opens only when an earlier fetch returned entries; otherwise a toast says there
                // are none.
                loadAttachments();

                if (attachments != null && attachments.size() > 0) {
                    Intent intent = new Intent(this, AttachmentActivity.class);
                    intent.putParcelableArrayListExtra("attachments", attachments);
                    intent.putExtra("announce", announcement);
                    startActivity(intent);

                    // An analytics event whose category, action and label come from string
                    // resources records the attachment view.
                    Bundle bundle = new Bundle();
                    bundle.putString("cate_id", getResources().getString(R.string.native_view));
                    bundle.putString("act_id", getResources().getString(R.string.sub_page));
                    bundle.putString("lbl_id", getResources().getString(R.string.attachment));
                    TrackingHelper.getInstance().logEvent(getApplicationContext(), "Announcement", bundle);
                } else {
                    Toast.makeText(this, R.string.there_is_no_attachment, Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.ann_comment:
                Intent commentIntent = new Intent(this, CommentActivity.class);
                commentIntent.putExtra("announce", announcement);
                startActivity(commentIntent);
                return true;

            case R.id.att_history_btn:
                // The current page closes before the history page opens as a new WebViewActivity
                // of type History.
                finish();
                String historyURL = UrlBuilder.getPageUrl(getApplicationContext(), "QRCodeAttendanceHistory");
                Intent historyIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                historyIntent.putExtra("url", historyURL);
                historyIntent.putExtra("type", "History");
                startActivity(historyIntent);
                return true;

            case android.R.id.home:
                // The Up button behaves like Back, followed by a slide-right transition.
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Loads the page again, after the session was found valid. */
    void reloadPage() {
        webView.reload();
    }

    /** Whether the pages' login session is known to be valid. */
    static class Session {
        /**
         * False until setValid(true) is called.
         */
        private boolean valid;

        void setValid(boolean valid) {
            this.valid = valid;
        }

        boolean isValid() {
            return valid;
        }
    }

    /**
     * A user counts as logged in when the decoded puid preference is non-empty; an absent
     * preference reaches decode as null.
     */
    public boolean isLoggedIn() {
        String puid = CommonUtils.decode(preferences.getString("puid", null));
        return !CommonUtils.isEmpty(puid);
    }

    /**
     * Sends the whole minutes since the page load was issued, to the lesson duration URL when
     * is_lesson was set and to the resource duration URL otherwise; the response is ignored.
     */
    public void sendReadingDuration() {
        currentTime = System.currentTimeMillis();
        // Whole minutes on the page: 75 min 30 s is 4,530,000 ms, which is 75 minutes.
        int durationInMin = (int) ((currentTime - startTime) / (60 * 1000));

        String url = isLesson ? UrlBuilder.getLessonDurationUrl(this, lesId, resId, "" + durationInMin)
                : UrlBuilder.getResourceDurationUrl(this, lesId, resId, "" + durationInMin);

        UploadManager.getInstance().request(url, new UploadCallback() {
            @Override
            public void onResponse(String response, Object info) {
            }
        });
    }

        /**
         * Picks a viewer by substring match on the extension, checked in order so the first
         * matching branch wins: "docx" contains "doc" and goes to the Word viewer, and an
         * extension that matches no list opens nothing.
         */
        private void openFile(String downloadName) {
            String ext = CommonUtils.getFileExtension(downloadName);
            Bundle bundle = new Bundle();

            if (ext.contains("mp4") || ext.contains("m4v") || ext.contains("mov") || ext.contains("3gp") || ext.contains("wmv")) {
                bundle.putString("url", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + downloadName);
                bundle.putString("urltype", "19");
                launchActivity(VideoViewActivity.class, bundle);
            } else if (ext.contains("jpg") || ext.contains("jpeg") || ext.contains("png") || ext.contains("tiff") || ext.contains("tif") ||
                    ext.contains("bmp") || ext.contains("BMPF") ||ext.contains("gif")) {
                bundle.putString("image_uri", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + downloadName);
                launchActivity(ZoomImageActivity.class, bundle);
            } else if (ext.contains("doc") || ext.contains("docx")) {
                openWithViewer(downloadName, "application/msword");
            } else if (ext.contains("ppt") || ext.contains("pptx")) {
                openWithViewer(downloadName, "application/vnd.ms-powerpoint");
            } else if (ext.contains("xls") || ext.contains("xlsx")) {
                openWithViewer(downloadName, "application/vnd.ms-excel");
            } else if (ext.contains("pdf")) {
                openWithViewer(downloadName, "application/pdf");
            } else if (ext.contains("txt")) {
                // Text files go to TextReadActivity as a plain path, not through the FileProvider.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + downloadName;
                Intent startText = new Intent(this, TextReadActivity.class);
                startText.putExtra("path", path);
                startActivity(startText);
            }
        }

        /**
         * Wraps the Downloads file in a content URI under the app's FileProvider authority
         * (package name plus ".provider") and grants read access so another app can open it; if no
         * app handles the type, the exception becomes an App_missing toast.
         */
        private void openWithViewer(String filename, String type) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename);

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri data = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(data, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                this.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, R.string.App_missing, Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Copies each bundle entry into the intent as a string extra, so only string values carry over
     * and a key that holds another type is read as null; a null bundle launches with no extras.
     */
    public void launchActivity(Class<?> launchActivity, Bundle parameters) {
        synchronized (this) {
            Intent intent = new Intent();
            intent.setClass(this, launchActivity);

            if (parameters != null) {
                Iterator<String> iter = parameters.keySet().iterator();

                while (iter.hasNext()) {
                    String key = iter.next();

                    String value = parameters.getString(key);

                    intent.putExtra(key, value);
                }
            }

            startActivity(intent);
        }
    }
}
