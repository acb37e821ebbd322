/*
 * Handles the blog list response: it parses the reply into the activity's blogs, hides the
 * progress bar, moves the first type-1 post to the front and shows the list, or shows a loading
 * error when parsing gives null.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Blogs;
import com.telvivan.wizlearnapp.util.XmlParser;

import java.util.ArrayList;
import lib.net.http.client.ResponseHandler;

class BlogLoadCallback extends ResponseHandler{
		
		final BlogActivity activity;

		BlogLoadCallback(BlogActivity activity){
			this.activity = activity;
		}
		
		@Override
		protected void handleSuccessMessage(String result) {
			activity.blogs = (ArrayList<Blogs>) XmlParser.getInstance().parseXmlList(Blogs.class, result);
			activity.progressBar.setVisibility(View.GONE);
			
			if (activity.blogs != null){
				//move the first post of type 1 to the top
				for (Blogs blog : activity.blogs) {
					if (blog.getType() == 1){
						// Removing inside the for-each loop works only because the loop breaks
						// right after; another iteration would throw
						// ConcurrentModificationException.
						activity.blogs.remove(blog);
						activity.blogs.add(0, blog);
						break;
					}
				}

				activity.listView.setAdapter(new BlogListAdapter(activity.blogs, activity));
			}
			
			else{
				Toast.makeText(activity, R.string.loading_err, Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Any failure shows the handler's message and closes the screen.
		 */
		@Override
		public void onFailure(Throwable t, String strMsg) {
			Toast.makeText(activity, strMsg, Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
