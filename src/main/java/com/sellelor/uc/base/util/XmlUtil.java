/*
 * Reads an upgrade description XML string with a pull parser and copies attributes of its release,
 * file and notes elements into one VersionInfo, which it returns. Parsing walks event by event to
 * the end of the document, and malformed input surfaces as XmlPullParserException.
 */
package com.sellelor.uc.base.util;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.VersionInfo;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtil
{
    
    private static final String TAG = "XmlUtil";
    
    /** 解析版本升级描述信息 **/
    public static VersionInfo parseUpgradeVersion(String strReader) throws XmlPullParserException, IOException
    {
        VersionInfo versionInfo = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(strReader));
        // A freshly fed parser reports START_DOCUMENT first, so the object exists before any tag
        // is handled.
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_DOCUMENT)
            {
                versionInfo = new VersionInfo();
            }
            else if (eventType == XmlPullParser.START_TAG)
            {
                LogUtil.d(TAG, "Start tag " + xpp.getName());
                if ("release".equals(xpp.getName()))
                {
                    // The null namespace matches plain unprefixed attributes, since the factory is
                    // namespace aware.
                    versionInfo.versionName = xpp.getAttributeValue(null, "version");
                    versionInfo.timestamp = StringUtil.parseStringToLong(xpp.getAttributeValue(null, "timestamp"), 0L);
                }
                else if ("file".equals(xpp.getName()))
                {
                    // When a file element follows release, its version overwrites the one read
                    // there.
                    versionInfo.versionName = xpp.getAttributeValue(null, "version");
                    versionInfo.url = xpp.getAttributeValue(null, "path");
                    versionInfo.checkSum = xpp.getAttributeValue(null, "checksum");
                    versionInfo.size = StringUtil.parseStringToLong(xpp.getAttributeValue(null, "size"), 0L);
                }
                else if ("notes".equals(xpp.getName()))
                {
                    // nextText consumes through the notes end tag, so the following next call
                    // moves past it.
                    versionInfo.description = xpp.nextText();
                }
            }
            
            eventType = xpp.next();
        }
        
        return versionInfo;
    }
}
