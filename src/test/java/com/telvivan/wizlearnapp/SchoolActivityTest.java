/*
 * Checks what SchoolActivity does with the school check that it makes against the seeded portal
 * server when it starts. Each test first edits server.data so the server answers differently: the
 * school's parent portal is on by default, it is switched off, or the school's name is removed so
 * the check fails. The outcome is then read from the next started intent, the saved preferences
 * and the toasts.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvivan.clip.R;

import com.telvivan.wizlearnapp.Activities.LoginActivity;
import com.telvivan.wizlearnapp.Activities.SchoolActivity;
import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SchoolActivityTest extends PortalHarness {

	@Test
	public void checksTheParentPortalSavesTheSchoolAndOpensLogin() {
		// The check's reply comes on another thread, so nextStarted() runs the main looper until
		// the login intent appears.
		Robolectric.buildActivity(SchoolActivity.class).setup();

		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("is_corp", false));
		assertEquals("CLIP", ((School) login.getParcelableExtra("school")).getGroupId());
		// The school id is kept encrypted in the preferences, so it must be decrypted to compare
		// it with the group id.
		assertEquals("CLIP", AppUtils.decrypt(prefs().getString("school_id", null)));
	}

	@Test
	public void aSchoolWithoutParentPortalOpensLoginWithoutIt() {
		// The server data is changed before the activity is built, so the check that the activity
		// makes when it starts sees the changed value.
		server.data.setProperty("school.CLIP.parentPortal", "false");

		Robolectric.buildActivity(SchoolActivity.class).setup();

		assertFalse(nextStarted().getBooleanExtra("is_corp", true));
	}

	@Test
	public void aFailedCheckStaysOnTheSchoolScreen() {
		// Without the school's name the server fails the check, and the toast must carry the
		// status 404.
		server.data.remove("school.CLIP.name");

		SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().get();

		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
		assertFalse(school.isFinishing());
		assertEquals(View.VISIBLE, school.findViewById(R.id.school_next_btn).getVisibility());

		// the school list was never loaded: a typed school matches nothing
		((TextView) school.findViewById(R.id.school_auto_compl)).setText("CLIP");
		school.findViewById(R.id.school_next_btn).performClick();
		assertEquals(school.getString(R.string.school_select_not_valid), ShadowToast.getTextOfLatestToast());
	}
}
