/*
 * Makes a tap anywhere on a list row toggle that row's tag_chx checkbox, so the whole row acts as
 * the checkbox's hit area.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telvivan.clip.R;

class BlogPostListItemClickListener implements AdapterView.OnItemClickListener {

		private final ListView listView;

		BlogPostListItemClickListener(BlogPostActivity blogPostActivity, ListView listView){
			this.listView = listView;
		}
		
		
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			((CheckBox) view.findViewById(R.id.tag_chx)).toggle();
		}
	}
