/*
 * Lists blogs from the server and, on a tap, offers either a new post or a view of the blog.
 * onCreate checks the network first; without it there is no request and no list handling. The list
 * response goes to BlogLoadCallback with this activity. The click handler reads the blogs field by
 * list position, so the field must hold one entry per row before any tap.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Blogs;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import lib.net.http.client.HttpClient;

import java.util.ArrayList;

public class BlogActivity extends AppCompatActivity {
	/**
	 * Indexed by list position in the click handler; it is never assigned in this class.
	 */
	ArrayList<Blogs> blogs;
	ListView listView;
    ProgressBar progressBar;

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_layout);
		final ActionBar ab = getSupportActionBar();
		ab.setTitle(getResources().getString(R.string.blog_text));
		ab.setDisplayHomeAsUpEnabled(true);
        // The early return leaves the list, progress bar and click listener unset.
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.sorry_no_network_connection,
                    Toast.LENGTH_LONG).show();
            return;
        }
        progressBar = (ProgressBar) findViewById(R.id.loading_blog_bar);
        listView = (ListView) findViewById(R.id.blog_listview);
        listView.setCacheColorHint((getResources().getColor(R.color.content_bg_color)));
        final String blogsUrl = UrlBuilder.buildBlogPermissionUrl(this);
		final HttpClient client = new HttpClient();
		// The response is handled by BlogLoadCallback, which is given this activity.
		client.get(blogsUrl, new BlogLoadCallback(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Kept on the listener so that the dialog's callback reads the position of the latest
            // tap.
            private int selectedPosition=0;
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                selectedPosition = position;
                final AlertDialog.Builder builder = new AlertDialog.Builder(BlogActivity.this);
                builder.setTitle(blogs.get(selectedPosition).getTitle());
                // The order of these labels matches cases 0 and 1 in the dialog's switch.
                final String[] cate = new String[]{getString(R.string.add_new_entry_to_the_blog), getString(R.string.view_the_blog)};

                // Item 0 starts checked, but a choice acts at once; there is no confirm button,
                // and the dialog closes after either case.
                builder.setSingleChoiceItems(cate, 0, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {

                        switch (which) {
                            case 0:
                                final Intent i = new Intent();
                                i.setClass(BlogActivity.this, BlogPostActivity.class);
                                i.putExtra("cate", getString(R.string.post_photo));
                                // The post screen gets the blog id under "bid" and the title under
                                // "blogTitle".
                                i.putExtra("bid", blogs.get(selectedPosition).getBlogID() );
                                i.putExtra("blogTitle", blogs.get(selectedPosition).getTitle() );
                                startActivity(i);
                                break;
                            case 1:
                                // The view URL is built from the chosen blog's id and opened in
                                // the web view screen.
                                final String webViewUrl = UrlBuilder.buildBlogViewUrl(BlogActivity.this, blogs.get(selectedPosition).getBlogID());
                                final Intent j = new Intent(BlogActivity.this, WebViewActivity.class);
                                j.putExtra("url", webViewUrl);
                                j.putExtra("type", getString(R.string.view_the_blog));
                                j.putExtra("blogtitle", blogs.get(selectedPosition).getTitle());
                                startActivity(j);
                                break;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();

            }
        });

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
