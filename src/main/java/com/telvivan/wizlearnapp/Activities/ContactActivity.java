/*
 * Shows the company's departments, each with its number of staff, taken from a local SQLite
 * "contact" table. loadContacts reads every row into users. If there are rows, groupDepartments
 * counts staff per department into the parallel lists departmentNames and userCounts, which the
 * adapter renders. If the table has no rows, loadContacts requests the staff directory over HTTP
 * with a ContactListCallback holding this activity, and the progress bar stays up. The handler's
 * message 1 puts the list on screen and refreshes it. Message 2, sent by the refresh menu item,
 * drops the table, clears all four collections and loads again. saveProfile inserts one profile
 * into the table.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.DatabaseHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import lib.net.http.client.HttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends AppCompatActivity {
	private ListView listView;
	private DepartmentAdapter adapter;

	private ProgressBar progressBar;
	private LayoutInflater inflater;

	/**
	 * Every profile read from the table. It is the only input to groupDepartments.
	 */
	ArrayList<PPUserProfile> users;
	/**
	 * Kept parallel to userCounts: index i of both lists describes the same department, in sorted
	 * name order.
	 */
	private ArrayList<String> departmentNames;
	private ArrayList<Integer> userCounts;
	/**
	 * Number of staff per department name, built by groupDepartments.
	 */
	private Map<String, Integer> departmentCounts = new HashMap<String, Integer>();

	private DatabaseHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_department_layout);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		progressBar = (ProgressBar) findViewById(R.id.loading_contact_department_bar);
		listView = (ListView) findViewById(R.id.contact_department_listview);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));

		users = new ArrayList<PPUserProfile>();
		// The adapter has no lists until setData is called, and getCount would fail on a null
		// list, so it is attached only after setData.
		adapter =  new DepartmentAdapter();
		departmentNames = new ArrayList<String>();
		userCounts = new ArrayList<Integer>();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.department_text));
		actionBar.setDisplayHomeAsUpEnabled(true);

		
		// Runs after the views and collections exist, because it fills users and may hide
		// progressBar and attach the adapter.
		loadContacts();
		
	 // onClick listener

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(ContactActivity.this, ContactUserActivity.class);
                // The row position indexes departmentNames directly, because the adapter shows
                // that same list in the same order.
                i.putExtra("department", departmentNames.get(position));
                startActivity(i);
            }
        });

	}

	/**
	 * Loads every contact row into users, then either shows the grouped departments or, when there
	 * are no rows, starts a network request if a connection is available.
	 */
	private void loadContacts() {
		String[] columns = {
			"username", "departname", "email",
			"telephone", "departId", "photourl",
			"mobile", "position", "office"
		};
		dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("contact", columns, null, null, null, null, null);
		// moveToFirst returns false for an empty cursor, so no row is read.
		boolean hasData = cursor.moveToFirst();
		if (hasData) {
			while (!cursor.isAfterLast()) {
				PPUserProfile user = new PPUserProfile();
				user.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("username")));
				user.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("departname")));
				user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
				user.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
				user.setDepartmentId(cursor.getString(cursor.getColumnIndexOrThrow("departId")));
				user.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("photourl")));
				user.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("mobile")));
				user.setPosition(cursor.getString(cursor.getColumnIndexOrThrow("position")));
				user.setOffice(cursor.getString(cursor.getColumnIndexOrThrow("office")));
				users.add(user);
				cursor.moveToNext();
			}
			// The cursor and the database are closed on both branches before any network request
			// or grouping starts.
			cursor.close();
			if (db.isOpen()) {
				db.close();
			}
			Log.v("ContactActivity", "There are " + users.size() + " data in the DB");
		} else {
			cursor.close();
			if (db.isOpen()) {
				db.close();
			}
		}
		// No rows means nothing is cached yet. The progress bar stays visible until data arrive.
		if (users.size() == 0) {
			boolean connectedToNetwork = AppUtils.isNetworkAvailable(this);
			if (!connectedToNetwork) {
				Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
			} else {
				String url = UrlBuilder.buildStaffDirectoryUrl(this);
				HttpClient client = new HttpClient();
				client.get(url, new ContactListCallback(this));
			}
		} else {
			progressBar.setVisibility(View.GONE);
			groupDepartments();
			adapter.setData(departmentNames, userCounts);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Tallies users by group name and writes sorted names with their counts. For example, groups
	 * Sales, IT, Sales give counts {Sales=2, IT=1}, so departmentNames becomes [IT, Sales] and
	 * userCounts becomes [1, 2]. It only appends, so the lists must be cleared before it runs
	 * again.
	 */
	final void groupDepartments() {
		for (PPUserProfile uProfile : users) {
			// A null from get means the first member of this department has been seen, so the
			// count starts at 1.
			if (departmentCounts.get(uProfile.getGroupName()) == null) {
				departmentCounts.put(uProfile.getGroupName(), 1);
			} else {
				departmentCounts.put(uProfile.getGroupName(), (departmentCounts.get(uProfile.getGroupName())+1));
			}
		}
		for (String key : departmentCounts.keySet()) {
			departmentNames.add(key);
		}
		// HashMap key order is unspecified, so the names are sorted to give a stable display
		// order.
		Collections.sort(departmentNames);
		// Counts are looked up in sorted-name order, which keeps userCounts aligned with
		// departmentNames.
		for (String names : departmentNames) {
			userCounts.add(departmentCounts.get(names));
		}
	}

	/**
	 * The no-argument Handler uses the Looper of the thread that creates the activity, so these
	 * cases change views on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: //refreshing dataset
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter.setData(departmentNames, userCounts);
				// The adapter is attached only once. This matters on the network path, where
				// loadContacts never attached it.
				if (listView.getAdapter() == null) {
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				break;
			case 2: //handle refresh button pressed
				listView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// The in-memory collections are cleared so that the next groupDepartments does not
				// add to old counts. Then loadContacts reads the table again and takes the network
				// path if no rows remain.
				dbHelper.dropTable("contact");
				departmentNames.clear();
				users.clear();
				userCounts.clear();
				departmentCounts.clear();
				loadContacts();
				break;
			default:
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.department_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id) {
		case R.id.action_refresh:
			// The refresh is posted to the handler rather than run here, so it happens after this
			// menu callback returns.
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
			return true;
		case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		default :
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.findItem(R.id.action_refresh);
		// The refresh item is shown every time the menu is prepared.
		refreshItem.setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Writes one profile using the same column names that loadContacts reads. The lock on the
	 * activity lets only one caller at a time open, insert and close the writable database. A
	 * failed insert is logged and the row is skipped.
	 */
	void saveProfile(PPUserProfile user) {
	    Log.v("ContactActivity", "Save to DB...");
		ContentValues values = new ContentValues();
		values.put("username", user.getUserName());
		values.put("departname", user.getGroupName());
		values.put("email", user.getEmail());
		values.put("telephone", user.getTelephone());
		values.put("departId", user.getDepartmentId());
		values.put("photourl", user.getPhotoUrl());
		values.put("mobile", user.getMobile());
		values.put("position", user.getPosition());
		values.put("office", user.getOffice());

		synchronized (this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				db.insert("contact", null, values);
			} catch (SQLiteConstraintException e) {
				Log.v("ContactActivity", "Insert DB Error: " + e.toString());
			} catch (SQLiteException e) {
				Log.v("ContactActivity", "Insert DB Error: " + e.toString());
			} finally {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
	}

	/**
	 * Holds references to the activity's own lists, not copies, so clearing or refilling them
	 * changes what this adapter reports.
	 */
	class DepartmentAdapter extends BaseAdapter {

		private ArrayList<String> departmentNames;
		private ArrayList<Integer> userCounts;

		public DepartmentAdapter() {
            super();
        }

		public void setData (ArrayList<String> dnames, ArrayList<Integer> ucount) {
			departmentNames = dnames;
			userCounts = ucount;
		}

		@Override
		public int getCount() {
			return departmentNames.size();
		}

		@Override
		public Object getItem(int position) {
			return departmentNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DepartmentViewHolder holder;
			// A recycled row already carries its holder in its tag, so the layout is inflated and
			// searched only for new rows.
			if (convertView == null) {
				holder = new DepartmentViewHolder();
				convertView = inflater.inflate(R.layout.department_listitem_layout, null);
				holder.title = (TextView) convertView.findViewById(R.id.department_title_text);
				holder.count = (TextView) convertView.findViewById(R.id.department_user_count);
				convertView.setTag(holder);
			} else {
				holder = (DepartmentViewHolder) convertView.getTag();
			}
			holder.title.setText(departmentNames.get(position));
			// The count is turned into a String because setText(int) would treat a number as a
			// resource id.
			holder.count.setText(userCounts.get(position) + "");
			return convertView;
		}

		class DepartmentViewHolder {
			private TextView title;
			private TextView count;
		}
	}
}
