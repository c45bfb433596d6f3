/*
 * Static pass-through to ColorStateList.createFromXml that resolves theme attributes in the
 * selector against the given theme. Parse and read errors go to the caller.
 */
package app.colorstate;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Inflates a &lt;selector&gt; colour resource against a theme.
 */
public final class ColorStateListInflater {
    public static ColorStateList inflate(Resources resources, XmlResourceParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        return ColorStateList.createFromXml(resources, parser, theme);
    }
}
