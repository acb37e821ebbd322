/*
 * Lets the user pick a school, asks that school's server whether its parent portal is enabled,
 * saves the choice in preferences and opens LoginActivity. onCreate starts one check straight away
 * for a school with group id CLIP, then restores any saved school, which can replace
 * selectedSchool and the text box. The check's callback reads selectedSchool when it runs, and
 * whatever it holds then is what gets saved and passed on. Schools parsed from the SelectAllSchool
 * XML go into the schools field, which the Next button, the autocomplete filter and the extras for
 * LoginActivity all read. The adapter, the filter and the item-click listener share
 * filteredSchools, so a clicked position indexes the list the filter last published.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

public class SchoolActivity extends Activity{
	
	private AutoCompleteTextView schoolAutoComplete;
	private Button nextButton;
	private ProgressBar schoolProgressBar = null, nextProgressBar;
	private TextView versionInfoText;
	/**
	 * Checked near the end of onCreate, but onCreate sets it to false before that, so the school
	 * list is not fetched there.
	 */
	private boolean loadOnStart = true; 
	/**
	 * Null means no school object; checkSchoolInstance then falls back to the raw text of the box.
	 */
	private School selectedSchool = null;
	/**
	 * schools holds every parsed school and stays null until a loadSchools response is parsed;
	 * filteredSchools holds the filter's latest result and is what the adapter counts and returns.
	 */
	private ArrayList<School> filteredSchools, schools;
	private ImageView logoImage;
	private LayoutInflater inflater;
	/**
	 * Decides whether loadSchools attaches the autocomplete adapter after a successful load.
	 */
	private boolean isCorp = true;
	@Override
	public void onBackPressed() {
		// Sends the user to the home screen and then ends the whole process with System.exit,
		// rather than only finishing this activity.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
	    startMain.addCategory(Intent.CATEGORY_HOME);
	    startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(startMain);
	    System.exit(0);
		
	}
	
	/**
     * Create school layout
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    	setContentView(R.layout.school_layout);
        
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        /* Get controls & components */
        schoolProgressBar = (ProgressBar) findViewById(R.id.school_process_bar);
        nextProgressBar = (ProgressBar) findViewById(R.id.next_process_bar);
        
        nextButton = (Button) findViewById(R.id.school_next_btn);

        versionInfoText = (TextView)findViewById(R.id.txtversionInfo);
        logoImage = (ImageView) findViewById(R.id.img_institulogo);
        schoolAutoComplete = (AutoCompleteTextView) findViewById(R.id.school_auto_compl);

        // Both isCorp and loadOnStart are fixed to false here, so neither the school list nor its
        // adapter is loaded during onCreate.
        isCorp = false;
        versionInfoText.setText(AppUtils.getVersionName(this));
        
        loadOnStart = false;
        
        // A default school with group id CLIP is checked at once; it was just created, so it is
        // never null here and the check always runs.
        selectedSchool = new School();
        selectedSchool.setGroupId("CLIP");
        
        if(selectedSchool != null){
        	checkSchoolInstance();
        }
        
        nextButton.setOnClickListener(new View.OnClickListener() {
			// Kept in the listener object rather than per click; each click resets it to false
			// before matching.
			boolean valid = true;
			@Override
			public void onClick(View v) {
					if(AppUtils.isBlank(schoolAutoComplete.getText().toString())){
						Toast.makeText(SchoolActivity.this, R.string.you_must_select_your_school_at_list_box, Toast.LENGTH_LONG).show();
						return;	
					}
					valid = false; 
					String teststring = schoolAutoComplete.getText().toString();
					// The list is null until loadSchools has run; then nothing matches.
					if (schools != null) for (School school : schools) {
						// Matches the typed text against both name and id, ignoring case, and
						// keeps scanning, so when several schools match, the last one in the list
						// wins; typing clip selects a school whose GroupID is CLIP.
						if((school.getGroupName().toLowerCase().contentEquals(teststring.toLowerCase())) || (school.getGroupId().toLowerCase().contentEquals(teststring.toLowerCase()))) {
							selectedSchool = school;
							valid = true;
						}
					}
					
					isCorp = SchoolActivity.this.isCorp;
					
					
					
					// When nothing matched, valid stays false and the click stops here, even if
					// selectedSchool still holds an earlier school.
					if((selectedSchool == null) || (!valid)){
						Toast.makeText(SchoolActivity.this, R.string.school_select_not_valid, Toast.LENGTH_LONG).show();
						return;
					}
					
				checkSchoolInstance();
			}
		});
        
        schoolAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes filteredSchools, the same list the dropdown rows were built
				// from.
				if(filteredSchools != null && filteredSchools.size() > 0){
					selectedSchool = filteredSchools.get(position);
				}
				
			}
		});
        
        schoolAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Masking keeps only the action bits, so extra IME flags in actionId don't stop
				// IME_ACTION_NEXT from matching; returning true consumes every editor action,
				// including the ones not handled.
				int result = actionId & EditorInfo.IME_MASK_ACTION;
					switch(result) {
					case EditorInfo.IME_ACTION_NEXT:
						nextButton.callOnClick();
						break;
					}
				return true;

			}

		});
        
        
        // Runs after the initial check has been started; a saved school replaces selectedSchool
        // and fills the text box with its group id.
        restoreSavedSchool();
        
        if(loadOnStart){
        	loadSchools();
        }
        
        AppUtils.requestPermission(this, this, "android.permission.READ_EXTERNAL_STORAGE");
        AppUtils.requestPermission(this, this, "android.permission.WRITE_EXTERNAL_STORAGE");
    }


    /**
     * Fetches all schools as XML and replaces the schools field; without a network it only shows a
     * toast and leaves the list as it was.
     */
    public void loadSchools(){
    	if(!AppUtils.isNetworkAvailable(this)){
    		Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// The Next button stays disabled until a successful response has been handled.
    	schoolProgressBar.setVisibility(View.VISIBLE);
		nextButton.setEnabled(false);
		String url = UrlBuilder.getBaseUrl() + "/CLIP/webservice/admin/adminpublicwebservice.asmx/SelectAllSchool";

        new HttpClient().get(url, new ResponseHandler(){

			@Override
			protected void handleSuccessMessage(String response) {
				// Parsing runs first so that schools is filled before the adapter, whose filter
				// reads it, is attached.
				onSuccess(response);
				
				schoolProgressBar.setVisibility(View.GONE);
				nextButton.setEnabled(true);
				if(isCorp) {
					schoolAutoComplete.setAdapter(new SchoolAdapter(SchoolActivity.this, R.layout.school_name_autotextview));
				}
			}
			@Override
			public void onSuccess(String response) {

				ArrayList<School> schools = new ArrayList<School>();
	    		XmlPullParserFactory factory;
	    		XmlPullParser parser;
				try {
					
					
		    		factory = XmlPullParserFactory.newInstance();
					
					factory.setNamespaceAware(true);
					
					// Store the parsing result into a list of SchoolObject
		            parser = factory.newPullParser();
		            parser.setInput(new StringReader(response));
		            int eventType = parser.getEventType();
		            
					School retrievedSchool = null;

					// Walks the events once: a Group start tag creates a new School, its child
					// tags fill that school's fields, and the Group end tag adds it to the local
					// list. nextText leaves the parser on the child's end tag, which the next()
					// call at the bottom of the loop then passes.
					while (eventType != XmlPullParser.END_DOCUMENT) {						
						String name = null;
						switch(eventType) {
							case XmlPullParser.START_DOCUMENT:
								System.out.println("Start document");
								break;
							case XmlPullParser.START_TAG:
								name = parser.getName();
								if(name.equalsIgnoreCase("Group")) {
									retrievedSchool = new School();
								}						
								// Child tags are matched ignoring case; a child tag seen before
								// any Group start finds retrievedSchool null, and the exception
								// this raises ends parsing.
								if(name.equalsIgnoreCase("ISModified")) {
									retrievedSchool.setIsModified(parser.nextText());		            	 
								}else if(name.equalsIgnoreCase("PUID")) {
									retrievedSchool.setPuid(parser.nextText());
								}else if(name.equalsIgnoreCase("GroupID")) {
									retrievedSchool.setGroupId(parser.nextText());
								}else if(name.equalsIgnoreCase("GroupName")) {
									retrievedSchool.setGroupName(parser.nextText());
								}else if(name.equalsIgnoreCase("Description")) {
									retrievedSchool.setDescription(parser.nextText());
								}else if(name.equalsIgnoreCase("Path")) {
									retrievedSchool.setPath(parser.nextText());
								}
								
								break; 
							case XmlPullParser.END_TAG:
		                		 name = parser.getName();

		                		 if (name.equalsIgnoreCase("Group")){
		                			 schools.add(retrievedSchool);
		                		 }
								break;
						}

						eventType = parser.next();
					}
		            
				} catch (Exception e1) {
					// A parse failure is only printed; the schools added before it are still
					// published below.
					e1.printStackTrace();
				}

				// Replaces the activity's list with the freshly parsed one, even when it is empty.
				SchoolActivity.this.schools = schools;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				
				Toast.makeText(SchoolActivity.this, R.string.sorry_data_error, Toast.LENGTH_LONG).show();
				Log.v("WS_ERR", url);
				
			}
        	
        });   	
    }
    
    /**
     * Rebuilds a school from the three encrypted preference values that checkSchoolInstance
     * writes, only when all three decrypt to non-null.
     */
    public void restoreSavedSchool(){
    	SharedPreferences preference = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);

    	String school = AppUtils.decrypt(preference.getString("school", null));
    	String schoolId = AppUtils.decrypt(preference.getString("school_id", null));
    	String schoolPath = AppUtils.decrypt(preference.getString("school_path", null));
    	if (school != null && schoolId != null && schoolPath != null) {
    		selectedSchool = new School();
    		selectedSchool.setGroupId(schoolId);
        	selectedSchool.setGroupName(school);
        	selectedSchool.setPath(schoolPath);
        	schoolAutoComplete.setText(schoolId); 
    	}
    }
    
    /**
     * Asks the chosen school's server whether the parent portal is enabled and opens LoginActivity
     * either way; the answer only decides the is_corp extra.
     */
    public void checkSchoolInstance() {
		 String schoolId;
    	if(selectedSchool != null) {
  		  schoolId = selectedSchool.getGroupId();
    	}else {
    		schoolId = schoolAutoComplete.getText().toString();
    	}
    	 
		 HttpClient httpClient = new HttpClient();
		 // An empty id falls back to defaultschool, so the path never has an empty segment; group
		 // id CLIP gives base URL +
		 // /CLIP/webservice/admin/adminpublicwebservice.asmx/IsParentPortalEnabled.
		 schoolId = "".equals(schoolId) ? "defaultschool" : schoolId;
		 String schoolUrl= null;
		 try {
			 schoolUrl = UrlBuilder.getBaseUrl() + "/" + schoolId +"/webservice/admin/adminpublicwebservice.asmx/IsParentPortalEnabled";
		 } catch (IllegalArgumentException e) {
			 e.printStackTrace();
		 }
		 
		 // If building the URL threw, no request is sent and the loading state is never shown.
		 if(schoolUrl == null) {
			 Toast.makeText(this, R.string.school_instance_get_error, Toast.LENGTH_LONG).show();
			 return;
		 }
		 
		 httpClient.get(schoolUrl, new ResponseHandler() {

			@Override
			protected void handleSuccessMessage(String response) {
				onSuccess(response);
			}

			@Override
			public void onSuccess(String response) {
				showLoading(false);
				
				// Any response text containing true counts as enabled and sets is_corp to true;
				// all other text takes the false branch, which saves and navigates the same way.
				if(response.contains("true")) {
					SharedPreferences pref = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
			        SharedPreferences.Editor editor = pref.edit();
					Intent i = new Intent(SchoolActivity.this, LoginActivity.class);
					// With no selected school the typed text is saved as both name and id, and the
					// path is saved as an empty string.
					if(selectedSchool == null) {
						i.putExtra("schoolStr", schoolAutoComplete.getText().toString());
						editor.putString("school", AppUtils.encrypt(schoolAutoComplete.getText().toString()));
						editor.putString("school_id", AppUtils.encrypt(schoolAutoComplete.getText().toString()));
						editor.putString("school_path", "");
					}else{
						i.putExtra("school", selectedSchool);
						editor.putString("school", AppUtils.encrypt(selectedSchool.getGroupName()));
						editor.putString("school_id", AppUtils.encrypt(selectedSchool.getGroupId()));
				    	editor.putString("school_path", AppUtils.encrypt(selectedSchool.getPath()));
					}
					
					// commit writes synchronously, so the choice is stored before this activity
					// finishes and restoreSavedSchool can find it on the next launch.
					editor.commit();
					// schools is still null here if no list was loaded.
					i.putParcelableArrayListExtra("schools", schools);
					i.putExtra("is_corp", true);
					startActivity(i);
					SchoolActivity.this.finish();
				}else {
					SharedPreferences pref = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
			        SharedPreferences.Editor editor = pref.edit();
					Intent i = new Intent(SchoolActivity.this, LoginActivity.class);
					
					if(selectedSchool== null) {
						i.putExtra("schoolStr", schoolAutoComplete.getText().toString());
						editor.putString("school", AppUtils.encrypt(schoolAutoComplete.getText().toString()));
						editor.putString("school_id", AppUtils.encrypt(schoolAutoComplete.getText().toString()));
				    	editor.putString("school_path", "");
					}else {
						i.putExtra("school", selectedSchool);
						editor.putString("school", AppUtils.encrypt(selectedSchool.getGroupName()));
						editor.putString("school_id", AppUtils.encrypt(selectedSchool.getGroupId()));
				    	editor.putString("school_path", AppUtils.encrypt(selectedSchool.getPath()));
					}
					
					editor.commit();
					
					i.putParcelableArrayListExtra("schools", schools);
					i.putExtra("is_corp", false);
					startActivity(i);
					SchoolActivity.this.finish();
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {

				// Shows the error's text and brings the Next button back so the user can retry.
				Toast.makeText(SchoolActivity.this, error.toString(), Toast.LENGTH_LONG).show();
				showLoading(false);
			}
			
		});
			 
		// Loading is shown after the request is issued; both callbacks switch it off again.
		showLoading(true);
	}    
    /**
     * The progress bar and the Next button take turns being visible, so the button can't be
     * pressed again while a check is in flight.
     */
    private void showLoading(boolean show){
    	if (show ){
    		nextProgressBar.setVisibility(View.VISIBLE);
    		nextButton.setVisibility(View.GONE);
		}else{
			nextProgressBar.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		}
    		
    }
    
    /*************************************************
	 * 
	 * 
	 * 		SCHOOL NAME AUTO COMPLETE ADAPTER
	 * 
	 * 
	 *************************************************/
     private class SchoolAdapter extends ArrayAdapter{

		/**
		 * Holds the last school bound by getView; when filteredSchools is empty it keeps the
		 * previous one, and the row shows that name.
		 */
		private School school;
		private int layoutResId = 0;
		

		/**
		 * Creating the adapter resets the shared filteredSchools to an empty list, so the dropdown
		 * is empty until the filter publishes.
		 */
		public SchoolAdapter(Context context, int resource) {
			super(context, resource);
			
			this.layoutResId = resource;
			filteredSchools = new ArrayList<School>();
		}
		
		/**
		 * Count and items come from filteredSchools rather than from the ArrayAdapter's own
		 * storage, so what the filter publishes is what the dropdown shows.
		 */
		@Override
		public int getCount() {

			return filteredSchools.size();
			
		}
		
		@Override
		public Filter getFilter() {
			return schoolFilter;
		}
		
		@Override
		public Object getItem(int position) {
			return filteredSchools.get(position);
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			SchoolViewHolder holder = null;
			View rowView = convertView;
			
			if(rowView == null){
				holder = new SchoolViewHolder();
				rowView = inflater.inflate(layoutResId, null);
				
				holder.nameText = (TextView) rowView.findViewById(R.id.schoolname_text);
				
				rowView.setTag(holder);
			}else{
				holder = (SchoolViewHolder) rowView.getTag();
			}
			
			if(filteredSchools.size() > 0){
				school = filteredSchools.get(position);
			}
			if(school != null){
				holder.nameText.setText(school.getGroupName());
			}
			
			return rowView;
		}
		
		class SchoolViewHolder {
			private TextView nameText;
			
		}
		
		private Filter schoolFilter = new Filter() {

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				String name = "";
				if(resultValue != null){
					name = ((School) resultValue).getGroupName();
				}
				
				return name;
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				
				if(constraint != null && constraint.length() > 0){
					ArrayList<School> tmpList = new ArrayList<School>();
					
					for (School school : schools) {
						if(school.getGroupName().toLowerCase().contains(constraint.toString().toLowerCase())){
							tmpList.add(school);
						}
					}
					filterResults.values = tmpList;
					filterResults.count = tmpList.size();
					
				}else{
					ArrayList<School> tmpList = new ArrayList<School>(schools);
					filterResults.values = tmpList;
					filterResults.count = tmpList.size();
				}
				return filterResults;
			}
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				// filteredSchools is replaced even by an empty result, which alone makes getCount
				// return zero; the adapter's own items are cleared and refilled only when there
				// are matches.
				filteredSchools = (ArrayList<School>) filterResults.values;
				
				if(filterResults.count > 0){
					clear();
					for (School s : filteredSchools) {
						add(s);
					}
				}				
			}
		};
	} 
}
