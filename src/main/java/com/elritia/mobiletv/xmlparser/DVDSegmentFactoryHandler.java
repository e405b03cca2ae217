/*
 * Turns SAX events into a list of DVDSegmentInfo records, one for each segment element, with uuid,
 * name, desc, playTime and imageUrl text. startElement chooses a state code and starts a new text
 * buffer, and characters appends text to it. endElement passes the buffer to the setter that
 * matches the state, then sets the state back to 0. Closing segment adds the current record to a
 * list created in startDocument and read through getList.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.entity.DVDSegmentInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DVDSegmentFactoryHandler extends DefaultHandler
{

    // Identify which state we are currently in. This will
    // allow us to parse XML data correctly.
    private final int uuid     = 1;
    private final int name     = 2;
    private final int desc     = 3;
    private final int playTime = 4;
    private final int imageUrl = 5;

    // This variable keeps track of which state we are in.
    private int currentState = 0;

    /**
     * Null until startDocument runs; holds records in the order their segment elements close.
     */
    private ArrayList<DVDSegmentInfo> list = null;
    /**
     * Set only when segment opens, so field tags outside a segment element have no record to fill.
     */
    private DVDSegmentInfo data = null;

    private StringBuilder sb = null;

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
	// Text may arrive in several chunks; appending joins them before endElement reads the buffer.
	String buff = new String(ch, start, length);
	sb.append(buff);
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    @Override
    public void endDocument() throws SAXException
    {
	setList(list);
	super.endDocument();
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
	// Example: <segment><uuid>s7</uuid><playTime>90</playTime></segment> yields one record with
	// uuid s7 and playTime 90.
	if (localName.equals("segment"))
	{
	    list.add(data);
	    currentState = 0;
	}
	else
	{
	    // State 0 matches no case, so end tags of unlisted children and of container elements
	    // write nothing.
	    switch (currentState)
	    {
		case uuid:
		{
		    data.setUuid(sb.toString());
		    currentState = 0;
		    break;
		}
		case name:
		{
		    data.setName(sb.toString());
		    currentState = 0;
		    break;
		}
		case desc:
		{
		    data.setDesc(sb.toString());
		    currentState = 0;
		    break;
		}
		case playTime:
		{
		    data.setPlayTime(sb.toString());
		    currentState = 0;
		    break;
		}
		case imageUrl:
		{
		    data.setImageUrl(sb.toString());
		    currentState = 0;
		    break;
		}
	    }
	}
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    @Override
    public void startDocument() throws SAXException
    {
	// A new list per parse, so repeated parses with one handler do not mix records.
	list = new ArrayList<DVDSegmentInfo>();
	super.startDocument();
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     * java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName,
        Attributes attributes) throws SAXException
    {
	// A new buffer per start tag keeps whitespace and the text of earlier elements out of the next
	// field.
	sb = null;
	sb = new StringBuilder();
	if (localName.equals("segment"))
	{
	    data = new DVDSegmentInfo();
	    currentState = 0;
	}
	else
	{
	    if (localName.equals("uuid"))
	    {
		currentState = uuid;
	    }
	    else
	    {
		if (localName.equals("name"))
		{
		    currentState = name;
		}
		else
		{
		    if (localName.equals("desc"))
		    {
			currentState = desc;
		    }
		    else
		    {
			if (localName.equals("playTime"))
			{
			    currentState = playTime;
			}
			else
			{
			    if (localName.equals("imageUrl"))
			    {
				currentState = imageUrl;
			    }
			    else
			    {
				// Unlisted tags keep the current state, and DefaultHandler does nothing with them.
				super.startElement(uri, localName, qName,
				    attributes);

			    }
			}
		    }
		}
	    }
	}
    }

    /**
     * @return the list
     */
    public ArrayList<DVDSegmentInfo> getList()
    {
	// Null before any parse.
	return list;
    }

    /**
     * @param list
     *            the list to set
     */
    private void setList(ArrayList<DVDSegmentInfo> list)
    {
	this.list = list;
    }

}
