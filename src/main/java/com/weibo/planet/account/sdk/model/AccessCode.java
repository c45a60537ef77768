/*
 * Holds an access-code challenge: a code, captcha text, image URL, question title and entry value,
 * plus SMS and PIC type constants. A JSON constructor copies the fields directly; XML input goes
 * through initFromString or initFromParser, and both funnel into parse(), which scans tags into
 * the same fields. The Gson annotations map "pic" and "q" to cptUrl and cptTitle.
 */
package com.weibo.planet.account.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.weibo.planet.framework.exception.WeiboParseException;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccessCode extends SdkBaseModel implements Serializable {
	private static final long serialVersionUID = -710742306827240265L;
	
	/**
	 * Values meant for type; no constructor or parser here sets type, isWeiKey or title.
	 */
	public static final int SMS = 1;
	public static final int PIC = 0;
	
	public int type;
	
	public String code;
	
	public boolean isWeiKey;
	
	public String cpt;
	
	@SerializedName("pic")
	public String cptUrl;
	
	@SerializedName("q")
	public String cptTitle;
	
	public String title;
	
	public String entry;
	
	public AccessCode() {
	}
	public AccessCode(String content) throws WeiboParseException {
		super(content);
	}
	public AccessCode(XmlPullParser parser) throws WeiboParseException {
		super(parser);
	}
	public AccessCode(JSONObject jsonobject) {
		// optString yields "" for any missing key, so these fields are never null on this path.
		code = jsonobject.optString("code");
		cpt= jsonobject.optString("cpt");
		cptUrl = jsonobject.optString("pic");
		cptTitle = jsonobject.optString("q");
		entry = jsonobject.optString("entry");
	}
		
	
	@Override
	public SdkBaseModel initFromString(String content)
			throws WeiboParseException {
		try {
			// Feeds the inherited parser, which parse clears in its finally block, so each parser
			// instance serves one parse.
			parser.setInput(new StringReader(content));
		} catch (XmlPullParserException e) {
			throw new WeiboParseException(e);
		}
		return parse();
	}

	@Override
	public SdkBaseModel initFromParser(XmlPullParser parser)
			throws WeiboParseException {
		// Replaces the held parser with the caller's, which parse then consumes and releases.
		this.parser = parser;
		return parse();
	}

	@Override
	protected SdkBaseModel parse() throws WeiboParseException {
		try {
			// Reads events until a closing "annotations" tag or the end of the document; unknown
			// tags and other event types just advance the loop.
			while (true) {
				switch (parser.next()) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("cpt")) {
						cpt = parseText(parser);
					} else if (parser.getName().equals("pic")) {
						cptUrl = parseText(parser);
					} else if(parser.getName().equals("q")){
						cptTitle = parseText(parser);
					} else if (parser.getName().equals("entry")) {
						entry = parseText(parser);
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("annotations")) {
						return this;
					}
					break;
				}
				case XmlPullParser.END_DOCUMENT: {
					return this;
				}
				}
			}
		} catch (XmlPullParserException e) {
			// Both XML and I/O failures surface as the same WeiboParseException with PARSE_ERROR.
			throw new WeiboParseException(PARSE_ERROR, e);
		} catch (IOException e) {
			throw new WeiboParseException(PARSE_ERROR, e);
		} finally {
			// Runs on success and on failure, dropping the parser reference either way.
			parser = null;
		}
	}
}
