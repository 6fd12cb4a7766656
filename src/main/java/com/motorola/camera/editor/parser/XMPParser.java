/*
 * Scans an XMP packet with a pull parser and reads the attributes of each Description start tag. A
 * HasExtendedXMP attribute in the XMP note namespace is copied into the stream's extended field. A
 * Data attribute in the Google document namespace is Base64-decoded and stored on every registered
 * DocDataParser. Scanning stops at the end of the document or at the first XML error.
 */
package com.motorola.camera.editor.parser;

import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XMPParser {
    public final ArrayList<DocDataParser> attributeParsers = new ArrayList<>();

    public final void parse (XMPStream xmp) throws IOException {
        XmlPullParser parser = Xml.newPullParser();

        try {
            // The null encoding lets the pull parser detect the encoding from the stream itself.
            parser.setInput(xmp, null);
            parser.nextTag();
        } catch (XmlPullParserException e) {
            // If the input cannot be set or no first tag is found, the method returns with nothing
            // read.
            return;
        }
        while (true) {
            try {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT)
                    break;
                if ((eventType == XmlPullParser.START_TAG) &&
                        ("Description".equals(parser.getName()))) {
                    for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                        String namespace = parser.getAttributeNamespace(i);
                        String name = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        if ("http://ns.adobe.com/xmp/note/".equals(namespace)) {
                            final String attributeName = parser.getAttributeName(i);
                            if ("HasExtendedXMP".equals(attributeName)){
                                xmp.extended = parser.getAttributeValue(i);
                            }
                        } else {
                            // The namespace check sits inside the per-parser loop, so every
                            // registered parser gets its own decode of the same Data value, and an
                            // empty list decodes nothing.
                            for (final DocDataParser attributeParser : attributeParsers) {
                                if ("http://ns.google.com/photos/1.0/document/".equals(namespace)) {
                                    byte[] bytes = null;
                                    if ("Data".equals(name)) {
                                        try {
                                            // If decoding fails, the error is logged and bytes
                                            // stays null, so the parser's mImageData is set to
                                            // null and any earlier value is overwritten.
                                            bytes = Base64.decode(value, Base64.NO_WRAP);
                                        } catch (final Exception e) {
                                            Log.e("XMPParser", e.getMessage(), e);
                                        }
                                        attributeParser.mImageData = bytes;
                                    } else if ("Mime".equals(name)) {
                                        try {
                                            bytes = Base64.decode(value, Base64.NO_WRAP);
                                        } catch (final Exception e) {
                                            Log.e("XMPParser", e.getMessage(), e);
                                        }
                                        if (bytes != null) new String(bytes);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                // On malformed XML, the scan ends here and keeps the values already set.
                break;
            }
        }
    }
}
