/*
 * Checks where LoadingActivity sends the user at startup, reading the shared preferences through
 * prefs() from PortalHarness. With no stored login it opens LoginActivity for the CLIP school and
 * stores that school's id encrypted; with a stored encrypted puid it opens MenuActivity.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvivan.wizlearnapp.Activities.LoadingActivity;
import com.telvivan.wizlearnapp.Activities.LoginActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoadingActivityTest extends PortalHarness {

	@Test
	public void withoutALoginOpensLoginForSchoolClip() {
		Robolectric.buildActivity(LoadingActivity.class).setup();

		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("CLIP", ((School) login.getParcelableExtra("school")).getName());
		// The default is true, so this fails if the extra is missing, not only if it is set to
		// true.
		assertFalse(login.getBooleanExtra("is_corp", true));
		assertEquals("CLIP", AppUtils.decrypt(prefs().getString("school_id", null)));
		// getNextStartedActivity removes each intent it returns, so null here proves no second
		// activity was started.
		assertNull("only the login opens", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void withAStoredLoginOpensTheMenu() {
		// The puid is stored encrypted, as AppUtils.decrypt reads it back elsewhere; commit writes
		// it before the activity is built and reads it.
		prefs().edit().putString("puid", AppUtils.encrypt("P1001")).commit();

		Robolectric.buildActivity(LoadingActivity.class).setup();

		assertEquals(MenuActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertNull("only the menu opens", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
