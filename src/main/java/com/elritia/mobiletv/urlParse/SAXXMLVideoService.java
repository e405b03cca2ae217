package com.elritia.mobiletv.urlParse;

import com.elritia.mobiletv.entity.VideoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the address list of a parsed video page: the text of each U element is an address, the
 * text of the mode element (or a mode attribute) is the type of the addresses, e.g. DIRECT.
 */
public class SAXXMLVideoService extends DefaultHandler {
	private final VideoInfo videoInfo = new VideoInfo();
	private final StringBuilder text = new StringBuilder();

	public VideoInfo getVideoInfo() {
		return videoInfo;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		// A mode attribute on any element sets the type; a later mode element or attribute
		// overrides it.
		String mode = attributes.getValue("mode");
		if (mode != null) {
			videoInfo.setType(mode.trim());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node across several calls, so the pieces are appended.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// localName is empty when the parser is not namespace aware; qName then holds the tag.
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		if ("U".equals(name) && value.length() > 0) {
			videoInfo.getAddrList().add(value);
		} else if ("mode".equals(name) && value.length() > 0) {
			videoInfo.setType(value);
		}
		text.setLength(0);
	}
}
