/*
 * Parses lesson lists from XML into an in-memory list, and stores and reloads those lessons, with
 * their resources and permissions, in local SQLite tables through DatabaseHelper. parseLessons
 * clears the shared lessons list, fills it through parseLesson and sorts it newest first. When
 * asked, it also starts a SyncRunnable thread that rewrites the lesson, resource and permission
 * tables from that list and then calls the registered SyncListener. loadLessons and getLesson read
 * the same tables back, pulling each lesson's rows from getResources and getPermissions.
 * saveLesson holds the store's lock for a whole save, and the resource and permission batch
 * inserts take the same lock; study-time tracking rows go to separate tables through their own
 * helpers.
 */
package com.telvivan.wizlearnapp.Objects;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.telvivan.wizlearnapp.util.AsknlearnUtils;
import com.telvivan.wizlearnapp.util.DatabaseHelper;

/**
 * Parses lesson data from XML and persists it in the local database.
 */

public class ProgressStore implements Parcelable
{
    /**
     * Lessons parsed from XML or loaded from the database.
     */
    ArrayList<Lesson> lessons;

    /**
     * Set true when parseLessons starts a sync and reset by SyncRunnable when it finishes, whether
     * or not anything was written.
     */
    public boolean dirty = false;
    /* For database operations **/
    private Context context;
    /**
     * Database handles for loading, saving, clearing and updating come from this helper;
     * SyncRunnable reaches it directly, while the tracking inserts build their own helper.
     */
    DatabaseHelper dbHelper;

    /* Required for Parcelable **/
    public static final Parcelable.Creator<ProgressStore> CREATOR
            = new Parcelable.Creator<ProgressStore>()
    {
        // Rebuilds a store through the Parcel constructor, which restores only the lesson list.
        public ProgressStore createFromParcel(Parcel in)
        {
            return new ProgressStore(in);
        }

        public ProgressStore[] newArray(int size)
        {
            return new ProgressStore[size];
        }
    };

    private static ProgressStore instance;
    /**
     * Lazily creates the shared store; the Context passed on the first call is the one kept, and
     * the contexts of later calls are ignored.
     */
    public static ProgressStore getInstance(Context context)
    {
        if(instance == null)
            instance = new ProgressStore(context);
        return instance;
    }

    /**
     * The pattern has fixed widths with the most significant field first, so comparing the stored
     * create_time strings character by character orders them by time, which the create_time
     * ordering in loadLessons depends on.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Binds the store to a Context for database access; the list starts empty and is filled by
     * parseLessons or loadLessons.
     */
    public ProgressStore(Context c)
    {
        context = c;
        if (lessons == null)
        {
            lessons = new ArrayList<>();
        }
        dbHelper = new DatabaseHelper(context);

    }

    /**
     * Returns the live list, not a copy; parseLessons and loadLessons clear and refill this same
     * object, so a caller holding it sees every later load.
     */
    public ArrayList<Lesson> getLessons(){
        return lessons;
    }

    /**
     * Replaces the in-memory lessons with those in the xml and returns the same list; blank xml
     * returns null and leaves the list untouched. With sync true the list is also written to the
     * database on a new thread, which may still be running when this returns.
     */
    public ArrayList<Lesson> parseLessons(String xml, boolean sync)
    {
        if(AsknlearnUtils.isBlank(xml))
            return null;
        try
        {
            // Cleared before parsing, so a document that fails to parse leaves an empty list
            // rather than the previous lessons.
            lessons.clear();

            Document xmldoc = null;
            try
            {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(xml));
                xmldoc = dBuilder.parse(is);
            } catch (SAXException
                    | IOException
                    | ParserConfigurationException
                    | NullPointerException e)
            {
            }

            // Any parse failure above leaves xmldoc null; this lookup then throws
            // NullPointerException, which the outer catch takes, so the method returns the empty
            // list.
            NodeList lList = xmldoc.getElementsByTagName("ObjLesson");
            // Every ObjLesson element anywhere in the document is handed to parseLesson, which
            // decides on its own whether to add it.
            for (int i = 0; i < lList.getLength(); i++)
            {
                Element e = (Element) lList.item(i);
                parseLesson(e);
            }

            // Reversing an ascending start-date comparison puts the newest lesson first: for an
            // earlier and a later start date compareTo gives a negative value, the reversal turns
            // that positive, so the later lesson ends up ahead.
            Collections.sort(lessons,Collections.reverseOrder(new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Lesson o1f = ((Lesson) o1);
                    Lesson o2t = (Lesson) o2;
                    // When compareTo throws, as it does for a null start date on either side, -1
                    // is returned for that pair.
                    int r = -1;
                    try {
                        r = o1f.getStartDate().compareTo(o2t.getStartDate());
                    } catch (Exception e) {
                    }
                    return (r);
                }
            }));

            // SyncRunnable reads this same lessons list while writing, so a parse or load started
            // before it finishes changes what it stores.
            if (sync) {
                dirty = true;
                new Thread(new SyncRunnable(this)).start();
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        return lessons;
    }

    /**
     * Only one listener is held, and a new call replaces it; onComplete is called on the sync
     * thread, not on the caller's thread.
     */
    public void setListener(SyncListener l)
    {
        listener = l;
    }

    SyncListener listener;

    /**
     * Restores only the list written by writeToParcel; context and dbHelper stay null here, so the
     * database methods need a store built from a Context.
     */
    public ProgressStore(Parcel in)
    {
        if (lessons == null)
        {
            lessons = new ArrayList<>();
        }
        in.readList(lessons, ProgressStore.class.getClassLoader());
    }

    public interface SyncListener
    {
        void onComplete();
    }

    /**
     * Loads the stored resources of one lesson ordered by sort_Order, and returns an empty list
     * when there are none or the query fails. Downloadable rows get their local file path
     * recomputed from the url, the same way parseLesson sets it, because the path is not stored.
     */
    public ArrayList<Resource> getResources(int lessonid)
    {
        ArrayList<Resource> resourcesnew = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        try
        {
            cursor = db
                    .query(
                            "resource",
                            null,
                            "lesson_id = ?",
                            new String[] { lessonid + "" },
                            null,
                            null,
                            "sort_Order");
            // moveToFirst is false on an empty result, and the else branch then only closes the
            // cursor and database.
            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {

                    Resource resNew = new Resource();

                    resNew.setId( cursor.getString( cursor.getColumnIndexOrThrow( "id" )));
                    resNew.setLessonId(cursor.getInt(cursor.getColumnIndexOrThrow("lesson_id")) + "");
                    resNew.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    resNew.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    resNew.setResourceTypeId(cursor.getString(cursor.getColumnIndexOrThrow("resource_type_id")));
                    resNew.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    resNew.setLearnObjectRefId(cursor.getString( cursor.getColumnIndexOrThrow( "learn_object_ref_id" )));
                    resNew.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                    // is_download and isEncrypted are read as integers, and only the value 1
                    // counts as true.
                    resNew.setDownload((cursor.getInt(cursor.getColumnIndexOrThrow("is_download")) == 1 ? true : false));
                    resNew.setEncrypted((cursor.getInt(cursor.getColumnIndexOrThrow("isEncrypted")) == 1 ? true : false));
                    resNew.setSortOrder(cursor.getInt( cursor.getColumnIndexOrThrow( "sort_Order" )));

                    if (resNew.isDownload())
                    {
                        String filename = AsknlearnUtils.getFileName(resNew.getUrl());
                        String file_Path = AsknlearnUtils.getFilePath(filename);
                        resNew.setFilePath(file_Path);
                    }

                    resourcesnew.add(resNew);
                    cursor.moveToNext();
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
                if (db.isOpen()) {
                    db.close();;
                }
            }
            else
            {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                if (db.isOpen()) {
                    db.close();;
                }
            }
        }
        catch (SQLiteException e)
        {
            Log.v("Lessons", e.toString());
        }
        return resourcesnew;
    }

    /**
     * Parses one ObjLesson element with its resources and permissions, and adds the lesson to the list when it may be shown.
     *
     * @param l
     */
    @SuppressLint("DefaultLocale")
    public void parseLesson(Element l)
    {
        Lesson lesson = new Lesson();
        // LessonID, Title, CreatorPUID, CreatorName, CreateDate, LessonMode, Objective and
        // Estimated_Duration are read without a null check, so an ObjLesson lacking any of them
        // throws NullPointerException; Description and Progress are optional. getElementsByTagName
        // searches all descendants, and item(0) takes the first match in document order.
        lesson.setId(l.getElementsByTagName("LessonID").item(0).getTextContent());
        lesson.setTitle(l.getElementsByTagName("Title").item(0).getTextContent());
        if ( l.getElementsByTagName( "Description" ).item( 0 ) != null )
        {
            lesson.setDescription( l.getElementsByTagName( "Description" ).item( 0 ).getTextContent() );
        }
        if ( l.getElementsByTagName( "Progress" ).item( 0 ) != null )
        {
            lesson.setProgress( l.getElementsByTagName( "Progress" ).item( 0 ).getTextContent() );
        }
        lesson.setCreatorPuid(l.getElementsByTagName("CreatorPUID").item(0).getTextContent());
        lesson.setCreatorName(l.getElementsByTagName("CreatorName").item(0).getTextContent());
        lesson.setStartDate(AsknlearnUtils.parseDate(l.getElementsByTagName("CreateDate").item(0).getTextContent()));
        // The mode is lowercased here, so a value such as MobileProject is stored as
        // mobileproject, the exact value loadLessons queries for.
        lesson.setMode(l.getElementsByTagName("LessonMode").item(0).getTextContent().toLowerCase());
        lesson.setObjective(l.getElementsByTagName("Objective").item(0).getTextContent());
        try {
            lesson.setDuration(Integer.parseInt(l.getElementsByTagName("Estimated_Duration").item(0).getTextContent()));
        } catch (NumberFormatException e) {
            // an empty or non-numeric estimate leaves the duration at 0
        }

        NodeList lResources = l.getElementsByTagName("Resources"), lPermissions;
        ArrayList<Resource> resourceList = null;

        // getChildNodes also counts text nodes, so whitespace between resource elements raises
        // this count, and the loop skips non-element children. An empty <Resources/> has no
        // children and leaves the resource list null, while one holding only whitespace gives an
        // empty list. A missing Resources element makes item(0) null and throws.
        int resourcesSize = lResources.item(0).getChildNodes().getLength();

        if (resourcesSize > 0)
        {
            resourceList = new ArrayList<>();
            Element e;
            Resource resNew;

            for (int r = 0; r < resourcesSize; r++)
            {
                if (lResources.item(0).getChildNodes().item(r).getNodeType() == Node.ELEMENT_NODE)
                {
                    e = (Element) (lResources.item(0).getChildNodes().item(r));

                    resNew = new Resource();

                    if (e.getElementsByTagName( "ID" ).item( 0 ) != null)
                    {
                        resNew.setId( e.getElementsByTagName( "ID" ).item( 0 ).getTextContent() );
                    }
                    if (e.getElementsByTagName( "LessonID" ).item( 0 ) != null)
                    {
                        resNew.setLessonId( e.getElementsByTagName( "LessonID" ).item( 0 ).getTextContent() );
                    }
                    if (e.getElementsByTagName( "ResourceTypeID" ).item( 0 ) != null)
                    {
                        resNew.setResourceTypeId(e.getElementsByTagName( "ResourceTypeID" ).item( 0 ).getTextContent() );
                    }
                    if (e.getElementsByTagName( "Title" ).item( 0 ) != null)
                    {
                        resNew.setTitle( e.getElementsByTagName( "Title" ).item( 0 ).getTextContent() );
                    }
                    if (e.getElementsByTagName( "Description" ).item( 0 ) != null)
                    {
                        resNew.setDescription( e.getElementsByTagName( "Description" ).item( 0 ).getTextContent() );
                    }
                    if (e.getElementsByTagName( "URL" ).item( 0 ) != null)
                    {
                        // The trimmed url is what isDownloadable judges and what the local file
                        // name is later taken from.
                        String urlTrimmed = (e.getElementsByTagName( "URL" ).item( 0 ).getTextContent()) + "";
                        urlTrimmed = urlTrimmed.trim();
                        resNew.setUrl(urlTrimmed);
                        resNew.setDownload(AsknlearnUtils.isDownloadable(resNew.getUrl()));
                    }
                    if (e.getElementsByTagName( "LearnObjectRefID" ).item( 0 ) != null)
                    {
                        resNew.setLearnObjectRefId( e.getElementsByTagName( "LearnObjectRefID" ).item( 0 ).getTextContent() );
                    }
                    if (e.getElementsByTagName( "ResourceTypeName" ).item( 0 ) != null)
                    {
                        resNew.setType( e.getElementsByTagName( "ResourceTypeName" ).item( 0 ).getTextContent() );
                    }
                    if (e.getElementsByTagName( "SortOrder" ).item( 0 ) != null)
                    {
                        // A SortOrder that is not an integer throws NumberFormatException, which
                        // neither this method nor parseLessons catches.
                        resNew.setSortOrder( Integer.parseInt( e.getElementsByTagName( "SortOrder" ).item( 0 ).getTextContent() ) );
                    }

                    // Downloadable resources get a local path built from the file name that
                    // AsknlearnUtils extracts from the url.
                    if (resNew.isDownload())
                    {
                            String filename = AsknlearnUtils.getFileName(resNew.getUrl());

                            String file_Path = AsknlearnUtils.getFilePath(filename);

                            resNew.setFilePath(file_Path);
                    }

                    resourceList.add(resNew);
                }
            }
        }
        lesson.setResources(resourceList);

        // Parsing permission objects
        lPermissions = l.getElementsByTagName("Permissions");
        ArrayList<Permission> prerequisites = null;

        // Counting works as for resources: text nodes are included and then skipped, and a
        // Permissions element with no children leaves prerequisites null.
        int prerequisitesSize = lPermissions.item(0).getChildNodes().getLength();

        if (prerequisitesSize > 0)
        {
            prerequisites = new ArrayList<>();
            Element e;
            Permission obj;

            for (int r = 0; r < prerequisitesSize; r++)
            {
                if (lPermissions.item(0).getChildNodes().item(r).getNodeType() == Node.ELEMENT_NODE)
                {
                    e = (Element) (lPermissions.item(0).getChildNodes().item(r));

                    obj = new Permission();

                    if ( e.getElementsByTagName( "ID" ).item( 0 ) != null )
                    {
                        obj.setId( e.getElementsByTagName( "ID" ).item( 0 ).getTextContent() );
                    }

                    if ( e.getElementsByTagName( "LessonID" ).item( 0 ) != null )
                    {
                        obj.setLessonId( e.getElementsByTagName( "LessonID" ).item( 0 ).getTextContent() );
                    }

                    if ( e.getElementsByTagName( "UserType" ).item( 0 ) != null )
                    {
                        obj.setUserType( e.getElementsByTagName( "UserType" ).item( 0 ).getTextContent() );
                    }

                    if ( e.getElementsByTagName( "Permission" ).item( 0 ) != null )
                    {
                        // The permission value is parsed as an int; a 1 on the first entry is what
                        // admits a lesson of any other mode below.
                        obj.setPermission( Integer.parseInt( e.getElementsByTagName( "Permission" ).item( 0 ).getTextContent() ) );
                    }

                    if ( e.getElementsByTagName( "StartDateTime" ).item( 0 ) != null )
                    {
                        obj.setStartDate( e.getElementsByTagName( "StartDateTime" ).item( 0 ).getTextContent() );
                    }

                    if ( e.getElementsByTagName( "EndDateTime" ).item( 0 ) != null )
                    {
                        obj.setEndDate( e.getElementsByTagName( "EndDateTime" ).item( 0 ).getTextContent() );
                    }

                    prerequisites.add(obj);
                }
            }
        }
        lesson.setPrerequisites(prerequisites);


        // win7project lessons are never added
        if (lesson.getMode().equalsIgnoreCase("win7project"))
        {
        }
        else if (lesson.getMode().equalsIgnoreCase("mobileproject"))
        {
            // mobileproject lessons are added whatever their permissions. Other modes are added
            // only when the first permission entry is 1: permissions [1, 0] admit the lesson, [0,
            // 1] do not, and a null or empty list drops it.
            lessons.add(lesson);
        }
        else if (lesson.getPrerequisites() != null && !lesson.getPrerequisites().isEmpty()
                && lesson.getPrerequisites().get(0).getPermission()==1)
            lessons.add(lesson);
    }

    /**
     * Writes one lesson with its resources and permissions on a new thread and returns at once;
     * there is no completion callback, and SQLite insert errors are only logged.
     */
    public void saveLesson(final Lesson lesson)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // one save at a time: they share the helper's database, which each closes when done
                synchronized (ProgressStore.this) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    insertLesson( lesson, db);
                    insertResources(lesson.getResources(), db);
                    insertPermissions(lesson.getPrerequisites(), db);
                    // The database is closed only after all three inserts, because they share this
                    // handle.
                    if (db != null)
                    {
                        if (db.isOpen())
                        {
                            db.close();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Maps a Lesson onto one lesson row; the id must be numeric, since Integer.parseInt throws
     * NumberFormatException otherwise. The insert is skipped when the handle is already closed,
     * and SQLite errors are logged rather than rethrown.
     */
    public void insertLesson(Lesson l,SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();

        cv.put("id", Integer.parseInt(l.getId()));
        cv.put("title", l.getTitle());
        cv.put("description", l.getDescription());
        cv.put("creator", l.getCreatorName());
        cv.put("creator_puid", l.getCreatorPuid());
        // SimpleDateFormat keeps internal state while formatting, and saves and syncs run on
        // background threads, so each use of the shared formatter holds its lock.
        synchronized (dateFormat) {
            cv.put("create_time", dateFormat.format(l.getStartDate()));
        }
        cv.put("mode", l.getMode());
        cv.put("objective", l.getObjective());
        cv.put("duration", l.getDuration());
        cv.put( "Progress", l.getProgress() );
        try
        {
            if(db.isOpen())
                db.insert("lesson", null, cv);
        }
        catch (SQLiteConstraintException e)
        {
            Log.v("Lessons", "Insert DB Error: " + e.toString());
        }
        catch (SQLiteException e)
        {
            Log.v("Lessons", "Insert DB Error: " + e.toString());
        }

    }

    /**
     * Maps a Resource onto one resource row; id and lesson id must parse as integers. isEncrypted
     * is left to updateResourceEncrypted, and no file path is stored because getResources rebuilds
     * it.
     */
    public void insertResource(Resource pr,SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();

        cv.put("id", Integer.parseInt(pr.getId()));
        cv.put("title", pr.getTitle());
        cv.put("description", pr.getDescription());
        cv.put("url", pr.getUrl());
        cv.put("resource_type_id", pr.getResourceTypeId());
        cv.put("learn_object_ref_id", pr.getLearnObjectRefId());
        cv.put("lesson_id", Integer.parseInt(pr.getLessonId()));
        // The boolean is stored as 1 or 0, which getResources compares with 1.
        cv.put("is_download", pr.isDownload());
        cv.put("type", pr.getType());
        cv.put( "sort_Order", pr.getSortOrder() );


        try
        {
            if(db.isOpen())
                db.insert("resource", null, cv);
        }
        catch (SQLiteConstraintException e)
        {
            Log.v("Lessons", "Insert DB Error: " + e.toString());
        }
        catch (SQLiteException e)
        {
            Log.v("Lessons", "Insert DB Error: " + e.toString());
        }
    }

    /**
     * Does nothing for a null or empty list. Holds this store's lock for the whole batch; Java
     * locks are re-entrant, so saveLesson, which already holds the lock on the same store, passes
     * straight in.
     */
    void insertPermissions(List<Permission> permissions, SQLiteDatabase db)
    {
        synchronized (this)
        {
            if (permissions != null)
            {
                if(permissions.size()>0)
                {
                    for (Permission permission: permissions) {
                        // Each row goes through the store returned by getInstance but is written
                        // on the db passed in here.
                        ProgressStore.getInstance(context).insertPermission(permission,db);
                    }
                }
            }
        }
    }
    /**
     * Maps a Permission onto one permission row; id and lesson id must parse as integers or
     * NumberFormatException is thrown.
     */
    public void insertPermission(Permission obj, SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();

        cv.put("id", Integer.parseInt(obj.getId()));
        cv.put("user_type", obj.getUserType());
        cv.put("permission", obj.getPermission());
        cv.put("start_date", obj.getStartDate());
        cv.put("end_date", obj.getEndDate());

        cv.put("lesson_id", Integer.parseInt(obj.getLessonId()));

        try
        {
            db.insert("permission", null, cv);
        }
        catch (SQLiteConstraintException e)
        {
            Log.v("Lessons", "Insert DB Error: " + e.toString());
        }
        catch (SQLiteException e)
        {
            Log.v("Lessons", "Insert DB Error: " + e.toString());
        }
    }

    /**
     * Does nothing for a null or empty list, and holds this store's lock for the batch in the same
     * re-entrant way as insertPermissions.
     */
    final void insertResources(List<Resource> res, SQLiteDatabase db)
    {
        synchronized (this)
        {
            if (res != null)
            {
                if( res.size() > 0 )
                {
                    for( Resource resource: res )
                    {
                        ProgressStore.getInstance( context ).insertResource( resource,db );
                    }
                }
            }
        }
    }

    /**
     * Refills the shared lessons list from the database and returns it with the newest create_time
     * first. With isMp true it takes only lessons whose mode is exactly mobileproject. Otherwise
     * it takes lessons whose mode does not contain mobileproject and that have a permission row
     * with value 1.
     */
    public ArrayList<Lesson> loadLessons(boolean isMp)
    {
        if(lessons != null)
            lessons.clear();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor;
        try {
            if (isMp)
            {
                cursor = db.query("lesson", null, "mode = ?", new String[]{ "mobileproject" }, null, null, "create_time DESC");
            }
            else
            {
                // The LIKE pattern excludes any mode containing mobileproject. The subquery admits
                // a lesson if any of its permission rows has value 1, not only the first one as in
                // parseLesson.
                cursor = db.rawQuery("select * from lesson WHERE mode not like '%mobileproject%' AND id in (select lesson_id from permission where permission == 1) order by create_time desc", null);
            }

            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {

                    Lesson lesson = new Lesson();
                    lesson.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")) + "");
                    lesson.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    lesson.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    lesson.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creator")));
                    lesson.setCreatorPuid(cursor.getString(cursor.getColumnIndexOrThrow("creator_puid")));
                    lesson.setMode(cursor.getString(cursor.getColumnIndexOrThrow("mode")));
                    lesson.setObjective(cursor.getString(cursor.getColumnIndexOrThrow("objective")));
                    lesson.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));

                    // getColumnIndexOrThrow throws IllegalArgumentException when the table has no
                    // Progress column; the catch leaves progress unset so such rows still load.
                    try
                    {
                        lesson.setProgress( cursor.getString( cursor.getColumnIndexOrThrow( "Progress" ) ) );
                    }
                    catch ( Exception e)
                    {

                    }

                    // Each row runs two more queries, for resources and for permissions, so
                    // loading 5 lessons issues 11 queries in all.
                    lesson.setResources(getResources(Integer.parseInt(lesson.getId())));
                    lesson.setPrerequisites(getPermissions(Integer.parseInt(lesson.getId())));

                    lessons.add(lesson);
                    cursor.moveToNext();
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
                if (db.isOpen()) {
                    db.close();;
                }
            }
            else
            {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                if (db.isOpen()) {
                    db.close();;
                }
            }

        }
        catch (SQLiteException e)
        {
            // On a query error the list is returned as filled so far, which may be empty.
            Log.v("Lessons", e.toString());
        }
        return lessons;
    }

    /**
     * Returns the lesson with this id, with its resources and permissions, or null when no row
     * matches; if several rows matched, the last one read is returned. Progress is read without a
     * fallback here, so a table lacking that column throws.
     */
    public Lesson getLesson(String lessonId)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        Lesson lesson = null;

        cursor = db.query("lesson", null, "id = ?", new String[]{ lessonId }, null, null, null);

        if(cursor==null)
            return null;

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                lesson = new Lesson();
                lesson.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")) + "");
                lesson.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                lesson.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                lesson.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creator")));
                lesson.setCreatorPuid(cursor.getString(cursor.getColumnIndexOrThrow("creator_puid")));
                lesson.setMode(cursor.getString(cursor.getColumnIndexOrThrow("mode")));
                lesson.setObjective(cursor.getString(cursor.getColumnIndexOrThrow("objective")));
                lesson.setProgress(cursor.getString(cursor.getColumnIndexOrThrow("Progress")));
                lesson.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));

                lesson.setResources(getResources(Integer.parseInt(lesson.getId())));
                lesson.setPrerequisites(getPermissions(Integer.parseInt(lesson.getId())));

                cursor.moveToNext();
            }
        }
        cursor.close();
        return lesson;
    }

    /**
     * Returns the lesson's permission rows, or null rather than an empty list when there are none,
     * so callers must check for null. A query error yields null or the rows read before it.
     */
    public ArrayList<Permission> getPermissions(int lessonid)
    {
        ArrayList<Permission> permissions = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor;
        try
        {
            cursor = db
                    .query(
                            "permission",
                            null,
                            "lesson_id = ?",
                            new String[] { lessonid + "" },
                            null,
                            null,
                            null);
            if (cursor.moveToFirst())
            {
                permissions = new ArrayList<>();
                while (!cursor.isAfterLast())
                {

                    Permission obj = new Permission();

                    obj.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    obj.setLessonId(cursor.getInt(cursor.getColumnIndexOrThrow("lesson_id")) + "");
                    obj.setUserType(cursor.getString(cursor.getColumnIndexOrThrow("user_type")));
                    obj.setPermission(cursor.getInt(cursor.getColumnIndexOrThrow("permission")));
                    obj.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("start_date")));
                    obj.setEndDate(cursor.getString(cursor.getColumnIndexOrThrow("end_date")));

                    permissions.add(obj);
                    cursor.moveToNext();
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
                if (db.isOpen()) {
                    db.close();;
                }
            }
            else
            {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                if (db.isOpen()) {
                    db.close();;
                }
            }

        }
        catch (SQLiteException e)
        {
            Log.v("Lessons", e.toString());
        }
        catch (IllegalStateException e)
        {
            Log.v("Lessons", e.toString());
        }

        return permissions;
    }
    
    /**
     * Sets the isEncrypted flag of the resource row whose id equals resId; an unknown id changes
     * no row. This is the only write of that column in the class.
     */
    public void updateResourceEncrypted(boolean isEncrypted,String resId)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isEncrypted", isEncrypted);
        db.update("resource", cv, "id=?", new String[]{ resId });
        if (db != null)
        {
            if (db.isOpen())
            {
                db.close();
            }
        }
    }

    /**
     * Called by SyncRunnable before it writes the parsed list back to these three tables.
     */
    public void clearTables()
    {
            dbHelper.dropTable("lesson");
            dbHelper.dropTable("resource");
            dbHelper.dropTable("permission");
    }

    /**
     * Keeps a course's study time: course screens store it with the lessons' (lesson_track then holds the course id).
     */
    public void save(Progress progress)
    {
        insertLessonTrack(progress);
    }

    /**
     * Inserts a lesson tracking record.
     * @param progress lesson tracking data to store.
     */
    public void insertLessonTrack(Progress progress)
    {
        // Uses its own DatabaseHelper instead of dbHelper and closes that database in finally,
        // whether the insert succeeds or fails.
        DatabaseHelper dbh = new DatabaseHelper( context );
        SQLiteDatabase db = dbh.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("lesson_id", progress.getLessonId());
        cv.put("date_time", progress.getDateTime());
        cv.put("duration", progress.getDuration());

        try
        {
            if (db !=null && db.isOpen())
                db.insert("lesson_track", null, cv);
        }
        catch (SQLiteConstraintException e)
        {
            Log.v("Lessons", "Insert DB Error: " + e.toString());
        }
        catch (SQLiteException e)
        {
            Log.v("Lessons", "Insert DB Error: " + e.toString());
        }finally {
            if(db!=null)
            {
                db.close();
            }
        }
    }


    /**
     * Inserts a resource tracking record.
     * @param pr resource tracking data to store.
     */
    public void insertResourceTrack(ProgressRecord pr)
    {
        // Same pattern as insertLessonTrack: its own helper, one row into resource_track, and the
        // database closed in finally.
        DatabaseHelper dbh = new DatabaseHelper( context );
        SQLiteDatabase db = dbh.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("lesson_id", pr.getLessonId());
        cv.put("resource_id", pr.getResourceId());
        cv.put("date_time", pr.getDateTime());
        cv.put("duration", pr.getDuration());

        try
        {
            if (db!= null && db.isOpen())
                db.insert("resource_track", null, cv);
        }
        catch (SQLiteConstraintException e)
        {
            Log.v("Lessons", "Insert DB Error: " + e.toString());
        }
        catch (SQLiteException e)
        {
            Log.v("Lessons", "Insert DB Error: " + e.toString());
        }finally {
            if(db!=null)
            {
                db.close();
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only lessons is written; the Parcel constructor reads it back with readList in the same
        // order.
        dest.writeList(lessons);
    }
}
