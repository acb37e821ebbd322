/*
 * Lists the attachments of an announcement, downloads each one when its row is tapped, and opens
 * downloaded ones according to their file extension. The announcement and the attachment list
 * arrive as intent extras. Each attachment's downloading, completed and downloaded flags are
 * shared between the tap handler, the FileDownloader callbacks and the adapter, which picks row
 * icons from them. The first tap on a row starts a download whose progress, failure and completion
 * callbacks update that row; a later tap decrypts the stored "_en" copy and sends it to a video
 * viewer, an image viewer, an audio dialog, an external app or the text reader. Audio timer ticks
 * are posted through a Handler so the timer text is changed on the main thread.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.MSGAttachmentMobile;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.AudioRecorder;
import com.telvivan.wizlearnapp.util.FileCipher;
import com.telvivan.wizlearnapp.util.FileDownloader;
import com.telvivan.wizlearnapp.util.Stopwatch;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is its own listener for list taps, download callbacks and stopwatch events, so all
 * of them work on the same attachments list and the same list views.
 */
public class AttachmentActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, FileDownloader.DownloadListener, Stopwatch.TimerListener {

    private LayoutInflater inflater;
    private TextView timerView, fileNameView;
    private ListView listView;
    private AttachmentAdapter adapter;
    /**
     * Positions in this list are handed to FileDownloader and come back in its callbacks, so the
     * list must keep its order while any download is running.
     */
    private ArrayList<MSGAttachmentMobile> attachments;
    private Announcement announcement;
    /**
     * A new instance is created each time an audio row is opened; the handler's stop message stops
     * whichever instance was created last.
     */
    Stopwatch audioPlayer;
    /**
     * These belong to the most recently shown audio dialog.
     */
    Button playButton, stopButton;
    /**
     * Set once in onCreate and passed to every FileDownloader this screen starts.
     */
    private boolean isPartnerSchool;


    /**
     * A Handler built without a Looper argument is bound to the thread that creates it, here the
     * activity's main thread, so messages from onTick and from AudioRecorder are handled where
     * views may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 2001: timer tick, 2003: playback stopped
            switch (msg.what) {
                case 2001:
                    String time = msg.getData().getString("time");
                    timerView.setText("Playing: " + time);
                    break;
                case 2003:
                    // The end of playback puts the dialog back to its starting state, with play
                    // available and stop greyed out.
                    audioPlayer.stop();
                    enableButton(playButton);
                    disableButton(stopButton);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces this thread's StrictMode policy with one that allows every operation, before
        // any layout or storage work is done.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attach_layout);
        ActionBar actionBar = getSupportActionBar();
        // Callers must supply the "announce" and "attachments" extras; the announcement's title
        // becomes the action bar subtitle.
        announcement = getIntent().getParcelableExtra("announce");
        actionBar.setTitle(getResources().getString(R.string.attachments_text));
        actionBar.setSubtitle(announcement.getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        attachments = getIntent().getParcelableArrayListExtra("attachments");
        AppUtils.requestWriteStoragePermission(this, AttachmentActivity.this);
        listView = (ListView) findViewById(R.id.attch_listview);
        listView.setOnItemClickListener(this);
        SharedPreferences preferences=getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
        // The school id is stored encrypted and is decrypted before the comparison, which ignores
        // case: a stored value of "PartnerSchool" also sets the flag.
        String school_name = AppUtils.decrypt(preferences.getString("school_id",null));
        if(school_name.equalsIgnoreCase("partnerschool")){
            isPartnerSchool=true;
        }else{
            isPartnerSchool=false;
        }
        // With a missing or empty list no adapter is set, so the list shows no rows and only the
        // toast appears.
        if (attachments != null && attachments.size() > 0) {
            adapter = new AttachmentAdapter();
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(AttachmentActivity.this, R.string.there_is_no_attachment_to_download, Toast.LENGTH_LONG).show();
        }
        try {
            // Loads the session cookies that AppUtils.cookieManager later passes to each
            // downloader; a failure is only logged, so the screen still opens.
            AppUtils.loadSessionCookies(this, "anllms");

        } catch (Exception exception) {
            exception.printStackTrace();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The icon's tag holds the file-type drawable chosen by the adapter, so extensions the
        // adapter does not recognise are rejected here before any download starts.
        final int icon_id = getIconResource(view);
        if (icon_id == R.drawable.mp_inaccessibledownloads) {
            Toast.makeText(AttachmentActivity.this, R.string.not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        // A download starts only when no encrypted "_en" copy exists and none is running. The flag
        // is set before start(), so a second tap during the download falls through to the check
        // below instead of starting another one.
        if (!AppUtils.existsInAppStorage(attachments.get(position).getFileName() + "_en") &&
                !attachments.get(position).isDownLoading()) {
            attachments.get(position).setDownLoading(true);
            // The row position is passed so the download callbacks can report progress, failure
            // and completion for the right attachment.
            FileDownloader downloader = new FileDownloader(AttachmentActivity.this, UrlBuilder.getBaseUrl() + "/" + attachments.get(position).getUrl(), AppUtils.cookieManager, position, attachments.get(position).getFileName(), this.isPartnerSchool);
            downloader.start();
            Toast.makeText(AttachmentActivity.this, R.string.processing_now, Toast.LENGTH_LONG).show();
            return;
        }
        // While the row's download runs there is no file to open yet.
        if (attachments.get(position).isDownLoading()) {
            return;
        }
        // Decrypts the stored "_en" copy first; each branch below then refers to the file by its
        // plain name.
        FileCipher.decrypt(attachments.get(position).getFileName() + "_en", AttachmentActivity.this);
        MSGAttachmentMobile attachmentBean = attachments.get(position);
        String name = attachmentBean.getFileName();
        String fileType = AppUtils.getFileExtension(attachmentBean.getFileName());
        Bundle msgBundle = new Bundle();

        // These are substring tests, and the first branch that matches wins, so the order of the
        // branches decides the viewer.
        if (fileType.contains("mp4") || fileType.contains("m4v") || fileType.contains("mov") || fileType.contains("3gp") || fileType.contains("wmv")) {
            msgBundle.putString("url", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".asknlearn" + File.separator + attachmentBean.getFileName());
            msgBundle.putString("urltype", "19");
            startActivityWithExtras(VideoViewActivity.class, msgBundle);
        } else if (fileType.contains("jpg") || fileType.contains("jpeg") ||
                fileType.contains("png") || fileType.contains("tiff") || fileType.contains("tif") ||
                fileType.contains("bmp") || fileType.contains("BMPF") || fileType.contains("gif")) {
            msgBundle.putString("image_uri", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".asknlearn" + File.separator + attachmentBean.getFileName());
            startActivityWithExtras(ZoomImageActivity.class, msgBundle);
        } else if (fileType.contains("mp3") || fileType.contains("m4a") || fileType.contains("wav") || fileType.equalsIgnoreCase("wma")) {
            // Each audio tap builds a fresh Stopwatch and dialog with stop disabled until play is
            // touched, then registers this activity's handler with AudioRecorder so its stop
            // message (2003) reaches this screen.
            audioPlayer = new Stopwatch(this);
            final Dialog dialog = new Dialog(AttachmentActivity.this);
            dialog.setContentView(R.layout.audio_dialog_layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(getString(R.string.audio_play));
            dialog.setOnCancelListener(new AttachmentCancelListener(AttachmentActivity.this));
            playButton = (Button) dialog.findViewById(R.id.mp_audio_play_btn);
            stopButton = (Button) dialog.findViewById(R.id.mp_audio_stop_btn);
            disableButton(stopButton);
            fileNameView = (TextView) dialog.findViewById(R.id.audio_filename_textview);
            fileNameView.setText(name);
            timerView = (TextView) dialog.findViewById(R.id.audio_timer_textview);
            playButton.setOnTouchListener(new AttachmentPlayTouchListener(AttachmentActivity.this, name));
            stopButton.setOnTouchListener(new AttachmentStopTouchListener(AttachmentActivity.this));
            dialog.show();
            AudioRecorder.getInstance(this).setHandler(this.handler);
        } else if (fileType.contains("doc") || fileType.contains("docx")) {
            openWithExternalApp(attachmentBean.getFileName(), "application/msword");
        } else if (fileType.contains("ppt") || fileType.contains("pptx")) {
            openWithExternalApp(attachmentBean.getFileName(), "application/vnd.ms-powerpoint");
        } else if (fileType.contains("xls") || fileType.contains("xlsx")) {
            openWithExternalApp(attachmentBean.getFileName(), "application/vnd.ms-excel");
        } else if (fileType.contains("pdf")) {
            openWithExternalApp(attachmentBean.getFileName(), "application/pdf");
        } else if (fileType.contains("txt")) {
            // Text files are shown in-app; the reader gets the full path built from the app
            // storage directory.
            String filePath = AppUtils.getAppStoragePath() + attachmentBean.getFileName();
            Intent intent = new Intent(this, TextReadActivity.class);
            intent.putExtra("path", filePath);
            startActivity(intent);
        }

    }

    /**
     * Returns the file-type drawable id stored as the row icon's tag, or 0 when the icon is
     * missing or untagged. Unboxing a null tag throws NullPointerException, which is caught and
     * also yields 0. The row's root view must be a RelativeLayout.
     */
    private int getIconResource(View view) {

        ImageView icon = (ImageView) ((RelativeLayout) view).findViewById(R.id.mobsub_imageview);
        if (icon == null) {
            return 0;
        }
        try {
            return (Integer) ((RelativeLayout) view).findViewById(R.id.mobsub_imageview).getTag();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action bar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans only the rows currently on screen and matches them by title text, so a row scrolled
     * off screen gets no progress, and two attachments with the same file name would both show it.
     * The matching row's bar is shown, set to the percentage and hidden again at 100. The lock is
     * the activity itself, shared with onDownloadComplete and startActivityWithExtras.
     */
    @Override
    public void onDownloadProgress(int progress, int position) {

        synchronized (this) {
            for (int i = 0; i < listView.getChildCount(); i++) {

                if (attachments.get(position).getFileName().equalsIgnoreCase(((TextView) listView.getChildAt(i).findViewById(R.id.mobsub_title_textview)).getText().toString())) {
                    listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.VISIBLE);
                    ProgressBar iconBar = (ProgressBar) listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar);

                    iconBar.setProgress(progress);
                    if (progress == 100) {
                        listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
                    }

                } else if (!attachments.get(position).isDownLoading()) {
                    if (attachments.get(position).isCompleted()) {
                        listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
                    }
                }

            }


        }
    }

    @Override
    public void onDownloadFailed(int position) {
        // A failed download ends the row's downloading, so a later tap tries again.
        attachments.get(position).setDownLoading(false);
        // Reports the failure as a missing file whatever the cause of the failure was.
        Toast.makeText(AttachmentActivity.this, R.string.file_not_found, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the pressed look that disableButton sets, so the pair shows which of play and stop
     * currently applies.
     */
    void enableButton(Button btn) {
        btn.setEnabled(true);
        btn.setPressed(false);
    }

    /**
     * Copies each key as a string; Bundle.getString returns null for a value that is not a String,
     * so only string extras come through intact. Every caller here passes strings only.
     */
    public void startActivityWithExtras(Class<?> cls, Bundle extras) {
        synchronized (this) {
            Intent intent = new Intent();
            intent.setClass(this, cls);
            if (extras != null)
                for (String key : extras.keySet()) {
                    intent.putExtra(key, extras.getString(key));
                }
            startActivity(intent);
        }
    }


    /**
     * Only ticks are used from the stopwatch; its start and stop events need no action here.
     */
    @Override
    public void onTimerStopped() {
    }

    @Override
    public void onTimerStarted() {
    }

    /**
     * The flags are updated under the activity lock and before the UI work, so a tap that comes
     * after this callback opens the file instead of downloading it again.
     */
    @Override
    public void onDownloadComplete(final int position, boolean errorState) {
        synchronized (this) {
            attachments.get(position).setDownLoading(false);
            attachments.get(position).setCompleted(true);
            attachments.get(position).setDownLoaded(true);

            // Toasts and view changes need the main thread, so they are posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AttachmentActivity.this, R.string.download_completed, Toast.LENGTH_LONG).show();
                    // The existence check uses the last path segment of the attachment's URL, not
                    // the "_en" name checked in onItemClick.
                    if (AppUtils.existsInAppStorage(AppUtils.getFileNameFromPath(attachments.get(position).getUrl()))) {
                        // The child index is the list position minus the first visible position:
                        // position 7 with position 5 at the top is child 2. A null child means the
                        // row is off screen, and the adapter will draw it from the downloaded flag
                        // instead.
                        if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                            if (attachments.get(position).getFileName().equalsIgnoreCase(((TextView) listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.mobsub_title_textview)).getText().toString())) {
                                ImageView resourceImage = (ImageView) ((RelativeLayout) listView.getChildAt(position - listView.getFirstVisiblePosition())).findViewById(R.id.mobsub_imageview);
                                // Replaces the "to download" image with the file-type drawable
                                // held in the icon's tag.
                                resourceImage.setImageResource(getIconResource(listView.getChildAt(position - listView.getFirstVisiblePosition())));
                            }
                        }
                    }

                }
            });

        }
    }

    /**
     * Packs the tick's time text under "time" with code 2001, so the handler updates the timer
     * view on the main thread.
     */
    @Override
    public void onTick(String time) {
        Bundle bundle = new Bundle();
        bundle.putString("time", time);
        Message msg = handler.obtainMessage();
        msg.what = 2001;
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Builds a content URI for the file in app storage through a FileProvider whose authority is
     * the package name plus ".provider". It grants the viewing app read access to that URI. If
     * starting the activity throws, for example when no app handles the type, a toast is shown
     * instead.
     */
    private void openWithExternalApp(String path, String mimeType) {
        File requestFile = new File(AppUtils.getAppStoragePath() + path);
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", requestFile);
        intent.setDataAndType(contentUri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(AttachmentActivity.this, R.string.App_missing, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Greys out the button and leaves it looking pressed; enableButton undoes both.
     */
    void disableButton(Button btn) {
        btn.setEnabled(false);
        btn.setPressed(true);
    }

    /**
     * Draws one row per attachment, choosing the icon from the extension while ignoring case.
     * Until the file is downloaded, the row shows the download image instead of the type icon.
     */
    class AttachmentAdapter extends BaseAdapter {
        /**
         * Reused across getView calls and only read within the call that sets it.
         */
        private String fileExtension;

        @Override
        public int getCount() {
            return attachments.size();
        }

        @Override
        public Object getItem(int position) {
            return attachments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so layout parameters come from the ListView when the
                // row is attached.
                convertView = inflater.inflate(R.layout.mobileprosub_item_layout, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.mobsub_imageview);
                holder.title = (TextView) convertView.findViewById(R.id.mobsub_title_textview);
                holder.fileType = (TextView) convertView.findViewById(R.id.mobsub_filetype_textview);
                holder.status = (TextView) convertView.findViewById(R.id.mobsub_resource_status);
                holder.number = (TextView) convertView.findViewById(R.id.mobsub_resourceNo_textview);
                convertView.setTag(holder);
            } else {
                // A recycled row keeps its cached holder, but also any image, tag and progress-bar
                // visibility set for an earlier position; the code below resets each of these
                // except the bar.
                holder = (ViewHolder) convertView.getTag();

            }


            holder.title.setText(attachments.get(position).getFileName());
            holder.fileType.setText(attachments.get(position).getAttachType());
            holder.status.setVisibility(View.GONE);
            // Rows are numbered from 1, so position 0 shows "1".
            holder.number.setText(Integer.toString(position + 1));
            fileExtension = AppUtils.getFileExtension(attachments.get(position).getFileName());
            if (fileExtension.equalsIgnoreCase("mp4") || fileExtension.equalsIgnoreCase("m4v") || fileExtension.equalsIgnoreCase("mov") || fileExtension.equalsIgnoreCase("3gp") || fileExtension.equalsIgnoreCase("wmv")) {
                if (attachments.get(position).isDownLoaded()) {
                    holder.icon.setImageResource(R.drawable.mp_vid);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                // The tag always holds the type drawable, even while the download image is shown;
                // onItemClick and onDownloadComplete both read it through getIconResource.
                holder.icon.setTag(R.drawable.mp_vid);
            } else if (fileExtension.equalsIgnoreCase("mp3") || fileExtension.equalsIgnoreCase("m4a") || fileExtension.equalsIgnoreCase("wav") || fileExtension.equalsIgnoreCase("wma")) {
                if (attachments.get(position).isDownLoaded()) {
                    holder.icon.setImageResource(R.drawable.mp_sound);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_sound);
            } else if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("JPG") || fileExtension.equalsIgnoreCase("jpeg") ||
                    fileExtension.equalsIgnoreCase("png") || fileExtension.equalsIgnoreCase("tiff") || fileExtension.equalsIgnoreCase("gif") ||
                    fileExtension.equalsIgnoreCase("tif") || fileExtension.equalsIgnoreCase("bmp") || fileExtension.equalsIgnoreCase("BMPF")) {
                if (attachments.get(position).isDownLoaded()) {
                    holder.icon.setImageResource(R.drawable.mp_image);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);

                }
                holder.icon.setTag(R.drawable.mp_image);
            } else if (fileExtension.equalsIgnoreCase("doc") || fileExtension.equalsIgnoreCase("docx") || fileExtension.equalsIgnoreCase("txt")) {
                if (attachments.get(position).isDownLoaded()) {
                    holder.icon.setImageResource(R.drawable.mp_doc);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_doc);
            } else if (fileExtension.equalsIgnoreCase("xlsx") || fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("csv")) {
                if (attachments.get(position).isDownLoaded()) {
                    holder.icon.setImageResource(R.drawable.mp_xls);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_xls);
            } else if (fileExtension.equalsIgnoreCase("pptx") || fileExtension.equalsIgnoreCase("ppt")) {
                if (attachments.get(position).isDownLoaded()) {
                    holder.icon.setImageResource(R.drawable.mp_ppt);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_ppt);
            } else if (fileExtension.equalsIgnoreCase("pdf")) {
                if (attachments.get(position).isDownLoaded()) {
                    holder.icon.setImageResource(R.drawable.mp_pdf);
                } else {
                    holder.icon.setImageResource(R.drawable.mp_to_download);
                }
                holder.icon.setTag(R.drawable.mp_pdf);
            } else {
                // Rows with an unrecognised extension get this tag, which makes onItemClick refuse
                // the tap.
                holder.icon.setImageResource(R.drawable.mp_inaccessibledownloads);
                holder.icon.setTag(R.drawable.mp_inaccessibledownloads);
            }

            // Hides the progress bar once the file is downloaded or completed; otherwise the bar
            // keeps whatever visibility the layout or the recycled row gave it.
            if (attachments.get(position).isDownLoaded() || attachments.get(position).isCompleted()) {
                convertView.findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
            }


            return convertView;
        }

        /**
         * Caches the row's child views as the row's tag; the progress bar is not cached and is
         * looked up by id each time.
         */
        class ViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView status, number, fileType;
        }
    }
}
