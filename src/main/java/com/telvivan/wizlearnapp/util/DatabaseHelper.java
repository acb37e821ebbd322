/*
 * Defines the local SQLite schema as CREATE TABLE strings and manages it through SQLiteOpenHelper,
 * in the file asknlearn_db.db at schema version 14. onCreate runs the create statements on a new
 * database. onUpgrade drops every table it names and rebuilds through onCreate, so cached rows are
 * discarded. dropTable resets one table by dropping it and recreating it from the same strings.
 * All three paths read these strings, so a column change made in a string reaches new installs,
 * upgrades and single-table resets alike.
 */
package com.telvivan.wizlearnapp.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	/**
	 * Every statement uses "if not exists", so running one against a database that already has the
	 * table leaves that table and its rows as they are instead of failing.
	 */
	String createContactTable = "create table if not exists " +
			"contact (" +
			"id integer primary key autoincrement, " +
			"username varchar(40), " +
			"departname varchar(50), " +
			"email varchar(100), " +
			"telephone varchar(15), " +
			"departId varchar(100), " +
			"photourl text, " +
			"mobile varchar(15), " +
			"position varchar(15), " +
			"office varchar(10)" +
			"); ";
	
	String createMenuTable = "create table if not exists " +
			"menu (" +
			"id integer primary key autoincrement, " +
			"title varchar(40), " +
			"key varchar(20), " +
			"imageId integer" +
			"); ";
	
	/**
	 * Unlike contact and menu, id here is a plain integer primary key without autoincrement.
	 * SQLite still assigns one when an insert leaves it out, but it may reuse the id of a deleted
	 * highest row, and an insert with an id that already exists fails under the default conflict
	 * rule.
	 */
	String createLessonTable = "create table if not exists " +
			"lesson (" +
			"id integer primary key, " +
			"title varchar(200), " +
			"description text, " +
			"creator varchar(60), " +
			"creator_puid varchar(100), " +
			"create_time datetime, " +
			"objective text, " +
			"duration integer, " +
			"Progress integer, " +
			"mode varchar(30)" +
			"); ";
	
	/**
	 * ON DELETE CASCADE removes a lesson's resource rows when that lesson row is deleted, but
	 * SQLite applies it only while foreign-key enforcement is switched on for the connection.
	 */
	String createResourceTable = "create table if not exists " +
			"resource (" +
			"id integer primary key, " +
			"title varchar(200), " +
			"description text, " +
			"resource_type_id varchar(10), " +
			"url text, " +
			"learn_object_ref_id varchar(10), " +
			"is_download boolean, " +
			"isEncrypted boolean, " +
			"lesson_id integer, " +
			"sort_Order integer, " +
			"type varchar(20), " +
			" FOREIGN KEY (lesson_id) REFERENCES lesson(id) ON DELETE CASCADE" +
			");";

	String createPermissionTable = "create table if not exists " +
			"permission (" +
			"id integer primary key, " +
			"user_type varchar(20), " +
			"permission integer, " +
			"start_date varchar(20), " +
			"end_date varchar(20), " +
			"lesson_id integer, " +
			" FOREIGN KEY (lesson_id) REFERENCES lesson (id) ON DELETE CASCADE" +
			");";
	
	/**
	 * Because name is unique with ON CONFLICT REPLACE, inserting a row whose name already exists
	 * deletes the old row and stores the new one. For example, two inserts with name "a" leave a
	 * single row holding the second insert's values.
	 */
	String createResourceTakenTable = "create table if not exists " +
			"resource_taken (" +
			"id integer primary key, " +
			"lesson_id integer, " +
			"resource_id integer, " +
			"name varchar(100) unique ON CONFLICT REPLACE, " +
			"type varchar(20), " +
			"text text, " +
			"path varchar(255), " +
			"status boolean" +
			");";
	
	String createCourseTable = "create table if not exists " +
			"course (" +
			"id integer primary key, " +
			"title varchar(200), " +
			"description text, " +
			"creator_name varchar(60), " +
			"creator_puid varchar(100), " +
			"date_time datetime, " +
			"CreatorAvatar varchar(400), " +
			"Progress integer, " +
			"is_preview boolean" +
			"); ";
	
	String createSectionTable = "create table if not exists " +
			"section (" +
			"id integer primary key, " +
			"course_id integer, " +
			"description text, " +
			"title varchar(60), " +
			"section_order integer, " +
			"is_hidden boolean" +
			"); ";

	String createSectionResTable = "create table if not exists " +
			"section_res (" +
			"id integer primary key, " +
			"section_id integer, " +
			"title varchar(200), " +
			"description text, " +
			"url text, " +
			"own_type varchar(5), " +
			"resource_ref_type_id varchar(10), " +
			"res_type varchar(20), " +
			"res_type_name varchar(200), " +
			"ref_learn_object boolean, " +
			"is_hidden boolean, " +
			"is_downloaded_file boolean, " +
			"is_encrypted boolean" +
			"); ";

	/**
	 * id has no primary key here, so duplicate ids are accepted and each insert adds a row;
	 * SQLite's hidden rowid is the only unique key.
	 */
	String createPermissionCourseTable = "create table if not exists " +
			"permission_course (" +
			"id integer, " +
			"user_type varchar(20), " +
			"permission integer, " +
			"start_date varchar(20), " +
			"end_date varchar(20), " +
			"course_id integer, " +
			" FOREIGN KEY (course_id) REFERENCES course (id) ON DELETE CASCADE" +
			");";

	/**
	 * access_count starts at 0 when an insert leaves it out, so a counter can be incremented
	 * without first writing a starting value.
	 */
	String createTrackTable = "create table if not exists " +
			"track (" +
			"id integer primary key, " +
			"module varchar(30), " +
			"access_count integer DEFAULT 0" +
			"); ";

	String createLessonTrackTable = "create table if not exists " +
			"lesson_track (" +
			"id integer primary key, " +
			"lesson_id integer, " +
			"duration varchar(10), " +
			"date_time datetime" +
			"); ";

	String createResourceTrackTable = "create table if not exists " +
			"resource_track (" +
			"id integer primary key, " +
			"lesson_id integer, " +
			"resource_id integer, " +
			"duration varchar(10), " +
			"date_time datetime" +
			"); ";

	String createOralSecTable = "create table if not exists " +
			"oral_sec (" +
			"id integer primary key, " +
			"compare_id integer, " +
			"file_name varchar(80)" +
			"); ";

	String createMsgEconsentTable = "create table if not exists " +
			"msg_econsent (" +
			"id integer, " +
			"title varchar(100), " +
			"create_date datetime, " +
			"end_date datetime, " +
			"create_on datetime, " +
			"message varchar(250), " +
			"creator_puid varchar(50), " +
			"creator_name varchar(100), " +
			"creator_photourl varchar(250)" +
			"); ";

	/**
	 * No id column is declared, so rows are told apart only by SQLite's implicit rowid.
	 */
	String createUserCachedAccountTable = "create table if not exists " +
			"user_cached_account (" +
			"enc_userid varchar(200), " +
			"enc_password varchar(400), " +
			"username varchar(755), " +
			"isParent varchar(10), " +
			"instance varchar(100), " +
			"imageUrl varchar(400)" +
			"); ";


	
	public DatabaseHelper(Context context){
		// The version number drives upgrades: an existing file with a lower stored version makes
		// SQLiteOpenHelper call onUpgrade on the next open. For example, stored 13 against 14 here
		// leads to onUpgrade(db, 13, 14).
		super(context, "asknlearn_db.db", null, 14);
	}
	
	/**
	 * Synchronized so that two callers cannot interleave the drop and the create on this helper.
	 * tableName must be one of the names matched below, because only those have a create string to
	 * rebuild from.
	 */
	public synchronized void dropTable(String tableName){
		SQLiteDatabase db = this.getWritableDatabase();
		String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + tableName + ";";
		String SQL_CREATE_TABLE = null;
		if (tableName.equals("contact")) {
			SQL_CREATE_TABLE = createContactTable;
		} else if(tableName.equals("menu")) {
			SQL_CREATE_TABLE = createMenuTable;
		}  else if(tableName.equals("lesson")) {
			SQL_CREATE_TABLE = createLessonTable;
		} else if(tableName.equals("resource")) {
			SQL_CREATE_TABLE = createResourceTable;
		} else if(tableName.equals("permission")) {
			SQL_CREATE_TABLE = createPermissionTable;
		}else if(tableName.equals("resource_taken")) {
			SQL_CREATE_TABLE = createResourceTakenTable;
		}else if(tableName.equals("course")) {
			SQL_CREATE_TABLE = createCourseTable;
		}else if(tableName.equals("section")) {
			SQL_CREATE_TABLE = createSectionTable;
		}else if(tableName.equals("permission_course")) {
			SQL_CREATE_TABLE = createPermissionCourseTable;
		}else if(tableName.equals("section_res")) {
			SQL_CREATE_TABLE = createSectionResTable;
		}else if(tableName.equals("track")) {
			SQL_CREATE_TABLE = createTrackTable;
		}else if(tableName.equals("lesson_track")) {
			SQL_CREATE_TABLE = createLessonTrackTable;
		}else if(tableName.equals("resource_track")) {
			SQL_CREATE_TABLE = createResourceTrackTable;
		}else if(tableName.equals("oral_sec")) {
			SQL_CREATE_TABLE = createOralSecTable;
		}else if(tableName.equals("msg_econsent")) {
			SQL_CREATE_TABLE = createMsgEconsentTable;
		}else if(tableName.equals("user_cached_account")) {
			SQL_CREATE_TABLE = createUserCachedAccountTable;
		}
		
		// SQL and state errors are only logged, so a caller cannot tell a failed reset from a
		// successful one. The finally block closes the database either way, and the next
		// getWritableDatabase call opens it again.
		try{
			db.execSQL(SQL_DROP_TABLE);
			db.execSQL(SQL_CREATE_TABLE);
		}catch(SQLException sqlEx){
			Log.v("DataBaseHelper", sqlEx.toString());
		} catch (IllegalStateException e) {
			Log.v("DataBaseHelper", e.toString());
		} finally {
			if(db.isOpen()){
				db.close();
			}
		}
	}
	
	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		db.execSQL(createContactTable);
		db.execSQL(createMenuTable);
		db.execSQL(createLessonTable);
		db.execSQL(createResourceTable);
		db.execSQL(createPermissionTable);
		db.execSQL(createResourceTakenTable);
		db.execSQL(createCourseTable);
		db.execSQL(createSectionTable);
		db.execSQL(createSectionResTable);
		db.execSQL(createPermissionCourseTable);
		db.execSQL(createTrackTable);
		db.execSQL(createLessonTrackTable);
		db.execSQL(createResourceTrackTable);
		db.execSQL(createOralSecTable);
		db.execSQL(createUserCachedAccountTable);
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS contact");
		db.execSQL("DROP TABLE IF EXISTS menu");
		db.execSQL("DROP TABLE IF EXISTS lesson");
		db.execSQL("DROP TABLE IF EXISTS resource");
		db.execSQL("DROP TABLE IF EXISTS permission");
		db.execSQL("DROP TABLE IF EXISTS resource_taken");
		db.execSQL("DROP TABLE IF EXISTS course");
		db.execSQL("DROP TABLE IF EXISTS section");
		db.execSQL("DROP TABLE IF EXISTS section_res");
		db.execSQL("DROP TABLE IF EXISTS permission_course");
		db.execSQL("DROP TABLE IF EXISTS track");
		db.execSQL("DROP TABLE IF EXISTS lesson_track");
		db.execSQL("DROP TABLE IF EXISTS resource_track");
		db.execSQL("DROP TABLE IF EXISTS oral_sec");
		db.execSQL("DROP TABLE IF EXISTS msg_econsent");
		db.execSQL("DROP TABLE IF EXISTS user_cached_account");
		
		// Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
		onCreate(db);
	}

}
