package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.entity.DVDHeadInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one DVDHeadInfo per "advertise" element from its linkUrl and
 * advertisePicUrl children.
 */
public class DVDHeadFactoryHandler extends DefaultHandler
{
    // Identify which state we are currently in. This will
    // allow us to parse XML data correctly.
    private final int linkUrl = 1;
    private final int advertisePicUrl = 2;

    // This variable keeps track of which state we are in.
    private int currentState = 0;

    private ArrayList<DVDHeadInfo> list = null;
    private DVDHeadInfo data = null;

    private StringBuilder sb = null;

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
	String buff = new String(ch, start, length);
	// Text can arrive in several pieces, so it is accumulated until the end tag.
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
	if (localName.equals("advertise"))
	{
	    // Added when "advertise" closes. An advertise with no field children still adds an entry
	    // whose fields are unset.
	    list.add(data);
	    currentState = 0;
	}
	else
	{
	    // After a field is stored, state returns to 0, so the closing of a wrapper element does
	    // not overwrite the last field.
	    switch (currentState)
	    {
		case linkUrl:
		{
		    data.setLinkUrl(sb.toString());
		    currentState = 0;
		    break;
		}
		case advertisePicUrl:
		{
		    data.setPicUrl(sb.toString());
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
	// Created on every parse, so the list returned by getList belongs to the latest document.
	list = new ArrayList<DVDHeadInfo>();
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
	sb = null;
	// A fresh buffer at each start tag keeps only the text of the innermost element that was
	// opened last.
	sb = new StringBuilder();
	if (localName.equals("advertise"))
	{
	    data = new DVDHeadInfo();
	    currentState = 0;
	}
	else
	{
	    if (localName.equals("linkUrl"))
	    {
		currentState = linkUrl;
	    }
	    else
	    {
		if (localName.equals("advertisePicUrl"))
		{
		    currentState = advertisePicUrl;
		}
		else
		{
		    super.startElement(uri, localName, qName, attributes);
		}
	    }
	}
    }

    /**
     * @return the list
     */
    public ArrayList<DVDHeadInfo> getList()
    {
	return list;
    }

    /**
     * @param list
     *            the list to set
     */
    private void setList(ArrayList<DVDHeadInfo> list)
    {
	this.list = list;
    }
}
