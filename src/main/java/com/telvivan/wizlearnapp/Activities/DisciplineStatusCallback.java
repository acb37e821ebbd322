/*
 * Reads the server's answer as a flag for whether detention is enabled. When it is true, the
 * detention screen opens and this activity closes. Otherwise the activity is given the discipline
 * layout, empty lists and its views.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;

import lib.net.http.client.ResponseHandler;

@SuppressWarnings("unchecked")
class DisciplineStatusCallback extends ResponseHandler {

    final DisciplineActivity activity;

    DisciplineStatusCallback(final DisciplineActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onSuccess(final String result) {
        // parseBoolean is true only for "true" in any case; any other text, or null, counts as
        // false and builds the discipline screen.
        boolean detentionEnabled = Boolean.parseBoolean(UrlBuilder.parseStringResponse(result));
        if (detentionEnabled) {

            final Intent i = new Intent(activity, DisciplineEnableDetentionActivity.class);
            activity.startActivity(i);
            activity.finish();

        } else {
            // The layout has to be set before setupViews so that its views exist, and both lists
            // start empty before the levels load.
            activity.setContentView(R.layout.discipline_layout);
            activity.levels = new ArrayList();
            activity.classes = new ArrayList();
            activity.loadLevels();
            activity.setupViews();
            activity.loadLevels();
            activity.setupActionBar();
        }

    }

    /**
     * A failed check, for example without network, builds no screen: the user is told and the
     * screen closes.
     */
    @Override
    public void onFailure(final Throwable error, final String result) {
        System.out.println("Error vaue is "+error);
        Toast.makeText(activity, R.string.sorry_data_error, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
