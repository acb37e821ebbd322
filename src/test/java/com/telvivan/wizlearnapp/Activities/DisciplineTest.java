/*
 * Robolectric tests of the discipline screens, with the harness's server answering every request.
 * The flow starts at the menu's Discipline row, which opens DisciplineActivity. It asks the server
 * whether detention is enabled and either forwards to the two-row detention menu or shows the
 * level and class picker. Next opens StudReportActivity with the class's students, and a student
 * opens StudReportDesActivity, where a merit or demerit is recorded with DIS_RecordInsert.
 * Requests are checked through last(), which reads the server's log, and the helpers picker,
 * report and student build each screen and wait for its asynchronous loads.
 */
package com.telvivan.wizlearnapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Contact;
import com.telvivan.wizlearnapp.Objects.DisciplineType;
import com.telvivan.wizlearnapp.Objects.ReportItem;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DisciplineTest extends PortalHarness {

	/** The teacher's Discipline row; the lms instance keeps detention, so its two-row menu opens. */
	@Test
	public void menuRowOpensTheDetentionMenu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, logIn("t2001", "teacher123", false)).setup().get();
		ListView rows = menu.findViewById(R.id.menu_listview);
		waitFor(() -> rows.getAdapter() != null);
		int discipline = 0;
		// Finds the Discipline row by its title. The loop has no upper bound, so it ends in an
		// IndexOutOfBoundsException if no row matches.
		while (!menu.getString(R.string.discipline_text).equals(menu.menuItems.get(discipline).getTitle())) {
			discipline++;
		}
		// A null view is passed; the click is handled from the position alone.
		rows.performItemClick(null, discipline, discipline);
		Intent check = nextStarted();
		assertTrue(check.getExtras().containsKey("IsGoToDisplineActivity"));
		// The extra must be present and false. The default of true would otherwise make the check
		// pass on a missing extra.
		assertFalse(check.getBooleanExtra("IsGoToDisplineActivity", true));
		DisciplineActivity activity = Robolectric.buildActivity(DisciplineActivity.class, check).setup().get();
		// With detention enabled, DisciplineActivity starts the detention menu and finishes
		// itself.
		Intent detention = nextStarted();
		assertEquals(DisciplineEnableDetentionActivity.class.getName(), detention.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The detention setting is looked up with a key that ends in the setting's name.
		assertTrue(last("GetCustomizeLMS_Key").endsWith("__Discipline_EnableDetention"));

		DisciplineEnableDetentionActivity twoRows = Robolectric.buildActivity(DisciplineEnableDetentionActivity.class, detention).setup().get();
		ListView list = twoRows.findViewById(R.id.displine_detention_ListView);
		// Row 1 opens the update-detention web page. Row 0 reopens DisciplineActivity with the
		// flag set to true and finishes the menu.
		list.performItemClick(null, 1, 1);
		Intent page = nextStarted();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("Update Detention", page.getStringExtra("type"));
		assertEquals(UrlBuilder.buildLogonUrl(twoRows, "updateDetention", false), page.getStringExtra("url"));
		list.performItemClick(null, 0, 0);
		assertTrue(nextStarted().getBooleanExtra("IsGoToDisplineActivity", false));
		assertTrue(twoRows.isFinishing());
	}

	/** Without detention the check shows the level and class picker in place. */
	@Test
	public void withoutDetentionThePickerShowsAtOnce() {
		// Turns detention off for the lms instance, so the check falls through to the picker.
		server.data.setProperty("school.lms.key.Discipline_EnableDetention", "false");
		logIn("t2001", "teacher123", false);
		DisciplineActivity activity = Robolectric.buildActivity(DisciplineActivity.class,
				new Intent().putExtra("IsGoToDisplineActivity", false)).setup().get();
		waitFor(() -> activity.findViewById(R.id.discipline_level_spinner) != null
				&& ((Spinner) activity.findViewById(R.id.discipline_level_spinner)).getCount() == 3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.discipline_level_spinner).getVisibility());
		assertFalse(activity.isFinishing());
		// No activity is started when the picker is shown in place.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A detention check that fails, as without network, says so and closes the screen. */
	@Test
	public void failedDetentionCheckIsReported() {
		logIn("t2001", "teacher123", false);
		// The server is stopped before the screen is built, so the detention request fails.
		server.stop();
		DisciplineActivity activity = Robolectric.buildActivity(DisciplineActivity.class,
				new Intent().putExtra("IsGoToDisplineActivity", false)).setup().get();
		waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.sorry_data_error), ShadowToast.getTextOfLatestToast());
	}

	/** The record screen opened without a student shows an empty screen. */
	@Test
	public void recordScreenWithoutAStudentStaysEmpty() {
		StudReportDesActivity record = Robolectric.buildActivity(StudReportDesActivity.class, new Intent()).setup().get();
		assertEquals("", text(record.getWindow().getDecorView(), R.id.stud_dsp_de_name_tv));
	}

	/** A level loads its classes; Next needs a class and opens its students. The prompt row shifts the positions by one. */
	@Test
	public void levelAndClassOpenTheClassReport() {
		logIn("t2001", "teacher123", false);
		DisciplineActivity activity = picker();
		Spinner levels = activity.findViewById(R.id.discipline_level_spinner);
		Spinner classes = activity.findViewById(R.id.discipline_class_spinner);
		// Position 0 is the prompt and holds no level, so Next without a choice must refuse.
		assertNull(levels.getItemAtPosition(0));
		activity.findViewById(R.id.discipline_next_btn).performClick();
		assertEquals(activity.getString(R.string.you_have_to_choose_a_class), ShadowToast.getTextOfLatestToast());

		levels.setSelection(1);
		waitFor(() -> classes.getCount() == 3 && classes.getVisibility() == View.VISIBLE);
		// Level position 1 requests its classes with levelid=SEC1.
		assertTrue(last("GetClassChildren").endsWith("&levelid=SEC1"));
		assertEquals("1A", ((Contact) classes.getItemAtPosition(1)).getName());
		classes.setSelection(1);
		// Idling lets the class spinner's selection listener run before Next reads the choice.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.discipline_next_btn).performClick();
		Intent report = nextStarted();
		assertEquals(StudReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("CH101", report.getStringExtra("child_puid"));
		assertEquals("1A", report.getStringExtra("class"));
	}

	/** The class's students with merit, demerit and total; a tap opens one; a class without students says so. */
	@Test
	public void classReportListsItsStudents() {
		logIn("t2001", "teacher123", false);
		StudReportActivity report = report("CH101");
		ListView list = report.findViewById(R.id.stud_report_listview);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// A row reads name, merit, demerit and total in that order; Alice Tan has 5, 1 and 24.
		assertEquals("Alice Tan 5 1 24", text(row, R.id.stud_report_name_tv) + " " + text(row, R.id.stud_report_merit_tv) + " "
				+ text(row, R.id.stud_report_demerit_tv) + " " + text(row, R.id.stud_report_totalpoint_tv));
		list.performItemClick(null, 1, 1);
		Intent student = nextStarted();
		assertEquals(StudReportDesActivity.class.getName(), student.getComponent().getClassName());
		assertEquals("S1002", ((ReportItem) student.getParcelableExtra("student")).getStudentId());
		assertEquals("1A", student.getStringExtra("class"));

		// Class CH201 has no students: the no-result text shows and the list is hidden.
		StudReportActivity empty = Robolectric.buildActivity(StudReportActivity.class, new Intent()
				.putExtra("child_puid", "CH201").putExtra("class", "2A")).setup().get();
		waitFor(() -> empty.findViewById(R.id.no_result_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.stud_report_listview).getVisibility());
	}

	/** A merit with its date, description, form teacher and master: the server gets the eleven values and the total grows. */
	@Test
	public void recordsAMeritThatChangesTheTotal() {
		logIn("t2001", "teacher123", false);
		StudReportDesActivity record = student(0);
		assertEquals("Alice Tan", text(record.getWindow().getDecorView(), R.id.stud_dsp_de_name_tv));
		Spinner items = record.findViewById(R.id.stud_des_item_spinner);
		record.meritButton.performClick();
		// The merit button loads the merit items, with M1 first after the prompt row.
		waitFor(() -> items.getVisibility() == View.VISIBLE && ((DisciplineType) items.getItemAtPosition(1)).getId().equals("M1"));
		items.setSelection(2);
		// Choosing M2 projects Alice's total of 24 to 29.0, so M2 adds 5 points.
		waitFor(() -> text(record.getWindow().getDecorView(), R.id.stud_cur_point_tv).endsWith("29.0"));

		record.findViewById(R.id.datetime_edit_tv).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 is March and the field reads 2026-03-04.
		date.updateDate(2026, 2, 4);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> record.dateEdit.getText().toString().equals("2026-03-04"));
		((EditText) record.findViewById(R.id.stud_desc_edit_tv)).setText("Kind & calm");
		// The notify switch reveals the form-teacher and discipline-master spinners, and position
		// 1 is chosen in each.
		record.findViewById(R.id.switchNotify).performClick();
		Spinner teachers = record.findViewById(R.id.stud_des_teacher_spinner);
		Spinner masters = record.findViewById(R.id.stud_des_discipline_spinner);
		waitFor(() -> teachers.getVisibility() == View.VISIBLE && masters.getVisibility() == View.VISIBLE);
		teachers.setSelection(1);
		masters.setSelection(1);
		record.findViewById(R.id.stud_dis_submit_btn).performClick();
		waitFor(record::isFinishing);
		assertEquals(record.getString(R.string.added_successfully), ShadowToast.getTextOfLatestToast());
		// The request carries eleven values: puid, studentpuid, date, type, itemid, item,
		// description, teacher, master, studentname and classname. It is form-encoded: spaces
		// become "+", "&" becomes %26, and the "~" before the teacher and master ids becomes %7E.
		assertEquals("DIS_RecordInsert puid=P2001&studentpuid=S1001&date=2026-03-04&type=Merit&itemid=M2"
				+ "&item=Representing+the+school&description=Kind+%26+calm&teacher=%7EP2001&master=%7E11"
				+ "&studentname=Alice+Tan&classname=1A", last("DIS_RecordInsert"));

		ListView list = report("CH101").findViewById(R.id.stud_report_listview);
		// The reopened report shows the saved total 29 as a whole number.
		assertEquals("29", text(list.getAdapter().getView(0, null, list), R.id.stud_report_totalpoint_tv));
	}

	/** Demerit items take their points off the projected total; with the demerit setting on, Merit is hidden. */
	@Test
	public void demeritSettingAndProjectedTotal() {
		server.data.setProperty("school.CLIP.key.Discipline_EnableDemerit", "true");
		logIn("t2001", "teacher123", false);
		StudReportDesActivity record = student(0);
		// With the demerit setting on, the merit button is hidden and the item list starts at D1.
		waitFor(() -> record.meritButton.getVisibility() == View.GONE);
		Spinner items = record.findViewById(R.id.stud_des_item_spinner);
		assertEquals("D1", ((DisciplineType) items.getItemAtPosition(1)).getId());
		items.setSelection(2);
		// D2 projects 24 down to 21.0, a 3-point demerit. D1 projects 23.0, a 1-point demerit.
		waitFor(() -> text(record.getWindow().getDecorView(), R.id.stud_cur_point_tv).endsWith("21.0"));
		items.setSelection(1);
		waitFor(() -> text(record.getWindow().getDecorView(), R.id.stud_cur_point_tv).endsWith("23.0"));
	}

	/** No item or no date: the record is not sent. */
	@Test
	public void emptyItemOrDateIsRefused() {
		logIn("t2001", "teacher123", false);
		StudReportDesActivity record = student(0);
		// Neither item nor date is chosen: a toast appears and the submit button stays.
		record.findViewById(R.id.stud_dis_submit_btn).performClick();
		assertEquals(record.getString(R.string.incident_date_and_item_cannot_be_empty_), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, record.findViewById(R.id.stud_dis_submit_btn).getVisibility());
		((Spinner) record.findViewById(R.id.stud_des_item_spinner)).setSelection(1);
		// An item is now chosen but the date is cleared, so the refusal repeats. The second toast
		// brings the count to two.
		record.dateEdit.setText("");
		record.findViewById(R.id.stud_dis_submit_btn).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		// No DIS_RecordInsert line reached the server log.
		assertNull(last("DIS_RecordInsert"));
		assertFalse(record.isFinishing());
	}

	/** A record the server refuses (no such day) gives added_failed and closes the screen; the total stays. */
	@Test
	public void refusedRecordIsReported() {
		logIn("t2001", "teacher123", false);
		StudReportDesActivity record = student(0);
		((Spinner) record.findViewById(R.id.stud_des_item_spinner)).setSelection(1);
		// February 30 does not exist. The server refuses the record, the screen closes with
		// added_failed, and nothing is stored under record.4.
		record.dateEdit.setText("2026-02-30");
		record.findViewById(R.id.stud_dis_submit_btn).performClick();
		waitFor(record::isFinishing);
		assertEquals(record.getString(R.string.added_failed), ShadowToast.getTextOfLatestToast());
		assertNull(server.data.getProperty("discipline.CLIP.record.4"));
	}

	private DisciplineActivity picker() {
		// A true flag opens the picker at once. Three levels counted means the prompt row plus two
		// levels have loaded.
		DisciplineActivity activity = Robolectric.buildActivity(DisciplineActivity.class,
				new Intent().putExtra("IsGoToDisplineActivity", true)).setup().get();
		Spinner levels = activity.findViewById(R.id.discipline_level_spinner);
		waitFor(() -> levels.getVisibility() == View.VISIBLE && levels.getCount() == 3);
		return activity;
	}

	private StudReportActivity report(String childPuid) {
		StudReportActivity report = Robolectric.buildActivity(StudReportActivity.class, new Intent()
				.putExtra("child_puid", childPuid).putExtra("class", "1A")).setup().get();
		waitFor(() -> report.findViewById(R.id.stud_report_listview).getVisibility() == View.VISIBLE);
		return report;
	}

	/** The record screen of the class 1A's student at that row, as the report opens it, with the items it loads first. */
	private StudReportDesActivity student(int row) {
		ListView list = report("CH101").findViewById(R.id.stud_report_listview);
		list.performItemClick(null, row, row);
		StudReportDesActivity record = Robolectric.buildActivity(StudReportDesActivity.class, nextStarted()).setup().get();
		Spinner items = record.findViewById(R.id.stud_des_item_spinner);
		// A count above 1 means items have arrived beyond the prompt row.
		waitFor(() -> items.getVisibility() == View.VISIBLE && items.getCount() > 1);
		return record;
	}

	private String last(String method) {
		String found = null;
		// Keeps the latest line that starts with the method name followed by a space, so a longer
		// method name sharing the prefix never matches. Returns null when no line matches.
		for (String line : server.log) {
			found = line.startsWith(method + " ") ? line : found;
		}
		return found;
	}

	private static String text(View view, int id) {
		// Assumes the view holds a TextView with that id.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
