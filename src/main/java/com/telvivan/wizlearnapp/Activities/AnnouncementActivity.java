/*
 * Lists announcements fetched from a server and opens a tapped one in WebViewActivity. onCreate
 * binds the views, reads the parent flag from shared preferences and sets the row click listener.
 * onResume sends a fresh HTTP GET each time the screen returns to the front, handing this activity
 * to AnnouncementCallback. Both the click listener and AnnouncementAdapter read the shared
 * announcements field, so it must hold the list before rows are shown or tapped. The handler only
 * reveals the empty-state text.
 */
package com.telvivan.wizlearnapp.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import lib.net.http.client.HttpClient;

public class AnnouncementActivity extends AppCompatActivity {

    ListView listView;
    ArrayList<Announcement> announcements;
    ProgressBar progressBar;
    private LayoutInflater inflater;
    /**
     * Read once in onCreate and passed to both UrlBuilder calls, so the list URL and the detail
     * URL are built for the same kind of user.
     */
    private boolean isParent;
    private TextView noAnnouncementText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_layout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressBar = (ProgressBar) findViewById(R.id.loading_announcement_bar);
        listView = (ListView) findViewById(R.id.announcement_listview);
        // Matches the cache hint to the content background so scrolling does not flash a different
        // color behind the rows.
        listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));

        noAnnouncementText = (TextView) findViewById(R.id.no_announcemment_textview);
        // Stays hidden until the handler receives a message.
        noAnnouncementText.setVisibility(View.GONE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.announcement_text));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Falls back to false when the preference has never been written.
        isParent = getSharedPreferences("wizlearn_preference",MODE_PRIVATE).getBoolean("is_parent",false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays null if building the URL throws, and the intent is still sent with a null
                // url extra.
                String attachurl = null;
                try {
                    attachurl =  UrlBuilder.buildDetailUrl(AnnouncementActivity.this,"Announcement",announcements.get(position).getId(),isParent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(AnnouncementActivity.this, WebViewActivity.class);
                intent.putExtra("type", "Announcement");
                intent.putExtra("url", attachurl);
                // This compiles only because Announcement is Serializable or Parcelable, and the
                // receiving activity gets the whole object alongside the URL.
                intent.putExtra("announce",announcements.get(position));

                // The flags travel as the strings "true" and "false", not booleans, so the
                // receiver must read them as strings; a count of zero or less counts as no
                // attachment.
                if (announcements.get(position).getAttachmentCount() <= 0 ){
                    intent.putExtra("ann_HasAttachment","false");
                }else{
                    intent.putExtra("ann_HasAttachment","true");
                }

                if (announcements.get(position).hasComment()){
                    intent.putExtra("ann_Comment","true");
                }else {
                    intent.putExtra("ann_Comment","false");
                }

                startActivity(intent);
            }
        });
    }

    /**
     * Backs each row with the announcement at the same index, and the row id is simply the
     * position.
     */
    class AnnouncementAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return announcements.size();
        }

        @Override
        public Object getItem(int position) {
            return announcements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            // Views are inflated once and their children cached in a ViewHolder stored as the tag.
            // Recycled rows keep the previous row's state, so every branch below sets each field
            // explicitly.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(
                        R.layout.announcement_item_layout, null);
                holder.authorPhoto = (CircleImageView) view
                        .findViewById(R.id.announcement_author_photo);
                holder.authorName = (TextView) view.findViewById(R.id.announcemrnt_author_name);
                holder.contentText = (TextView) view.findViewById(R.id.announcement_content);
                holder.createdOnText = (RelativeTimeTextView) view.findViewById(R.id.announcement_createdOn);
                holder.titleText = (TextView) view.findViewById(R.id.announcement_title_text);
                holder.chatImage = (ImageView) view.findViewById(R.id.chat_img);
                holder.attachImage = (ImageView) view.findViewById(R.id.attach_img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The photo URL is the base URL, a slash, then the author image path; a base of B and
            // an image of p.jpg give B/p.jpg.
            String photoUrl = new StringBuilder()
                    .append(UrlBuilder.getBaseUrl() + "/")
                    .append(announcements.get(position).getAuthorImage()).toString();
            // Author photo, with the portrait drawable as placeholder and on error
            ImageRequest request = ImageManager.with(getApplicationContext()).load(photoUrl);
            request.placeholder(R.drawable.portrait);
            request.error(R.drawable.portrait);
            request.into(holder.authorPhoto, null);
            // The parsed creation date's epoch milliseconds become the reference time, which the
            // view shows relative to now.
            holder.createdOnText.setReferenceTime(AppUtils.parseDate(announcements.get(position).getCreatedOn()).getTime());
            if (announcements.get(position).getContent() != null){
                // fromHtml followed by toString drops the markup and keeps plain text; a null
                // content clears any text left by a recycled row.
                holder.contentText.setText(Html.fromHtml(announcements.get(position).getContent()).toString());
            } else {
                holder.contentText.setText("");
            }
            // Read rows get the read background, plain author text and a gray title, while unread
            // rows are emphasised.
            if (announcements.get(position).isRead()) {
                view.setBackgroundColor(getResources().getColor(R.color.read_color));
                holder.authorName.setText(announcements.get(position).getAuthorName());
                holder.titleText.setTextColor(getResources().getColor(R.color.coy_dark_gray));
                holder.titleText.setText(announcements.get(position).getTitle());

            } else {
                view.setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                // Copies the author name's color list to the title so a recycled row loses the
                // gray set for read items.
                holder.titleText.setTextColor(holder.authorName.getTextColors());
                // Wrapping the name in b tags and passing it through fromHtml renders it bold.
                holder.authorName.setText(Html.fromHtml(new StringBuilder()
                        .append("<b>")
                        .append(announcements.get(position).getAuthorName())
                        .append("</b>").toString()));
                holder.titleText.setText(Html.fromHtml(new StringBuilder()
                        .append("<b>")
                        .append(announcements.get(position).getTitle())
                        .append("</b>").toString()));
            }

            // Both icons are set on every call, so recycled rows never keep an icon that belongs
            // to another announcement.
            if(announcements.get(position).getAttachmentCount() <= 0 ){
                holder.attachImage.setVisibility(View.GONE);
            }else{
                holder.attachImage.setVisibility(View.VISIBLE);
            }

            if(announcements.get(position).hasComment()){
                holder.chatImage.setVisibility(View.VISIBLE);
            }else{
                holder.chatImage.setVisibility(View.GONE);
            }


            return view;
        }

        private class ViewHolder {
            private CircleImageView authorPhoto;
            private TextView authorName;
            private TextView contentText;
            private RelativeTimeTextView createdOnText;
            private TextView titleText;
            private ImageView chatImage;
            private ImageView attachImage;
        }
    }

    // Shows the "no announcement" message
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Any message, whatever its content, makes the empty-state text visible. The handler
            // is created with the activity, so it runs on that thread's looper.
            noAnnouncementText.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The slide transition is applied after going back so the screen leaves toward the
                // right.
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is re-fetched on every resume, including on return from WebViewActivity, so
        // read states and comment flags can change between visits.
        String url = UrlBuilder.buildMessagesWithReadUrl(this,isParent);
        HttpClient client = new HttpClient();
        client.get(url,new AnnouncementCallback(this));
    }


}
