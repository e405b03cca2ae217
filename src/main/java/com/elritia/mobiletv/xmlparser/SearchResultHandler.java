/*
 * Collects search results from XML into a list of SearchResult objects. Each element's text is
 * gathered in characters() and handled in endElement, using the code chosen by the latest start
 * tag. A resType of "0", "1" or "3" opens a new result and appends it to the list, while any other
 * resType marks the record invalid so its later fields are dropped. Other fields go to the result
 * opened by the most recent accepted resType, so a record's resType must come before its other
 * fields.
 */
package com.elritia.mobiletv.xmlparser;

import com.elritia.mobiletv.entity.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchResultHandler extends DefaultHandler{
	
	/**
	 * Element codes held in curState, where 0 means no element is being read.
	 */
	private static final int _id = 1;
	private static final int _resType = 2;
	private static final int _artName = 3;
	private static final int _originator = 4;
	private static final int _team = 5;
	private static final int _picUrl = 6;
	private static final int _leadingRole = 7;
	private static final int _description = 8;
	private static final int _viewTimes = 9;
	private static final int _playTime = 10;
	private static final int _definition = 11;
	private static final int _uploadTime = 12;
	private static final int _result = 13;
	private static final int _res = 14;
	private static final int _uuid = 15;
	private static final int _name = 16;
	private static final int _area = 17;
	private static final int _language = 18;
	private static final int _director = 19;
	private static final int _protagonist = 20;
	private static final int _type = 21;
	private static final int _createTime = 22;
	private static final int _coverPic = 23;
	private static final int _dvdDesc = 24;
	private static final int _advertiseId = 25;
	private static final int _advertiseType = 26;
	private static final int _score = 27;
	private static final int _years = 28;
	
	private List<SearchResult> resultList;
	private SearchResult result;
	private int curState = 0;
	/**
	 * True while fields belong to an accepted record. Only the resType case sets or clears it.
	 */
	private boolean isValid = false;
	/**
	 * Null until the first start tag, after which startElement replaces it for each element.
	 */
	private StringBuilder text;
	
	public List<SearchResult> getResults(){
		return resultList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		resultList = new ArrayList<SearchResult>();
	}
	
	@Override
	public void endDocument() throws SAXException {
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Chunks are joined, so text split across several calls reaches endElement whole.
		String value = new String(ch, start, length);
		text.append(value);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(text != null) {
			text = null;
		}
		// A fresh buffer per start tag drops whatever was read before it, including whitespace and
		// a container's own text between its child tags.
		text = new StringBuilder();
		
		if(localName.equals("id")){
			curState = _id;
		}
		else if(localName.equals("resType")){
			curState = _resType;
		}
		else if(localName.equals("artName")){
			curState = _artName;
		}
		else if(localName.equals("originator")){
			curState = _originator;
		}
		else if(localName.equals("team")){
			curState = _team;
		}else if(localName.equals("picUrl")||localName.equals("pictureURL")){
			curState = _picUrl;
		}else if(localName.equals("leadingRole")){
			curState = _leadingRole;
		}else if(localName.equals("description")){
			curState = _description;
		}else if(localName.equals("viewTimes")){
			curState = _viewTimes;
		}else if(localName.equals("playTime")){
			curState = _playTime;
		}else if(localName.equals("definition")){
			curState = _definition;
		}else if(localName.equals("uploadTime")){
			curState = _uploadTime;
		}else if(localName.equals("result")){
			curState = _result;
		}else if(localName.equals("res")){
			curState = _res;
		}else if(localName.equals("uuid")){
			curState = _uuid;
		}else if(localName.equals("name")){
			curState = _name;
		}else if(localName.equals("area")){
			curState = _area;
		}else if(localName.equals("language")){
			curState = _language;
		}else if(localName.equals("director")){
			curState = _director;
		}else if(localName.equals("protagonist")){
			curState = _protagonist;
		}else if(localName.equals("type")){
			curState = _type;
		}else if(localName.equals("createTime")){
			curState = _createTime;
		}else if(localName.equals("coverPic")){
			curState = _coverPic;
		}else if(localName.equals("dvdDesc")){
			curState = _dvdDesc;
		}else if(localName.equals("advertiseId")){
			curState = _advertiseId;
		}else if(localName.equals("score")){
			curState = _score;
		}else if(localName.equals("advertiseType")){
			curState = _advertiseType;
		}else if(localName.equals("years")){
			curState = _years;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Each handled case sets curState back to 0. The end tag of a container, or of an element
		// with no known name, therefore finds 0 and matches no case. An element with no text
		// stores the empty string.
		switch(curState){
		case _id:
			if(isValid){
				result.setId(text.toString());				
			}
			curState = 0;
			break;
		case _resType:
			// The comparison is exact on the untrimmed text: "1" opens a result, but " 1" or "2"
			// sets isValid to false. The new result is added to the list before any of its fields
			// are set.
			if(text.toString().equals("0")||text.toString().equals("1")||text.toString().equals("3")){
				isValid = true;
				result = new SearchResult();
				resultList.add(result);
				result.setResType(text.toString());
			}else{
				isValid = false;
			}
			curState = 0;
			break;
		case _artName:
			if(isValid){
				result.setArtName(text.toString());				
			}
			curState = 0;
			break;
		case _originator:
			if(isValid){
				result.setOriginator(text.toString());				
			}
			curState = 0;
			break;
		case _team:
			if(isValid){
				result.setTeam(text.toString());				
			}
			curState = 0;
			break;
		case _picUrl:
			if(isValid){
				result.setPicUrl(text.toString());				
			}
			curState = 0;
			break;
		case _leadingRole:
			if(isValid){
				result.setLeadingRole(text.toString());				
			}
			curState = 0;
			break;
		case _description:
			if(isValid){
				result.setDescription(text.toString());				
			}
			curState = 0;
			break;
		case _viewTimes:
			if(isValid){
				result.setViewTimes(text.toString());				
			}
			curState = 0;
			break;
		case _playTime:
			if(isValid){
				result.setPlayTime(text.toString());
			}
			curState = 0;
			break;
		case _definition:
			if(isValid){
				result.setDefinition(text.toString());				
			}
			curState = 0;
			break;
		case _uploadTime:
			if(isValid){
				result.setUploadTime(text.toString());
			}
			curState = 0;
			break;
		// Container tags are matched only to clear the state; no record is created here.
		case _result:
			curState = 0;
			break;
		case _res:
			curState = 0;
			break;
		case _uuid:
			if(isValid){
				result.setUuid(text.toString());
			}
			curState = 0;
			break;
		case _name:
			if(isValid){
				result.setName(text.toString());
			}
			curState = 0;
			break;
		case _area:
			if(isValid){
				result.setArea(text.toString());
			}
			curState = 0;
			break;
		case _language:
			if(isValid){
				result.setLanguage(text.toString());
			}
			curState = 0;
			break;
		case _director:
			if(isValid){
				result.setDirector(text.toString());
			}
			curState = 0;
			break;
		case _protagonist:
			if(isValid){
				result.setProtagonist(text.toString());
			}
			curState = 0;
			break;
		case _type:
			if(isValid){
				result.setType(text.toString());
			}
			curState = 0;
			break;
		case _createTime:
			if(isValid){
				result.setCreateTime(text.toString());
			}
			curState = 0;
			break;
		case _coverPic:
			if(isValid){
				result.setCoverPic(text.toString());
			}
			curState = 0;
			break;
		case _dvdDesc:
			if(isValid){
				result.setDvdDesc(text.toString());
			}
			curState = 0;
			break;
		case _advertiseId:
			if(isValid){
				result.setAdvertiseId(text.toString());
			}
			curState = 0;
			break;
		case _advertiseType:
			if(isValid){
				result.setAdvertiseType(text.toString());
			}
			curState = 0;
			break;
		case _score:
			if(isValid){
				result.setScore(text.toString());
			}
			curState = 0;
			break;
		case _years:
			if(isValid){
				result.setYears(text.toString());
			}
			curState = 0;
			break;
		}
	}
}
