/*
 * Drives a pull parser over a UTF-8 stream and reports document start, start tags, end tags and
 * document end to a listener. parse runs the event loop. The listener gets the live parser, so it
 * can read attributes or advance the parser itself, and the loop continues from wherever the
 * listener leaves it.
 */
package com.meltavex.estate.utils;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullReader {

    public final String tag;
    InputStream inputStream;
    XmlReaderListener listener;
    XmlPullParser parser;

    public XmlPullReader(InputStream inputStream, XmlReaderListener listener) {
        tag = "XmlPullReader";
        this.inputStream = inputStream;
        this.listener = listener;
        parser = Xml.newPullParser();
    }

    public void parse() throws Throwable {
        parser.setInput(inputStream, "UTF-8");
        int eventType = parser.getEventType();
        boolean outer = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    listener.onStartDocument();
                    break;
                case XmlPullParser.END_DOCUMENT:
                    listener.onEndDocument();
                    break;
                case XmlPullParser.START_TAG:
                    listener.onStartTag(parser);
                    break;
                case XmlPullParser.END_TAG:
                    // Only the end-tag callback can stop parsing; text and other events are
                    // skipped with no callback.
                    outer = listener.onEndTag(parser);
                    break;
            }
            // 监听器要求终止时停止解析
            if (outer) {
                break;
            }
            eventType = parser.next();
        }
        // onEndDocument fires only when the stream was read to its end. A stop requested by
        // onEndTag leaves eventType at END_TAG and skips this call.
        if (eventType == XmlPullParser.END_DOCUMENT) {
            listener.onEndDocument();
        }
    }

    public interface XmlReaderListener {
        /**
         * @param parser
         * @return true 终止读解析
         */
        boolean onEndTag(XmlPullParser parser);

        void onStartDocument();

        void onEndDocument();

        void onStartTag(XmlPullParser parser);
    }

}
