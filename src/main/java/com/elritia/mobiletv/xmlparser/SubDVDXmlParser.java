/*
 * Parses a list of segments into a SubDVDInfo. Each segment element creates a SubDVD that
 * endElement adds to the info object, and its child elements set that SubDVD's text fields.
 * startElement clears the buffer and picks the field, and characters stores the buffer's full text
 * on each chunk. For example, split text "ab" then "c" sets the field to "ab" and then "abc".
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.entity.SubDVD;
import com.elritia.mobiletv.entity.SubDVDInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubDVDXmlParser extends DefaultHandler {
	final int SUBDVD_UUID =1;
	final int SUBDVD_NAME = 2;
	final int SUBDVD_DESC = 3;
	final int SUBDVD_PALYTIME =4;
	final int SUBDVD_UPLOADTIME =5;
	final int SUBDVD_IMAGEURL =6;
	private int currentState = 0;
	/**
	 * Text of the element now open; cleared at every start tag.
	 */
	private StringBuilder mText = new StringBuilder();

	private SubDVDInfo mInfo;
	private SubDVD mSubdvd;

	public SubDVDInfo getParseData() {
		return mInfo;
	}
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		mText.append(ch, start, length);
		String theValue = mText.toString();
		// currentState is reset at every end tag, so text between tags, including whitespace,
		// does not alter any field.
		switch (currentState) {
		case SUBDVD_UUID:
			mSubdvd.setUuid(theValue);
			break;
		case SUBDVD_NAME:
			mSubdvd.setName(theValue);
			break;
		case SUBDVD_DESC:
			mSubdvd.setDesc(theValue);
			break;
		case SUBDVD_PALYTIME:
			mSubdvd.setPlayTime(theValue);
			break;
		case SUBDVD_UPLOADTIME:
			mSubdvd.setUploadTime(theValue);
			break;
		case SUBDVD_IMAGEURL:
			mSubdvd.setImageUrl(theValue);
			break;
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		currentState = 0;
		// The SubDVD is added only at its own end tag, after all its child fields have been set.
		if (localName.equals("segment")) {
			mInfo.addSubDVD(mSubdvd);
			mSubdvd =null;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		mInfo = new SubDVDInfo();

	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		mText.setLength(0);
		if (localName.equals("segment")) {
			mSubdvd = new SubDVD();
			return;
		}
		if (localName.equals("uuid")) {
			currentState = SUBDVD_UUID;
		} else if (localName.equals("name")) {
			currentState = SUBDVD_NAME;
		} else if (localName.equals("desc")) {
			currentState = SUBDVD_DESC;
		} else if (localName.equals("playTime")) {
			currentState = SUBDVD_PALYTIME;
		} else if (localName.equals("uploadTime")) {
			currentState = SUBDVD_UPLOADTIME;
		} else if (localName.equals("imageUrl")) {
			currentState = SUBDVD_IMAGEURL;
		} 
	}

}
