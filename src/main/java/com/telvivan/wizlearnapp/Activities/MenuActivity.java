/*
 * Builds the main menu from server replies that arrive in any order. onCreate fires the
 * permission, Lesson-rename and version requests, and buildMenu runs only after both the
 * permission and rename replies are in. MODULE_KEYS, MODULE_TITLES and MODULE_ICONS are parallel
 * arrays indexed together, and each menu row keeps only a title and an icon. openModule therefore
 * maps a tapped row back to its key through moduleIndex before choosing a screen. A message with
 * what 2 shows the menu rows saved in the menu table.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.ContentUtils;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.DatabaseHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

/**
 * The main menu. It asks the server for the user's module permissions, the Lesson entry's name and the app's
 * latest version, sends the study time recorded on this device, registers the push token, and lists the modules
 * that the user may open.
 */
public class MenuActivity extends AppCompatActivity {

	/**
	 * Static reference to the latest menu screen, set in onCreate.
	 */
	static MenuActivity instance;

	/** Module keys as the permission replies name them; the first eleven are the parent portal's. */
	private static final String[] MODULE_KEYS = { "announcement", "econsent", "traveldeclaration", "consultation", "profile",
			"eresults", "attendancereport", "ongoingtask", "logonreport", "schoolevents", "messenger",
			"lesson", "course", "content", "contact", "blog", "discipline", "qrattendance" };
	/**
	 * Keys at indices 0 to 10 belong to the parent portal, and under flag permissions only these
	 * can be listed.
	 */
	private static final int PARENT_MODULES = 11;
	/**
	 * Parallel to MODULE_KEYS: entry i is the title of key i, so both arrays must keep the same
	 * order and length.
	 */
	private static final int[] MODULE_TITLES = { R.string.announcements, R.string.econsent, R.string.travel_declaration,
			R.string.consultation, R.string.student_profile, R.string.eresults, R.string.attendance_report,
			R.string.ongoing_task, R.string.logon_report, R.string.school_events, R.string.messenger,
			R.string.lesson, R.string.course_text, R.string.content_text, R.string.staff_text, R.string.blog,
			R.string.discipline_text, R.string.qr_attendance };
	/**
	 * Also parallel to MODULE_KEYS. Nine web modules (indices 2 to 10) share the gateway icon, so
	 * moduleIndex cannot tell them apart by icon.
	 */
	private static final int[] MODULE_ICONS = { R.drawable.menu_announcement, R.drawable.menu_econsent,
			R.drawable.ico_logon_gateway_64x64, R.drawable.ico_logon_gateway_64x64, R.drawable.ico_logon_gateway_64x64,
			R.drawable.ico_logon_gateway_64x64, R.drawable.ico_logon_gateway_64x64, R.drawable.ico_logon_gateway_64x64,
			R.drawable.ico_logon_gateway_64x64, R.drawable.ico_logon_gateway_64x64, R.drawable.ico_logon_gateway_64x64,
			R.drawable.menu_lesson, R.drawable.menu_course, R.drawable.menu_content, R.drawable.menu_staff,
			R.drawable.menu_blog, R.drawable.menu_discipline, R.drawable.menu_qr };
	/** The portal page of each web module, by the index of its key. */
	private static final String[] WEB_PAGES = { null, null, "TravelNew", "Consultation", "StudentProfilingNew", "EResult",
			"attendanceReport", "OngoingTask", "LogonReport", "SchoolEvents", "ParentPortalMessaging" };
	/**
	 * Key for the Manage Accounts row, which has no entry in MODULE_KEYS; moduleIndex returns -1
	 * for that row.
	 */
	private static final String MANAGE_ACCOUNTS = "manageaccounts";

	DatabaseHelper databaseHelper;
	ArrayList<ContentUtils> menuItems = new ArrayList<ContentUtils>();
	/**
	 * Read by onLessonRenameChecked, which builds the menu only once the permissions are in.
	 */
	boolean permissionLoaded;
	/**
	 * Taken from the saved is_parent flag. It picks the permission request, the rule in buildMenu
	 * and the kind of logon URL.
	 */
	boolean useFlagPermissions;
	/**
	 * Keys the server turned off, used under flag permissions; null means none are off.
	 */
	ArrayList<String> disabledModules;
	/**
	 * Keys the server turned on, used otherwise; null leaves only Manage Accounts in the menu.
	 */
	ArrayList<String> enabledModules;
	boolean lessonRenameChecked;
	/**
	 * Name for the Lesson row; null keeps the default string.
	 */
	String lessonMenuTitle;
	/**
	 * Created with the activity on the main thread, so showSavedMenu can set the list adapter from
	 * here.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 2: the permissions could not be loaded, so the menu saved last time is shown.
			if (msg.what == 2) {
				showSavedMenu();
			}
			return true;
		}
	});

	private ListView menuList;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		instance = this;
		databaseHelper = new DatabaseHelper(this);
		menuList = (ListView) findViewById(R.id.menu_listview);
		progressBar = (ProgressBar) findViewById(R.id.menu_progress);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openModule(menuItems.get(position));
			}
		});
		useFlagPermissions = getSharedPreferences("wizlearn_preference", MODE_PRIVATE).getBoolean("is_parent", false);

		// The three requests run independently, and their replies can come back in any order.
		new HttpClient().get(UrlBuilder.buildModulePermissionUrl(this, useFlagPermissions), new ModulePermissionCallback(this));
		new HttpClient().get(UrlBuilder.buildCustomizeLmsKeyUrl(this, "Enable_RenameAppLesson_Menu"),
				new RenameLessonCallback(this, "Enable_RenameAppLesson_Menu", getString(R.string.lesson)));
		new HttpClient().get(UrlBuilder.buildAppVersionUrl(this), new UpdateCheckCallback(this));
		uploadTracks();
		// Registers this device's push token once Firebase returns the instance id.
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new InstanceIdListener(this));
	}

	/** Lists the permitted modules, then Manage accounts, and saves the list. */
	void buildMenu() {
		// The menu is built once, when both the permissions and the Lesson entry's name are in.
		if (!lessonRenameChecked) {
			// Until the rename reply is in, nothing is built; onLessonRenameChecked calls here
			// again once permissionLoaded is set.
			return;
		}
		dismissProgress();
		ArrayList<ContentUtils> items = new ArrayList<ContentUtils>();
		// Example: a parent whose disabledModules is [eresults] gets indices 0 to 10 except 5. A
		// student whose enabledModules is [lesson, blog] gets Lesson and Blog.
		for (int i = 0; i < MODULE_KEYS.length; i++) {
			// Parents' flags name the modules that are off; the other list names those that are on.
			boolean permitted = useFlagPermissions
					? i < PARENT_MODULES && (disabledModules == null || !disabledModules.contains(MODULE_KEYS[i]))
					: enabledModules != null && enabledModules.contains(MODULE_KEYS[i]);
			if (permitted) {
				// Only the Lesson row takes the server's name; the match is on the resource id.
				String title = MODULE_TITLES[i] == R.string.lesson && lessonMenuTitle != null ? lessonMenuTitle : getString(MODULE_TITLES[i]);
				items.add(new ContentUtils(title, MODULE_ICONS[i]));
			}
		}
		// Manage Accounts is always the last row, whatever the permissions say.
		items.add(new ContentUtils(getString(R.string.manage_accounts_text), R.drawable.portrait));
		menuItems = items;
		// The adapter and menuItems share one list, so a click position indexes the row shown.
		menuList.setAdapter(new MenuAdapter(menuItems));
		new Thread(new MenuSaveRunnable(this)).start();
	}

	/** Opens the screen of a row's module, and counts the visit for the study-time upload. */
	void openModule(ContentUtils item) {
		int index = moduleIndex(item);
		// A row that matches no module title or icon is taken as Manage Accounts.
		String key = index < 0 ? MANAGE_ACCOUNTS : MODULE_KEYS[index];
		// Counted before any screen opens, including the announcements that open only after a
		// request.
		countAccess(key);
		Intent intent = null;
		switch (key) {
			case "traveldeclaration":
			case "consultation":
			case "profile":
			case "eresults":
			case "attendancereport":
			case "ongoingtask":
			case "logonreport":
			case "schoolevents":
			case "messenger":
				// These nine keys are exactly the indices with a non-null WEB_PAGES entry, 2 to
				// 10.
				intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", UrlBuilder.buildLogonUrl(this, WEB_PAGES[index], useFlagPermissions));
				intent.putExtra("type", item.getTitle());
				break;
			case "course":
				intent = new Intent(this, CourseActivity.class);
				intent.putExtra("header_title", item.getTitle());
				intent.putExtra("course_AutoRefresh_List", true);
				break;
			case "announcement":
				String role = getSharedPreferences("wizlearn_preference", MODE_PRIVATE).getString("role", "");
				// Roles 2, 9 and 15 leave intent null, because openTeacherAnnouncements starts its
				// screen itself after its request.
				if (role.equals("2") || role.equals("9") || role.equals("15")) {
					openTeacherAnnouncements();
				} else {
					intent = new Intent(this, AnnouncementActivity.class);
				}
				break;
			case "econsent":
				intent = new Intent(this, EConsentActivity.class);
				break;
			case "discipline":
				intent = new Intent(this, DisciplineActivity.class);
				intent.putExtra("IsGoToDisplineActivity", false);
				break;
			case "lesson":
				// the lessons; their screen's menu opens the mobile projects
				intent = new Intent(this, LessonActivity.class);
				break;
			case "qrattendance":
				intent = new Intent(this, QRCodeReader.class);
				intent.putExtra("headerTitle", item.getTitle());
				break;
			case "content":
				intent = new Intent(this, ContentLevelActivity.class);
				break;
			case "contact":
				intent = new Intent(this, ContactActivity.class);
				break;
			case "blog":
				intent = new Intent(this, BlogActivity.class);
				break;
			case MANAGE_ACCOUNTS:
				intent = new Intent(this, ManageAccountsActivity.class);
				break;
			default:
				break;
		}
		// Null only for those roles and the default case.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/** A teacher's announcements open with the number of unread ones that the teacher received. */
	private void openTeacherAnnouncements() {
		new HttpClient().get(UrlBuilder.buildMessageTeacherViewUrl(this), new ResponseHandler() {
			@Override
			public void onSuccess(String body) {
				int unread = 0;
				ArrayList<Announcement> announcements = UrlBuilder.parseMessageList(AppUtils.decodeTaggedValue(body));
				// A null list counts as no announcements.
				for (Announcement announcement : announcements == null ? new ArrayList<Announcement>() : announcements) {
					// Counts unread announcements of publish type "own"; for example, three own
					// with one read gives 2.
					unread += "own".equals(announcement.getPublishType()) && !announcement.isRead() ? 1 : 0;
				}
				startActivity(new Intent(MenuActivity.this, TeacherAnnTypeActivity.class).putExtra("unread", String.valueOf(unread)));
			}

			@Override
			public void onFailure(Throwable error, String body) {
				// On failure the screen still opens, just without the unread extra.
				startActivity(new Intent(MenuActivity.this, TeacherAnnTypeActivity.class));
			}
		});
	}

	/**
	 * The module of a row, by its title or else by its own icon (the saved menu keeps only these two, and the Lessons
	 * entry may have been renamed); -1 for Manage Accounts.
	 */
	private int moduleIndex(ContentUtils item) {
		for (int i = 0; i < MODULE_KEYS.length; i++) {
			// Title match first: a saved row keeps its title, which matches unless the Lesson row
			// was renamed or the language changed.
			if (getString(MODULE_TITLES[i]).equals(item.getTitle())) {
				return i;
			}
		}
		for (int i = 0; i < MODULE_KEYS.length; i++) {
			// Falls back to the icon, which still finds a renamed Lesson row by menu_lesson. The
			// shared gateway icon is skipped, and the portrait icon of Manage Accounts matches
			// nothing, so that row gives -1.
			if (MODULE_ICONS[i] == item.getImageId() && MODULE_ICONS[i] != R.drawable.ico_logon_gateway_64x64) {
				return i;
			}
		}
		return -1;
	}

	/** Adds one to the module's access_count in table track. */
	private void countAccess(String module) {
		// Locked on this activity, as showSavedMenu is, so both don't open and close the database
		// at once.
		synchronized (this) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			database.execSQL("update track set access_count = access_count + 1 where module = ?", new Object[] { module });
			// Inserts only when the update hit no row: a first visit creates the row with count 1,
			// and a second visit raises it to 2.
			if (DatabaseUtils.queryNumEntries(database, "track", "module = ?", new String[] { module }) == 0) {
				ContentValues values = new ContentValues();
				values.put("module", module);
				values.put("access_count", 1);
				database.insert("track", null, values);
			}
			database.close();
		}
	}

	void dismissProgress() {
		progressBar.setVisibility(View.GONE);
	}

	void onLessonRenameChecked() {
		// When the permissions are still out, buildMenu waits for a later call.
		if (permissionLoaded) {
			buildMenu();
		}
	}

	void showUpdateDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.new_version_available)
				.setPositiveButton(R.string.ok, new DialogClickListener(this)).show();
	}

	void openStorePage() {
		// Opens this app's store page through the market: scheme, by package name.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	private void showSavedMenu() {
		ArrayList<ContentUtils> items = new ArrayList<ContentUtils>();
		synchronized (this) {
			SQLiteDatabase database = databaseHelper.getReadableDatabase();
			// Rows come back in id order, which is the order they were saved.
			Cursor cursor = database.query("menu", new String[] { "title", "imageId" }, null, null, null, null, "id");
			while (cursor.moveToNext()) {
				items.add(new ContentUtils(cursor.getString(0), cursor.getInt(1)));
			}
			cursor.close();
			database.close();
		}
		menuItems = items;
		menuList.setAdapter(new MenuAdapter(menuItems));
	}

	/** Sends the module, lesson and resource study time kept on this device; the server's "success" clears it. */
	private void uploadTracks() {
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		String track = readRows(database, "select module, access_count from track");
		String lessonTrack = readRows(database, "select lesson_id, duration, date_time from lesson_track");
		String resourceTrack = readRows(database, "select lesson_id, resource_id, duration, date_time from resource_track");
		database.close();
		// Nothing is sent when all three tables are empty.
		if (track.length() + lessonTrack.length() + resourceTrack.length() > 0) {
			new HttpClient().get(UrlBuilder.buildTrackUploadUrl(this, track, lessonTrack, resourceTrack), new TrackSuccessCallback(this));
		}
	}

	/** The rows of a query, the fields joined by commas and the rows by semicolons. */
	private static String readRows(SQLiteDatabase database, String query) {
		// Example: rows (lesson, 3) and (blog, 1) give "lesson,3;blog,1", and no rows give an
		// empty string. A null field appears as the text null.
		StringBuilder rows = new StringBuilder();
		Cursor cursor = database.rawQuery(query, null);
		while (cursor.moveToNext()) {
			rows.append(cursor.isFirst() ? "" : ";");
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				rows.append(i == 0 ? "" : ",").append(cursor.getString(i));
			}
		}
		cursor.close();
		return rows.toString();
	}

	private class MenuAdapter extends ArrayAdapter<ContentUtils> {

		MenuAdapter(ArrayList<ContentUtils> items) {
			super(MenuActivity.this, R.layout.menu_item_layout, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given, and inflates a new one otherwise.
			View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.menu_item_layout, parent, false);
			((ImageView) row.findViewById(R.id.menu_image)).setImageResource(getItem(position).getImageId());
			((TextView) row.findViewById(R.id.menu_text)).setText(getItem(position).getTitle());
			return row;
		}
	}
}
