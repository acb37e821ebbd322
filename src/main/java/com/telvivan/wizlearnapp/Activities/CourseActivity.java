/*
 * Shows the student's assigned courses in a pull-to-refresh list, fetched over HTTP and parsed by
 * CourseRepository into Task objects kept in the courses field. onCreate wires up the list, the
 * swipe refresh and the repository's sync listener, then calls loadCourses. The swipe gesture and
 * the list's own pull refresh (onRefresh) both call loadCourses again. The response handler
 * replaces courses and notifies CourseAdapter, which reads that same field on every call. Tapping
 * a row opens CourseSectionActivity with the chosen Task and sends an access-count request, and a
 * failed load finishes the activity.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Task;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import lib.http.upload.UploadCallback;
import lib.http.upload.UploadManager;

import java.util.ArrayList;
import java.util.Date;

import com.telvivan.wizlearnapp.util.AsknlearnUtils;
import com.telvivan.wizlearnapp.util.CourseRepository;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

/**
 *
 * <p>
 *     Displays a list of courses assigned to a Student
 * </p>
 *
 */

public class CourseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, NiuListView.XListViewListener, CourseRepository.SyncListener{
    /**
     * Shared by the adapter, the click handler and recordCourseView. Each successful load replaces
     * the whole list, so the adapter reads this field rather than holding its own copy. A null
     * parse result is swapped for an empty list.
     */
    private ArrayList<Task> courses = new ArrayList<Task>();
    private NiuListView courseListView;
    /**
     * Used only by CourseAdapter to inflate new rows.
     */
    private LayoutInflater inflater;
    private CourseAdapter adapter;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_layout);

        ActionBar actionBar = getSupportActionBar();
        Resources resources = getResources();
        AsknlearnUtils.getCourseTextResId();
        actionBar.setTitle(resources.getString(R.string.course_text));
        actionBar.setDisplayHomeAsUpEnabled(true);

        AsknlearnUtils.requestWriteStoragePermission(this, this);

        this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        this.courseListView = (NiuListView) findViewById(R.id.course_listview);
        this.courseListView.setOnItemClickListener(this);
        this.loadingBar = (ProgressBar) findViewById(R.id.loading_course_bar);

        String headerTitle = getIntent().getStringExtra("header_title");

        // getExtras() returns null when the launching intent carries no extras, so callers must
        // send at least one extra. A missing key reads as false.
        Boolean autoRefreshList = getIntent().getExtras().getBoolean("course_AutoRefresh_List");
        adapter = new CourseAdapter();
        this.courseListView.setAdapter(adapter);

        this.courseListView.setXListViewListener(this);
        this.courseListView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
        // Load-more paging is switched off, so onLoadMore has nothing to do.
        this.courseListView.setPullLoadEnable(false);
        this.courseListView.setSelectionAfterHeaderView();

        // Registers this activity so the repository's onComplete callback can turn pull refresh
        // back on after loadCourses turns it off.
        CourseRepository.getInstance(this).setSyncListener(this);
        // The first load starts at once; the loading bar is presumably visible from the layout
        // until a handler hides it.
        loadCourses();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCourses();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AsknlearnUtils.isDebugBuild();

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list view's header occupies position 0
        Intent courseIntent = new Intent(CourseActivity.this, CourseSectionActivity.class);
        // Example: the first course row is position 1 and maps to courses index 0. The same
        // adjusted index is passed to recordCourseView.
        courseIntent.putExtra("course", courses.get(position - 1));
        CourseActivity.this.startActivity(courseIntent);
        this.recordCourseView(position - 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
            // Logout calls AsknlearnUtils.createTables and clearAppDirectory, opens LoginActivity
            // with is_logout set, and finishes this screen so Back does not return to it.
            case R.id.course_list_logout:
                AsknlearnUtils.createTables(this);
                AsknlearnUtils.clearAppDirectory();
                Intent logoutIntent = new Intent();
                logoutIntent.setClass(CourseActivity.this, LoginActivity.class);
                logoutIntent.putExtra("is_logout", true);
                CourseActivity.this.startActivity(logoutIntent);
                CourseActivity.this.finish();
                return true;
            case android.R.id.home:
                onBackPressed();
                // Runs after onBackPressed so the finishing screen slides out to the right.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Turns the list's pull refresh off until the repository's onComplete turns it on again, then
     * issues an asynchronous GET. Results arrive in handleSuccessMessage or onFailure.
     */
    protected void loadCourses() {
        courseListView.setPullRefreshEnable(false);
        String url = UrlBuilder.buildCoursesAssignedUrl(CourseActivity.this);

        HttpClient httpClient = new HttpClient();
        // 20000 ms is a 20-second timeout.
        httpClient.setTimeout(20000);
        httpClient.get(url, new ResponseHandler() {

            @Override
            protected void handleSuccessMessage(String result) {
                courses = CourseRepository.getInstance(CourseActivity.this).parseCourses(result);
                // A null or empty result empties the list view and shows a toast. The refresh
                // indicators are cleared in either case.
                if (courses == null) {
                    courses = new ArrayList<Task>();
                }
                // Runs before the size check, so an empty result also clears any rows already
                // drawn.
                adapter.notifyDataSetChanged();
                if (courses.size() > 0) {
                    CourseActivity.this.courseListView.setVisibility(View.VISIBLE);
                    // stopRefresh is called only when there are courses. In the empty case only
                    // the swipe indicator and the loading bar are cleared.
                    CourseActivity.this.courseListView.stopRefresh();

                } else {
                    Toast.makeText(CourseActivity.this, R.string.there_is_no_course_data, Toast.LENGTH_LONG)
                            .show();

                }
                swipeRefresh.setRefreshing(false);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // On a network or server failure both indicators are cleared, a toast is shown and
                // the activity finishes.
                loadingBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                Toast.makeText(CourseActivity.this, R.string.failed_to_get_lesson_data_from_server,
                        Toast.LENGTH_LONG).show();
                CourseActivity.this.finish();
            }
        });
    }

    /**
     * pos is an index into courses that has already been adjusted for the header. The access-count
     * URL is built from that course's id, and the response is ignored.
     */
    public void recordCourseView(int pos) {
        String courseId = courses.get(pos).getId();
        String recordCourseViewUrl = UrlBuilder.buildCourseAccessCountUrl(CourseActivity.this, courseId);
        // The request goes through the UploadManager singleton and does not block the click. A pos
        // outside courses throws before any request is made.
        UploadManager.getInstance().request(recordCourseViewUrl, new UploadCallback() {

            @Override
            public void onResponse(String response, Object info) {

            }
        });
    }

    /**
     * Called by the list's pull-to-refresh. The stale rows are cleared and redrawn at once so they
     * vanish before the new data arrives, and the loading bar shows until a handler hides it.
     */
    @Override
    public void onRefresh() {
        this.courseListView.setRefreshTime(String.valueOf(AsknlearnUtils.formatDate(new Date())));
        if (courses != null) {
            courses.clear();
            adapter.notifyDataSetChanged();
        }
        loadingBar.setVisibility(View.VISIBLE);
        this.loadCourses();
    }

    /**
     * Paging is disabled in onCreate, so there is no further page to fetch.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * runOnUiThread posts the change to the UI thread, because view calls must run there whatever
     * thread the repository calls back on.
     */
    @Override
    public void onComplete() {
        if (this.courseListView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CourseActivity.this.courseListView.setPullRefreshEnable(true);
                }
            });
        }
    }

    /**
     * Binds rows straight to the outer courses field. The item id is simply the position.
     */
    class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int i) {
            return courses.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CourseViewHolder viewHolder = null;
            // timerIcon is set only when a row is newly inflated. On recycled rows it stays null,
            // which the later null check allows for.
            ImageView timerIcon = null;
            
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mobile_pro_item_layout, null);

                viewHolder = new CourseViewHolder();
                timerIcon = (ImageView) convertView.findViewById(R.id.timerIcon);
                viewHolder.authorAvatar = (CircleImageView) convertView.findViewById(R.id.course_author_avatar);
                viewHolder.banner = (ImageView) convertView.findViewById(R.id.course_banner);
                viewHolder.title = (TextView) convertView.findViewById(R.id.mobile_pro_title);
                viewHolder.creator = (TextView) convertView.findViewById(R.id.mobile_pro_creator);
                viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.itemProgress);
                viewHolder.endDate = (RelativeTimeTextView) convertView.findViewById(R.id.mobile_pro_endDate);
                viewHolder.status = (TextView) convertView.findViewById(R.id.courseStatus);

                // The tag keeps the holder, so recycled rows skip the findViewById lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CourseViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(courses.get(position).getTitle());

            AsknlearnUtils.isDemoMode();

            viewHolder.creator.setText(courses.get(position).getCreatorName());

            // The avatar is hidden on every bind through a fresh lookup rather than the holder.
            convertView.findViewById(R.id.course_author_avatar).setVisibility(View.GONE);

            // The banner URL is built from the course id. Fit and centerCrop scale it into the
            // view, and the default banner is used both while loading and on error.
            String imageUrl = UrlBuilder.buildCourseIconUrl(CourseActivity.this.getApplicationContext(),courses.get(position).getId());
            final ImageManager imgMgr = ImageManager.with(CourseActivity.this.getApplicationContext());
            ImageRequest imgReq = imgMgr.load(imageUrl);
            imgReq.fit();
            imgReq.centerCrop();
            imgReq.placeholder(R.drawable.coursebannerdefault);
            imgReq.error(R.drawable.coursebannerdefault);

            imgReq.into(viewHolder.banner, null);

            // Recycled rows may carry earlier state, so the progress bar is reset and hidden on
            // every bind.
            viewHolder.progress.setProgress(0);
            viewHolder.progress.setMax(100);
            viewHolder.progress.setVisibility(View.GONE);
            if (timerIcon != null) {
                timerIcon.setVisibility(View.GONE);
            }

            // A progress of "100" marks the course as completed. The end date is hidden and the
            // status label reads "Completed"; any other progress shows the end date instead.
            if("100".equals(courses.get(position).getProgress())){
                viewHolder.endDate.setVisibility(View.GONE);
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText("Completed");
            }else{
                // The end date must be made visible again, because a recycled row may have had it
                // hidden.
                viewHolder.endDate.setVisibility(View.VISIBLE);
                viewHolder.status.setVisibility(View.GONE);
            }

            // Only the end date of the first permission is used. No permission, a null value or a
            // date that cannot be parsed falls into the catch, which logs and hides the end date.
            try {
                if (!AsknlearnUtils.isBlank(courses.get(position).getPermissions().get(0).getEndDate())) {
                    String expiration = courses.get(position).getPermissions().get(0).getEndDate();
                    // Logs the parsed expiry in milliseconds together with the course title.
                    Log.v("CO-PERM",AsknlearnUtils.parseDate(expiration).getTime()+" "+courses.get(position).getTitle());
                    // The view shows the expiry as relative time from this millisecond value,
                    // prefixed by "Ending on ".
                    viewHolder.endDate.setReferenceTime(AsknlearnUtils.parseDate(expiration).getTime());
                    viewHolder.endDate.setPrefix("Ending on ");
                } else {
                    Log.v("CO-PERM","NOEXCEPTION: date is missing in DB? "+courses.get(position).getTitle());
                    viewHolder.endDate.setText("");
                    timerIcon.setVisibility(View.GONE);
                }
            }catch (Exception e){
                Log.v("CO-PERM","date is missing in DB? "+courses.get(position).getTitle());
                viewHolder.endDate.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches a row's child views. authorAvatar and progress are filled in but the bind code
         * reaches the avatar by lookup.
         */
        class CourseViewHolder {
            private CircleImageView authorAvatar;
            private ImageView banner;
            private TextView title;
            private TextView creator;
            private ProgressBar progress;
            private RelativeTimeTextView endDate;
            private TextView status;
        }
    }
}
