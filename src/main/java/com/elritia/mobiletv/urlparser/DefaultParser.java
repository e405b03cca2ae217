/*
 * Implements UrlParser with fixed answers. Offsets and getVersion return 0, both parse methods
 * return null, and parseDetail and cancel do nothing. isCanceled reports the canceled field, which
 * starts false.
 */
package com.elritia.mobiletv.urlparser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultParser implements UrlParser {

	public static final int VERSION = 2;
	
	/**
	 * Integer codes; the definition field starts at NON (0).
	 */
	public static final int NON = 0;
	public static final int LETV = 2;
	public static final int QQ = 3;
	public static final int TUDOU = 5;
	public static final int IQIYI = 1;
	public static final int YOUKU = 4;
	
	private long opDuration = -1;
	private long edDuration = -1;
	private boolean canceled;
	private int definition = NON;
	
	
	@Override
	public long getED(long videoStart) {
		return 0;
	}
	
	@Override
	public long getOP(long videoStart) {
		return 0;
	}
	
	@Override
	public List<String> parse(String url) {
		return null;
	}
	
	@Override
	public List<String> parseWithDefinition(String url, int definition) {
		return null;
	}
	
	
	@Override
	public void parseDetail(String url) {

	}
	
	@Override
	public void cancel() {

	}
	
	@Override
	public int getVersion() {
		return 0;
	}
	
	@Override
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Returns "" without reading from input.
	 */
	private static String readStream (InputStream input) throws FileNotFoundException, IOException {
				return "";
	}
	
	// Returns the first substring of text matching regex, or "" if there is none
	private static String findFirstMatch (String text, String regex) {
		// The regex is compiled anew on each call, and m.group() gives the whole match, not a
		// capture group; e.g. regex "\d+" on "ab12c34" yields "12".
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		if (m.find()) {
			return m.group();
		}
		return "";
	}
}
