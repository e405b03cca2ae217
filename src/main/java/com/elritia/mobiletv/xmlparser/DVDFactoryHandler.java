/*
 * Builds a list of DVDInfo records from SAX events, one record for each movies element, with text
 * fields such as uuid, name, area, score, years and hits. startElement picks a state code from the
 * tag name and starts a new text buffer. characters appends text to that buffer. endElement then
 * passes the buffered text to the DVDInfo setter for the current state. Closing a movies element
 * appends the record being filled to a list that startDocument creates and getList returns. All
 * parse state lives in instance fields, so one handler serves one parse at a time.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.widget.DVDInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class DVDFactoryHandler extends DefaultHandler
{
    
    // Identify which state we are currently in. This will
    // allow us to parse XML data correctly.
    private final int uuid        = 1;
    private final int name        = 2;
    private final int area        = 3;
    private final int language    = 4;
    private final int director    = 5;
    private final int protagonist = 6;
    private final int type        = 7;
    private final int createTime  = 8;
    private final int definition  = 9;
    private final int coverPic    = 10;
    private final int dvdDesc     = 11;
    private final int enName     = 12;
    private final int score     = 13;
    private final int years     = 14;
    private final int hits     = 15;
    
    /**
     * Records in the order their movies elements close; null until startDocument runs.
     */
    private ArrayList<DVDInfo> list = null;
    /**
     * Set only when a movies element opens and not cleared after it is added, so field elements
     * must lie inside a movies element.
     */
    private DVDInfo data = null;
    
    // This variable keeps track of which state we are in.
    private int currentState = 0;
    /**
     * Holds only the text read since the latest start tag; replaced at every startElement.
     */
    private StringBuilder sb = null;

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
	// A parser may split one element's text over several calls, so the chunks are appended here
	// and read whole in endElement.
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
	// Example: <movies><uuid>a1</uuid><name>X</name></movies> yields one DVDInfo with uuid a1 and
	// name X, added here when movies closes.
	if (localName.equals("movies"))
	{
	    list.add(data);
	    currentState = 0;
	}
	else
	{
	    // Each field sets the state back to 0, so a later end tag cannot write its own text into
	    // the same field. With <name>X</name><extra>y</extra>, closing extra finds state 0 and
	    // changes nothing; if the state were kept, the name would become y.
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
		case area:
		{
		    data.setArea(sb.toString());
		    currentState = 0;
		    break;
		}
		case language:
		{
		    data.setLanguage(sb.toString());
		    currentState = 0;
		    break;
		}
		case director:
		{
		    data.setDirector(sb.toString());
		    currentState = 0;
		    break;
		}
		case protagonist:
		{
		    data.setProtagonist(sb.toString());
		    currentState = 0;
		    break;
		}
		case type:
		{
		    data.setType(sb.toString());
		    currentState = 0;
		    break;
		}
		case createTime:
		{
		    data.setCreateTime(sb.toString());
		    currentState = 0;
		    break;
		}
		case definition:
		{
		    data.setDefinition(sb.toString());
		    currentState = 0;
		    break;
		}
		case coverPic:
		{
		    data.setCoverPic(sb.toString());
		    currentState = 0;
		    break;
		}
		case dvdDesc:
		{
		    data.setDvdDesc(sb.toString());
		    currentState = 0;
		    break;
		}
		case enName:
		{
		    data.setEnName(sb.toString());
		    currentState = 0;
		    break;
		}
		case score:
		{
			data.setScore(sb.toString());
		    currentState = 0;
		    break;
		}
		case years:
		{
			data.setYears(sb.toString());
		    currentState = 0;
		    break;
		}
		case hits:
		{
			data.setHits(sb.toString());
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
	// A fresh list per document, so a second parse with the same handler does not append to the
	// list returned by the first.
	list = new ArrayList<DVDInfo>();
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
	// A new buffer here drops whitespace between tags and the text of earlier elements before the
	// new element's text arrives.
	sb = null;
	sb = new StringBuilder();
	if (localName.equals("movies"))
	{
	    data = new DVDInfo();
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
		    if (localName.equals("area"))
		    {
			currentState = area;
		    }
		    else
		    {
			if (localName.equals("language"))
			{
			    currentState = language;
			}
			else
			{
			    if (localName.equals("director"))
			    {
				currentState = director;
			    }
			    else
			    {
				if (localName.equals("protagonist"))
				{
				    currentState = protagonist;
				}
				else
				{
				    if (localName.equals("type"))
				    {
					currentState = type;
				    }
				    else
				    {
					if (localName.equals("createTime"))
					{
					    currentState = createTime;
					}
					else
					{
					    if (localName.equals("definition"))
					    {
						currentState = definition;
					    }
					    else
					    {
						if (localName.equals("coverPic"))
						{
						    currentState = coverPic;
						}
						else
						{
						    if (localName.equals("dvdDesc"))
						    {
							currentState = dvdDesc;
						    }
						    else
						    {
						    	if(localName.equals("enName"))
						    	{
						    		currentState = enName;
						    	}
						    	else
						    	{
						    		if(localName.equals("score"))
						    		{
						    			currentState = score;
						    		}
						    		else
						    		{
						    			if(localName.equals("years"))
						    			{
						    				currentState = years;
						    			}
						    			else
						    			{
						    				if(localName.equals("hits"))
						    				{
						    					currentState = hits;
						    				}
						    				else
						    				{
						    					// Unlisted tags leave the state as it was and go to
						    					// DefaultHandler, which ignores them. Inside
						    					// <name><b>x</b></name> the state stays name, so
						    					// closing b sets the name to x, and closing name
						    					// then finds state 0.
						    					super.startElement(uri,localName,qName,attributes);
						    				}
						    			}
						    		}
						    	}
						    }
						}
					    }
					}
				    }
				}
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
    public ArrayList<DVDInfo> getList()
    {
	// Null before the first parse; afterwards it holds the list built by the latest parse.
	return list;
    }

    /**
     * @param list the list to set
     */
    private void setList(ArrayList<DVDInfo> list)
    {
	this.list = list;
    }

}
