/*
 * Builds a MimeTypeRegistry from an XML resource. parse stores the pull parser, then
 * parseMimeTypes walks events up to the document end and registers each type element's extension
 * and mimetype attributes. The MimeTypes root and any other tags are skipped.
 */
package com.velvovik.library.mime;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MimeTypeXmlParser {
    private MimeTypeRegistry mimeTypes;

    private XmlPullParser parser;

    public MimeTypeRegistry parse(XmlResourceParser xmlResourceParser) throws XmlPullParserException, IOException {
        parser = xmlResourceParser;
        return parseMimeTypes();
    }

    /**
     * Needs parse to have set the parser first. It starts from the parser's current event and
     * creates a fresh registry on each call.
     */
    public MimeTypeRegistry parseMimeTypes() throws XmlPullParserException, IOException {
        mimeTypes = new MimeTypeRegistry();

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // The name is only dereferenced for tag events, where it is non-null.
            String name = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (!name.equals("MimeTypes")) {
                        if (name.equals("type")) {
                            readMimeType();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equals("MimeTypes")) {
                    }
                    break;
            }

            eventType = parser.next();
        }

        return mimeTypes;
    }

    private void readMimeType() {
        String extension = parser.getAttributeValue(null, "extension");
        // register lowercases this value, so each type element needs a mimetype attribute.
        String mimeType = parser.getAttributeValue(null, "mimetype");
        mimeTypes.register(extension, mimeType);
    }
}
