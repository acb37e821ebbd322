/*
 * Fetches a parent's eConsent list the way the app's screen does, parses the reply, and checks
 * which forms survive. A form whose title matches the form just before it, even when only the case
 * differs, is dropped. A form that repeats the title of a form further back is kept.
 */
package com.telvivan.wizlearnapp.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telvivan.wizlearnapp.Objects.EConsentForm;
import com.telvivan.wizlearnapp.PortalHarness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

public class MessageParserTest extends PortalHarness {

	@Test
	public void aParentsFormsFromTheServerLoseANeighbourWithTheSameTitle() {
		// commit() writes both values at once, so they are already stored when the request below
		// is built.
		prefs().edit().putString("puid", AppUtils.encrypt("P3001")).putString("school_id", AppUtils.encrypt("CLIP")).commit();
		// the school put out the second form again, and later a form with the first one's title
		server.data.setProperty("econsent.CLIP.403", "SWIMMING LESSONS|2024-05-07 09:00:00|2024-05-20|Now with the pool's rules.|t2001");
		// 404 has 401's title but is not next to it, so the list keeps it.
		server.data.setProperty("econsent.CLIP.404", "Zoo Learning Journey|2024-05-08 09:00:00|2024-05-22|For Secondary 2.|t2001");
		Context context = RuntimeEnvironment.getApplication();
		List<List<EConsentForm>> parsed = new ArrayList<List<EConsentForm>>();

		// as the eConsent screen asks for its list and reads the reply
		new HttpClient().get(UrlBuilder.buildConsentMessageUrl(context), new ResponseHandler() {
			@Override
			protected void handleSuccessMessage(String body) {
				parsed.add(MessageParser.getInstance(context).parseMessages(AppUtils.decodeTaggedValue(body)));
			}
		});
		// The reply comes back through the handler, so the test waits for the parsed list before
		// asserting.
		waitFor(() -> !parsed.isEmpty());

		List<String> titlesAndIds = new ArrayList<String>();
		for (EConsentForm form : parsed.get(0)) {
			titlesAndIds.add(form.getId() + " " + form.getTitle());
		}
		// 403 is gone because its title equals 402's apart from case, and 402 keeps its own
		// casing.
		assertEquals(asList("401 Zoo Learning Journey", "402 Swimming Lessons", "404 Zoo Learning Journey"), titlesAndIds);
		assertEquals("Brian Lee", parsed.get(0).get(0).getAuthorName());
		assertEquals("CLIP/photos/P2001.png", parsed.get(0).get(0).getPhotoPath());
	}
}
