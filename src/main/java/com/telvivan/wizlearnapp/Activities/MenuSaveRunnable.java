/*
 * Rewrites the menu table from MenuActivity's menuItems list as a Runnable. It creates the
 * DatabaseHelper lazily, drops the table, then inserts each item as a row of title and imageId.
 * Each insert opens a writable database while holding the activity's lock and closes it
 * afterwards.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.telvivan.wizlearnapp.Objects.ContentUtils;
import com.telvivan.wizlearnapp.util.DatabaseHelper;

class MenuSaveRunnable implements Runnable
{
	final MenuActivity activity;

	MenuSaveRunnable (MenuActivity menuActivity)
	{
		activity = menuActivity;
	}

	@Override
	public void run ()
	{
		if (activity.databaseHelper == null)
		{
			activity.databaseHelper = new DatabaseHelper (activity);
		}
		activity.databaseHelper.dropTable ("menu");
		// One ContentValues is reused, and each item overwrites both keys before its insert.
		ContentValues values = new ContentValues ();
		for (ContentUtils menu : activity.menuItems)
		{
			values.put ("title", menu.getTitle ());
			values.put ("imageId", menu.getImageId ());
			// Locking on the activity keeps these inserts apart from any other code that
			// synchronizes on the same activity.
			synchronized (activity)
			{
				SQLiteDatabase database = activity.databaseHelper.getWritableDatabase ();
				try
				{
					database.insert ("menu", null, values);
				}
				catch (SQLiteConstraintException e)
				{
					// Rows that fail to insert are skipped.
				}
				catch (SQLiteException e)
				{
					// Rows that fail to insert are skipped.
				}
				finally
				{
					// The database is closed after every row, so it is reopened for the next item.
					if (database.isOpen ()) database.close ();
				}
			}
		}
	}
}
