/*
 * Screen for recording a merit or demerit against one student, who is passed in the intent.
 * onCreate binds the views and requests the "Discipline_EnableDemerit" setting through
 * StudReportCheckCallback. onResume loads the item types for the current merit or demerit choice.
 * The notify switch loads form teachers through TeacherClassListCallback and committee members
 * through loadMasters, each only while its list is empty. Each list lives in a field that an inner
 * adapter reads on every call, so a reply swaps the field and calls notifyDataSetChanged. Submit
 * builds a record URL from the chosen item, date, description and optional recipients, and hands
 * the reply to StudReportSubmitCallback.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Credentials;
import com.telvivan.wizlearnapp.Objects.DisciplineType;
import com.telvivan.wizlearnapp.Objects.FormTeacherClass;
import com.telvivan.wizlearnapp.Objects.ReportItem;
import com.telvivan.wizlearnapp.ThirdParty.ItemSpinnerAdapter;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.fragment.DatePickerFragment;
import com.telvivan.wizlearnapp.util.TrackingHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

public class StudReportDesActivity extends AppCompatActivity implements View.OnClickListener {

	private Switch notifySwitch;

	/**
	 * Holds the teacher and committee pickers; onCheckedChanged shows it while the notify switch
	 * is on and hides it while the switch is off.
	 */
	LinearLayout notifyContainer;

	Spinner teacherSpinner;
	TeacherAdapter teacherAdapter;
	ProgressBar teacherProgress;
	/**
	 * Read directly by TeacherAdapter. It starts empty in onCreate, and an empty list is what
	 * makes onCheckedChanged call loadTeachers.
	 */
	List<FormTeacherClass> teachers;

	private Spinner disciplineSpinner;
	private ProgressBar disciplineProgress;
	/**
	 * Replaced as a whole by the loadMasters reply; DisciplineMasterAdapter reads whatever list
	 * this field holds at the time.
	 */
	List<Credentials> disciplineMasters;
	private DisciplineMasterAdapter disciplineMasterAdapter;

	private ProgressBar itemProgress;
	private Spinner itemSpinner;
	private DisciplineTypeAdapter itemAdapter;

	/**
	 * Starts false, so the first loadItems from onResume fetches "Demerit" types. Only the merit
	 * and demerit buttons change it, and each change reloads the items and recomputes the
	 * projected-points label.
	 */
	boolean isMerit;

	private Button demeritButton;
	public EditText dateEdit;
	Button meritButton;

	private EditText descriptionEdit;

	/**
	 * Parcelable from the "student" extra. When it is null, onCreate returns before binding any
	 * view, and onResume then skips loading.
	 */
	ReportItem student;
	String className;

	/**
	 * Indexed by DisciplineTypeAdapter and, with a one-row offset for the prompt, by the item
	 * spinner's selection listener. loadItems replaces the whole list.
	 */
	private List<DisciplineType> disciplineTypes;

	/**
	 * Hides the item spinner behind its progress bar and fetches the item types for the current
	 * isMerit value. The spinner comes back only when the reply holds at least one type.
	 */
	private void loadItems(){
		itemSpinner.setVisibility(View.GONE);
		itemProgress.setVisibility(View.VISIBLE);

        final String url = UrlBuilder.buildDisciplineItemTypeUrl(this
				, isMerit?"Merit":"Demerit");
        HttpClient httpClient = new HttpClient();
        httpClient.get(url, new ResponseHandler(){
            @Override
            public void onFailure(Throwable throwable, String s) {
                Toast.makeText(StudReportDesActivity.this, R.string.sorry_data_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String response) {
                List<DisciplineType> disTypes = null;
                DisciplineType tempDisTypeInstance = null;

                try{
                    // A namespace-aware pull parser walks the XML reply one event at a time. Each
                    // result element becomes one DisciplineType.
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(response));
                    int eventType = xpp.getEventType();
                    while(eventType != XmlPullParser.END_DOCUMENT){
                        switch(eventType){

                            case XmlPullParser.START_DOCUMENT:
                                // The parser's first event is START_DOCUMENT, so the list exists
                                // before any tag is handled.
                                disTypes = new ArrayList<>();
                                break;
                            case XmlPullParser.START_TAG:
                                String parserName = xpp.getName();
                                // Each DIS_GetTypeListByTypeResult element starts a fresh object.
                                // Its child tags then fill that object in place.
                                if(parserName.equals("DIS_GetTypeListByTypeResult")) {
                                    tempDisTypeInstance = new DisciplineType();
                                }
                                // nextText reads the element's text and leaves the parser on the
                                // matching end tag. The next() call at the bottom of the loop then
                                // moves past it.
                                if (parserName.equals("id")) {
                                    tempDisTypeInstance.setId(xpp.nextText());
                                } else if (parserName.equals("items")) {
                                    tempDisTypeInstance.setItem(xpp.nextText());
                                } else if (parserName.equals("points")) {
                                    tempDisTypeInstance.setPoints(xpp.nextText());
                                } else if (parserName.equals("type")) {
                                    tempDisTypeInstance.setType(xpp.nextText());
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                String sName = xpp.getName();
                                // The object is added only when its wrapper element closes, so
                                // every child field has been read by then.
                                if(sName.equals("DIS_GetTypeListByTypeResult")) {
                                    disTypes.add(tempDisTypeInstance);
                                }
                                break;
                        }
                        eventType = xpp.next();
                    }
                }
                catch (XmlPullParserException e)
                {
                    Log.v("DataManager",e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Swapping in the new list is enough for the adapter, which always reads this
                // field. An empty reply leaves the progress bar showing and the spinner hidden.
                disciplineTypes = disTypes;
                if (disciplineTypes.size()>0){
                    itemProgress.setVisibility(View.GONE);
                    itemSpinner.setVisibility(View.VISIBLE);
                    itemAdapter.notifyDataSetChanged();
                }
            }
        });
	}

	/**
	 * Fetches the discipline committee list and parses each PPDisciplineCom element into a
	 * Credentials object. It uses the same pull loop as loadItems.
	 */
	final void loadMasters(){

		String url = UrlBuilder.buildDisciplineComUrl(this);

        HttpClient httpClient = new HttpClient();
        httpClient.get(url, new ResponseHandler() {
            @Override
            public void onFailure(Throwable t, String strResponse) {
                Toast.makeText(StudReportDesActivity.this, R.string.sorry_data_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String strResponse) {
                List<Credentials> disMasters = null;
                Credentials tempDisMasterInstance = null;

                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(strResponse));
                    int eventType = xpp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {

                        switch (eventType) {

                            case XmlPullParser.START_DOCUMENT:
                                disMasters = new ArrayList<>();
                                break;
                            case XmlPullParser.START_TAG:
                                String parserName = xpp.getName();
                                if (parserName.equals("PPDisciplineCom"))
                                    tempDisMasterInstance = new Credentials();
                                if (parserName.equals("id")) {
                                    tempDisMasterInstance.setId(xpp.nextText());
                                } else if (parserName.equals("puid")) {
                                    tempDisMasterInstance.setPuid(xpp.nextText());
								} else if (parserName.equals("isMaster")) {
										// Boolean.parseBoolean gives true only for "true", in any
										// letter case. Every other text, such as "1", gives false.
										tempDisMasterInstance.setMaster(Boolean.parseBoolean(xpp.nextText()));
                                } else if (parserName.equals("UserName")) {
                                    tempDisMasterInstance.setUserName(xpp.nextText());
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                String sName = xpp.getName();
                                if (sName.equals("PPDisciplineCom"))
                                    disMasters.add(tempDisMasterInstance);
                                break;
                        }
                        eventType = xpp.next();
                    }
                } catch (XmlPullParserException e) {
                    Log.v("DataManager", e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The list is swapped in for DisciplineMasterAdapter. The spinner shows only when
                // at least one member came back.
                disciplineMasters = disMasters;
                if (disciplineMasters.size() > 0) {
                    disciplineProgress.setVisibility(View.GONE);
                    disciplineSpinner.setVisibility(View.VISIBLE);
                    disciplineMasterAdapter.notifyDataSetChanged();
                }
            }
        });
	}

	/**
	 * Teachers are requested for this student's id and class name; the reply goes to
	 * TeacherClassListCallback along with this activity.
	 */
	void loadTeachers(){
		String url = UrlBuilder.buildTeacherListUrl(this, student.getStudentId(), className);

        HttpClient httpClient = new HttpClient();
        httpClient.get(url, new TeacherClassListCallback(this));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Tapping the date field opens the date picker instead of the keyboard.
			case R.id.datetime_edit_tv:
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "datepicker");
				break;
			// Acts only when switching from demerit to merit: it reloads the merit items and swaps
			// the text colours and backgrounds of the two tab buttons. Tapping the tab that is
			// already active does nothing.
			case R.id.merit_btn:
				if (!isMerit) {
					isMerit = true;
					loadItems();
					meritButton.setTextColor(getResources().getColor(R.color.white));
					demeritButton.setTextColor(getResources()
							.getColor(R.color.holo_blue));
					meritButton.setBackgroundResource(R.drawable.tab_btn_press);
					demeritButton
							.setBackgroundResource(R.drawable.tab_btn_nor);
				}
				break;
			case R.id.demerit_btn:
				// This is the mirror of the merit case, and it runs only when switching from merit
				// to demerit.
				if (isMerit) {
					isMerit = false;
					loadItems();
					meritButton.setTextColor(getResources().getColor(R.color.holo_blue));
					demeritButton.setTextColor(getResources().getColor(R.color.white));
					meritButton.setBackgroundResource(R.drawable.tab_btn_nor);
					demeritButton.setBackgroundResource(R.drawable.tab_btn_press);
				}
				break;
			case R.id.stud_dis_submit_btn:
				// The button gives way to a progress bar at once, and both come back if validation
				// fails.
				findViewById(R.id.stud_dis_submit_btn).setVisibility(View.GONE);
				findViewById(R.id.stud_submit_progressbar).setVisibility(View.VISIBLE);
				// An item must be selected and the date text must not be empty. Description and
				// recipients are optional.
				if ((itemSpinner.getSelectedItem() == null) || (dateEdit.getText().toString().length() == 0)){
					Toast.makeText(this, R.string.incident_date_and_item_cannot_be_empty_,
							Toast.LENGTH_LONG).show();
					findViewById(R.id.stud_dis_submit_btn).setVisibility(View.VISIBLE);
					findViewById(R.id.stud_submit_progressbar).setVisibility(View.GONE);
				} else{
                    // Recipients are optional. A chosen teacher with id 42 becomes "~42", and no
                    // choice leaves an empty string, so nothing is appended for that recipient.
                    String teacherId = "";
                    if (teacherSpinner.getSelectedItem() != null)
                        teacherId = new StringBuilder("~").append(((FormTeacherClass) teacherSpinner.getSelectedItem()).getId()).toString();

                    String masterId = "";
                    if (disciplineSpinner.getSelectedItem() != null)
                        masterId = new StringBuilder("~").append(((Credentials) disciplineSpinner.getSelectedItem()).getId()).toString();

                    // The record type is sent as "Merit" or "DeMerit". The item's id and text come
                    // from the selected DisciplineType, and the student's name and class name go
                    // along with them.
                    String url = UrlBuilder.buildDisciplineRecordUrl(this, student.getStudentId(),
                            dateEdit.getText().toString(), isMerit ? "Merit" : "DeMerit",
                            ((DisciplineType) itemSpinner.getSelectedItem()).getId(), ((DisciplineType) itemSpinner.getSelectedItem()).getItem(),
                            descriptionEdit.getText().toString(), teacherId, masterId, student.getName(), className);

                    HttpClient httpClient = new HttpClient();
                    // StudReportSubmitCallback receives the reply together with this activity.
                    httpClient.get(url, new StudReportSubmitCallback(this));
                }
                // Tracking
                Bundle bundle = new Bundle();
                bundle.putString("cate_id", "Native View");
                bundle.putString("act_id", "Post");
                bundle.putString("lbl_id", "Discipline post");
                TrackingHelper.getInstance().trackEvent(getApplicationContext(), "Discipline", bundle);
				break;
			default:
				break;
		}
		// setBackgroundResource can replace a view's padding with the drawable's padding, so both
		// tab buttons are reset to 10 px after every click.
		meritButton.setPadding(10, 10, 10, 10);
		demeritButton.setPadding(10, 10, 10, 10);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stud_report_des_layout);

		// The student parcel and the class name both come from the intent. The class name is used
		// in the teacher lookup and in the submitted record.
		student = getIntent().getParcelableExtra("student");
		className = getIntent().getStringExtra("class");
		if (student == null) return;

		meritButton = findViewById(R.id.merit_btn);

		// load if enable demerit
		final String url1 = UrlBuilder.buildCustomizeLmsKeyUrl(this, "Discipline_EnableDemerit");

        HttpClient httpClient = new HttpClient();
        // The demerit setting is requested before any view is bound below. StudReportCheckCallback
        // receives this activity.
        httpClient.get(url1, new StudReportCheckCallback(this));

		// The lists are created before the adapters below, because each adapter's getCount reads
		// its list's size.
		disciplineTypes = new ArrayList<>();
		teachers = new ArrayList<>();
		disciplineMasters = new ArrayList<>();

		descriptionEdit = findViewById(R.id.stud_desc_edit_tv);

		SmartImageView pic = findViewById(R.id.student_profile_image);
		pic.setImageUrl(student.getImageUrl());

		((TextView) findViewById(R.id.stud_dsp_de_name_tv)).setText(student
				.getName());

		((TextView) findViewById(R.id.stud_cur_point_tv)).setText(getResources()
				.getString(R.string.total_point)+" "+student.getPoints());

		meritButton.setOnClickListener(this);

		demeritButton = findViewById(R.id.demerit_btn);
		demeritButton.setOnClickListener(this);

		dateEdit = (EditText) findViewById(R.id.datetime_edit_tv);
        // The date defaults to today in yyyy-MM-dd form. That form is also what the submit URL
        // receives unless the field is changed.
        dateEdit.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		dateEdit.setOnClickListener(this);

		notifySwitch = findViewById(R.id.switchNotify);
		// The switch is set off before the listener is attached, so no callback fires here.
		notifySwitch.setChecked(false);
		// notifyContainer is bound further down. This listener runs only on later toggles, and by
		// then the field is set.
		notifySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					notifyContainer.setVisibility(View.VISIBLE);
					// The form teachers and the committee load while their lists are empty.
					if (teachers.size() == 0)
						loadTeachers();
					if (disciplineMasters.size() == 0)
						loadMasters();
				} else
					notifyContainer.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.stud_dis_submit_btn).setOnClickListener(this);

		notifyContainer = findViewById(R.id.notify_per_container);

		itemProgress = findViewById(R.id.stud_des_item_progressbar);
		// The item progress bar stays up until loadItems, called from onResume, gets a reply with
		// at least one type.
		itemProgress.setVisibility(View.VISIBLE);

		itemSpinner = findViewById(R.id.stud_des_item_spinner);
		itemAdapter = new DisciplineTypeAdapter();
		// The type adapter is wrapped in ItemSpinnerAdapter with its own item layout. The listener
		// below treats row 0 of the wrapper as the prompt.
		itemSpinner.setAdapter(new ItemSpinnerAdapter(itemAdapter, R.layout.discipline_item_tv,
				StudReportDesActivity.this));
		itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Shows the total the student would have after this item: current points plus the
				// item's points for a merit, minus them for a demerit. With points "12" and item
				// points "3" the label ends in "15.0" or "9.0". Both strings must parse as floats,
				// or parseFloat throws. Position 0 is the prompt row, so position n is item n - 1.
				if ((position != 0) && (isMerit) && (disciplineTypes != null) && (disciplineTypes.size()>0)){
					((TextView) findViewById(R.id.stud_cur_point_tv))
							.setText(getResources().getString(R.string.total_point) +" "+
							(Float.parseFloat(student.getPoints()) +
							Float.parseFloat(disciplineTypes.get(position - 1).getPoints())));
				}
				else if ((position != 0) && (!isMerit) && (disciplineTypes != null) && (disciplineTypes.size()>0))
					((TextView) findViewById(R.id.stud_cur_point_tv))
							.setText(getResources().getString(R.string.total_point) +" "+
							(Float.parseFloat(student.getPoints()) -
							Float.parseFloat(disciplineTypes.get(position - 1).getPoints())));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The teacher and committee spinners have empty selection listeners. Their choices are
		// read only when the record is submitted.
		teacherSpinner = findViewById(R.id.stud_des_teacher_spinner);
		teacherProgress = findViewById(R.id.stud_des_teacher_progressbar);
		teacherAdapter = new TeacherAdapter();
		teacherSpinner.setAdapter(new ItemSpinnerAdapter(teacherAdapter, R.layout.discipline_teacher_tv, this));
		teacherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

        disciplineSpinner = findViewById(R.id.stud_des_discipline_spinner);
        disciplineProgress = findViewById(R.id.stud_des_discipline_progressbar);
        disciplineMasterAdapter = new DisciplineMasterAdapter();
        disciplineSpinner.setAdapter(new ItemSpinnerAdapter(disciplineMasterAdapter, R.layout.discipline_master_tv, this));
        disciplineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

		// The action bar's up arrow is handled in onOptionsItemSelected.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.discipline_text));
		actionBar.setSubtitle(getResources().getString(R.string.student_detail_text));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves exactly like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Item types are fetched again on every resume, for whichever type is currently selected;
	 * without a student onCreate bound no views, so nothing is fetched.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (student != null)
			loadItems();
	}

	/**
	 * Every call reads the outer disciplineMasters field, so replacing that list and then calling
	 * notifyDataSetChanged is enough to refresh the rows. The item id is just the position.
	 */
	private class DisciplineMasterAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public DisciplineMasterAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return disciplineMasters.size();
		}

		@Override
		public Object getItem(int position) {
			return disciplineMasters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DisciplineMasterViewHolder holder;
			// Rows are recycled through a holder kept in the view's tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new DisciplineMasterViewHolder();
				convertView = inflater.inflate(R.layout.school_name_autotextview, null);
				holder.label = (TextView) convertView.findViewById(R.id.schoolname_text);

				convertView.setTag(holder);
			} else {
				// view already defined, retrieve view holder
				holder = (DisciplineMasterViewHolder) convertView.getTag();
			}

			holder.label.setTextSize(22);
			holder.label.setText(disciplineMasters.get(position).getName());

			return convertView;
		}

		class DisciplineMasterViewHolder {
			private TextView label;
		}
	}

	/**
	 * Reads the outer disciplineTypes field on every call, so the spinner follows whichever list
	 * loadItems last stored there.
	 */
	private class DisciplineTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public DisciplineTypeAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return disciplineTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return disciplineTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DisciplineTypeViewHolder holder;
			if (convertView == null) {
				holder = new DisciplineTypeViewHolder();
				convertView = inflater.inflate(R.layout.school_name_autotextview, null);
				holder.label = (TextView) convertView.findViewById(R.id.schoolname_text);

				convertView.setTag(holder);
			} else {
				// view already defined, retrieve view holder
				holder = (DisciplineTypeViewHolder) convertView.getTag();
			}

			holder.label.setTextSize(22);
			// The label is the item text followed by its points in brackets, so item "Late" with
			// points "2" shows "Late(2)".
			holder.label.setText(disciplineTypes.get(position).getItem()+"("
					+disciplineTypes.get(position).getPoints()+")");

			return convertView;
		}

		class DisciplineTypeViewHolder {
			private TextView label;
		}

	}

	/**
	 * Shows each FormTeacherClass by name from the outer teachers field. It uses the same recycled
	 * row layout as the other two adapters.
	 */
	class TeacherAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public TeacherAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return teachers.size();
		}

		@Override
		public Object getItem(int position) {
			return teachers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeacherViewHolder holder;
			if (convertView == null) {
				holder = new TeacherViewHolder();
				convertView = inflater.inflate(R.layout.school_name_autotextview, null);
				holder.label = (TextView) convertView.findViewById(R.id.schoolname_text);

				convertView.setTag(holder);
			} else {
				// view already defined, retrieve view holder
				holder = (TeacherViewHolder) convertView.getTag();
			}

			holder.label.setTextSize(22);
			holder.label.setText(teachers.get(position).getName());

			return convertView;
		}

		class TeacherViewHolder {
			private TextView label;
		}

	}

}
