/*
 * SAX handler that turns a live-channel XML list into TVLive objects and stores them in a
 * TVLiveInfo list and in a map keyed by channel name. startElement opens a new TVLive on each live
 * element and records the current tag. characters buffers the text of known child tags into temp,
 * and endElement copies temp into the matching field and clears it. The end of a live element
 * closes the channel and stores it. Callers read the results through getParseData and
 * getTVliveMapFromXml after parsing; both are rebuilt at each startDocument.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.entity.TVLive;
import com.elritia.mobiletv.entity.TVLiveInfo;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//解析直播频道返回的xml数据
public class TVLiveXmlParser extends DefaultHandler {
	private TVLiveInfo mLiveInfo;
	private TVLive mLive;
	private int currentState = 0;
	private TVLive mSubLive;

	// tag value....
	final int LIVE_ID = 1;
	final int SUBLIVE_ID = 11;
	final int LIVE_NAME = 2;
	final int SUBLIVE_NAME = 22;
	final int LIVE_PICTURE = 3;
	final int SUBLIVE_PICTURE = 33;
	final int LIVE_TYPE = 5;
	final int SUBLIVE_TYPE = 55;
	final int LIVE_SCALABLE = 6;
	final int SUBLIVE_SCALABLE = 66;

	final int WEB_URL = 67;
	Map<String, TVLive> tvLiveMap;
	
	public TVLiveInfo getParseData() {
		return mLiveInfo;
	}
	
	public Map<String, TVLive> getTVliveMapFromXml(){
		return tvLiveMap;
	}

	@Override
	public void startDocument() throws SAXException {
		mLiveInfo = new TVLiveInfo();
		 tvLiveMap = new HashMap<String , TVLive>();
	}

	/**
	 * preTag is the tag whose text is being buffered; temp accumulates the text because SAX may
	 * split one text node across several characters calls.
	 */
	String preTag = "";
	String temp = "";	

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("live")) {
			mLive = new TVLive();
		}
		preTag = localName;
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {	
		String theValue = new String(ch, start, length);		
		// Text is kept only inside a live element and only for the listed child tags; whitespace
		// between tags is dropped because endElement sets preTag to null.
		if (mLive != null) {
			if ("uuid".equals(preTag)) {
				temp += theValue;			
			} else if ("name".equals(preTag)) {
				temp += theValue;				
			} else if ("pictureUrl".equals(preTag)) {
				temp += theValue;		
			} else if ("type".equals(preTag)) {
				temp += theValue;				
			} else if ("scalable".equals(preTag)) {
				temp += theValue;				
			} else if ("desc".equals(preTag)) {
				temp += theValue;				
			}else if ("webUrl1".equals(preTag)) {
				temp += theValue;				
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Besides setting the id, a uuid also builds the channel's play URL and saves the id
		// through Constant.setIdValue, so after parsing that holds the last channel's uuid.
		if (mLive != null && "uuid".equals(localName)) {
			mLive.set_id(temp);
			mLive.set_liveUrl("http://tvserver.example:8077/p/req_live?mv=a3&liveUuid=" + temp + "&deviceType=1");
			Constant.setIdValue(temp);//把id保存到全局常量
			temp = "";
		} else if (mLive != null && "name".equals(localName)) {			
			mLive.set_name(temp);
			temp = "";
		} else if (mLive != null && "pictureUrl".equals(localName)) {		
			mLive.set_picture(temp);
			temp = "";
		} else if (mLive != null && "type".equals(localName)) {		
			mLive.set_type(temp);
			temp = "";
		} else if (mLive != null && "scalable".equals(localName)) {
			mLive.set_scalable(temp);
			temp = "";
		} else if (mLive != null && "desc".equals(localName)) {
			// The desc text is buffered but discarded.
			temp = "";
		} else if (mLive != null && "live".equals(localName)) {
			mLiveInfo.addLive(mLive);
			// Channels with the same name both stay in the list, but the map keeps only the later
			// one.
			tvLiveMap.put(mLive.get_name(), mLive);
			mLive = null;
		}else if (mLive != null && "webUrl1".equals(localName)) {			
			mLive.set_webUrl(temp);
			temp = "";
		} 
		preTag = null;
	}
}
