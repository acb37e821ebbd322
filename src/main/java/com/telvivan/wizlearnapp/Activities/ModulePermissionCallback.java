/*
 * Reads the module-permission XML from the server and stores on MenuActivity which modules are
 * disabled, and in one mode which are enabled, before calling buildMenu. With useFlagPermissions
 * set, each known tag maps to a fixed module key. That key is added to disabledModules when the
 * tag's text is "false". Otherwise the response is parsed twice. Both passes read each
 * PPModulePermission's Name and numeric Permission. The first collects the names with permission 0
 * into disabledModules, and the second collects the rest into enabledModules. On failure the
 * progress is dismissed, message 2 goes to the handler and a timeout toast is shown.
 */
package com.telvivan.wizlearnapp.Activities;

import android.util.Log;
import android.widget.Toast;

import com.telvivan.clip.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import lib.net.http.client.ResponseHandler;

class ModulePermissionCallback extends ResponseHandler
{
	final MenuActivity activity;

	ModulePermissionCallback (MenuActivity menuActivity)
	{
		activity = menuActivity;
	}

	@Override
	protected void handleSuccessMessage (String result)
	{
		// Set before parsing, so it is true even when parsing fails.
		activity.permissionLoaded = true;
		if (activity.useFlagPermissions)
		{
			// Each module tag holds "false" when the module is not permitted.
			ArrayList<String> mIsNotPermissionList = null;
			// The list is created at START_DOCUMENT, the parser's first event; if the factory or
			// parser setup throws first, disabledModules ends up null.
			try
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
				factory.setNamespaceAware (true);
				XmlPullParser xpp = factory.newPullParser ();
				String name;

				xpp.setInput (new StringReader (result));
				int eventType = xpp.getEventType ();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch (eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							mIsNotPermissionList = new ArrayList<> ();
							break;
						case XmlPullParser.START_TAG:
							name = xpp.getName ();
							if (name.equals ("TravelNew"))
							{
								// nextText returns the element's text and leaves the parser on its
								// end tag, so next() continues after this element.
								String mPermission = xpp.nextText ();
								// Only the exact lowercase "false" adds the module; "False", "0"
								// or empty text leave it off the list.
								if (mPermission.equals ("false"))
								{
									// For example, a TravelNew element whose text is false adds
									// "traveldeclaration".
									mIsNotPermissionList.add ("traveldeclaration");
								}
							}
							else if (name.equals ("Consultation"))
							{
								String mPermission = xpp.nextText ();
								if (mPermission.equals ("false"))
								{
									mIsNotPermissionList.add ("consultation");
								}
							}
							else if (name.equals ("StudentProfilingNew"))
							{
								String mPermission = xpp.nextText ();
								if (mPermission.equals ("false"))
								{
									mIsNotPermissionList.add ("profile");
								}
							}
							else if (name.equals ("Announcement"))
							{
								String mPermission = xpp.nextText ();
								if (mPermission.equals ("false"))
								{
									mIsNotPermissionList.add ("announcement");
								}
							}
							else if (name.equals ("EResult"))
							{
								String mPermission = xpp.nextText ();
								if (mPermission.equals ("false"))
								{
									mIsNotPermissionList.add ("eresults");
								}
							}
							else if (name.equals ("AttendanceReport"))
							{
								String mPermission = xpp.nextText ();
								if (mPermission.equals ("false"))
								{
									mIsNotPermissionList.add ("attendancereport");
								}
							}
							else if (name.equals ("OngoingTask"))
							{
								String mPermission = xpp.nextText ();
								if (mPermission.equals ("false"))
								{
									mIsNotPermissionList.add ("ongoingtask");
								}
							}
							else if (name.equals ("LogonReport"))
							{
								String mPermission = xpp.nextText ();
								if (mPermission.equals ("false"))
								{
									mIsNotPermissionList.add ("logonreport");
								}
							}
							else if (name.equals ("SchoolEvents"))
							{
								String mPermission = xpp.nextText ();
								if (mPermission.equals ("false"))
								{
									mIsNotPermissionList.add ("schoolevents");
								}
							}
							else if (name.equals ("eConsent"))
							{
								String mPermission = xpp.nextText ();
								if (mPermission.equals ("false"))
								{
									mIsNotPermissionList.add ("econsent");
								}
							}
							else if (name.equals ("Messenger"))
							{
								String mPermission = xpp.nextText ();
								if (mPermission.equals ("false"))
								{
									mIsNotPermissionList.add ("messenger");
								}
							}
							break;
					}

					eventType = xpp.next ();
				}
			}
			catch (XmlPullParserException e)
			{
				// A parse error keeps the entries gathered so far, because the list is assigned
				// after the catch blocks.
				Log.v ("MenuActivity", e.toString ());
			}
			catch (IOException e)
			{
				Log.v ("MenuActivity", e.toString ());
			}
			activity.disabledModules = mIsNotPermissionList;
		}
		else
		{
			// Modules whose permission is 0.
			ArrayList<String> mNotModule = null;
			try
			{
				// mPermission and ModuleName are not reset for each PPModulePermission, so an
				// entry that lacks one of those tags reuses the previous entry's value.
				boolean mPermission = false;
				String ModuleName = null;
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
				factory.setNamespaceAware (true);
				XmlPullParser xpp = factory.newPullParser ();

				xpp.setInput (new StringReader (result));
				int eventType = xpp.getEventType ();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch (eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							mNotModule = new ArrayList<> ();
							break;
						case XmlPullParser.START_TAG:
							String CurrentTag = xpp.getName ();
							if (CurrentTag.equals ("Permission"))
							{
								// Any nonzero integer counts as permitted, e.g. "2" gives true and
								// "0" gives false.
								mPermission = Integer.parseInt (xpp.nextText ()) != 0;
							}
							if (CurrentTag.equals ("Name"))
							{
								ModuleName = xpp.nextText ();
							}
							break;
						case XmlPullParser.END_TAG:
							String currentTagName = xpp.getName ();
							// Each entry is decided at its closing PPModulePermission tag, after
							// Name and Permission have both been read in either order. For
							// example, Name x with Permission 0 adds "x" to this list.
							if (currentTagName.equals ("PPModulePermission"))
							{
								if (!mPermission)
								{
									mNotModule.add (ModuleName);
								}
							}
							break;
					}
					eventType = xpp.next ();
				}
			}
			catch (NullPointerException e)
			{
				Log.v ("DataManager", e.toString ());
			}
			catch (IOException e)
			{
				e.printStackTrace ();
			}
			catch (XmlPullParserException e)
			{
				Log.v ("DataManager", e.toString ());
			}
			// disabledModules is assigned before the second pass starts.
			activity.disabledModules = mNotModule;

			// Modules whose permission is not 0.
			ArrayList<String> mModule = null;
			// A second pass over the same string with a new parser picks the opposite set, the
			// entries whose permission is nonzero.
			try
			{
				boolean mPermission = false;
				String ModuleName = null;
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
				factory.setNamespaceAware (true);
				XmlPullParser xpp = factory.newPullParser ();

				xpp.setInput (new StringReader (result));
				int eventType = xpp.getEventType ();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch (eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							mModule = new ArrayList<> ();
							break;
						case XmlPullParser.START_TAG:
							String CurrentTag = xpp.getName ();
							if (CurrentTag.equals ("Permission"))
							{
								mPermission = Integer.parseInt (xpp.nextText ()) != 0;
							}
							if (CurrentTag.equals ("Name"))
							{
								ModuleName = xpp.nextText ();
							}
							break;
						case XmlPullParser.END_TAG:
							String currentTagName = xpp.getName ();
							if (currentTagName.equals ("PPModulePermission"))
							{
								// The condition is inverted from the first pass, so each named
								// entry lands in exactly one of the two lists.
								if (mPermission)
								{
									mModule.add (ModuleName);
								}
							}
							break;
					}
					eventType = xpp.next ();
				}
			}
			catch (NullPointerException e)
			{
				Log.v ("DataManager", e.toString ());
			}
			catch (IOException e)
			{
				e.printStackTrace ();
			}
			catch (XmlPullParserException e)
			{
				Log.v ("DataManager", e.toString ());
			}
			activity.enabledModules = mModule;
		}

		// buildMenu runs in both modes after the lists are assigned, including when parsing
		// stopped early.
		activity.buildMenu ();
	}

	@Override
	protected void handleFailureMessage (Throwable t, String strMsg)
	{
		activity.dismissProgress ();

		activity.handler.sendEmptyMessage (2);
		Toast.makeText (activity, R.string.connection_timeout, Toast.LENGTH_LONG).show ();
	}
}
