/*
 * Fetches an XML list over HTTP and parses it into DVDInfo items with a DVDFactoryHandler. The
 * constructor builds one namespace-aware SAX reader bound to that handler. exitsURL downloads a
 * URL and parses the body only on a 200 response, then stores the handler's list, which getList
 * returns afterwards.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.widget.DVDInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class DVDFactory {

	private HttpURLConnection conn = null;
	private SAXParserFactory factory = SAXParserFactory.newInstance();
	private SAXParser parser;
	private DVDFactoryHandler factoryHandler;
	private XMLReader reader;
	

	private ArrayList<DVDInfo> list;

	/**
	 * Setup errors are caught and leave reader null; a later exitsURL call then fails inside its
	 * catch and returns false.
	 */
	public DVDFactory() {
		try {
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
			factoryHandler = new DVDFactoryHandler();
			reader = parser.getXMLReader();
			reader.setContentHandler(factoryHandler);
			// do not resolve external entities from downloaded XML
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only after a 200 response has been parsed. On any other code or exception it
	 * returns false and list keeps its previous value. The connect timeout is 3000 ms.
	 */
	public boolean exitsURL(String pathUrl)  {
		try {
			URL url = new URL(pathUrl);
			conn = ((HttpURLConnection) url.openConnection());
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(3000);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				reader.parse(new InputSource(conn.getInputStream()));
				setList(factoryHandler.getList());
				conn.disconnect();
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return the list
	 */
	public ArrayList<DVDInfo> getList() {
		return list;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(ArrayList<DVDInfo> list) {
		this.list = list;
	}
}
