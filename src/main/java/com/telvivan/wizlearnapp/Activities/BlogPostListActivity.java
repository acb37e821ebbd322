/*
 * Opens the photo post screen at once for the blog id passed as "bid", then builds a menu with a
 * single entry for posting a photo. Without a network the user is told, and nothing is started or
 * built.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.AppUtils;

public class BlogPostListActivity extends AppCompatActivity {
    int blogId = 0;
    private LinearLayout container;

    private LayoutInflater inflater;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_post_menu_layout);
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(getResources().getString(R.string.add_new_entry_to_the_blog));
        ab.setDisplayHomeAsUpEnabled(true);
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.sorry_no_network_connection,
                    Toast.LENGTH_LONG).show();
            return;
        }
        container = (LinearLayout) findViewById(R.id.post_list_item_container);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Falls back to 0 when the intent has no "bid", and that value is passed on unchanged.
        blogId = this.getIntent().getIntExtra("bid",0);
        final Intent i = new Intent();
        i.setClass(BlogPostListActivity.this, BlogPostActivity.class);
        i.putExtra("cate", getString(R.string.post_photo));
        i.putExtra("bid",blogId);
        // Starting the post screen here puts it above this menu, so the menu is what the user sees
        // on coming back.
        startActivity(i);
        addMenu(container, getString(R.string.post_photo),R.drawable.blog_photo);
    }

    /**
     * Inflates one menu row with the given icon and label, wires its click to
     * BlogPostListOpenListener with that label, and appends it to the container.
     */
    private void addMenu(final LinearLayout container, final String value,final int resid) {
        final RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.menu_item_layout, null);
        final ImageView image = (ImageView) v.findViewById(R.id.menu_image);
        image.setImageResource(resid);
        final TextView type = (TextView) v.findViewById(R.id.menu_text);
        type.setText(value);
        v.setOnClickListener(new BlogPostListOpenListener(this,value));
        container.addView(v);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
