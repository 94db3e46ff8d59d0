/*
 * Feeds a two-item RSS string to XmlPullFeedParser and checks that only item elements become
 * Message objects, with entities decoded.
 */
package com.torvavan.shoppingcart.xml;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlPullFeedParserTest {
	@Test
	public void parseReturnsOneMessagePerItemAndSkipsChannelFields() {
		// The channel has its own title, link and total, which must produce no message, and the
		// second item has no hprice.
		String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
				+ "<title>Search result</title><link>http://localhost/search</link><total>2</total>"
				+ "<item><title>Soy &amp; Milk</title><link>http://shop/1</link><image>http://img/1</image>"
				+ "<lprice>2450</lprice><hprice>0</hprice></item>"
				+ "<item><title>Milk</title><link>http://shop/2</link><image>http://img/2</image>"
				+ "<lprice>900</lprice></item></channel></rss>";
		List<Message> messages = new XmlPullFeedParser(rss).parse();
		assertEquals(2, messages.size());
		// &amp; in the source must come back as a plain ampersand.
		assertEquals("Soy & Milk", messages.get(0).title);
		assertEquals("http://shop/1", messages.get(0).link);
		assertEquals("http://img/1", messages.get(0).image);
		// lprice is kept as the element's text, not as a number.
		assertEquals("2450", messages.get(0).lprice);
		assertEquals("Milk", messages.get(1).title);
		assertEquals("900", messages.get(1).lprice);
	}
}
