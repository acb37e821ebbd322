/*
 * Lists a child's discipline report, each row giving a name with merit, demerit and total points.
 * onCreate reads the child id from the intent and sets up an empty list with its adapter and click
 * listener. onResume requests the report for that child each time the screen comes back and hands
 * the response to StudReportLoadCallback.
 */
package com.telvivan.wizlearnapp.Activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.ReportItem;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;
import lib.net.http.client.HttpClient;

public class StudReportActivity extends AppCompatActivity  {

	
	ListView reportList;
	/**
	 * The adapter reads this list directly, so its contents are the rows shown.
	 */
	List<ReportItem> reports;
	ReportAdapter reportAdapter;
	ProgressBar loadingBar;
	private String childPuid;
	
	TextView noResultText;
	String className = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.stud_report_layout);

		childPuid = getIntent().getStringExtra("child_puid");
		className = getIntent().getStringExtra("class");

		// Without a child id it stops after setting the layout, leaving the list, adapter and
		// action bar unset.
		if(childPuid == null)
			return;
		
		reports = new ArrayList<>();
		reportAdapter = new ReportAdapter();
		
		loadingBar = (ProgressBar) findViewById(R.id.loading_tud_report_bar);
		
		reportList = (ListView) findViewById(R.id.stud_report_listview);
		// The list starts hidden.
		reportList.setVisibility(View.GONE);
		reportList.setCacheColorHint(getResources().getColor(R.color.white));
		reportList.setAdapter(reportAdapter);
		reportList.setOnItemClickListener(new StudReportItemClickListener(this));
		
		noResultText = (TextView) findViewById(R.id.no_result_tv);
		
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setTitle(getResources().getString(R.string.discipline_text));
		actionBar.setSubtitle(getResources().getString(R.string.report_text));
        actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();   
	            break;
		    default:
	            return super.onOptionsItemSelected(item);
	    }
		return true;

	}

	
	@Override
	protected void onResume() {
		// Loading here rather than in onCreate refreshes the report whenever the user returns to
		// this screen.
		super.onResume();
	
        HttpClient httpClient = new HttpClient();
        String url = UrlBuilder.buildDisciplineStudentListUrl(this, childPuid);
        Log.v("StudReportActivity", url);
        
		httpClient.get(url, new StudReportLoadCallback(StudReportActivity.this));
	}
	
	
	/*
	 * 
	 * 
	 * 			List Adapter
	 * 
	 * 
	 * 
	 */
	
	
	class ReportAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public ReportAdapter() {
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return reports.size();
		}

		@Override
		public Object getItem(int position) {
			return reports.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			
			ReportViewHolder holder = null;
			
			// Rows are inflated once and reused; the holder keeps the four text views so they are
			// not looked up again.
			if(rowView == null){
				holder = new ReportViewHolder();
				rowView = inflater.inflate(R.layout.stud_rep_list_item, null);
				holder.nameText = (TextView) rowView.findViewById(R.id.stud_report_name_tv);
				holder.meritText = (TextView) rowView.findViewById(R.id.stud_report_merit_tv);
				holder.demeritText = (TextView) rowView.findViewById(R.id.stud_report_demerit_tv);
				holder.totalText = (TextView) rowView.findViewById(R.id.stud_report_totalpoint_tv);
				
				rowView.setTag(holder);
				
			}else{
				holder = (ReportViewHolder) rowView.getTag();
			}
			
			holder.nameText.setText(reports.get(position).getName());
			// Appending an empty string turns each value into text, so a numeric value is not
			// passed to setText(int), which would look it up as a string resource.
			holder.meritText.setText(reports.get(position).getMerit() + "");
			holder.demeritText.setText(reports.get(position).getDemerit() + "");
			holder.totalText.setText(reports.get(position).getTotal() + "");
			return rowView;
		}
		
		class ReportViewHolder {
			private TextView nameText, meritText, demeritText, totalText;
		}
		
	}
	
	
}
