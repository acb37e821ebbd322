package com.telvivan.wizlearnapp.Activities;

import android.view.View;

import com.telvivan.wizlearnapp.Objects.ListItem;
import com.telvivan.wizlearnapp.util.XmlParser;

import java.util.List;

class BlogPostLoadCallback extends b.d.a.a.c{

	final BlogPostActivity activity;

	BlogPostLoadCallback(BlogPostActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected void a(String result) {
		activity.listItems = (List<ListItem>) XmlParser.getInstance().parseXmlList(ListItem.class, result);
		activity.loadingView.setVisibility(View.GONE);
		
		// Runs only after listItems is replaced and the loading view hidden.
		activity.displayTags();
	}

	@Override
	public void b(Throwable t, String strMsg) {
		
	}
}
