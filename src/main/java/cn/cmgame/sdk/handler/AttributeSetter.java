package cn.cmgame.sdk.handler;

import cn.cmgame.sdk.element.ElementFactory;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler of a scalar field, filled from an attribute or from an element's text.
 */
public abstract class AttributeSetter extends AttributeHandler {

	public abstract void applyValue(ElementFactory element, String value);

	/** Reads the text of the current element; the cursor stops on its end tag. */
	public void applyFromParser(ElementFactory element, XmlPullParser parser)
			throws XmlPullParserException, IOException {
		applyValue(element, parser.nextText());
	}
}
