/*
 * Reads account details (account, telno, email, nickName, sex and registerTime) from an XML stream
 * with the DOM API. The constructor stores the stream and parses it at once through init.
 * parseData must come afterwards and takes the text of the first element of each of those names
 * anywhere under the root. The setters are called on the class Liver itself, so the values are
 * held at class level, while getParseData returns the Liver instance made in parseData.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.entity.Liver;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LiverXmlParser
{
    private Liver liver;
    private Document mDocument;
    private DocumentBuilderFactory factory = DocumentBuilderFactory
        .newInstance();

    private InputStream mIs;

    public LiverXmlParser(InputStream is)
    {
	this.mIs = is;
	init();
    }

    public void init()
    {
	try
	{
	    // Do not resolve external entities; ignored where unsupported
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    // If the first setFeature throws, the second is skipped, but the parse below still runs.
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}
	catch (Exception e)
	{

	}
	try
	{
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    // On a parse error the trace is printed and mDocument stays null, so a later parseData
	    // call throws NullPointerException.
	    mDocument = builder.parse(mIs);
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * Null until parseData has run.
     */
    public Liver getParseData()
    {
	return liver;
    }

    public void parseData()
    {
	liver = new Liver();
	Element root = mDocument.getDocumentElement();

	NodeList account = root.getElementsByTagName("account");
	// account is read without checks: the element and its text must exist, or item(0) or
	// getFirstChild returns null and the call throws.
	Liver.setAccount(account.item(0).getFirstChild().getNodeValue());

	NodeList telno = root.getElementsByTagName("telno");
	// The other fields may be empty elements, which have no child and are skipped, but each
	// element must still be present.
	if (telno.item(0).getFirstChild() != null)
	{
	    Liver.setTelno(telno.item(0).getFirstChild().getNodeValue());
	}

	NodeList email = root.getElementsByTagName("email");
	if (email.item(0).getFirstChild() != null)
	{
	    Liver.setEmail(email.item(0).getFirstChild().getNodeValue());
	}

	NodeList nickName = root.getElementsByTagName("nickName");
	if (nickName.item(0).getFirstChild() != null)
	{
	    Liver.setNickName(nickName.item(0).getFirstChild().getNodeValue());
	}

	NodeList sex = root.getElementsByTagName("sex");
	if (sex.item(0).getFirstChild() != null)
	{
	    Liver.setSex(sex.item(0).getFirstChild().getNodeValue());
	}

	NodeList registerTime = root.getElementsByTagName("registerTime");
	if (registerTime.item(0).getFirstChild() != null)
	{
	    Liver.setRegisterTime(registerTime.item(0).getFirstChild()
	        .getNodeValue());
	}

    }

}
