/*
 * SAX handler that turns advertise elements into ADVideo objects collected in one ADVideoInfo.
 * startDocument creates the ADVideoInfo, each advertise start tag creates a new ADVideo, and each
 * advertise end tag adds it to the info. In between, startElement maps a known field tag to a
 * state number, and characters writes that field's text through the matching ADVideo setter and
 * resets the state to 0. Tags are matched by localName, which SAX fills in when namespace
 * processing is on. getParseData returns the collected info once parsing ends.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.entity.ADVideo;
import com.elritia.mobiletv.entity.ADVideoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ADXmlParser extends DefaultHandler {
	/**
	 * 需要遍历的节点
	 */
	
	final int AD_UUID = 1;
	final int AD_NAME = 2;
	final int AD_PICTUREUEL = 3;
	final int AD_DESC = 4;
	final int AD_UPLOADTIME = 5;
	final int AD_PALYTIME = 6;
	final int AD_GRADE = 7;
	final int AD_ID = 8;
	final int AD_ADVERTISETYPE = 9;
	final int AD_PIC_URL = 10;
	final int AD_LINK=11;
	final int AD_AREA = 12;
	final int  AD_LANGUAGE=13;
	final int AD_DIRECTOR = 14;
	final int  AD_PROTAGONIST=15;
	final int  AD_TYPE=16;
	final int  AD_CREATETIME=17;
	final int AD_DEFINITION = 18;
	final int  AD_COVERPIC=19;
	final int  AD_DVDDESC= 20;
	
	/**
	 * These three states are set by startElement but have no case in characters, so their text is
	 * never stored.
	 */
	final int ADVERTISE_MEDIA_TYPE = 21;
	final int ADVERTISE_OTHER_URL = 22;
	final int ADVERTISE_POSITION = 23;
	/**
	 * 该类的对象，用来存放解析出来的数据
	 */
	private ADVideoInfo advnfo;
	/**
	 * ADVideo being filled between an advertise start tag and its end tag; null before the first
	 * advertise and after each end tag.
	 */
	private ADVideo adv;
	
	
	/**
	 * 记录当前的位置
	 */
	private int currentState = 0;

	/**
	 * Text of the current field so far, and the state it belongs to
	 */
	private StringBuilder text = new StringBuilder();
	private int textState = 0;
	
	/**
	 * 返回解析的对象
	 */
	public ADVideoInfo getParseData(){
		return advnfo;
	}

	/**
	 * 解析文档开始时调用，该方法只调用一次，因此在此处做一些初始化工作
	 */
	@Override
	public void startDocument() throws SAXException {
		advnfo = new ADVideoInfo();
	}
	
	/**
	 * 解析到元素开始标签时调用，参数有namespaceURI（命名空间）、loalName（元素本身名称，不带命名空间前缀）
	 * rawName（带命名空间的名称）、attributes（该元素的属性）
	 */
	@Override
	public void startElement(String uri, String localName, String rawName,
			Attributes attributes) throws SAXException {
		// Only advertise creates an object; the other listed tags just select a state, and any tag
		// not listed leaves currentState as it is.
		if (localName.equals("advertise")) 
		{
			adv = new ADVideo();         
		}     
		else if (localName.equals("linkUrl")) {
			currentState = AD_LINK;
        }
		else if (localName.equals("uuid")) {
			currentState = AD_UUID;
        } else if (localName.equals("name")) {
        	currentState = AD_NAME;
        } else if (localName.equals("pictureURL")) {
        	currentState = AD_PICTUREUEL;
        } else if (localName.equals("videoDesc")) {
        	currentState = AD_DESC;
        } else if (localName.equals("uploadTime")) {
        	currentState = AD_UPLOADTIME;
        } else if (localName.equals("playTime")) {
        	currentState = AD_PALYTIME;
        } else if (localName.equals("grade")) {
        	currentState = AD_GRADE;
        } else if (localName.equals("advertiseId")) {
        	currentState  = AD_ID;
        } else if (localName.equals("advertiseType")) {
        	currentState = AD_ADVERTISETYPE;
        } else if (localName.equals("advertisePicUrl")) {
        	currentState = AD_PIC_URL;
        }
        else if (localName.equals("area")) {
        	currentState =AD_AREA;
        }
        else if (localName.equals("language")) {
        	currentState =AD_LANGUAGE;
        }
        else if (localName.equals("director")) {
        	currentState =AD_DIRECTOR;
        }
        else if (localName.equals("protagonist")) {
        	currentState =AD_PROTAGONIST;
        }
        else if (localName.equals("type")) {
        	currentState =AD_TYPE;
        }
        else if (localName.equals("createTime")) {
        	currentState =AD_CREATETIME;
        }
        else if (localName.equals("definition")) {
        	currentState =AD_DEFINITION;
        }
        else if (localName.equals("coverPic")) {
        	currentState =AD_COVERPIC;
        }
        else if (localName.equals("dvdDesc")) {
        	currentState =AD_DVDDESC;
        }
        else if (localName.equals("mediaType")) {
        	currentState =ADVERTISE_MEDIA_TYPE;
        }
        
        else if (localName.equals("otherUrl")) {
        	currentState =ADVERTISE_OTHER_URL;
        }
        
        else if (localName.equals("position")) {
        	currentState =ADVERTISE_POSITION;
        }
	}
	
	@Override
	public void endDocument() throws SAXException {
	}

	/**
	 * 解析到元素结束标签时调用，参数同startElement方法
	 */	
	@Override
	public void endElement(String uri, String localName, String rawName)
			throws SAXException {
		if (localName.equals("advertise")) {
			// Advertises are added in document order. Clearing adv means later field text outside
			// an advertise cannot reach this object.
			advnfo.addADVideo(adv);
			adv = null;
        }
		// For example, the newline after a closing name tag reaches characters with both states 0
		// and falls to default without being stored.
		textState = 0;
		
	}
	
	/**
	 * 获取元素之间的值，第一个参数是整个xml文档的文本，第二个参数是相对于该文档开头的偏移量，
	 * 第三个参数是字符数
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node over several calls. Later chunks are appended to the text
		// so far and the whole value is stored again.
		if (currentState == 0) {
			// Continuation chunk: the field's state is restored and the text kept. For example,
			// "Foo &amp; Bar" in a name tag may arrive as "Foo ", "&" and " Bar", storing "Foo ",
			// then "Foo &", and finally "Foo & Bar".
			currentState = textState;
		} else {
			// A nonzero state means a field tag has just opened, so the text left from the
			// previous field is discarded.
			text.setLength(0);
		}
		text.append(ch, start, length);
		textState = currentState;
		String theValue = text.toString();
		// Every handled case stores the value and resets currentState to 0, which marks the next
		// chunk of the same text as a continuation.
		switch (currentState) {
		
		case AD_UUID:
			adv.set_uuid(theValue);
			currentState = 0;
			break;
        case AD_NAME:
        	adv.set_name(theValue);
        	currentState = 0;
			break;
        case AD_PICTUREUEL:
        	adv.set_pictureURL(theValue);
        	currentState = 0;
			break;
        case AD_DESC:
        	adv.set_videoDesc(theValue);
        	currentState = 0;
			break;
        case AD_UPLOADTIME:
        	adv.set_uploadTime(theValue);
			currentState = 0;
			break;
        case AD_PALYTIME:
        	adv.set_playTime(theValue);
        	currentState = 0;
			break;
        case AD_GRADE:
        	adv.set_grade(theValue);
        	currentState = 0;
			break;
        case AD_ID:
        	 // Only this case and AD_PIC_URL check adv for null, so advertiseId and
        	 // advertisePicUrl text found outside an advertise element is dropped.
        	 if (adv != null)
				 {
				 adv.set_advertiseId(theValue);
				 }
			currentState = 0;
			break;
        case AD_ADVERTISETYPE:
        	
        	adv.set_advertiseType(theValue);
        	currentState = 0;
			break;
        case AD_PIC_URL:
        	 if (adv != null)
				 {
        		 adv.set_advertisePicUrl(theValue);
				 }
        	
			currentState = 0;
			break;
       
        case AD_LINK:
        	adv.set_adlink(theValue);
			currentState = 0;
			break;
		case AD_AREA:
			adv.set_area(theValue);
        	currentState =0;
        	break;
		case AD_LANGUAGE:
			adv.set_language(theValue);
        	currentState = 0;
        	break;
		case AD_DIRECTOR:
			adv.set_director(theValue);
        	currentState = 0;
        	break;
		case  AD_PROTAGONIST:
			adv.set_protagonist(theValue);
        	currentState = 0;
        	break;
		case AD_TYPE:
			adv.set_type(theValue);
        	currentState = 0;
        	break;
		case  AD_CREATETIME:
			adv.set_createTime(theValue);
        	currentState = 0;
        	break;
		case AD_DEFINITION : 
			adv.set_definition(theValue);
			currentState = 0;
        	break;
		case  AD_COVERPIC:
			adv.set_coverPic(theValue);
        	currentState = 0;
        	break;
		case   AD_DVDDESC:
			adv.set_dvdDesc(theValue);
        	currentState = 0;
        	break;
		// default leaves currentState unchanged, so an unhandled state stays set until the next
		// listed tag replaces it.
		default:
			break;
		}
		
	}
}
