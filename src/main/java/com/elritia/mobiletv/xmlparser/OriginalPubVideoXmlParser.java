/*
 * Parses a listing of video records into one OriginalVideoInfo. startDocument creates the
 * container, each "original" element opens an OriginalVideo, and endElement adds that video to the
 * container. startElement only records which field the next text belongs to, characters stores the
 * text, and endElement closes the field. currentState and fieldState together let a field's text
 * arrive in several characters() chunks, and the stored value is the text gathered so far for that
 * element.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.entity.OriginalVideo;
import com.elritia.mobiletv.entity.OriginalVideoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds an OriginalVideoInfo from "original" elements; field values are taken
 * from all characters() calls between each known start tag and its end tag.
 */
public class OriginalPubVideoXmlParser extends DefaultHandler {
	/**
	 * Field code set by the last known start tag. characters() resets it to 0 after storing, so 0
	 * means no field is waiting for text.
	 */
	private int currentState = 0;
	private OriginalVideoInfo videoInfo;
	private OriginalVideo video;
	/**
	 * Copy of the field code kept while still inside the same element, so a later text chunk can
	 * find its field again.
	 */
	private int fieldState = 0;
	/**
	 * Cleared only when the first chunk of a known field arrives, not at every start tag.
	 */
	private StringBuilder fieldText = new StringBuilder();
	final int VIDEO_UUID = 2;
	final int VIDEO_NAME = 3;
	final int VIDEO_ORIGINATOR = 4;
	final int VIDEO_TEAM = 5;
	final int VIDEO_PICURL = 6;
	final int VIDEO_LEADINGROLE = 7;
	final int VIDEO_SUMMARY = 8;
	final int VIDEO_HITCOUNT = 9;
	final int VIDEO_PLAYTIME = 10;
	final int VIDEO_DEFINITION = 11;
	final int VIDEO_UPDATATIME = 12;
	final int VIDEO_GPS = 13;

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

		if (localName.equals("original")) {
			video = new OriginalVideo();
			return;
		}
		if (localName.equals("id")) {
			currentState = VIDEO_UUID;
		} else if (localName.equals("artName")) {
			currentState = VIDEO_NAME;
		} else if (localName.equals("originator")) {
			currentState = VIDEO_ORIGINATOR;
		} else if (localName.equals("team")) {
			currentState = VIDEO_TEAM;
		} else if (localName.equals("picUrl")) {
			currentState = VIDEO_PICURL;
		} else if (localName.equals("leadingRole")) {
			currentState = VIDEO_LEADINGROLE;
		} else if (localName.equals("description")) {
			currentState = VIDEO_SUMMARY;
		} else if (localName.equals("viewTimes")) {
			currentState = VIDEO_HITCOUNT;
		} else if (localName.equals("playTime")) {
			currentState = VIDEO_PLAYTIME;
		} else if (localName.equals("definition")) {
			currentState = VIDEO_DEFINITION;
		} else if (localName.equals("uploadTime")) {
			currentState = VIDEO_UPDATATIME;
		} else if (localName.equals("gps")) {
			currentState = VIDEO_GPS;
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Ending the field here means whitespace between tags, which arrives with both codes at 0,
		// is appended to fieldText but sets no field.
		fieldState = 0;
		if (localName.equals("original")) {
			videoInfo.addVideo(this.video);
			video = null;
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		// A nonzero currentState marks the first chunk after a known start tag, so the buffer
		// restarts. A later chunk of the same element restores the code from fieldState. For
		// example, "Hel" then "lo" stores "Hel" and then "Hello".
		if (currentState != 0) {
			fieldState = currentState;
			fieldText.setLength(0);
		} else if (fieldState != 0) {
			currentState = fieldState;
		}
		fieldText.append(ch, start, length);
		String theValue = fieldText.toString();

		// Each case resets currentState to 0; later text chunks of the same element restore it
		// from fieldState and set the field again with all text gathered so far.
		switch (currentState) {
		case VIDEO_UUID:
			video.setResUUID(theValue);
			currentState = 0;
			break;
		case VIDEO_NAME:
			video.setResName(theValue);
			currentState = 0;
			break;
		// Originator, team and leading role are matched, but their text is not stored on the
		// video.
		case VIDEO_ORIGINATOR:
			currentState = 0;
			break;
		case VIDEO_TEAM:
			currentState = 0;
			break;
		case VIDEO_PICURL:
			video.setImgURI(theValue);
			currentState = 0;
			break;
		case VIDEO_LEADINGROLE:
			currentState = 0;
			break;
		case VIDEO_SUMMARY:
			video.setSummary(theValue);
			currentState = 0;
			break;
		case VIDEO_HITCOUNT:
			video.setHitCount(theValue);
			currentState = 0;
			break;
		case VIDEO_PLAYTIME:
			video.setPlayTime(theValue);
			currentState = 0;
			break;
		case VIDEO_DEFINITION:
			try {
				// Blank text leaves the definition unset. Digits are parsed, so "2" gives 2, while
				// text such as "HD" throws NumberFormatException and sets 5. Split text "1" then
				// "2" sets 1 and then 12.
				if (theValue != null && theValue.trim().length() > 0)
					video.setDefinition(Integer.parseInt(theValue));
			} catch (NumberFormatException ex) {
				video.setDefinition(5);
			}
			currentState = 0;
			break;
		case VIDEO_UPDATATIME:
			video.setUpdateTime(theValue);
			currentState = 0;
			break;
		case VIDEO_GPS:
			video.setGps(theValue);
			currentState = 0;
			break;
		default:
			break;
		}
	}

}
