/*
 * Adapts a list of Blogs to list rows, each showing the creator's avatar fetched over the network
 * plus the title and author name. Rows are recycled through a ViewHolder kept in the view's tag,
 * so findViewById runs only when a row is first inflated.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Blogs;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BlogListAdapter extends BaseAdapter {
	
	/**
	 * Read on every getCount and getView call, so its size and order decide the rows shown.
	 */
	private ArrayList<Blogs> blogs;
	private LayoutInflater inflater;
	private Context context;
	
	public BlogListAdapter(ArrayList<Blogs> blogs, Context context){
		this.blogs = blogs;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return blogs.size();
	}

	@Override
	public Object getItem(int position) {
		
		return blogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Positions double as ids, so an item's id changes when the list is reordered.
		return position;
	}
	
	/**
	 * Caches the three child views of a row so a recycled row can be refilled without looking them
	 * up again.
	 */
	class ViewHolder {
		private ImageView avatar;
		private TextView title;
		private TextView author;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View view;
		if (convertView == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.blog_item_layout, null);
			// The layout's blog_type_image view must be a CircleImageView, or this cast throws.
			holder.avatar = (CircleImageView) view.findViewById(R.id.blog_type_image);
			holder.title = (TextView) view.findViewById(R.id.blog_title_text);
			holder.author = (TextView) view.findViewById(R.id.blog_author_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// Server base URL, a slash, then the creator's avatar path: base B and avatar a/1.png give
		// B/a/1.png.
		String avatarPath = new StringBuilder().append(UrlBuilder.getBaseUrl() + "/").append(blogs.get(position).getCreatorAvatar()).toString();
        ImageRequest request = ImageManager.with(context).load(avatarPath);

        // The same portrait drawable shows while loading and when the load fails.
        request.placeholder(R.drawable.portrait);
        request.error(R.drawable.portrait);
        request.into(holder.avatar, null);
		
		holder.title.setText(blogs.get(position).getTitle());
		holder.author.setText(blogs.get(position).getUserName());
		
		return view;
	}

}
