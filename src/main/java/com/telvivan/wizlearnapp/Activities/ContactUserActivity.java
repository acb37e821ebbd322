/*
 * Lists the staff of one department, named by the "department" intent extra and read from the
 * "contact" table. A search box filters the list live: every text change rebuilds filteredUsers
 * from allUsers and points the adapter at it. The filtering flag tells the click handler which
 * list the row positions refer to. Tapping a row opens StaffDetailActivity with the chosen profile
 * as the "staff" extra.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.util.DatabaseHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

public class ContactUserActivity extends AppCompatActivity {
	private EditText searchBox;
	private Button clearButton;
	private ListView listView;

	private String department;
	private UserAdapter adapter;
	/**
	 * Starts as an empty list, so the size check and the filter loop work even when the query
	 * returns no rows.
	 */
	private ArrayList<PPUserProfile> allUsers = new ArrayList<PPUserProfile>();
	private ArrayList<PPUserProfile> filteredUsers;
	private LayoutInflater inflater;
	private DatabaseHelper dbHelper;
	
	/**
	 * Set by the text watcher and never reset, so after the first edit every click indexes
	 * filteredUsers.
	 */
	private boolean filtering = false;
	private int queryLength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactuser_layout);
        department =  getIntent().getStringExtra("department");
        filteredUsers = new ArrayList<PPUserProfile>();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchBox = (EditText) findViewById(R.id.contactuser_search_edittext);
        listView = (ListView) findViewById(R.id.contactuser_listview);
        listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
        clearButton = (Button) findViewById(R.id.contactuser_clear_btn);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.staff_text));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		String[] columns = {
			"username", "departname", "email",
			"telephone", "departId", "photourl",
			"mobile", "position", "office"
		};
		dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The department name is passed as a bound argument rather than joined into the SQL text.
		Cursor cursor = db.query("contact", columns,
		    "departname =? ", new String[] {
		        department
		    }, null, null, null);
		boolean hasData = cursor.moveToFirst();
		if (hasData) {
		    PPUserProfile user;
		    // allUsers stays empty when the department has no rows, and then no adapter is
		    // attached.
		    allUsers = new ArrayList<PPUserProfile>();
			while (!cursor.isAfterLast()) {
				user  = new PPUserProfile();
				user.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("username")));
				user.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("departname")));
				user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
				user.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
				user.setDepartmentId(cursor.getString(cursor.getColumnIndexOrThrow("departId")));
				user.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("photourl")));
				user.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("mobile")));
				user.setPosition(cursor.getString(cursor.getColumnIndexOrThrow("position")));
				user.setOffice(cursor.getString(cursor.getColumnIndexOrThrow("office")));
				allUsers.add(user);
				cursor.moveToNext();
			}
		}
		cursor.close();
		if (db.isOpen()) {
			db.close();
		}
		// Created even when there are no rows, because the text watcher calls it unconditionally.
		adapter = new UserAdapter();
		if (allUsers != null && allUsers.size() > 0) {
			adapter.setUsers(allUsers);
			listView.setAdapter(adapter);
		}
        
        clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher. With a query length of 0, every name
				// longer than 0 characters matches the empty prefix, so the list shows everyone
				// with a non-empty name.
				searchBox.setText("");
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(ContactUserActivity.this, StaffDetailActivity.class);
				// After any search the adapter shows filteredUsers, so the position must index
				// that list rather than allUsers.
				if (filtering) {
					i.putExtra("staff", filteredUsers.get(position));
				} else {
					i.putExtra("staff", allUsers.get(position));
				}
                startActivity(i);
            }
        });
        
        // Registered last, after the adapter exists, since onTextChanged uses it.
        searchBox.addTextChangedListener(textWatcher);
    }
    
    private class UserAdapter extends BaseAdapter {
		
		private ArrayList<PPUserProfile> users;
		
		public UserAdapter () {
			super();
		}
		
		/**
		 * Stores the reference. The watcher passes filteredUsers once and afterwards clears and
		 * refills that same list.
		 */
		public void setUsers(ArrayList<PPUserProfile> list) {
			users = list;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserViewHolder holder;
			if (convertView == null) {
				holder = new UserViewHolder();
				convertView = inflater.inflate(R.layout.contactuser_listitem_layout, null);
				holder.photo = (CircleImageView) convertView.findViewById(R.id.contactuser_profile_image);
				holder.name = (TextView) convertView.findViewById(R.id.contactuser_name_text);
				holder.position = (TextView) convertView.findViewById(R.id.contactuser_position_text);
				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}
			
			// The stored photourl is a path appended to the portal's base address. The portrait
			// drawable is used while the image loads and if it fails.
			String imageUrl = UrlBuilder.getBaseUrl() + "/" + users.get(position).getPhotoUrl();
			ImageRequest request = ImageManager.with(getApplicationContext()).load(imageUrl);
            request.placeholder(R.drawable.portrait);
            request.error(R.drawable.portrait);
            // No completion callback is passed, so the placeholder and error drawables handle the
            // loading and failed states.
            request.into(holder.photo, null);
			holder.name.setText(users.get(position).getUserName());
			// A null position is shown as empty text.
			holder.position.setText(users.get(position).getPosition() == null ? "" : users.get(position).getPosition());
			return convertView;
		}

		class UserViewHolder {
			private CircleImageView photo;
			private TextView name;
			private TextView position;
		}
	}

	/**
	 * Rebuilds filteredUsers on every change. A user is kept if the name starts with the query
	 * (ignoring case) or the position contains it.
	 */
	private TextWatcher textWatcher = new TextWatcher () {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			filtering = true;
			queryLength = searchBox.getText().length();
	
			filteredUsers.clear();
			// Filter list
			ArrayList<PPUserProfile> data = allUsers;
			for (int i = 0; i < data.size(); i++) {
				// Only names strictly longer than the query are tested. With the query "an", the
				// name "Anna" (4 > 2) has the prefix "An" and matches, but a user named "An" is
				// skipped even if the position matches.
				if (queryLength < data.get(i).getUserName().length()) {
					// Position matching lower-cases both sides with the English locale and looks
					// for a substring anywhere.
					if (searchBox.getText().toString().equalsIgnoreCase(((String) data.get(i).getUserName().subSequence(0, queryLength))) || (data.get(i).getPosition() != null && data.get(i).getPosition().toLowerCase(Locale.ENGLISH).
						    contains(searchBox.getText().toString().toLowerCase(Locale.ENGLISH)))) {
						filteredUsers.add(data.get(i));
					}
				}
			}
		// Passing the same list again keeps the adapter in step with the filter, and
		// notifyDataSetChanged redraws the rows.
		adapter.setUsers(filteredUsers);
		adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
		case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
