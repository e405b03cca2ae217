/*
 * Parses a two-level catalog into a TVCategoryInfo. Each catalog element becomes a TVCategory
 * added at its end tag, and each subcatalog inside it becomes a TVSubcategory added to that
 * category at its own end tag. isSubCategory decides whether uuid, name and pictureUrl fill the
 * subcategory or the category. characters stores the buffer's full text into the field chosen by
 * startElement.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.entity.TVCategory;
import com.elritia.mobiletv.entity.TVCategoryInfo;
import com.elritia.mobiletv.entity.TVSubcategory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TVCategoryXmlParser extends DefaultHandler {
	final int CATEGORY_NAME = 1;
	final int CATEGORY_PICTURE = 2;
	final int CATEGORY_SCALABLE = 3;
	final int CATEGORY_ID = 4;
	final int SUBCATEGORY_NAME = 5;
	final int SUBCATEGORY_PICTURE = 6;
	final int SUBCATEGORY_ID = 7;

	private int currentState = 0;
	private TVCategoryInfo categories;
	private TVCategory category;
	private TVSubcategory subcategory;
	/**
	 * True between a subcatalog's start and end tags; no nesting depth is counted.
	 */
	private boolean isSubCategory = false;
	private StringBuilder text = new StringBuilder();

	public TVCategoryInfo getParseData() {
		return categories;
	}

	@Override
	public void startDocument() throws SAXException {
		categories = new TVCategoryInfo();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		text.setLength(0);
		if (localName.equals("catalog")) {
			category = new TVCategory();
		} else if (localName.equals("subcatalog")) {
			subcategory = new TVSubcategory();
			isSubCategory = true;
		} else {
			// uuid is checked in its own if, which the chain below cannot match. A uuid inside a
			// subcatalog gives SUBCATEGORY_ID, and one outside gives CATEGORY_ID.
			if (localName.equals("uuid")) {
				if (isSubCategory) {
					currentState = SUBCATEGORY_ID;
				} else {
					currentState = CATEGORY_ID;
				}
			}

			if (localName.equals("name")) {
				if (isSubCategory) {
					currentState = SUBCATEGORY_NAME;
				} else {
					currentState = CATEGORY_NAME;
				}
			} else if (localName.equals("pictureUrl")) {
				if (isSubCategory) {
					currentState = SUBCATEGORY_PICTURE;
				} else {
					currentState = CATEGORY_PICTURE;
				}
			} else if (localName.equals("scalable") && !isSubCategory) {
				currentState = CATEGORY_SCALABLE;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentState = 0;
		if (localName.equals("catalog")) {
			categories.addCategory(category);
			category = null;
		} else if (localName.equals("subcatalog")) {
			// The subcategory is attached to the catalog that is still open, so a subcatalog must
			// sit inside a catalog. Clearing the flag sends later fields to the category again.
			category.addSubcategory(subcategory);
			subcategory = null;
			isSubCategory = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		text.append(ch, start, length);
		String theValue = text.toString();
		switch (currentState) {
		case CATEGORY_NAME:
			category.set_name(theValue);
			break;
		case CATEGORY_PICTURE:
			category.set_picture(theValue);
			break;
		case CATEGORY_SCALABLE:
			category.set_scalable(theValue);
			break;
		case CATEGORY_ID:
			category.set_id(theValue);
			break;
		case SUBCATEGORY_NAME:
			subcategory.set_name(theValue);
			break;
		case SUBCATEGORY_PICTURE:
			subcategory.set_picture(theValue);
			break;
		case SUBCATEGORY_ID:
			subcategory.set_id(theValue);
			break;
		}
	}

}
