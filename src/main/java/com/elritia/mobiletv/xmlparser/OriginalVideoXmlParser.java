/*
 * Parses a paged list of video resources into an OriginalVideoInfo. The itemCount element sets the
 * container's current page, and each resItem element produces one OriginalVideo that is added at
 * its end tag, with its child elements filling that video's fields. startElement clears the text
 * buffer and selects the field, characters stores the buffer's full text into that field on every
 * chunk, and endElement clears both state codes.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.entity.OriginalVideo;
import com.elritia.mobiletv.entity.OriginalVideoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OriginalVideoXmlParser extends DefaultHandler {
	private int currentState = 0;
	private OriginalVideoInfo videoInfo;
	private OriginalVideo video;
	/**
	 * Holds the field code after characters() resets currentState, so a second text chunk of the
	 * same element goes to the same field.
	 */
	private int pendingState = 0;
	private final StringBuilder text = new StringBuilder();
	final int ITEMCOUNT = 1;
	final int VIDEO_UUID = 2;
	final int VIDEO_NAME = 3;
	final int VIDEO_ISPUB = 4;
	final int VIDEO_SUMMARY = 6;
	final int VIDEO_RES_URL = 7;
	final int VIDEO_IMAGE_URL = 8;
	final int VIDEO_PLAYTIME = 9;
	final int VIDEO_UPDATATIME = 10;
	final int VIDEO_HITCOUNT = 11;
	final int VIDEO_GPS = 12;
	final int VIDEO_UPLOADSIZE = 13;
	final int VIDEO_FILESIZE = 14;
	final int VIDEO_STATUS = 15;
	
	public OriginalVideoInfo getParseData() {
		return videoInfo;
	}

	@Override
	public void startDocument() throws SAXException {
		videoInfo = new OriginalVideoInfo();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Clearing at every start tag keeps each field's value to its own text and drops
		// whitespace read after the previous element.
		text.setLength(0);

		if (localName.equals("itemCount")) {
			currentState = ITEMCOUNT;
			return;
		}
		
		// The record start creates the target object and leaves currentState untouched.
		if (localName.equals("resItem")) {
			video = new OriginalVideo();
			return;
		}
		
		if (localName.equals("resUUID")) {
			currentState = VIDEO_UUID;
		} else if (localName.equals("resName")) {
			currentState = VIDEO_NAME;
		} else if (localName.equals("isPub")) {
			currentState = VIDEO_ISPUB;
		} else if (localName.equals("summary")) {
			currentState = VIDEO_SUMMARY;
		} else if (localName.equals("resURI")) {
			currentState = VIDEO_RES_URL;
		} else if (localName.equals("imgURI")) {
			currentState = VIDEO_IMAGE_URL;
		} else if (localName.equals("playTime")) {
			currentState = VIDEO_PLAYTIME;
		} else if (localName.equals("updateTime")) {
			currentState = VIDEO_UPDATATIME;
		} else if (localName.equals("hitCount")) {
			currentState = VIDEO_HITCOUNT;
		} else if (localName.equals("gps")) {
			currentState = VIDEO_GPS;
		} else if (localName.equals("uploadSize")) {
			currentState = VIDEO_UPLOADSIZE;
		} else if (localName.equals("fileSize")) {
			currentState = VIDEO_FILESIZE;
		} else if (localName.equals("status")) {
			currentState = VIDEO_STATUS;
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		currentState = 0;
		pendingState = 0;
		if (localName.equals("resItem")) {
			videoInfo.addVideo(this.video);
			video = null;
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		// currentState is 0 on each chunk after the first one of an element, so it is restored
		// from pendingState. Between elements both codes are 0, and the default case skips the
		// text.
		if (currentState == 0) {
			currentState = pendingState;
		}
		pendingState = currentState;
		text.append(ch, start, length);
		String theValue = text.toString();

		// All text chunks of an element are joined and the joined value is stored again for each
		// chunk; the state is cleared when the element ends.
		switch (currentState) {
		case ITEMCOUNT:
			// This case and the size, file size and status cases trim and parse the text. A value
			// that is not an integer, such as "" or "12a", makes Integer.valueOf throw
			// NumberFormatException out of the parse. Split text "1" then "5" sets 1 and then 15.
			videoInfo.setCurrentPage(Integer.valueOf(theValue.trim()));
			currentState = 0;
			break;
		case VIDEO_UUID:
			video.setResUUID(theValue);
			currentState = 0;
			break;
		case VIDEO_NAME:
			video.setResName(theValue);
			currentState = 0;
			break;
		case VIDEO_ISPUB:
			video.setIsPub(theValue);
			currentState = 0;
			break;
		case VIDEO_SUMMARY:
			video.setSummary(theValue);
			currentState = 0;
			break;
		case VIDEO_RES_URL:
			video.setResURI(theValue);
			currentState = 0;
			break;
		case VIDEO_IMAGE_URL:
			video.setImgURI(theValue);
			currentState = 0;
			break;
		case VIDEO_PLAYTIME:
			video.setPlayTime(theValue);
			currentState = 0;
			break;
		case VIDEO_UPDATATIME:
			video.setUpdateTime(theValue);
			currentState = 0;
			break;
		case VIDEO_HITCOUNT:
			video.setHitCount(theValue);
			currentState = 0;
			break;
		case VIDEO_GPS:
			video.setGps(theValue);
			currentState = 0;
			break;
		case VIDEO_UPLOADSIZE:
			video.setUploadSize(Integer.valueOf(theValue.trim()));
			currentState = 0;
			break;
		case VIDEO_FILESIZE:
			video.setFileSize(Integer.valueOf(theValue.trim()));
			currentState = 0;
			break;
		case VIDEO_STATUS:
			video.setStatus(Integer.valueOf(theValue.trim()));
			currentState = 0;
			break;
		default:
			break;
		}
	}

}
