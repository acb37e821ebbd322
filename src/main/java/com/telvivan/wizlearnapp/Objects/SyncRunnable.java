/*
 * Writes a store's whole in-memory lesson list, with each lesson's resources and permissions, into
 * the database on a background thread, then clears the store's dirty flag and calls its listener.
 */
package com.telvivan.wizlearnapp.Objects;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

class SyncRunnable implements Runnable
{
    final ProgressStore owner;

    SyncRunnable(ProgressStore owner)
    {
        this.owner = owner;
    }
    @Override
    public void run() {
        // An empty list skips the database entirely, yet the flag is still cleared and the
        // listener still called.
        if (owner.lessons.size() > 0)
        {
            try
            {
                owner.clearTables();
                SQLiteDatabase db = owner.dbHelper.getWritableDatabase();

                for (int lcount = 0; lcount < owner.getLessons().size(); lcount++)
                {
                    owner.insertLesson(owner.getLessons().get(lcount), db);

                    owner.insertResources(owner.getLessons().get(lcount).getResources(), db);
                    owner.insertPermissions(owner.getLessons().get(lcount).getPrerequisites(), db);
                }
                if (db != null)
                {
                    if (db.isOpen())
                    {
                        db.close();
                    }
                }

            } catch (SQLiteException e)
            {
                Log.v("Lessons", "Error ---> " + e.toString());
            }
        }
        // The flag reset and the callback run on this sync thread, even after a logged
        // SQLiteException.
        owner.dirty = false;
        if (owner.listener!=null)
        {
            owner.listener.onComplete();
        }
    }
}
