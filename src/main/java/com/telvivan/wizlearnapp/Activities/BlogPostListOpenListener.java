/*
 * Opens the next screen for a category: blog categories load a logon URL in WebViewActivity, and
 * all others open BlogPostActivity with the category and blog id as extras.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.view.View;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.UrlBuilder;

class BlogPostListOpenListener implements View.OnClickListener {

	final String category;
	final BlogPostListActivity activity;
	

	BlogPostListOpenListener(BlogPostListActivity activity,String category){
		this.activity = activity;
		this.category = category;
	}
	
	public void onClick(View view) {
		Intent intent = new Intent();
		
		// A substring test: any category text containing the blog string, not only an exact match,
		// takes the web view path.
		if (this.category.contains(activity.getResources().getString(R.string.blog))){
			String url = UrlBuilder.buildAppLogonUrl(activity, activity.blogId);
			intent.setClass(activity, WebViewActivity.class);
			intent.putExtra("url", url);
		} else {
			intent.setClass(activity, BlogPostActivity.class);
			intent.putExtra("cate", category);
			intent.putExtra("bid", activity.blogId);
		}
		activity.startActivity(intent);
	}
}
