package com.telvivan.wizlearnapp.Activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import lib.http.upload.UploadCallback;
import lib.http.upload.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's lessons, or with is_mp the mobile projects in two tabs: those assigned to the user, and the rest, shown
 * in preview. The list comes from the server and is saved on this device (ProgressStore's sync); it is shown once it
 * is saved, and with no network the saved one is shown.
 */
public class LessonActivity extends AppCompatActivity implements ProgressStore.SyncListener, NiuListView.XListViewListener,
		View.OnClickListener {

	List<Lesson> lessons = new ArrayList<Lesson>();
	boolean isMp;
	/** The user's puid: a mobile project that the user made is one to preview. */
	String currentPuid;
	NetworkChecker networkChecker = new NetworkChecker();
	List<MobileProjectFragment> projectFragments = new ArrayList<MobileProjectFragment>();

	private NiuListView listView;
	private ProgressBar loadingBar;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_layout);
		isMp = getIntent().getBooleanExtra("is_mp", false);
		currentPuid = AppUtils.decrypt(getSharedPreferences("wizlearn_preference", MODE_PRIVATE).getString("puid", null));
		loadingBar = (ProgressBar) findViewById(R.id.loading_lesson_bar);
		listView = (NiuListView) findViewById(R.id.lesson_listview);
		getSupportActionBar().setTitle(getString(isMp ? R.string.mobile_projects : R.string.lesson));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (isMp) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.mp_tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.mp_tab_assigned).setOnClickListener(this);
			findViewById(R.id.mp_tab_preview).setOnClickListener(this);
		} else {
			adapter = new LessonAdapter();
			listView.setPullLoadEnable(false);
			listView.setXListViewListener(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new LessonItemClickListener(this));
		}

		if (ProgressStore.getInstance(this).dirty) {
			// another screen's list is being saved: it is shown when that is done
			new LessonWaitThread(this).start();
		} else if (networkChecker.isConnected()) {
			reloadLessons();
		} else {
			loadLessons();
		}
	}

	/** Asks the server for the list, which is shown once it is saved (onComplete). A failed request leaves the saved list. */
	void reloadLessons() {
		loadingBar.setVisibility(View.VISIBLE);
		UploadManager.getInstance().request(UrlBuilder.buildLessonListUrl(this), new UploadCallback() {
			@Override
			public void onResponse(String response, Object info) {
				ProgressStore store = ProgressStore.getInstance(LessonActivity.this);
				store.setListener(LessonActivity.this);
				if (info == null) {
					store.parseLessons(response, true);
				}
				// a reply that is no list is saved by nobody
				if (!store.dirty) {
					loadLessons();
				}
			}
		});
	}

	/** Shows the lessons saved on this device. */
	void loadLessons() {
		new LessonResourceTask(this).execute();
	}

	/** Shows the list; the mobile projects get new tabs (0 and 1), which take their projects from it, the same tab shown. */
	void showLessons(List<Lesson> saved) {
		lessons = saved;
		loadingBar.setVisibility(View.GONE);
		if (!isMp) {
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			return;
		}
		boolean preview = !projectFragments.isEmpty() && projectFragments.get(0).isHidden();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (MobileProjectFragment fragment : projectFragments) {
			transaction.remove(fragment);
		}
		projectFragments.clear();
		for (int id = 0; id < 2; id++) {
			MobileProjectFragment fragment = new MobileProjectFragment();
			Bundle arguments = new Bundle();
			arguments.putInt("id", id);
			fragment.setArguments(arguments);
			projectFragments.add(fragment);
			transaction.add(R.id.mp_fragment_container, fragment);
		}
		transaction.hide(projectFragments.get(preview ? 0 : 1)).commitAllowingStateLoss();
	}

	/** The list is saved: it is shown. */
	@Override
	public void onComplete() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadLessons();
			}
		});
	}

	@Override
	public void onRefresh() {
		if (networkChecker.isConnected()) {
			reloadLessons();
		} else {
			listView.setPullRefreshEnable(false);
		}
	}

	@Override
	public void onLoadMore() {
	}

	/** The tabs of the mobile projects: assigned (0) and preview (1). */
	@Override
	public void onClick(View view) {
		int shown = view.getId() == R.id.mp_tab_preview ? 1 : 0;
		if (!projectFragments.isEmpty()) {
			getFragmentManager().beginTransaction().show(projectFragments.get(shown)).hide(projectFragments.get(1 - shown)).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isMp) {
			getMenuInflater().inflate(R.menu.lesson_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.lesson_mp_icon) {
			startActivity(new Intent(this, LessonActivity.class).putExtra("is_mp", true));
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Whether the device has a network now. */
	class NetworkChecker {
		boolean isConnected() {
			return AppUtils.isNetworkAvailable(LessonActivity.this);
		}
	}

	/** Reads the saved lessons of the screen's kind off the main thread and shows them; none at all is told in a toast. */
	static class LessonResourceTask extends AsyncTask<Void, Void, List<Lesson>> {
		final LessonActivity activity;

		LessonResourceTask(LessonActivity activity) {
			this.activity = activity;
		}

		@Override
		protected List<Lesson> doInBackground(Void... params) {
			// a copy: the store refills its own list when a lesson is opened
			List<Lesson> saved = new ArrayList<Lesson>(ProgressStore.getInstance(activity).loadLessons(activity.isMp));
			if (saved.isEmpty()) {
				activity.runOnUiThread(new NoLessonResourcesToast(this));
			}
			return saved;
		}

		@Override
		protected void onPostExecute(List<Lesson> saved) {
			activity.showLessons(saved);
		}
	}

	/** A lesson's title and its creator's name. */
	class LessonAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lessons.size();
		}

		@Override
		public Object getItem(int position) {
			return lessons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(lessons.get(position).getTitle());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(lessons.get(position).getCreatorName());
			return convertView;
		}
	}
}
