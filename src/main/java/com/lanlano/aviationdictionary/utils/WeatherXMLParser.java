package com.lanlano.aviationdictionary.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads an aviation weather data server response
 * (&lt;response&gt;&lt;data&gt;&lt;METAR&gt;&lt;raw_text&gt;...&lt;/raw_text&gt;...&lt;/METAR&gt;&lt;/data&gt;&lt;/response&gt;,
 * TAF likewise) and returns the text of each plain child element of the first report, keyed by
 * tag name (raw_text, station_id, ...). Children holding further elements or no text are left
 * out. The map is empty when the response has no report. The stream is closed.
 */
public class WeatherXMLParser {

    private final InputStream in;
    private final String weatherType;

    public WeatherXMLParser(InputStream in, String weatherType) {
        this.in = in;
        this.weatherType = weatherType;
    }

    public HashMap<String, String> parse() throws XmlPullParserException, IOException {
        HashMap<String, String> fields = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && weatherType.equals(parser.getName())) {
                    readReport(parser, fields);
                    break;
                }
                event = parser.next();
            }
        } finally {
            in.close();
        }
        return fields;
    }

    /**
     * The parser stands on the report's start tag. Reads up to its end tag.
     */
    private void readReport(XmlPullParser parser, HashMap<String, String> fields) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        String field = null;
        StringBuilder text = new StringBuilder();
        boolean nested = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            int current = parser.getDepth();
            if (event == XmlPullParser.START_TAG) {
                if (current == depth + 1) {
                    field = parser.getName();
                    text.setLength(0);
                    nested = false;
                } else {
                    nested = true;
                }
            } else if (event == XmlPullParser.TEXT && field != null && current == depth + 1) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if (current == depth)
                    break;
                if (current == depth + 1 && field != null) {
                    String value = text.toString().trim();
                    // Repeated children (e.g. sky_condition) keep their first value.
                    if (!nested && !value.isEmpty() && !fields.containsKey(field))
                        fields.put(field, value);
                    field = null;
                }
            }
        }
    }
}
