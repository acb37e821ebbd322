/*
 * Lists mobile projects from the host LessonActivity's lessons, split into two tabs by the "id"
 * argument: mode 0 keeps lessons whose first prerequisite type is not 7, 135 or 4 and that the
 * current user did not create, and mode 1 keeps the rest and marks them optional. onCreateView
 * fills projects through loadProjects and binds MobileProjectAdapter. Pull-to-refresh empties
 * every tab and asks the activity to reload. Tapping a row opens LessonSubActivity. The host must
 * be a LessonActivity.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.util.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

public class MobileProjectFragment extends Fragment implements NiuListView.XListViewListener {
	private LayoutInflater inflater;
	protected MobileProjectAdapter adapter;
	protected NiuListView listView;
	private List<Lesson> projects;
	protected ProgressBar loadingBar;
	/**
	 * 0 or 1 selects the filter in loadProjects; any other value leaves the list empty.
	 */
	private int mode = 0;

	public MobileProjectFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing Bundle or a missing id key both give mode 0.
		mode = (getArguments() == null) ? 0 : getArguments().getInt("id");
		projects = new ArrayList<Lesson>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mp_fragment, container, false);
		this.inflater = inflater;
		listView = (NiuListView) view.findViewById(R.id.mp_fragment_lisview);

		loadingBar = (ProgressBar) view.findViewById(R.id.loading_mp_fragment_bar);
		loadingBar.setVisibility(View.VISIBLE);

		// When the store is dirty the list is not filled here and the loading bar stays visible.
		if (!ProgressStore.getInstance(getActivity()).dirty) {
			loadProjects();
		}

		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new MobileProjectAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LessonSubActivity.class);
				// The row position is shifted down by one before indexing projects, so position 1
				// opens projects[0].
				intent.putExtra("lesson", projects.get(position - 1));
				intent.putExtra("is_mp", true);
				getActivity().startActivity(intent);

				// Track the opening of the mobile project
				Bundle params = new Bundle();
				params.putString("cate_id", "Native View");
				params.putString("act_id", "Open Mobile Project");
				params.putString("lbl_id", "Mobile Project View");
				TrackingHelper.getInstance().trackEvent(getActivity(), "Mobile Project", params);
			}
		});

		return view;
	}

	/**
	 * Appends to projects without clearing it; onRefresh clears the lists first. Requires every
	 * lesson to have at least one prerequisite, because the first one is read by index.
	 */
	protected void loadProjects() {
		List<Lesson> ctlProjects = null;

		if (mode == 0) {
			// Returning here when detached also skips hiding the loading bar.
			if (getActivity() == null)
				return;
			ctlProjects = ((LessonActivity) getActivity()).lessons;
			for(Lesson lesson : ctlProjects) {
				// Keeps lessons whose first prerequisite is not of type 7, 135 or 4 and whose creator is not the user
				if ((lesson.getPrerequisites().get(0).getType() != 7
					 && lesson.getPrerequisites().get(0).getType() != 135
					 && lesson.getPrerequisites().get(0).getType() != 4)
					 && !((LessonActivity) getActivity()).currentPuid.equalsIgnoreCase(lesson.getCreatorPuid())) {
					projects.add(lesson);
				}
			}
		} else {
			if (mode == 1) {
				if (getActivity() == null)
					return;

				ctlProjects = ((LessonActivity) getActivity()).lessons;
				for(Lesson lesson : ctlProjects) {
					// Keeps the lessons skipped in mode 0, marked as optional
					if ((lesson.getPrerequisites().get(0).getType() == 7
					 || lesson.getPrerequisites().get(0).getType() == 135
					 || lesson.getPrerequisites().get(0).getType() == 4)
					 || ((LessonActivity) getActivity()).currentPuid.equalsIgnoreCase(lesson.getCreatorPuid())) {
						lesson.setOptional(true);
						projects.add(lesson);
					}
				}
			}
		}

		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// When offline, only pull-to-refresh is disabled; the existing list is kept.
		if (getActivity() != null && ((LessonActivity) getActivity()).networkChecker.isConnected()) {
			loadingBar.setVisibility(View.VISIBLE);
			// Empties every project fragment of the activity, not only this one, before asking the
			// activity to reload lessons.
			for (MobileProjectFragment projectFragment : ((LessonActivity) getActivity()).projectFragments) {
				if (projectFragment.projects != null) {
					projectFragment.projects.clear();
					projectFragment.adapter.notifyDataSetChanged();
				}
			}
			((LessonActivity) getActivity()).reloadLessons();
		} else {
			listView.setPullRefreshEnable(false);
		}
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Reads projects live, so any change to that list needs notifyDataSetChanged before the view
	 * redraws.
	 */
	class MobileProjectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return projects.size();
		}

		@Override
		public Object getItem(int position) {
			return projects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view and holder are made only when none is passed in;
			// otherwise the holder is taken from the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.mobile_pro_item_layout, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.mobile_pro_title);
				holder.creatorView = (TextView) convertView.findViewById(R.id.mobile_pro_creator);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Lesson lesson = projects.get(position);
			holder.titleView.setText(lesson.getTitle());
			holder.creatorView.setText(lesson.getCreatorName());

			return convertView;
		}

		class ViewHolder {
			private TextView titleView;
			private TextView creatorView;
		}
	}
}
