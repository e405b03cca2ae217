/*
 * Collects DVD entries from SAX events into one DVDInfo. Each dvd element becomes a DVD whose
 * fields, such as uuid, name, playTime and advertiseType, come from the text of its child
 * elements. Values are stored as text arrives rather than at the end tag. startElement records a
 * field code, characters appends the chunk to mText and calls the matching DVD setter, and
 * endElement clears the codes. When dvd closes, endElement also adds the DVD to the DVDInfo that
 * getParseData returns.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.entity.DVD;
import com.elritia.mobiletv.entity.DVDInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DVDXmlParser extends DefaultHandler
{
    /**
     * Field code set by the latest start tag. characters clears it after each chunk, and
     * endElement clears it at every end tag.
     */
    private int currentState = 0;

    /**
     * The field whose text is being read, kept across chunks so that a later chunk of the same
     * element still reaches its setter.
     */
    private int textState = 0;

    /**
     * Joined text of the current field; cleared on the first chunk after a field's start tag.
     */
    private StringBuilder mText = new StringBuilder();

    private DVD mDvd;

    private DVDInfo mDvdInfo;

    /**
     * Result of the latest parse; null until startDocument runs.
     */
    public DVDInfo getParseData()
    {
	return mDvdInfo;
    }

    // Identify which state we are currently in. This will
    // allow us to parse XML data correctly.

    final int DVD_UUID = 1; // 点播编号
    final int DVD_NAME = 2; // 点播名称
    final int DVD_AREA = 3; // 国别
    final int DVD_LANGUAGE = 4; // 语言
    final int DVD_DIRECTOR = 5; // 导演
    final int DVD_PROTAGONIST = 6; // 主演
    final int DVD_TYPE = 7; // 资源分类编号
    final int DVD_PALYTIME = 8; // 播放时长
    final int DVD_CREATETIME = 9; // 创建时间
    final int DVD_DEFINITION = 10; // 清晰度
    final int DVD_COVERPIC = 11; // 点播封面图片
    final int DVD_DVDDESC = 12; // 点播简述
    final int DVD_ADVERTISEID = 13; // 广告编号
    final int DVD_ADVERTISETYPE = 14; // 广告类型

    @Override
    public void startDocument() throws SAXException
    {
	// A new DVDInfo for each document.
	mDvdInfo = new DVDInfo();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
        Attributes attributes) throws SAXException
    {
	// Field tags must sit inside a dvd element, since the setters act on mDvd, which is null
	// outside one.
	if (localName.equals("dvd"))
	{
	    mDvd = new DVD();
	}
	else if (localName.equals("uuid"))
	{
	    currentState = DVD_UUID;
	}
	else if (localName.equals("name"))
	{
	    currentState = DVD_NAME;
	}
	else if (localName.equals("area"))
	{
	    currentState = DVD_AREA;
	}
	else if (localName.equals("language"))
	{
	    currentState = DVD_LANGUAGE;
	}
	else if (localName.equals("director"))
	{
	    currentState = DVD_DIRECTOR;
	}
	else if (localName.equals("protagonist"))
	{
	    currentState = DVD_PROTAGONIST;
	}
	else if (localName.equals("type"))
	{
	    currentState = DVD_TYPE;
	}
	else if (localName.equals("playTime"))
	{
	    currentState = DVD_PALYTIME;
	}
	else if (localName.equals("createTime"))
	{
	    currentState = DVD_CREATETIME;
	}
	else if (localName.equals("definition"))
	{
	    currentState = DVD_DEFINITION;
	}
	else if (localName.equals("coverPic"))
	{
	    currentState = DVD_COVERPIC;
	}
	else if (localName.equals("dvdDesc"))
	{
	    currentState = DVD_DVDDESC;
	}
	else if (localName.equals("advertiseId"))
	{
	    currentState = DVD_ADVERTISEID;
	}
	else if (localName.equals("advertiseType"))
	{
	    currentState = DVD_ADVERTISETYPE;
	}

    }

    /**
     * Nothing to finish here, because each DVD is added when its dvd element closes.
     */
    @Override
    public void endDocument() throws SAXException
    {

    }

    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
	// Clearing both codes at every end tag means text between elements, such as indentation,
	// matches no field.
	currentState = 0;
	textState = 0;
	if (localName.equals("dvd"))
	{
	    // mDvd is cleared after being added, so the next DVD starts only at the next dvd start
	    // tag.
	    mDvdInfo.addDVD(mDvd);
	    mDvd = null;
	}
    }

    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
	// Example: the text Hello of a name element arrives as He and llo. On the first chunk the
	// state is DVD_NAME, so textState takes it, mText is cleared and set_name gets He, then the
	// state becomes 0. On the second chunk the state is restored from textState, mText becomes
	// Hello, and set_name(Hello) overwrites the partial value.
	if (currentState != 0)
	{
	    textState = currentState;
	    mText.setLength(0);
	}
	else
	{
	    // Outside any field textState is also 0, so text between elements only grows mText and
	    // reaches no case.
	    currentState = textState;
	}
	mText.append(ch, start, length);
	String theValue = mText.toString();
	// Text chunks of one field are joined, and the field is stored again with the joined text
	// until the field's end tag.
	switch (currentState)
	{
	    case DVD_UUID:
	    {
		mDvd.set_uuid(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_NAME:
	    {
		mDvd.set_name(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_AREA:
	    {
		mDvd.set_area(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_LANGUAGE:
	    {
		mDvd.set_language(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_DIRECTOR:
	    {
		mDvd.set_director(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_PROTAGONIST:
	    {
		mDvd.set_protagonist(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_TYPE:
	    {
		mDvd.set_type(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_PALYTIME:
	    {
		mDvd.set_playTime(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_CREATETIME:
	    {
		mDvd.set_createTime(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_DEFINITION:
	    {
		mDvd.set_definition(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_COVERPIC:
	    {
		mDvd.set_coverPic(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_DVDDESC:
	    {
		// Logs the raw text and the value read back from the DVD, both under the tag onClick.
		DebugUtil.debug("onClick", "theValue------------" + theValue);
		mDvd.set_dvdDesc(theValue);
		DebugUtil.debug("onClick",
		    "onClick------------" + mDvd.get_dvdDesc());
		currentState = 0;
		break;
	    }
	    case DVD_ADVERTISEID:
	    {
		mDvd.set_advertiseId(theValue);
		currentState = 0;
		break;
	    }
	    case DVD_ADVERTISETYPE:
	    {
		mDvd.set_advertiseType(theValue);
		currentState = 0;
		break;
	    }
	}
    }

}
