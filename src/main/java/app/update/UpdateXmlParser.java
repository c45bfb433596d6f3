/*
 * Pull-parses an update description stream as UTF-8 and collects the text of four known elements
 * into a map.
 */
package app.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the server's version file, e.g.
 * {@code <update><version>1.1</version><name>a.apk</name><url>http://…/a.apk</url>
 * <description>…</description></update>}, into a map keyed by element name.
 */
public final class UpdateXmlParser {

    public static HashMap<String, String> parse(InputStream inputStream) throws XmlPullParserException, IOException {
        HashMap<String, String> info = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        // Walks every event until the end of the document, and elements outside the four are
        // skipped while their children are still visited.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("version".equals(tag) || "description".equals(tag) || "url".equals(tag) || "name".equals(tag)) {
                    // nextText reads the element's text, which is then trimmed. A repeated element
                    // keeps its last value, a missing element is absent from the map, and an
                    // element with child tags makes nextText throw to the caller.
                    info.put(tag, parser.nextText().trim());
                }
            }
        }
        return info;
    }
}
