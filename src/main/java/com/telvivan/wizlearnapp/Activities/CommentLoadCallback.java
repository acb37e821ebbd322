/*
 * Loads a conversation's comments: decodes and parses the reply, refreshes the list, scrolls to
 * the newest entry and then starts polling on a new thread.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.MSGComment;
import com.telvivan.wizlearnapp.util.AsknlearnUtils;
import lib.net.http.client.ResponseHandler;

class CommentLoadCallback extends ResponseHandler{

		final CommentActivity activity;
		
		CommentLoadCallback(CommentActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onSuccess(String result) {
			result = AsknlearnUtils.decodeTaggedValue(result);
			
			activity.loadingBar.setVisibility(View.GONE);
			activity.comments = MSGComment.parseComments(result);
			
			if (activity.comments != null){
				activity.adapter.notifyDataSetChanged();
				activity.listView.scrollToBottom();
				
				// Each successful load with comments starts its own thread for pollComments,
				// keeping the poll off the thread delivering this callback.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						activity.pollComments();
					}
				}).start();

			}
			
		}

		@Override
		public void onFailure(Throwable t,String strMsg) {
			strMsg = AsknlearnUtils.decodeTaggedValue(strMsg);
			// The user sees a generic network error; the server message is not shown.
			Toast.makeText(activity, R.string.network_connection_error, Toast.LENGTH_LONG).show(); 
		}
	}
