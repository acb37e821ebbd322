/*
 * Follows QR attendance from the menu row to the scanner, then a rejected code, an accepted
 * session code, the confirmation page and the history page. Scans are fed straight to the
 * ZBarScannerView inside the camera preview. Each page is fetched with browse from the URL in the
 * intent the app started.
 */
package com.telvivan.wizlearnapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.PortalHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class QRCodeReaderTest extends PortalHarness {

	/**
	 * A code for the attendance session-mark page, which the reader accepts; the library page
	 * scanned first is rejected.
	 */
	private static final String SESSION_CODE = "https://lms.example/CLIP/Attendance/CR_NAttendanceSessionMark_M.aspx?sid=S1";

	@Test
	public void aStudentScansASessionCodeAndSeesTheConfirmationAndTheHistory() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, logIn("s1001", "student123", false)).setup().get();
		WebViewActivityTest.tapRow(menu, "QR Attendance");
		Intent intent = nextStarted();
		assertEquals("QR Attendance", intent.getStringExtra("headerTitle"));
		QRCodeReader reader = Robolectric.buildActivity(QRCodeReader.class, intent).setup().get();
		assertEquals("QR Attendance", reader.getTitle());

		ZBarScannerView camera = (ZBarScannerView) ((ViewGroup) reader.findViewById(R.id.cameraPreview)).getChildAt(0);
		// scan returns true when the view takes the text; the rejection comes as an alert, and the
		// next scan waits until dismissing it has restarted the preview.
		assertTrue(camera.scan("https://lms.example/CLIP/Library/Opening.aspx"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("The QR Code is invalid. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(camera::isPreviewing);

		camera.scan(SESSION_CODE);
		Intent confirmation = nextStarted();
		assertEquals("Attendance Confirmation QR Attendance", confirmation.getStringExtra("type") + " " + confirmation.getStringExtra("qrcode_title"));
		// The confirmation goes through the logon gateway with the user's puid and the
		// QRCodeForAttendance app name, and the page it returns names the student and the session.
		assertTrue(confirmation.getStringExtra("url").startsWith(server.url() + "/CLIP/Mobile/LogonGateway.aspx?param=puid=_P1001&app=QRCodeForAttendance"));
		assertTrue(browse(confirmation.getStringExtra("url")).contains("Alice Tan is marked present at Morning assembly"));

		shadowOf(Robolectric.buildActivity(WebViewActivity.class, confirmation).setup().get()).clickMenuItem(R.id.att_history_btn);
		Intent history = nextStarted();
		assertEquals("History", history.getStringExtra("type"));
		// The history item on the confirmation screen starts a page that lists the session just
		// marked.
		assertTrue(browse(history.getStringExtra("url")).contains("<li>Morning assembly, "));
	}
}
