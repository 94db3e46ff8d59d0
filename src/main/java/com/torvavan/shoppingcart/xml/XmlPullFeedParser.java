/*
 * Walks the XML once with a pull parser and keeps at most one Message in progress. A Message
 * starts at an item start tag, collects the four known child elements, and joins the result list
 * at the item end tag.
 */
package com.torvavan.shoppingcart.xml;

import android.util.Log;
import android.util.Xml;

import com.torvavan.shoppingcart.common.Common;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the search service's RSS answer: one Message for each rss/channel/item. The channel's
 * own elements, such as its title and link, are not items and are skipped.
 */
public class XmlPullFeedParser {
	private final String xml;

	public XmlPullFeedParser(String xml) {
		this.xml = xml;
	}

	public List<Message> parse() {
		List<Message> messages = new ArrayList<Message>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xml));
			// Stays null outside an item, which is how the channel's own title and link are
			// ignored.
			Message current = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("item")) {
						current = new Message();
					} else if (current != null) {
						// nextText returns the element's text and moves the parser to that
						// element's end tag.
						if (name.equals("title"))
							current.title = parser.nextText();
						else if (name.equals("link"))
							current.link = parser.nextText();
						else if (name.equals("image"))
							current.image = parser.nextText();
						else if (name.equals("lprice"))
							current.lprice = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
					messages.add(current);
					current = null;
				}
			}
		} catch (Exception e) {
			// On any failure the items finished so far are still returned, and an item left half
			// read is dropped.
			Log.e(Common.LOG_TAG_ERROR, "Failed to parse the search result.", e);
		}
		return messages;
	}
}
