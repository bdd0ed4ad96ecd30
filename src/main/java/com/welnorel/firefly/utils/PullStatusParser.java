/*
 * Reads an XML stream of command results into a list of CmdModel objects in one pull-parser pass.
 * A Cmd start tag opens a new model, Status, Value and String tags fill it, and the closing Status
 * tag appends it to the list, so each record's Cmd tag has to come before its other tags. The list
 * is created on the start-document event and returned as null if none is seen.
 */
package com.welnorel.firefly.utils;

import android.util.Xml;

import com.welnorel.firefly.models.CmdModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullStatusParser {
	public static final String STATUS="Status";
	public static final String CMD="Cmd";
	public static final String FUNCTION="Function";
	public static final String VALUE="Value";
	public static final String STRING="String";
	
	
	public List<CmdModel> parse(InputStream in) throws Exception {
		List<CmdModel> statuses =null;
		CmdModel status=null;
		XmlPullParser parser =Xml.newPullParser();
		parser.setInput(in,"UTF-8");
		
		int type = parser.getEventType();
		while(type != XmlPullParser.END_DOCUMENT){
			switch (type){
				case XmlPullParser.START_DOCUMENT:
					statuses =new ArrayList<CmdModel>();
					break;
				case XmlPullParser.START_TAG:
					if(parser.getName().equals(CMD)){
						// parser.next() steps onto the element's text event so getText returns its
						// content; for <Cmd>12</Cmd> the cmd becomes 12, and non-numeric text
						// throws NumberFormatException out of parse.
						parser.next();
						status =new CmdModel();
						status.setCmd(Integer.parseInt(parser.getText()));
					}else if(parser.getName().equals(STATUS)){
						parser.next();
						status.setStatus(Integer.parseInt(parser.getText()));
					}else if(parser.getName().equals(VALUE)){
						parser.next();
						status.setValue(parser.getText());
					}else if(parser.getName().equals(STRING)){
						parser.next();
						status.setString(parser.getText());
						}
					break;
				case XmlPullParser.END_TAG:
					if(parser.getName().equals(STATUS)){
						statuses.add(status);
						status=null;
					}
					break;
				}
			type =parser.next();
			
		}
		return statuses;
	}

}
