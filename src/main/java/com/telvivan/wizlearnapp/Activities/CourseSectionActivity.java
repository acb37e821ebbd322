/*
 * Lists the sections of a single course passed in as the "course" Parcelable extra, showing each
 * section's name and resource count, and opens CourseResActivity for the tapped section. The
 * creation time is taken in onCreate. In onDestroy a Progress is saved through ProgressStore with
 * the whole minutes spent, the course id and a timestamp. Without a course only a toast is shown:
 * no adapter is set and no progress is saved. The info menu item passes the same course to
 * InfoActivity.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Progress;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.Objects.Task;

import com.telvivan.wizlearnapp.util.AsknlearnUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

public class CourseSectionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    
    private ListView sectionListView;
    private LayoutInflater inflater;
    private SectionAdapter adapter;
    private TextView sectionIndicator;
    private ImageView courseBanner;
    private Task course;

    /**
     * Wall-clock milliseconds, used only to work out the minutes recorded in onDestroy.
     */
    private long startTime, endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before the layout is inflated, so layout time counts toward the stay.
        this.startTime = System.currentTimeMillis();
        setContentView(R.layout.course_section_layout);
        final Resources resources = getResources();

        this.course = getIntent().getParcelableExtra("course");
        ActionBar actionBar = getSupportActionBar();
        // A missing course leaves the title empty instead of failing.
        actionBar.setTitle(course != null ? course.getTitle() : "");

         actionBar.setSubtitle(resources.getString(R.string.section_text));

        actionBar.setDisplayHomeAsUpEnabled(true);

        this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sectionListView = (ListView)findViewById(R.id.coursec_listview);
        this.sectionIndicator = (TextView)findViewById(R.id.section_indicator);
        this.sectionIndicator.setVisibility(android.view.View.GONE);
        this.courseBanner = (ImageView)findViewById(R.id.sect_course_banner);
        this.courseBanner.setVisibility(android.view.View.GONE);
        this.sectionListView.setOnItemClickListener(this);



        // The image is loaded into the banner even though the banner stays hidden here.
        if (this.course != null) {
            String imageUrl = UrlBuilder.buildCourseIconUrl(getApplicationContext(),this.course.getId());
            final ImageManager imgMgr = ImageManager.with(getApplicationContext());
            ImageRequest imgReq = imgMgr.load(imageUrl);
            imgReq.placeholder(R.drawable.coursebannerdefault);
            imgReq.error(R.drawable.coursebannerdefault);

            imgReq.into(courseBanner, null);
        }


        // With no adapter the list has no rows, so onItemClick never reads a null course.
        if(this.course == null) {
            Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_SHORT).show();
        } else {
            adapter = new SectionAdapter();
            this.sectionListView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.course_section_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Example: a 75-minute stay is 4,500,000 ms, which divides to 75 minutes. Leftover seconds
        // are truncated.
        endTime = System.currentTimeMillis();
        // whole minutes spent
        int difference = (int) ((endTime - startTime) / (1000 * 60));
        // No progress is saved when the course extra was absent.
        if (course != null) {
            Progress progress = new Progress();
            progress.setDuration(difference);
            // The course id must be a decimal integer, or parseInt throws here during
            // onDestroy.
            progress.setCourseId(Integer.parseInt(course.getId()));
            progress.setTimestamp(AsknlearnUtils.getCurrentTimestamp());
            ProgressStore ps = ProgressStore.getInstance(this);
            ps.save(progress);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CourseResActivity.class);
        intent.putExtra("section", course.getItems().get(position));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
            case R.id.course_info_icon:
                Intent infoIntent = new Intent(this, InfoActivity.class);
                // The same Task received from the previous screen is forwarded.
                infoIntent.putExtra("course", this.course);
                startActivity(infoIntent);
                return  true;
            case android.R.id.home:
                onBackPressed();
                return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Created only when course is non-null. It reads course.getItems() on every call.
     */
    class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return course.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return course.getItems().get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SectionViewHolder viewHolder = null;
            if (convertView == null) {
                // The holder stored as the tag lets recycled rows skip the lookups.
                convertView = inflater.inflate(R.layout.section_item_layout, null);
                viewHolder = new SectionViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.cousec_item_title);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.sectionIco);
                viewHolder.resourceCount = (TextView) convertView.findViewById(R.id.course_item_resourceCount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SectionViewHolder) convertView.getTag();
            }
            // Example: a count of 3 reads "(3) resources". A count of 1 or 0 reads "(1) resource"
            // or "(0) resource", because only counts above 1 use the plural.
            String resourceCount = course.getItems().get(position).getResourceList().size() > 1 ? "resources" : "resource";
            viewHolder.resourceCount.setText(String.format("(%s) %s", course.getItems().get(position).getResourceList().size(), resourceCount));
            viewHolder.title.setText(course.getItems().get(position).getName());
            return convertView;
        }

        class SectionViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView resourceCount;
        }
    }
}
