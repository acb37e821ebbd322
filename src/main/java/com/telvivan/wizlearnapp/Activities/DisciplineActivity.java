/*
 * Shows a level spinner and a class spinner and opens a student report for the chosen class; when
 * the intent flag is false it instead sends one request built from a date-stamped key. Levels come
 * from a server list that DisciplineListCallback parses straight into the levels field. Choosing a
 * level requests that level's classes through DisciplineChildrenCallback. The class picked is held
 * in childPuid and className, and the Next button needs both before it starts StudReportActivity.
 * DisciplineListCallback also reads this activity's package-private views and adapters, so they
 * are state shared between the activity and its callbacks.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Contact;
import com.telvivan.wizlearnapp.Objects.DisciplineLevel;
import com.telvivan.wizlearnapp.ThirdParty.ItemSpinnerAdapter;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;
import lib.net.http.client.HttpClient;

/**
 * This activity displays a Discipline.
 * It fetch levels from server and its children.
 */
public class DisciplineActivity extends AppCompatActivity {

  private Button nextButton;
  Spinner levelSpinner;
  Spinner classSpinner;
  ProgressBar levelProgressBar;
  ProgressBar classProgressBar;

  /**
   * Both adapters read levels and classes directly each time. Replacing a list and then calling
   * notifyDataSetChanged is how new data reaches the spinners.
   */
  LevelAdapter levelAdapter;
  ClassAdapter classAdapter;

  List<DisciplineLevel> levels;
  List<Contact> classes;

  /**
   * Holds the IsGoToDisplineActivity extra. True shows the spinners; false only sends the
   * detention request.
   */
  private Boolean goToDiscipline;

  /**
   * Set together by the class spinner and cleared together when a new level is picked. Next
   * proceeds only when both are non-null.
   */
  private String childPuid;
  private String className;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing extra reads as false and takes the detention branch.
    // DisciplineEnableDetentionActivity passes true.
    goToDiscipline = getIntent().getExtras().getBoolean("IsGoToDisplineActivity");

    if (goToDiscipline){
      //Go to discipline
      setContentView(R.layout.discipline_layout);

      levels = new ArrayList<>();
      classes = new ArrayList<>();

      // loadLevels starts the request before setupViews runs. DisciplineListCallback uses
      // levelProgressBar, levelSpinner and levelAdapter, which setupViews assigns, so the response
      // has to be handled after this method returns.
      loadLevels();
      setupViews();
      setupActionBar();

    } else {
      //Enable Detention
      String translatedUtc = AppUtils.getUtcDateStamp();
      String key = "__Discipline_EnableDetention";
      String puid = translatedUtc + key;
      String param = UrlBuilder.encryptParam("puid=" + puid);
      String url = UrlBuilder.getBaseUrl() + "/lms/webservice/Admin/AdminPublicWebService.asmx/GetCustomizeLMS_Key?param=" + param + "&paramtype=android&instance=@appcurrentInstance";

      HttpClient client = new HttpClient();
      client.get(url, new DisciplineStatusCallback(this));
    }

  }

  final void setupViews() {
    levelProgressBar = (ProgressBar) findViewById(R.id.discipline_level_progressbar);
    classProgressBar = (ProgressBar) findViewById(R.id.discipline_class_progressbar);

    levelAdapter = new LevelAdapter();
    levelSpinner = (Spinner) findViewById(R.id.discipline_level_spinner);
    levelSpinner.setPrompt("Select Level");
    ItemSpinnerAdapter levelSpinnerAdapter = new ItemSpinnerAdapter(levelAdapter,
        R.layout.discipline_level_tv, this);
    levelSpinner.setAdapter(levelSpinnerAdapter);
    levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Row 0 is not a level, and row i maps to levels.get(i - 1). For example, row 1 loads the
        // classes of the first level.
        if (i != 0) {
          String levelPuid = levels.get(i - 1).getId();

          String url = UrlBuilder.buildDisciplineClassUrl(DisciplineActivity.this, levelPuid);
          // ui
          classSpinner.setVisibility(View.GONE);
          classProgressBar.setVisibility(View.VISIBLE);
          // a class of the level picked before is no longer picked
          classSpinner.setSelection(0);
          childPuid = null;
          className = null;

          HttpClient client = new HttpClient();
          client.get(url, new DisciplineChildrenCallback(DisciplineActivity.this));
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    classAdapter = new ClassAdapter();
    classSpinner = (Spinner) findViewById(R.id.discipline_class_spinner);
    ItemSpinnerAdapter classSpinnerAdapter = new ItemSpinnerAdapter(classAdapter,
        R.layout.discipline_class_tv, this);
    classSpinner.setAdapter(classSpinnerAdapter);
    classSpinner.setPrompt("Select Class");
    classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Same one-row offset as the level spinner. These fields keep the last class picked, until
        // another level is chosen.
        if (i != 0) {
          childPuid = classes.get(i - 1).getPuid();
          className = classes.get(i - 1).getName();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    nextButton = (Button) findViewById(R.id.discipline_next_btn);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A level change nulls both values until a class row other than row 0 is picked, so a
        // class from an earlier level is not carried over.
        if (childPuid != null && className != null) {
          Intent intent = new Intent(DisciplineActivity.this, StudReportActivity.class);
          // StudReportActivity receives the class puid as child_puid and the class name as class.
          intent.putExtra("child_puid", childPuid);
          intent.putExtra("class", className);
          startActivity(intent);
        } else {
          Toast.makeText(DisciplineActivity.this, R.string.you_have_to_choose_a_class, Toast
              .LENGTH_LONG).show();
        }
      }
    });
  }

  final void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(getResources().getString(R.string.discipline_text));
    // Home-as-up shows the back arrow, which onOptionsItemSelected handles.
    actionBar.setDisplayHomeAsUpEnabled(true);
  }

  /**
   * Load the level from server.
   */
  final void loadLevels() {
    // DisciplineListCallback parses the reply, replaces levels and swaps the level progress bar
    // for the spinner.
    String url = UrlBuilder.buildDisciplineLevelUrl(this);
    HttpClient client = new HttpClient();
    client.get(url, new DisciplineListCallback(this));
  }

  /**
   * Feeds the level spinner from the outer levels field and holds no copy of it, so it always
   * shows whatever list the callback last assigned.
   */
  class LevelAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    class ViewHolder {
      private TextView nameText;
    }

    public LevelAdapter() {
      inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      // DisciplineListCallback assigns null when parsing fails before the document starts, and
      // that case counts as no levels.
      if (levels == null) {
        return 0;
      } else {
        return levels.size();
      }
    }

    @Override
    public Object getItem(int i) {
      return levels.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }

    @Override
    public int getItemViewType(int position) {
      return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      View v = null;
      // Rows are inflated once and then reused through the ViewHolder kept in the view's tag. Text
      // size and text are therefore set again on every call.
      if (convertView == null) {
        holder = new ViewHolder();
        v = inflater.inflate(R.layout.school_name_autotextview, null);
        holder.nameText = (TextView) v.findViewById(R.id.schoolname_text);
        v.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
        v = convertView;
      }
      holder.nameText.setTextSize(22);
      // The name goes through Html.fromHtml so it renders in bold.
      holder.nameText.setText(Html.fromHtml("<b>" + levels.get(position).getName() + "<b>"));
      return v;
    }
  }

  /**
   * Works the same way as LevelAdapter but over classes. onCreate creates classes before
   * setupViews builds this adapter, so getCount has a list to count before any class data arrives.
   */
  class ClassAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    class ViewHolder {
      private TextView nameText;
    }

    public ClassAdapter() {
      inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return classes.size();
    }

    @Override
    public Object getItem(int i) {
      return classes.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }

    @Override
    public int getItemViewType(int position) {
      return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      View v = null;
      if (convertView == null) {
        holder = new ViewHolder();
        v = inflater.inflate(R.layout.school_name_autotextview, null);
        holder.nameText = (TextView) v.findViewById(R.id.schoolname_text);
        v.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
        v = convertView;
      }

      holder.nameText.setTextSize(22);
      holder.nameText.setText(Html.fromHtml("<b>" + classes.get(position).getName() + "<b>"));
      return v;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow acts like Back, adding a slide transition to the right.
      case android.R.id.home:
        onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
