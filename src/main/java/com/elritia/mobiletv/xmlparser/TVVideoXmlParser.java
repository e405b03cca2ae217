/*
 * SAX handler that builds a TVVideoInfo page from a video-list XML. Page numbers go to the info
 * object, and each video or advertise element becomes a TVVideo that is added when the element
 * closes. startElement maps each recognised tag, including alternate names such as tvUuid or
 * picUrl, to a state code. characters writes the text to the field that the state selects, and
 * endElement finishes the item. currentState, pendingState and text together let a value split
 * across several characters calls be put back together; getParseData returns the result, which
 * each startDocument recreates.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.entity.TVVideo;
import com.elritia.mobiletv.entity.TVVideoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//解析视频列表返回的xml数据
public class TVVideoXmlParser extends DefaultHandler {

	private TVVideoInfo videoInfo;
	private TVVideo video;
	private int currentState = 0;
	/**
	 * pendingState remembers the state of the element whose text is in progress after currentState
	 * has been reset to 0; endElement clears it.
	 */
	private int pendingState = 0;
	private StringBuilder text = new StringBuilder();
	
	//tag value....
	final int CURRENT_PAGE = 1;
	final int TOTAL_PAGES = 2;
	final int VIDEO_NAME = 3;
	final int VIDEO_PICTURE_URL = 4;
	final int VIDEO_DESC = 6;
	final int VIDEO_UPLOAD_TIME = 7;
	final int VIDEO_DURATION = 8;
	final int VIDEO_VIEW_TIMES = 9;
	final int VIDEO_GRADE = 10;
	final int VIDEO_UUID = 11;
	final int AD_ID = 12;
	final int AD_TYPE = 13;
	final int AD_PIC_URL = 14;
	
	public TVVideoInfo getParseData() {
		return videoInfo;
	}

	@Override
	public void startDocument() throws SAXException {
		videoInfo = new TVVideoInfo();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("curPage")) {
			currentState = CURRENT_PAGE;
		}else if (localName.equals("totalPages")) {
			currentState = TOTAL_PAGES;
		}else if (localName.equals("video")) {
			video = new TVVideo();
		}else if (localName.equals("advertise")) {  //广告
			video = new TVVideo();
		}else if (localName.equals("uuid") || localName.equals("tvUuid")) {
			currentState = VIDEO_UUID;
		}else if (localName.equals("name") || localName.equals("tvName")) {
			currentState = VIDEO_NAME;
		}else if (localName.equals("pictureURL") || localName.equals("picUrl")) {
			currentState = VIDEO_PICTURE_URL;
		}else if(localName.equals("advertiseId")){  //广告
			currentState = AD_ID;
		}else if (localName.equals("advertiseType")) {
			currentState = AD_TYPE;
		}else if (localName.equals("videoDesc")) {
			currentState = VIDEO_DESC;
		}else if (localName.equals("uploadTime")) {
			currentState = VIDEO_UPLOAD_TIME;
		}else if (localName.equals("playTime")) {
			currentState = VIDEO_DURATION;
		}else if (localName.equals("viewTimes")) {
			currentState = VIDEO_VIEW_TIMES;
		}else if (localName.equals("grade")) {
			currentState = VIDEO_GRADE;
		}else if (localName.equals("advertisePicUrl")) { //广告
			currentState = AD_PIC_URL;
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// A currentState of 0 means a continuation chunk, so pendingState is restored and the
		// earlier text is kept; a nonzero state means text for a newly opened element, so the
		// buffer is cleared. For a name split as "Fo" then "o", the first call stores "Fo" and
		// resets the state to 0, and the second call restores state 3 and stores "Foo". Whitespace
		// after an end tag restores state 0 and matches no case.
		if (currentState == 0) {
			currentState = pendingState;
		} else {
			pendingState = currentState;
			text.setLength(0);
		}
		text.append(ch, start, length);
		String theValue = text.toString();
		// Each state resets to 0 after a chunk; later chunks of the same element are appended and
		// the whole value is stored again.
		switch (currentState) {
		case CURRENT_PAGE:
			// Page numbers are trimmed and then parsed; non-numeric text throws
			// NumberFormatException, which ends the parse.
			videoInfo.setCurrentPage(Integer.valueOf(theValue.trim()));
			currentState = 0;
			break;
		case TOTAL_PAGES:
			videoInfo.setTotalPage(Integer.valueOf(theValue.trim()));
			currentState = 0;
			break;
		case VIDEO_NAME:
			video.set_title(theValue);
			currentState = 0;
			break;
		case VIDEO_PICTURE_URL:
			video.set_imageURL(theValue);
			currentState = 0;
			break;
		case VIDEO_DESC:
			video.set_description(theValue);
			currentState = 0;
			break;
		case VIDEO_UPLOAD_TIME:
			video.set_uploadTime(theValue);
			currentState = 0;
			break;
		case VIDEO_DURATION:
			video.set_duration(theValue);
			currentState = 0;
			break;
		case VIDEO_VIEW_TIMES:
			video.set_viewTimes(theValue);
			currentState = 0;
			break; 
		case VIDEO_GRADE:
			video.set_grade(theValue);
			currentState = 0;
			break;
		case VIDEO_UUID:
			// The uuid also sets the play path built from it and is saved through
			// Constant.setIdValue, which ends up holding the last video's uuid.
			video.set_uuid(theValue);
			video.set_path("http://tvserver.example:8077/p/req_video?mv=a3&videoUuid="+theValue+"&deviceType=1&cfFlag=WTV");
			//把id保存到全局常量
			Constant.setIdValue(theValue);
			currentState = 0;
			break;
		case AD_ID:
			video.set_advertiseId(theValue);
			currentState = 0;
			break;
		case AD_TYPE:
			video.set_advertiseType(theValue);
			currentState = 0;
			break;
		case AD_PIC_URL:
			video.set_advertiseURL(theValue);
			currentState = 0;
			break;	
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing pendingState here keeps text that follows a closed element from being taken as
		// a continuation of that element.
		pendingState = 0;
		// Video and advertise elements are stored the same way; they differ only in which fields
		// their children set.
		if (localName.equals("video")) {
			videoInfo.addVideo(video);
			video = null;
		}else if (localName.equals("advertise")) {
			videoInfo.addVideo(video);
			video  = null;
		}
	}
	@Override
	public void endDocument() throws SAXException {
	}
}
