/*
 * Turns a course catalog XML reply into Task objects with their sections, resources and
 * permissions, and sorts them newest first. It then saves them to SQLite through a background
 * SaveCoursesTask, which replaces the stored tables and tells the SyncListener.
 * applyResourceStatus merges a status reply into one section's resources, in memory only. The
 * courses list is shared: parseCourses clears and refills it, the background save reads it in
 * place, and getCourses hands out the same object. saveSections, saveResources and savePermissions
 * lock on the repository while they insert.
 */
package com.telvivan.wizlearnapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.telvivan.wizlearnapp.Objects.CourseSection;
import com.telvivan.wizlearnapp.Objects.Permission;
import com.telvivan.wizlearnapp.Objects.ResourceItem;
import com.telvivan.wizlearnapp.Objects.Task;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CourseRepository {

    private static CourseRepository instance = null;

    /**
     * Package-visible so SaveCoursesTask can read it; it is the same list that getCourses and
     * parseCourses return.
     */
    ArrayList<Task> courses;

    /**
     * Holds the ResourceID of the status entry that applyResourceStatus is matching, and keeps the
     * last one after the call.
     */
    private String resourceId;

    /**
     * Used here only to drop tables; SaveCoursesTask opens its writable database through it.
     */
    DatabaseHelper dbHelper;

    /**
     * Called on the saving thread, not the main thread, so any work on views there has to be
     * posted to the main thread.
     */
    SyncListener syncListener;


    public CourseRepository(Context context) {

        if (this.courses == null)
            this.courses = new ArrayList<>();

        // Through getInstance, the first context passed builds the helper, and later contexts are
        // ignored.
        this.dbHelper = new DatabaseHelper( context );
    }


    public ArrayList<Task> getCourses() {
        return this.courses;
    }


    public static CourseRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CourseRepository(context);
        }
        return instance;
    }


    /** The listener is told when the parsed courses are saved. */
    public void setSyncListener(SyncListener listener) {
        this.syncListener = listener;
    }


    public ArrayList<Task> parseCourses(String content) {
        try {
            // Cleared first, so when parsing fails the list holds nothing, or only the courses
            // parsed before the failure.
            this.courses.clear();

            // parseXml returns null for input that is not well-formed XML. The call below then
            // throws NullPointerException, which the catch turns into a null return with no save
            // started.
            Document doc = parseXml(content);
            // getElementsByTagName walks all descendants in document order, so course elements
            // nested at any depth are found.
            NodeList nodes = doc.getElementsByTagName("ObjCRCourse");

            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                parseCourse(element);
            }

            // Sort courses desc by create date
            Collections.sort(this.courses, Collections.reverseOrder(new Comparator() {
                // reverseOrder swaps the arguments, so a later create date sorts first: dates 2
                // and 5 come out as 5, 2. A date comparison that throws counts as -1 before the
                // swap.
                @Override
                public int compare(Object lhs, Object rhs) {
                    Task lh = (Task) lhs;
                    Task rt = (Task) rhs;
                    try {
                        return lh.getCreateDate().compareTo(rt.getCreateDate());

                    } catch (Exception ex) { return -1; }
                }
            }));


        } catch (NullPointerException npe) {
            // A required element missing in parseCourse ends here too. A NumberFormatException
            // from a Permission value is not caught and reaches the caller.
            return null;
        }

        // Saving starts only after a full parse and sort, on its own thread. It reads this same
        // list, which the return also hands to the caller.
        new Thread( new SaveCoursesTask(this) ).start();

        return this.courses;
    }


    private Document parseXml(String xml) {
        try {
            return DocumentBuilderFactory
                    .newInstance()
                    .newDocumentBuilder()
                    .parse( new InputSource( new StringReader(xml) ));
        } catch (SAXException | IOException | ParserConfigurationException | NullPointerException e) {
            // Parse errors and null input both give null; parseCourses relies on the
            // NullPointerException that follows, and applyResourceStatus checks for null.
            return null;
        }
    }


    final void saveSections(List<CourseSection> sections, SQLiteDatabase database) {
        // Each section row is inserted before its resources, and a null or empty list inserts
        // nothing. saveResources takes the same lock again, which Java allows because the thread
        // already holds it.
        synchronized (this) {
            if (sections != null && sections.size() > 0) {
                for (CourseSection sect : sections) {
                    saveSection(sect, database);
                    saveResources(sect.getResources(), database);
                }
            }
        }
    }


    void savePermissions(ArrayList<Permission> permissions, SQLiteDatabase database) {
        synchronized (this) {
            if (permissions != null && permissions.size() > 0) {
                for (Permission perm : permissions) {
                    savePermission(perm, database);
                }
            }
        }
    }


    private void savePermission(Permission permission, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        // Both ids must be decimal integer text: parseInt runs outside the try, so a
        // NumberFormatException reaches the caller instead of being logged.
        contentValues.put("id", Integer.parseInt( permission.getId() ));
        contentValues.put("user_type", permission.getUserType());
        contentValues.put("permission", permission.getPermission());
        contentValues.put("start_date", permission.getStartDate());
        contentValues.put("end_date", permission.getEndDate());
        contentValues.put("course_id", Integer.parseInt( permission.getCourseId() ));

        try {
            // SQLiteDatabase.insert returns -1 for a row it cannot store, such as a duplicate id,
            // and the loop moves on; the catches log the exceptions that do get out.
            database.insert("permission_course", null, contentValues);

        } catch (SQLiteConstraintException sce) {
            Log.v("CourseHelper", "Insert DB Error: " + sce.toString());
        } catch (SQLiteException se) {
            Log.v("CourseHelper", "Insert DB Error: " + se.toString());
        }
    }


    private void saveResources(List<ResourceItem> resources, SQLiteDatabase database) {
        synchronized (this) {
            if (resources != null && resources.size() > 0) {
                for (ResourceItem resource : resources) {
                    saveResource(resource, database);
                }
            }
        }
    }


    public void saveCourse(Task course, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(course.getId()));
        values.put("title", course.getTitle());
        values.put("description", course.getDescription());
        values.put("creator_name", course.getCreatorName());
        values.put("creator_puid", course.getCreatorPuid());
        values.put("is_preview", course.isCompleted());
        values.put("CreatorAvatar", course.getCreatorAvatar());
        values.put("Progress", course.getProgress());

        try {
            database.insert("course", null, values);

        } catch (SQLiteConstraintException sce) {
            Log.v("CourseHelper", "Insert DB Error: " + sce.toString());
        } catch (SQLiteException se) {
            Log.v("CourseHelper", "Insert DB Error: " + se.toString());
        }
    }


    public void saveSection(CourseSection section, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", Integer.parseInt( section.getId() ));
        contentValues.put("course_id", Integer.parseInt( section.getCourseId() ));
        contentValues.put("title", section.getTitle());
        contentValues.put("description", section.getDescription());
        // Order is stored as an integer, so sections sort numerically: "10" comes after "9", not
        // before it as it would as text.
        contentValues.put("section_order", Integer.parseInt( section.getOrder() ));
        // Booleans go into SQLite as 1 or 0.
        contentValues.put("is_hidden", section.isHidden());

        try {
            database.insert("section", null, contentValues);

        } catch (SQLiteConstraintException sce) {
            Log.v("CourseHelper", "Insert DB Error: " + sce.toString());
        } catch (SQLiteException se) {
            Log.v("CourseHelper", "Insert DB Error: " + se.toString());
        }
    }


    private void saveResource(ResourceItem resource, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        // Both ids must be decimal integer text. The downloadable flag set in parseCourse has no
        // column here and is not stored.
        contentValues.put("id", Integer.parseInt( resource.getId() ));
        contentValues.put("section_id", Integer.parseInt( resource.getSectionId() ));
        contentValues.put("title", resource.getTitle());
        contentValues.put("description", resource.getDescription());
        contentValues.put("url", resource.getUrl());
        contentValues.put("own_type", resource.getOwnType());
        contentValues.put("resource_ref_type_id", resource.getResourceRefTypeId());
        contentValues.put("res_type", resource.getResType());
        contentValues.put("res_type_name", resource.getResTypeName());
        contentValues.put("ref_learn_object", resource.isRefLearnObject());
        contentValues.put("is_hidden", resource.isHidden());
        contentValues.put("is_downloaded_file", resource.isDownloadedFile());
        contentValues.put("is_encrypted", resource.isEncrypted());

        try {
            database.insert("section_res", null, contentValues);

        } catch (SQLiteConstraintException sce) {
            Log.v("CourseHelper", "Insert DB Error: " + sce.toString());
        } catch (SQLiteException se) {
            Log.v("CourseHelper", "Insert DB Error: " + se.toString());
        }
    }


    public void parseCourse(Element eCourse) {
        // getElementsByTagName searches every descendant, so each item(0) is the first match in
        // document order. The course's own ID, Title and Description must therefore come before
        // any section's tags of the same name. These, CreatePUID and CreateDate are required: a
        // missing one gives null and a NullPointerException.
        Task course = new Task();

        // get course basic info
        course.setId(eCourse.getElementsByTagName("ID").item(0).getTextContent());                    // course id
        course.setTitle(eCourse.getElementsByTagName("Title").item(0).getTextContent());              // course title
        course.setDescription(eCourse.getElementsByTagName("Description").item(0).getTextContent());  // course description
        course.setCreatorPuid(eCourse.getElementsByTagName("CreatePUID").item(0).getTextContent());            // course puid


        // CreatorName, CreatorAvatar and Progress are optional and left unset when absent.
        if (eCourse.getElementsByTagName("CreatorName").item(0) != null)
         course.setCreatorName(eCourse.getElementsByTagName("CreatorName").item(0).getTextContent());           // course creator name

        course.setCreateDate( AppUtils.parseDate(eCourse.getElementsByTagName("CreateDate").item(0).getTextContent()) );            // course create date

        boolean isCreatorAvatarNull = (eCourse.getElementsByTagName("CreatorAvatar").item(0) == null);
        if (!isCreatorAvatarNull)
            course.setCreatorAvatar(eCourse.getElementsByTagName("CreatorAvatar").item(0).getTextContent());   // course creator avatar url


        boolean isCourseProgressNull = (eCourse.getElementsByTagName("Progress").item(0) == null);
        if (!isCourseProgressNull)
            course.setProgress(eCourse.getElementsByTagName("Progress").item(0).getTextContent());                // course progress

        // get course sections
        NodeList nodeSections = eCourse.getElementsByTagName("Sections");
        // Only the first Sections element is read, and only its direct children; the ELEMENT_NODE
        // check skips the whitespace text between them. With no Sections element or an empty one,
        // sections stays null and the course gets null items.
        ArrayList<CourseSection> sections = null;
        if (nodeSections != null && nodeSections.item(0) != null && nodeSections.item(0).getChildNodes().getLength() > 0) {
            sections = new ArrayList<>();
            int count = nodeSections.item(0).getChildNodes().getLength();

            for (int s = 0; s < count; s++) {
                if (nodeSections.item(0).getChildNodes().item(s).getNodeType() == Node.ELEMENT_NODE) {
                    Element section = (Element) nodeSections.item(0).getChildNodes().item(s);
                    CourseSection sect = new CourseSection();

                    // section basic info
                    sect.setId(section.getElementsByTagName("ID").item(0).getTextContent());                    // section id
                    // ID, CourseID, Title, Description, Order and Hidden are all required for a
                    // section.
                    sect.setCourseId(section.getElementsByTagName("CourseID").item(0).getTextContent());                 // section course id
                    sect.setTitle(section.getElementsByTagName("Title").item(0).getTextContent());                 // section title
                    sect.setDescription(section.getElementsByTagName("Description").item(0).getTextContent());           // section description
                    sect.setOrder(section.getElementsByTagName("Order").item(0).getTextContent());                   // section order
                    // Boolean.parseBoolean gives true only for "true" in any case, so "1" or "yes"
                    // reads as false.
                    sect.setHidden(Boolean.parseBoolean(section.getElementsByTagName("Hidden").item(0).getTextContent()));            // section hidden

                    // get section resources
                    NodeList nodeResources = section.getElementsByTagName("Resources");
                    // a section without resources gets an empty list, which the screens count and show
                    ArrayList<ResourceItem> resources = new ArrayList<>();
                    if (nodeResources != null && nodeResources.item(0) != null && nodeResources.item(0).getChildNodes().getLength() > 0) {
                        int count2 = nodeResources.item(0).getChildNodes().getLength();

                        for (int rc = 0; rc < count2; rc++) {
                            if (nodeResources.item(0).getChildNodes().item(rc).getNodeType() == Node.ELEMENT_NODE) {
                                Element res = (Element) nodeResources.item(0).getChildNodes().item(rc);          // course resources
                                ResourceItem resitem = new ResourceItem();     // resource item

                                // ID, SectionID, Title, OwnerType, ResourceRefID, ResourceType,
                                // ResourceTypeName, RefToLearnObject and Hidden are required;
                                // Description and URL are optional.
                                resitem.setId(res.getElementsByTagName("ID").item(0).getTextContent());                              // resource id
                                resitem.setSectionId(res.getElementsByTagName("SectionID").item(0).getTextContent());                        // section id
                                resitem.setTitle(res.getElementsByTagName("Title").item(0).getTextContent());                        // resource title

                                boolean isResDescNull = (res.getElementsByTagName("Description").item(0) == null);
                                if (!isResDescNull)
                                    resitem.setDescription(res.getElementsByTagName("Description").item(0).getTextContent());            // resource description

                                boolean isURLNull = (res.getElementsByTagName("URL").item(0) == null);
                                if (!isURLNull) {
                                    resitem.setUrl(res.getElementsByTagName("URL").item(0).getTextContent());

                                    // Check if resource attachment is supported
                                    String fileType = AppUtils.isSupportedFileType( resitem.getUrl() );
                                    // Downloadable means that AppUtils.isSupportedFileType
                                    // returned a non-null result for the URL.
                                    resitem.setDownloadable( fileType != null );

                                } else {
                                    // Without a URL the url is an empty string, not null, and
                                    // downloadable is left unset.
                                    resitem.setUrl("");
                                }

                                resitem.setOwnType(res.getElementsByTagName("OwnerType").item(0).getTextContent());                                    // resource own type
                                resitem.setResourceRefTypeId(res.getElementsByTagName("ResourceRefID").item(0).getTextContent());                              // resource ref type id
                                resitem.setResType(res.getElementsByTagName("ResourceType").item(0).getTextContent());                                    // resource type
                                resitem.setResTypeName(res.getElementsByTagName("ResourceTypeName").item(0).getTextContent());                              // resource type name
                                resitem.setRefLearnObject(Boolean.parseBoolean(res.getElementsByTagName("RefToLearnObject").item(0).getTextContent()));                 // resource ref to learn object
                                resitem.setHidden(Boolean.parseBoolean(res.getElementsByTagName("Hidden").item(0).getTextContent()));                 // resource hidden

                                // check resource for downloaded file
                                if (!resitem.isDownloadedFile()) {
                                    // The stored-file check looks up, in app storage, the file
                                    // name that AppUtils takes from the url.
                                    boolean isFound = AppUtils.existsInAppStorage( AppUtils.getFileNameFromPath(resitem.getUrl()) );
                                    resitem.setDownloadedFile(isFound);     // file exists
                                }

                                resources.add(resitem); // add resource to list
                            }
                        }
                    }
                    sect.setResources(resources);   // set all resources
                    sections.add(sect);         // add section to list
                }
            }
        }
        // May be null; saveSections accepts that.
        course.setItems(sections); // set all sections


        // get course permissions
        NodeList nodePermissions = eCourse.getElementsByTagName("Permissions");
        // A Permissions element is required: without one, item(0) is null and this line throws. An
        // empty element gives count 0 and null permissions; whitespace-only content gives a count
        // above 0 but an empty list.
        int count = nodePermissions.item(0).getChildNodes().getLength();

        ArrayList<Permission> perms = null;
        if (count > 0) {
            perms = new ArrayList<>();

            for (int s = 0; s < count; s++) {
                if (nodePermissions.item(0).getChildNodes().item(s).getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) nodePermissions.item(0).getChildNodes().item(s);
                    Permission perm = new Permission();

                    // Each permission field is optional and stays unset when its element is
                    // missing.
                    if (element.getElementsByTagName("ID").item(0) != null) {
                        perm.setId(element.getElementsByTagName("ID").item(0).getTextContent());
                    }

                    if (element.getElementsByTagName("CourseID").item(0) != null) {
                        perm.setCourseId(element.getElementsByTagName("CourseID").item(0).getTextContent());
                    }

                    if (element.getElementsByTagName("UserType").item(0) != null) {
                        perm.setUserType(element.getElementsByTagName("UserType").item(0).getTextContent());
                    }

                    if (element.getElementsByTagName("Permission").item(0) != null) {
                        // Permission must be decimal text; a NumberFormatException is not the
                        // exception that parseCourses catches.
                        perm.setPermission(Integer.parseInt(element.getElementsByTagName("Permission").item(0).getTextContent()));
                    }

                    if (element.getElementsByTagName("StartDateTime").item(0) != null) {
                        perm.setStartDate(element.getElementsByTagName("StartDateTime").item(0).getTextContent());
                    }

                    if (element.getElementsByTagName("EndDateTime").item(0) != null) {
                        perm.setEndDate(element.getElementsByTagName("EndDateTime").item(0).getTextContent());
                    }

                    perms.add(perm);
                }
            }
        }

        course.setPermissions(perms);  // set all permissions
        // The course joins the list only once all its parts have parsed, so a failure partway
        // leaves it out.
        courses.add(course);    // add course
    }


    // apply status and prerequisite status to the section's resources
    public void applyResourceStatus(String content, CourseSection section) {
        Document resstatus = parseXml(content);
        // a reply that is no XML leaves the statuses as they were
        if (resstatus == null)
            return;
        // Each status entry is matched against every resource by case-insensitive id. Unmatched
        // entries are ignored, and a later entry for the same id overwrites an earlier one.
        // ResourceID is required, and so are Status and PrerquisitiesStatus for entries that
        // match.
        NodeList nodes = resstatus.getElementsByTagName("ObjCRResourceStatus");

        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            resourceId = element.getElementsByTagName("ResourceID").item(0).getTextContent();

            // section.getResources() must not be null; sections built by parseCourse always have a
            // list.
            for (ResourceItem item : section.getResources()) {
                if (item.getId().equalsIgnoreCase(resourceId)) {
                    item.setStatus("" + element.getElementsByTagName("Status").item(0).getTextContent());
                    item.setPrerequisiteStatus(element.getElementsByTagName("PrerquisitiesStatus").item(0).getTextContent());
                }
            }
        }
    }


    // drop all course tables
    public void clearCourseData() {
        // SaveCoursesTask calls this before reinserting and swallows any SQLiteException it
        // throws.
        dbHelper.dropTable("course");     // drop courses
        dbHelper.dropTable("section");        // drop sections
        dbHelper.dropTable("section_res");       // drop resources
        dbHelper.dropTable("permission_course");
    }


    /**
     * onComplete runs on the saving thread after the database is closed, and only when the course
     * list was not empty.
     */
    public interface SyncListener {
        void onComplete();
    }


}
