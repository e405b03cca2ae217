/*
 * Feeds a user XML document through LiverXmlParser and checks that Liver's static fields take the
 * parsed values, while an empty element leaves the field's earlier value in place.
 */
package com.elritia.mobiletv.xmlparser;

import static org.junit.Assert.assertEquals;

import com.elritia.mobiletv.entity.Liver;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiverXmlParserTest
{
    @Test
    public void parsesAccountAndKeepsEmptyFieldsUnset()
    {
	// Seeded before parsing so the test can show that the empty email element leaves this value
	// unchanged.
	Liver.setEmail("kept@old");
	String xml = "<user><account>viewer1</account><telno>5550100</telno><email/>"
	    + "<nickName>Nick</nickName><sex>f</sex><registerTime>2026-12-01</registerTime></user>";
	LiverXmlParser parser = new LiverXmlParser(new ByteArrayInputStream(xml.getBytes()));
	parser.parseData();
	assertEquals("viewer1", Liver.getAccount());
	assertEquals("5550100", Liver.getTelno());
	assertEquals("kept@old", Liver.getEmail());
	assertEquals("Nick", Liver.getNickName());
	assertEquals("2026-12-01", Liver.getRegisterTime());
    }
}
