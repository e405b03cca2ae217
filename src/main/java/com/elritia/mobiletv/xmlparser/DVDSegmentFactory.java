/*
 * Fetches an XML document over HTTP and parses it with a SAX reader whose content handler, a
 * DVDSegmentFactoryHandler, gathers DVDSegmentInfo records. The constructor wires the parser,
 * handler and reader once. Each exitsURL call fetches one URL, parses the body and stores the
 * handler's list, which getList returns.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.entity.DVDSegmentInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DVDSegmentFactory
{
    private HttpURLConnection conn = null;
    private ArrayList<DVDSegmentInfo> list;

    private SAXParserFactory factory = SAXParserFactory.newInstance();
    private SAXParser parser;
    private DVDSegmentFactoryHandler factoryHandler;
    private XMLReader reader;

    public DVDSegmentFactory()
    {
	// A failure in this block is swallowed and leaves reader null, so every later exitsURL call
	// ends in its catch block and returns false.
	try
	{
	    // Namespace awareness makes the parser pass element names in localName, which the handler
	    // matches on.
	    factory.setNamespaceAware(true);
	    parser = factory.newSAXParser();
	    factoryHandler = new DVDSegmentFactoryHandler();
	    reader = parser.getXMLReader();
	    reader.setContentHandler(factoryHandler);
	    // Do not resolve external entities in downloaded XML
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}
	catch (Exception e)
	{

	}
    }

    // 检查URL所指向的字符串是否可以连接
    public boolean exitsURL(String pathUrl)
    {
	boolean result = false;
	try
	{
	    URL url = new URL(pathUrl);
	    conn = (HttpURLConnection) url.openConnection();
	    conn.setRequestProperty("Charset","UTF-8");
	    conn.setConnectTimeout(3000);
	    conn.connect();
	    // Only status 200 leads to parsing. The method returns true only after the whole body has
	    // parsed; any exception, including a parse error, yields false.
	    if (conn.getResponseCode() == 200)
	    {
		reader.parse(new InputSource(conn.getInputStream()));
		// A call that fails before this point leaves the earlier list in place.
		setList(factoryHandler.getList());
		
		conn.disconnect();
		
		result = true;
	    }
	    else
	    {
		result = false;
	    }
	}
	catch (Exception e)
	{

	}
	return result;
    }

    /**
     * @return the list
     */
    public ArrayList<DVDSegmentInfo> getList()
    {
	return list;
    }

    /**
     * @param list
     *            the list to set
     */
    public void setList(ArrayList<DVDSegmentInfo> list)
    {
	this.list = list;
    }

}
