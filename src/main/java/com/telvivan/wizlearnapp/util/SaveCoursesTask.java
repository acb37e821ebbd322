/*
 * Runs on the thread that parseCourses starts and replaces the stored course data with the
 * repository's current list. It drops the course tables, then inserts each course with its
 * sections, resources and permissions through one writable database, closes it and calls the
 * SyncListener. An empty list leaves the stored data and the listener untouched.
 */
package com.telvivan.wizlearnapp.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

class SaveCoursesTask implements Runnable {

    final CourseRepository repository;


    SaveCoursesTask(CourseRepository repository) {
        this.repository = repository;
    }


    @Override
    public void run() {
        if (repository.courses.size() > 0) {

            // drop course tables
            try {
                // An SQLiteException while dropping is ignored, so inserting still goes ahead.
                repository.clearCourseData();

            } catch (SQLiteException e) {
            }

            // get database in writable mode
            SQLiteDatabase database = repository.dbHelper.getWritableDatabase();

            for (int n = 0; n < repository.getCourses().size(); n++) {
                repository.saveCourse( repository.getCourses().get(n), database );
                repository.saveSections(repository.getCourses().get(n).getItems(), database );             // sections

                repository.savePermissions(repository.getCourses().get(n).getPermissions(), database );       // permissions
            }

            // close database if opened
            if (database.isOpen())
                database.close();

            if (repository.syncListener != null) {
                repository.syncListener.onComplete();
            }

        }
    }

}
