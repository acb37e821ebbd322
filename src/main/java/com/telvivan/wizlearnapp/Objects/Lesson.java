/*
 * Holds a lesson's fields, its resources and its permissions, and passes them between Android
 * components as a Parcelable. parseResourceStatuses merges a server reply into the held Resource
 * objects, setting each matching one's status and availability in place, so resources must be set
 * first. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A lesson or a mobile project with its resources and permissions (prerequisites; the first one gives its date
 * window). Its description is the synopsis, its duration in minutes. Optional marks a mobile project shown in
 * preview.
 */
public class Lesson implements Parcelable {

	/**
	 * Lets Android rebuild lessons, singly or in arrays, from a parcel.
	 */
	public static final Creator<Lesson> CREATOR = new Creator<Lesson>() {
		public Lesson createFromParcel(Parcel in) {
			return new Lesson(in);
		}

		public Lesson[] newArray(int size) {
			return new Lesson[size];
		}
	};

	private String id;
	private String title;
	private String description;
	private String progress;
	private String creatorPuid;
	private String creatorName;
	private Date startDate;
	private String mode;
	private String objective;
	private int duration;
	private boolean optional;
	private ArrayList<Resource> resources;
	private ArrayList<Permission> prerequisites;

	public Lesson() {
	}

	Lesson(Parcel in) {
		id = in.readString();
		title = in.readString();
		description = in.readString();
		progress = in.readString();
		creatorPuid = in.readString();
		creatorName = in.readString();
		// A start date travels as milliseconds, with -1 standing for no date; writeToParcel writes
		// -1 when startDate is null.
		long time = in.readLong();
		startDate = time == -1 ? null : new Date(time);
		mode = in.readString();
		objective = in.readString();
		duration = in.readInt();
		// optional travels as 1 or 0, and any value other than 1 reads back as false.
		optional = in.readInt() == 1;
		resources = in.createTypedArrayList(Resource.CREATOR);
		prerequisites = in.createTypedArrayList(Permission.CREATOR);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(title);
		out.writeString(description);
		out.writeString(progress);
		out.writeString(creatorPuid);
		out.writeString(creatorName);
		out.writeLong(startDate == null ? -1 : startDate.getTime());
		out.writeString(mode);
		out.writeString(objective);
		out.writeInt(duration);
		out.writeInt(optional ? 1 : 0);
		out.writeTypedList(resources);
		out.writeTypedList(prerequisites);
	}

	/**
	 * Takes each resource's status and availability from the user's statuses: records with ResourceID, Status and
	 * PrerquisitiesStatus (sic), as for a course section. A reply that is no such list changes nothing.
	 */
	public void parseResourceStatuses(String response) {
		// Without a reply or without resources there is nothing to match, so the method returns
		// before parsing.
		if (response == null || resources == null) {
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(response)));
			// Each ResourceID element's parent is taken as its record, whose Status and
			// PrerquisitiesStatus children hold the values.
			NodeList ids = doc.getElementsByTagName("ResourceID");
			for (int i = 0; i < ids.getLength(); i++) {
				Element record = (Element) ids.item(i).getParentNode();
				// Ids are compared as exact strings, and every resource with a matching id is
				// updated, not just the first. A record with ResourceID 12 updates each resource
				// whose id is "12", while " 12" matches none.
				for (Resource resource : resources) {
					if (ids.item(i).getTextContent().equals(resource.getId())) {
						// A record lacking Status or PrerquisitiesStatus makes item(0) null and
						// throws NullPointerException, which ends the loop; records already
						// applied stay applied.
						resource.setStatus(record.getElementsByTagName("Status").item(0).getTextContent());
						resource.setAvailability(record.getElementsByTagName("PrerquisitiesStatus").item(0).getTextContent());
					}
				}
			}
		} catch (SAXException | IOException | ParserConfigurationException | NullPointerException e) {
			// Bad XML, a parser failure or a missing child is only logged, leaving the resources
			// as far as they were updated.
			Log.v("Lessons", "No resource statuses: " + e);
		}
	}

	public String getId() {
		return id;
	}

	public String getLessonId() {
		return getId();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getCreatorPuid() {
		return creatorPuid;
	}

	public void setCreatorPuid(String creatorPuid) {
		this.creatorPuid = creatorPuid;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getObjective() {
		return objective;
	}

	public void setObjective(String objective) {
		this.objective = objective;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	/**
	 * Returns the held list itself, holding the same objects that parseResourceStatuses updates.
	 */
	public List<Resource> getResources() {
		return resources;
	}

	public void setResources(ArrayList<Resource> resources) {
		this.resources = resources;
	}

	public List<Permission> getPrerequisites() {
		return prerequisites;
	}

	public void setPrerequisites(ArrayList<Permission> prerequisites) {
		this.prerequisites = prerequisites;
	}
}
