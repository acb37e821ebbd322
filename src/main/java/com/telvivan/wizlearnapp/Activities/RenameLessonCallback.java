/*
 * Handles the server's answer to a lesson-rename query and writes the resulting menu title into
 * MenuActivity's fields before MenuActivity is notified.
 */
package com.telvivan.wizlearnapp.Activities;

import android.util.Log;

import com.telvivan.wizlearnapp.util.UrlBuilder;
import lib.net.http.client.ResponseHandler;

/**
 * Both success and failure mark the rename check done and then call
 * MenuActivity.onLessonRenameChecked, so the menu proceeds either way.
 */
class RenameLessonCallback extends ResponseHandler {

    final MenuActivity activity;
    /**
     * Only the action "Enable_RenameAppLesson_Menu" changes MenuActivity's state; any other action
     * goes straight to the notification.
     */
    final String action;
    final String fallbackName;

    RenameLessonCallback(MenuActivity activity, String action, String fallbackName) {
        this.activity = activity;
        this.action = action;
        this.fallbackName = fallbackName;
    }

    @Override
    public void onSuccess(String s) {
        Log.i("zzSuccess", "CTMLMS Call" + action);

        // The raw body goes through UrlBuilder.parseResult before it is compared below.
        String response = UrlBuilder.parseResult(s);

        switch (action) {
            case "Enable_RenameAppLesson_Menu":
                activity.lessonRenameChecked = true;

                // An empty result keeps the caller's fallback name and the literal "Discipline"
                // sets the title to null; any other text becomes the title as it is, so "Modules"
                // sets the title to "Modules".
                if (response != null && response.length() == 0) {
                    activity.lessonMenuTitle = fallbackName;
                } else if (response.equals("Discipline")) {
                    activity.lessonMenuTitle = null;
                } else {
                    activity.lessonMenuTitle = response;
                }

                Log.i("zzSuccess", "Rename Lesson to: " + response);

                break;

            default:

                break;

        }

        activity.onLessonRenameChecked();
    }

    @Override
    public void onFailure(Throwable error, String content) {

        switch (action) {

            case "Enable_RenameAppLesson_Menu":
                activity.lessonRenameChecked = true;
                // A failed request falls back to the caller's name, the same as an empty result.
                activity.lessonMenuTitle = fallbackName;

                Log.i("zzSuccess", "ws FAIL > " + action);
                break;

            default:

                break;

        }

        activity.onLessonRenameChecked();
    }

}
