/*
 * Shows a list of announcements handed over through the launching intent, with the action bar
 * titled according to the announcement type. onCreate reads the list and the type from the intent
 * extras, sets up the views, and attaches an AnnouncementAdapter only when the list has entries;
 * otherwise it shows a toast and leaves the list empty. The adapter binds each Announcement to a
 * recycled row, loading the author photo through ImageManager and showing unread entries in bold.
 * onResume re-binds the rows so changes to the shared list become visible.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.util.AsknlearnUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Displays the list of announcements passed in through the intent.
 */

public class AnnounceDetailActivity extends AppCompatActivity {
    private ListView listView;
    /**
     * Shared with the adapter, whose methods all index into it directly, so it must not be null
     * while the adapter is attached.
     */
    List<Announcement> announcements;
    private String announceType;
    private LayoutInflater inflater;
    private TextView emptyView;
    private AnnouncementAdapter adapter;
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_layout);

        // Both values come from the starting intent: "announces" must hold a parcelable list, and
        // "AnnounceType" selects the titles below.
        announcements = getIntent().getParcelableArrayListExtra("announces");
        announceType = getIntent().getExtras().getString("AnnounceType");

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingBar = (ProgressBar) findViewById(R.id.loading_announcement_bar);
        // The progress bar and the empty-state text start hidden; nothing is loaded here, and an
        // empty list is reported with a toast instead.
        loadingBar.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.announcement_listview);
        emptyView = (TextView) findViewById(R.id.no_announcemment_textview);
        emptyView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AnnounceItemClickListener(this));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.announcement_text));
        actionBar.setDisplayHomeAsUpEnabled(true);
        String subtitle = "";
        String topTitle = getResources().getString(R.string.announcement_text);
        // "own" keeps the default announcement title with no subtitle, "author" and "parents"
        // switch the title to the workspace label and show the type as the subtitle, and any other
        // value keeps the defaults set above.
        switch (announceType) {
            case "own":
                subtitle = "";
                break;
            case "author":
                topTitle = getResources().getString(R.string.ann_type_workspace);
                subtitle = getResources().getString(R.string.announcements);
                break;
            case "parents":
                topTitle = getResources().getString(R.string.ann_type_workspace);
                subtitle = getResources().getString(R.string.ann_type_parent);
                break;
        }
        actionBar.setTitle(topTitle);
        actionBar.setSubtitle(subtitle);

        // The adapter is created only for a non-empty list; otherwise it stays null and onResume
        // skips the refresh.
        if (announcements != null && announcements.size() > 0) {
            adapter = new AnnouncementAdapter();
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(this, R.string.you_do_not_have_such_an_announcement, Toast.LENGTH_LONG).show();
        }
    }

    private class AnnouncementAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return announcements.size();
        }

        @Override
        public Object getItem(int i) {
            return announcements.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions, so they do not stay with an item if the list changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered; its child views are looked
            // up once and cached in a ViewHolder stored as the view's tag, so reused rows skip
            // findViewById.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.announcement_item_layout, null);
                viewHolder.avatar = (CircleImageView) view.findViewById(R.id.announcement_author_photo);
                viewHolder.authorName = (TextView) view.findViewById(R.id.announcemrnt_author_name);
                viewHolder.content = (TextView) view.findViewById(R.id.announcement_content);
                viewHolder.timeText = (RelativeTimeTextView) view.findViewById(R.id.announcement_createdOn);
                viewHolder.title = (TextView) view.findViewById(R.id.announcement_title_text);
                viewHolder.chatImage = (ImageView) view.findViewById(R.id.chat_img);
                viewHolder.attachImage = (ImageView) view.findViewById(R.id.attach_img);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The photo address is the base URL, a slash and the author's photo path; for example,
            // base B and path p/a.png give B/p/a.png.
            String imageUrl = new StringBuilder(UrlBuilder.getBaseUrl() + "/").append(announcements.get(i).getAuthorPhoto()).toString();
            ImageRequest request = ImageManager.with(getApplicationContext()).load(imageUrl);
            // The portrait drawable shows both while the image loads and if loading fails; the
            // callback argument is null, so completion is not observed.
            request.placeholder(R.drawable.portrait);
            request.error(R.drawable.portrait);
            request.into(viewHolder.avatar, null);
            // The creation-time string is parsed into a Date, and its epoch milliseconds become
            // the reference time the relative-time view counts from.
            viewHolder.timeText.setReferenceTime(AsknlearnUtils.parseDate(announcements.get(i).getCreatedOn()).getTime());
            if (announcements.get(i).getContent() != null)
            {
                // HTML content is parsed and flattened to plain text, so tags and formatting are
                // dropped; null content clears the field so a recycled row does not keep old text.
                viewHolder.content.setText(Html.fromHtml(announcements.get(i).getContent()).toString());
            }
            else
            {
                viewHolder.content.setText("");
            }

            // Both branches set the background, author and title because rows are recycled; read
            // rows get plain text on the read colour, while unread rows wrap author and title in
            // bold markup on the content background.
            if (announcements.get(i).isRead()) {
                view.setBackgroundColor(getResources().getColor(R.color.read_color));
                viewHolder.authorName.setText(announcements.get(i).getAuthorName());
                viewHolder.title.setText(announcements.get(i).getTitle());
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                viewHolder.authorName.setText(Html.fromHtml(new StringBuilder("<b>").append(
                        announcements.get(i).getAuthorName()).append("</b>").toString()));
                viewHolder.title.setText(Html.fromHtml(new StringBuilder("<b>").append(
                        announcements.get(i).getTitle()).append("</b>").toString()));
            }

            // The attachment icon appears only for a positive attachment count, and zero or
            // negative hides it; each branch sets visibility so recycled rows are reset.
            if (announcements.get(i).getAttachmentCount() <= 0) {
                viewHolder.attachImage.setVisibility(View.GONE);
            } else {
                viewHolder.attachImage.setVisibility(View.VISIBLE);
            }

            if(announcements.get(i).hasChatImage()) {
                viewHolder.chatImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chatImage.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Caches a row's child views so rebinding a recycled row needs no lookups.
         */
        private class ViewHolder {
            private RelativeTimeTextView timeText;
            private CircleImageView avatar;
            private TextView authorName;
            private TextView content;
            private TextView title;
            private ImageView attachImage;
            private ImageView chatImage;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // notifyDataSetChanged redraws the visible rows from the current list, so any changes made
        // to the shared Announcement objects while the activity was in the background appear on
        // return.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate behaves like the back button; other items fall
            // through to the default handling.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
