/*
 * Shows the comment thread of one announcement as a chat-style list, and lets the user post new
 * comments, pull older ones and switch their subscription to the thread. The activity holds the
 * comment Vector that the inner adapter renders. onClick appends an unsent comment, and the
 * adapter's getView posts it when that row is drawn. Four busy flags (loadingOlder, fetching,
 * sending, subscribing) are shared by the network paths and checked before each guarded request
 * starts. The running flag ends the polling loop when the activity is destroyed.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.MSGComment;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.util.AsknlearnUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

/**
 * Handles clicks on the send button and listens to the NiuListView, whose pull-down refresh loads
 * older comments.
 */
public class CommentActivity extends AppCompatActivity implements
        View.OnClickListener, NiuListView.IXListViewListener {

    /**
     * Looked up in onCreate and again inside each subscription callback before a Snackbar is shown
     * on it.
     */
    private CoordinatorLayout coordinatorLayout;
    NiuListView listView;
    /**
     * Kept oldest first: older pages are inserted at index 0 and newer ones are appended, so the
     * last element is the newest comment, which polling uses.
     */
    Vector<MSGComment> comments;
    CommentAdapter adapter;
    private LayoutInflater inflater;
    private Announcement announcement;
    private Button sendButton;
    /**
     * Decrypted user name from preferences. A comment whose creator name equals it is drawn on the
     * "mine" side; it is empty when no name is stored.
     */
    private String displayName;
    private EditText commentEdit;
    private Button subscribeButton;
    ProgressBar loadingBar;
    /**
     * Busy flag for loading older comments. Each request path checks some of these flags before
     * starting and clears its own in both success and failure callbacks; a flag left set would
     * keep the paths that check it from running.
     */
    private boolean loadingOlder = false;
    /**
     * Set by the polling loop while a request for newer comments is in flight.
     */
    private boolean fetching = false;
    /**
     * Cleared only in onDestroy; the polling loop checks it once per pass.
     */
    private boolean running = true;
    /**
     * Set by postComment while a comment is being sent; it also switches the send button for a
     * progress bar.
     */
    private boolean sending = false;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Set while a subscription request is in flight.
     */
    private boolean subscribing = false;
    /**
     * A second instance read from the same intent extra, used only for the action bar subtitle;
     * subscription changes are applied to announcement, not to this copy.
     */
    private Announcement announcementCopy;
    private ProgressBar sendProgressBar;


    /**
     * Renders comments with one row layout that holds both an "other" and a "mine" bubble, hiding
     * whichever does not apply. It also sends pending own comments as their rows are bound.
     */
    class CommentAdapter extends BaseAdapter {
        /**
         * Caches the views found in a freshly inflated row so that recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            private RelativeLayout otherWrap;
            private LinearLayout otherInfoContainer;
            private TextView otherAuthorText;
            private TextView otherMsgText;
            private RelativeTimeTextView otherTimeText;
            private RelativeLayout mineWrap;
            private LinearLayout mineInfoContainer;
            private TextView mineMsgText;
            private RelativeTimeTextView mineTimeText;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so the ids of existing rows shift when older
            // comments are prepended at index 0.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * No row reacts to list selection or item clicks; copying works through long-click
         * listeners set on the message text views instead.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View commentRowView = null;
            // A new row is inflated only when there is no recycled view. The holder is stored as
            // the row's tag and read back on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                // comment row: mixture of other and mine comment
                commentRowView = inflater.inflate(R.layout.comment_item_layout, null);

                // other
                holder.otherWrap = (RelativeLayout) commentRowView.findViewById(R.id.other_wrap);
                holder.otherInfoContainer = (LinearLayout) commentRowView.findViewById(R.id.other_comment_info_container);
                holder.otherAuthorText = (TextView) commentRowView.findViewById(R.id.other_comment_autor_text);
                holder.otherMsgText = (TextView) commentRowView.findViewById(R.id.other_comment_msg_text);
                holder.otherTimeText = (RelativeTimeTextView) commentRowView.findViewById(R.id.rOther_dtime_txt);

                // mine
                holder.mineWrap = (RelativeLayout) commentRowView.findViewById(R.id.mine_wrap);
                holder.mineInfoContainer = (LinearLayout) commentRowView.findViewById(R.id.mine_comment_info_container);
                holder.mineMsgText = (TextView) commentRowView.findViewById(R.id.mine_comment_msg_text);
                holder.mineTimeText = (RelativeTimeTextView) commentRowView.findViewById(R.id.rMine_dtime_txt);

                commentRowView.setTag(holder);

            } else {
                commentRowView = convertView;
                holder = (ViewHolder) convertView.getTag();

            }

            // bind value
            if (displayName.equals(comments.get(position).getCreatedByUserName())) {
                // My comment

                holder.otherWrap.setVisibility(View.GONE);

                // Rows are recycled, so both wraps get their visibility set on every bind; a
                // reused row that last showed the other side must have it hidden again.
                holder.mineWrap.setVisibility(View.VISIBLE);
                // parseDate turns the stored ISO time string into a Date, and its millisecond
                // value is the reference the relative-time view counts from.
                holder.mineTimeText.setReferenceTime(AsknlearnUtils.parseDate(comments.get(position).getCreatedTime()).getTime());

                holder.mineMsgText.setText(comments.get(position).getComments());
                holder.mineInfoContainer.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bubble_me_wa));
                // The listener is replaced on each bind and reads the text from the view at click
                // time, so a recycled row copies its current message.
                holder.mineMsgText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        //handle long click

                        final TextView label = (TextView) view;
                        showCopyMenu(label.getText().toString());
                        return true;
                    }
                });

                // An own comment created by onClick stays invisible until the server confirms it,
                // so drawing its row triggers the post. After a confirmed post it is marked
                // visible and later redraws do nothing. After a failure it stays invisible, and
                // the next redraw of that row posts it again unless another send or an older-page
                // load is running.
                if (!comments.get(position).isVisible()) {
                    postComment(comments.get(position));
                }
            } else {
                // Other:s comment

                holder.mineWrap.setVisibility(View.GONE);
                holder.otherWrap.setVisibility(View.VISIBLE);
                // Other people's rows show getChildUserName as the author line, while ownership is
                // decided from getCreatedByUserName above.
                holder.otherAuthorText.setText(comments.get(position).getChildUserName());
                holder.otherMsgText.setText(comments.get(position).getComments());
                holder.otherTimeText.setReferenceTime(AsknlearnUtils.parseDate(comments.get(position).getCreatedTime()).getTime());

                holder.otherInfoContainer.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bubble_others_wa));
                holder.otherMsgText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        //handle long click

                        final TextView label = (TextView) view;
                        showCopyMenu(label.getText().toString());
                        return true;
                    }
                });
            }

            return commentRowView;
        }

        /**
         * Offers a single "Copy the comment" choice. Picking it copies the text and dismisses the
         * dialog; cancelling leaves the clipboard unchanged.
         */
        private void showCopyMenu(String commentText) {
            new AlertDialog.Builder(new ContextThemeWrapper(CommentActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth))
                    .setSingleChoiceItems(new String[]{"Copy the comment"}, 0, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            copyText(commentText);
                            dialog.dismiss();
                        }
                    }).show();
        }

        private void copyText(String text) {
            ClipboardManager clipboard = (ClipboardManager) CommentActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            // "Copied Text" is only the clip's label; the comment text is the content placed on
            // the primary clipboard.
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }

        /**
         * Posting the comment.
         *
         * @param comment the MSGComment to be posted.
         */
        private synchronized void postComment(final MSGComment comment) {
            // The text comes from the comment object, so a repost sends its own message. onClick
            // leaves the box filled, and both callbacks here clear it.
            final String finalMessage = comment.getComments();
            // The message text goes into the request URL that UrlBuilder builds together with the
            // announcement id.
            String url = UrlBuilder.buildMessageCommentInsertUrl(CommentActivity.this, announcement.getId(), finalMessage);
            HttpClient client = new HttpClient();
            // A post is skipped while older comments load or another post is in flight. The
            // comment then stays invisible and is retried on a later bind.
            if (loadingOlder || sending) {
                return;
            }

            // Setting sending before the request hides the send button, so the user cannot start
            // another send until a callback resets it.
            sending = true;
            updateSendState();

            client.get(url, new ResponseHandler() {
                @Override public void onSuccess(String response) {
                    ArrayList<String> out = UrlBuilder.parseStringList(response);
                    // Only a reply that parses into exactly one string counts as a confirmed post,
                    // and that value plus one becomes the comment id. For example, a reply of "41"
                    // gives id 42, which polling then uses as the newest id. Any other count
                    // leaves the comment invisible, but sending is still reset.
                    if (out.size() == 1) {
                        // coming here means post is done.
                        comment.setVisible(true);
                        comment.setId(Integer.parseInt(out.get(0)) + 1);
                    }
                    commentEdit.setText("");
                    sending = false;
                    updateSendState();
                }

                @Override public void onFailure(Throwable e, String errorResponse) {
                    Toast.makeText(CommentActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    commentEdit.setText("");
                    sending = false;
                    updateSendState();
                }
            });
        }

        /**
         * Swaps the send button for the progress bar while a post runs, and back again afterwards.
         */
        private void updateSendState() {
            if (sending) {
                sendButton.setVisibility(View.GONE);
                sendProgressBar.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                sendProgressBar.setVisibility(View.GONE);
            }
        }
    }

        /**
         * Polls the server every two seconds for comments newer than the last one,
         * until the activity is destroyed.
         */
        final void pollComments() {
            // Loops on the calling thread, sleeping two seconds per pass. One HTTP client is
            // created once and reused for every poll request.
            HttpClient client = new HttpClient();
            while (running) {

              try {
                Thread.sleep(2000);

                  // A pass is skipped while any of the four busy flags is set or the network is
                  // down.
                  if (fetching || loadingOlder || sending || subscribing) {
                      continue;
                  }

                  if (AsknlearnUtils.isNetworkAvailable(CommentActivity.this) == false) {
                      continue;
                  }
              } catch (InterruptedException e) {
                e.printStackTrace();
              }

                // Nothing is polled until the list holds a comment, because the query is relative
                // to the newest known comment.
                if (comments.size() <= 0) {
                    continue;
                }

                MSGComment lastComment = comments.get(comments.size() - 1);
                int lastCommentId = lastComment.getId();
                // A newest comment with id 0 gives no anchor for the query, so passes are skipped
                // until it holds a nonzero id.
                if (lastCommentId == 0) {
                    continue;
                }

                // fetching is set before the request and cleared in both callbacks, which keeps
                // later passes from starting a second poll in the meantime.
                fetching = true;
                String url = UrlBuilder.buildCommentNewFewUrl(this, announcement.getId(), lastCommentId);
                client.get(url, new ResponseHandler() {

                    @Override public void onSuccess(String response) {
                        response = AsknlearnUtils.decodeTaggedValue(response);

                        List<MSGComment> newerComments = MSGComment.parseComments(response);
                        if (newerComments != null && newerComments.size() > 0) {

                            // For each newer comment whose id equals the id of the current last
                            // element, that last element is dropped before the batch is appended.
                            // For example, a local comment given id 42 after posting is removed
                            // when the server returns comment 42, so it is not listed twice. A
                            // removal changes the last element, so each later match is compared
                            // against the element that is now last.
                            for (MSGComment newerComment : newerComments) {
                                // remove possible duplicated modelled comment.
                                if (newerComment.getId() == comments.get(comments.size() - 1).getId()) {
                                    comments.remove(comments.size() - 1);
                                }
                            }
                            comments.addAll(newerComments);
                            // The change is reported on the UI thread, and the list then scrolls
                            // to the newest comment.
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    adapter.notifyDataSetChanged();
                                    listView.scrollToBottom();
                                }
                            });
                        }
                        fetching = false;
                    }

                    @Override public void onFailure(Throwable e, String errorResponse) {
                        // The decoded error value is discarded; only a generic network-error toast
                        // is shown.
                        AsknlearnUtils.decodeTaggedValue(errorResponse);
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                Toast.makeText(CommentActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                            }
                        });
                        fetching = false;
                    }
                });

            }
        }


    /**
     * Requests the opposite of the announcement's current subscription flag and then stores the
     * state that the server replies with. Does nothing when offline or while any other request
     * flag is set.
     */
    private void toggleSubscription() {
        if (!AsknlearnUtils.isNetworkAvailable(CommentActivity.this)
                || loadingOlder
                || fetching
                || sending
                || subscribing) {
            return;
        }

        int announcementId = announcement.getId();
        boolean subscribe = !announcement.isSubscribed();
        String url = UrlBuilder.buildSubscriptionUrl(CommentActivity.this, announcementId, subscribe);
        HttpClient client = new HttpClient();

        subscribing = true;
        client.get(url, new ResponseHandler() {
            @Override public void onSuccess(String response) {
                response = AsknlearnUtils.decodeTaggedValue(response);
                subscribing = false;
                // The server's reply, not the requested value, decides the new state. The options
                // menu is invalidated afterwards so that onPrepareOptionsMenu redraws the
                // unsubscribe item.
                announcement.setSubscribed(Announcement.parseSubscribed(response));

                // WebViewActivity's shared announcement is replaced only if one is already set
                // there.
                if (WebViewActivity.announcement != null) {
                    WebViewActivity.announcement = announcement;
                }

                // snackbar
                coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

                // The message reflects the state after the reply: subscribed shows the subscribe
                // text, otherwise the unsubscribe text is shown.
                Snackbar snackbar = announcement.isSubscribed() ? Snackbar
                        .make(coordinatorLayout,
                                getResources().getString(R.string.comment_subscribe_message), Snackbar.LENGTH_LONG)
                        : Snackbar
                        .make(coordinatorLayout,
                                getResources().getString(R.string.comment_unsubscribe_message), Snackbar.LENGTH_LONG);

                snackbar.show();
                ActivityCompat.invalidateOptionsMenu(CommentActivity.this);
            }

            @Override public void onFailure(Throwable e, String errorResponse) {
                AsknlearnUtils.decodeTaggedValue(errorResponse);
                subscribing = false;

                // snackbar
                coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

                // On failure the flag is unchanged, so the Snackbar repeats the current state and
                // is followed by an error toast.
                Snackbar snackbar = announcement.isSubscribed() ? Snackbar
                        .make(coordinatorLayout,
                                getResources().getString(R.string.comment_subscribe_message), Snackbar.LENGTH_LONG)
                        : Snackbar
                        .make(coordinatorLayout,
                                getResources().getString(R.string.comment_unsubscribe_message), Snackbar.LENGTH_LONG);

                snackbar.show();

                Toast.makeText(CommentActivity.this,
                        R.string.network_connection_error,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.comment_send_btn:
                // Blank input is ignored, and the text box keeps whatever it holds.
                if (AsknlearnUtils.isBlank(commentEdit.getText().toString())) {
                    return;
                }
                String msg = commentEdit.getText().toString();

                // The comment is built locally with the user's name and the current time as an ISO
                // string, and it is marked invisible. Adding it and notifying the adapter draws
                // its row, and getView then posts it.
                MSGComment comment = new MSGComment();
                comment.setComments(msg);
                comment.setVisible(false);
                comment.setCreatedByUserName(displayName);

                Date currentDate = new Date();
                String isoDateStr = AsknlearnUtils.createIsoDateFormat().format(currentDate);

                comment.setCreatedTime(isoDateStr);
                comment.setVisible(false);
                comments.add(comment);
                adapter.notifyDataSetChanged();
                listView.scrollToBottom();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comment_layout);

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The stored display name is encrypted; when the entry is absent, an empty string is
        // passed to decrypt.
        SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
        displayName = AsknlearnUtils.decrypt(preferences.getString("displayname", ""));

        announcement = getIntent().getParcelableExtra("announce");

        sendButton = (Button) findViewById(R.id.comment_send_btn);
        sendButton.setOnClickListener(this);

        listView = (NiuListView) findViewById(R.id.comment_listview);
        // Pull-up loading is off, so the only list gesture in use is pull-down refresh
        // (onRefresh), which loads older comments.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        commentEdit = (EditText) findViewById(R.id.comment_edit);
        loadingBar = (ProgressBar) findViewById(R.id.loading_comment_bar);
        sendProgressBar = (ProgressBar) findViewById(R.id.comment_send_progressbar);

        popupView = inflater.inflate(R.layout.popwin_btn, null);
        subscribeButton = (Button) popupView.findViewById(R.id.pop_subscribe_btn);
        subscribeButton.setOnClickListener(this);

        // Created at 150 by 72 pixels and then set to wrap its content. A background drawable is
        // set together with outside touch so that touches outside the popup can dismiss it.
        popupWindow = new PopupWindow(popupView, 150, 72, true);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        // snackbar
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);


        // Action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.comment_text));
        announcementCopy = getIntent().getParcelableExtra("announce");
        actionBar.setSubtitle(announcementCopy.getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Opening the thread subscribes the user automatically when they are not yet subscribed,
        // because toggleSubscription flips the current state.
        if (announcement.isSubscribed()) {
            Log.v("CHAT: ", announcement.getTitle() + ". Subscribed");
        } else {
            Log.v("CHAT: ", announcement.getTitle() + ". NOT Subscribed");
            toggleSubscription();
        }

        // Action bar ends.

        comments = new Vector<MSGComment>();
        // The list and adapter are set up before the network check, so when offline the screen
        // shows an empty list and the early return skips the first load.
        adapter = new CommentAdapter();

        listView.setAdapter(adapter);

        if (!AsknlearnUtils.isNetworkAvailable(CommentActivity.this)) {
            Toast.makeText(CommentActivity.this, R.string.network_connection_issue, Toast.LENGTH_LONG).show();
            return;
        }

        String url = UrlBuilder.buildCommentTopFewUrl(this, announcement.getId());
        HttpClient client = new HttpClient();
        // The first page of recent comments is loaded by CommentLoadCallback, which receives this
        // activity.
        client.get(url, new CommentLoadCallback(this));




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.comment_activity_menu, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the polling loop stop once its current pass ends.
        running = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                onBackPressed();
                return true;
            // This item toggles the subscription. It is shown only while subscribed, so choosing
            // it unsubscribes.
            case R.id.comment_unsubscribe:
                Log.i("CHAT", "trigger UNSUB");
                toggleSubscription();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The announcement's current state, which toggleSubscription keeps, decides whether the
        // unsubscribe item shows.
            if(announcement.isSubscribed()){
                menu.findItem(R.id.comment_unsubscribe).setVisible(true);
            }else{
                menu.findItem(R.id.comment_unsubscribe).setVisible(false);
            }
        return true;
    }

    @Override
    public void onLoadMore() {
        // loading more is disabled for this list
    }

    @Override
    public void onRefresh() {
        // Every early return calls stopRefresh so the pull-down header does not stay in its
        // loading state.
        if (loadingOlder || fetching || sending) {
            listView.stopRefresh();
            return;
        }

        // At least one comment is needed, because the oldest one's id anchors the query.
        if (comments == null || subscribing || comments.size() < 1) {
            // no comments at all
            listView.stopRefresh();
            return;
        }
        if (!AsknlearnUtils.isNetworkAvailable(CommentActivity.this)) {
            listView.stopRefresh();
            return;
        }

        loadingOlder = true;
        // process the url of loading old comments
        int announcementId = announcement.getId();
        // The first element is the oldest comment, and its id asks the server for the comments
        // before it.
        int lastCommentId = comments.get(0).getId();
        String url = UrlBuilder.buildCommentEarlyFewUrl(CommentActivity.this, announcementId, lastCommentId);
        HttpClient client = new HttpClient();

        client.get(url, new ResponseHandler() {
            @Override public void onSuccess(String response) {
                response = AsknlearnUtils.decodeTaggedValue(response);

                listView.stopRefresh();
                List<MSGComment> oldComments = MSGComment.parseComments(response);
                if (oldComments != null && oldComments.size() > 0) {
                    // Older comments go in at index 0, which keeps the list oldest first. The
                    // refresh time shown is the current formatted date.
                    comments.addAll(0, oldComments);
                    // add old comment to adapter
                    adapter.notifyDataSetChanged();
                    listView.setRefreshTime(String.valueOf(AsknlearnUtils.formatDate(new Date())));
                } else {
                    // no old comments.
                    Toast.makeText(CommentActivity.this, R.string.no_comment, Toast.LENGTH_LONG).show();
                }
                loadingOlder = false;
            }

            @Override public void onFailure(Throwable e, String errorResponse) {
                AsknlearnUtils.decodeTaggedValue(errorResponse);
                listView.stopRefresh();
                // loadingOlder is cleared in both callbacks, which lets posting, polling and
                // subscription run again.
                loadingOlder = false;
                Toast.makeText(CommentActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
