/*
 * Turns an XML reply that holds MSGMessage elements into EConsentForm objects, reading nine child
 * tags per message, and drops a message whose title matches the one just before it. A single
 * shared instance owns the result list: parseMessages clears and refills it, so every call returns
 * that same list object, and a caller keeping an earlier result sees it change. A parse failure or
 * a missing tag ends with null instead of a list.
 */
package com.telvivan.wizlearnapp.util;

import android.content.Context;

import com.telvivan.wizlearnapp.Objects.EConsentForm;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MessageParser {
	private ArrayList<EConsentForm> messages;
	private static MessageParser instance;

	
	public MessageParser(Context context) {
		if(messages == null)
			messages = new ArrayList<EConsentForm>();
		
		new DatabaseHelper(context);
	}
	
	/**
	 * Later calls ignore the context argument and return the first instance.
	 */
	public static MessageParser getInstance(Context context) {
		if(instance == null)
			instance = new MessageParser(context);
		
		return instance;
	}
	
	public ArrayList<EConsentForm> parseMessages(String xml) {
		Document doc = null;
		
		try {
			messages.clear();
						
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// Rejects any document that contains a DOCTYPE declaration; a parser that
					// lacks this feature carries on without it.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					// feature not supported by this parser
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				// Parse errors are swallowed and leave doc null. The getElementsByTagName call
				// below then throws, and the method returns null; a null xml string ends the same
				// way.
				doc = builder.parse(new InputSource(new StringReader(xml)));
			} catch (SAXException ignored) {

			} catch (IOException ignored) {

			} catch (ParserConfigurationException ignored) {

			} catch (NullPointerException ignored) {

			}

			NodeList nodeList = doc.getElementsByTagName("MSGMessage");

			
			for(int i=0; i<nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				parseMessage(element);
			}	
			
			//filter the duplicate message title.
			ArrayList<EConsentForm> duplicateMsg = new ArrayList<EConsentForm>();
			
			for (int i = 0; i < messages.size(); i++) {
				// Compares neighbours only, ignoring case: titles "A", "a", "B", "A" flag just the
				// second entry, because the last "A" follows "B".
				if ((i != 0) && (messages.get(i).getTitle()).equalsIgnoreCase(messages.get(i-1).getTitle()))
					duplicateMsg.add(messages.get(i));
			}	
			
			messages.removeAll(duplicateMsg);
			
			
		} catch(NullPointerException nullEx) {
			return null;
		}
		
		return this.messages;
	}
	
	public void parseMessage(Element element) {
		EConsentForm message = new EConsentForm();
		
		// Each tag is read from its first match among the element's descendants. A missing tag
		// makes item(0) null, and the NullPointerException that follows makes parseMessages return
		// null.
		message.setId(element.getElementsByTagName("ID").item(0).getTextContent());
		message.setTitle(element.getElementsByTagName("Title").item(0).getTextContent());
		message.setCreateDate(element.getElementsByTagName("CreateDate").item(0).getTextContent());
		message.setCreateOn(element.getElementsByTagName("CreateOn").item(0).getTextContent());
		message.setEndDate(element.getElementsByTagName("EndDate").item(0).getTextContent());
		message.setMessage(element.getElementsByTagName("Message").item(0).getTextContent());
		message.setCreatorPuid(element.getElementsByTagName("CreatorPUID").item(0).getTextContent());
		message.setCreatorName(element.getElementsByTagName("PP_UserName").item(0).getTextContent());
		message.setCreatorAvatar(element.getElementsByTagName("CreatorAvatar").item(0).getTextContent());

		messages.add(message);
		
	}
}
