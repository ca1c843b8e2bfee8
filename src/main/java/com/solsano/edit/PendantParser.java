package com.solsano.edit;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads res/xml/<name>.xml: each pendant element gives, for its id, where and how large a new
 * pendant first shows on the photo.
 */
public class PendantParser {
	private HashMap<String, Entry> idPendant = new HashMap<String, Entry>();

	public PendantParser(Context context, String name) {
		XmlResourceParser xml = context.getResources().getXml(
				context.getResources().getIdentifier(name, "xml",
						context.getPackageName()));
		try {
			for (int t = xml.getEventType(); t != XmlPullParser.END_DOCUMENT; t = xml
					.next()) {
				if (t == XmlPullParser.START_TAG && xml.getName().equals("pendant")) {
					Entry e = new Entry();
					e.x = Float.parseFloat(xml.getAttributeValue(null, "x"));
					e.y = Float.parseFloat(xml.getAttributeValue(null, "y"));
					e.width = Float.parseFloat(xml.getAttributeValue(null, "width"));
					idPendant.put(xml.getAttributeValue(null, "id"), e);
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xml.close();
	}

	/** id → where and how large a new pendant of that id first shows */
	public HashMap<String, Entry> getIdPendant() {
		return idPendant;
	}

	/** Centre (x, y) and width, as fractions of the photo's width and height. */
	public static class Entry {
		public float x, y, width;
	}
}
