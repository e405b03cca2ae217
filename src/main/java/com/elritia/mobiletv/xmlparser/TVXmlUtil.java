/*
 * Two helpers that run a SAX parse with a handler supplied by the caller: xmlParser reads from a
 * URL stream, and xmlParserLocal reads from a file path; any exception propagates to the caller.
 */
package com.elritia.mobiletv.xmlparser;

import java.io.File;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

//工具解析xml数据方法
public class TVXmlUtil {
	
	public static  void xmlParser(URL url, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill in localName, which the handlers match on; without
		// it, localName can be empty.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader xmlReader = parser.getXMLReader();
		
		xmlReader.setContentHandler(handler);
		// external entities of the downloaded document are never loaded
		xmlReader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		InputSource is = new InputSource(url.openStream());
		xmlReader.parse(is);
	}
	
	public static  void xmlParserLocal(String url, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		// Here url is a file system path, not a URL.
		File f = new File(url);
		parser.parse(f, handler);
	}
}
