/*
 * Reads a version XML string with a pull parser into one VersionInfo: the object is made at
 * START_DOCUMENT and filled from the attributes of release and file elements and from the text of
 * notes. Other tags are only logged.
 */
package com.sellelor.uc.base.util;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.VersionInfo;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionXmlParser {

	/**
	 * parse version info
	 * 
	 * @param versionInfo
	 *            version xml info
	 * @return
	 */
	public static VersionInfo parseVersionInfo(String versionInfo) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(versionInfo));
		int eventType = xpp.getEventType();
		VersionInfo verObj = null;
		// Loops until END_DOCUMENT; malformed input throws XmlPullParserException out of the
		// method.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
				verObj = new VersionInfo();
			} else if (eventType == XmlPullParser.START_TAG) {
				LogUtil.debug("XmlUtil", "Start tag " + xpp.getName());
				if ("release".equals(xpp.getName())) {
					// 版本号
					verObj.versionName = xpp.getAttributeValue(null, "version");
					// 更新时间
					String tempstr = xpp.getAttributeValue(null, "timestamp");
					// 0L is passed as the fallback value for the timestamp.
					verObj.timestamp = StringUtil2.parseLong(tempstr, 0L);
				} else if ("file".equals(xpp.getName())) {
					// If both elements appear, whichever comes later in the document sets
					// versionName.
					verObj.versionName = xpp.getAttributeValue(null, "version");
					// 更新地址
					verObj.url = xpp.getAttributeValue(null, "path");
					/* checksum */
					verObj.checkSum = xpp.getAttributeValue(null, "checksum");
					// 文件大小
					String tempstr = xpp.getAttributeValue(null, "size");
					verObj.size = StringUtil2.parseLong(tempstr, 0L);
				} else if ("notes".equals(xpp.getName())) {
					// nextText reads the text and leaves the parser on the END_TAG, so next()
					// continues past notes.
					verObj.description = xpp.nextText();
				}
			}
			eventType = xpp.next();
		}
		return verObj;
	}

}
