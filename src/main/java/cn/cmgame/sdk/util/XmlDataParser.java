/*
 * Builds a tree of ElementFactory objects from an XmlPullParser event stream. parseDocument maps
 * each top-level start tag to an ElementType and hands it to parseElement. parseElement reads
 * events until the matching end tag and sends each child tag to the handler keyed by its
 * lowercased name. Setters store values, ObjectHandler recurses into a nested element, and
 * ListHandler collects items through parseList, parseListItem and parseNodeBody. Every method
 * shares one parser cursor, so each one must stop on the end tag it consumed, and its caller then
 * calls next() to move past it.
 */
package cn.cmgame.sdk.util;

import android.text.TextUtils;

import cn.cmgame.sdk.handler.AttributeHandler;
import cn.cmgame.sdk.handler.AttributeSetter;
import cn.cmgame.sdk.handler.ListHandler;
import cn.cmgame.sdk.handler.ObjectHandler;
import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 封装XmlPullParser，支持内部类处理。
 */
public class XmlDataParser
{	
	private static final String TAG = "XmlResourceParser";

	/**
	 * Shared cursor that every parse method advances, so nested calls must stay strictly ordered.
	 */
	private XmlPullParser parser;

	public XmlDataParser(XmlPullParser parser)
	{
		this.parser = parser;
	}

	/**
	 * Each top-level START_TAG is parsed and overwrites result, so only the last top-level element
	 * is returned. A document with no start tag returns null.
	 */
	public Object parseDocument() throws XmlPullParserException, IOException
	{
		int eventType = parser.getEventType();
		Object result = null;

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			if (eventType == XmlPullParser.START_TAG)
			{

				String name = parser.getName();
				ElementType type = ElementFactory.byTagName(name);

				if (type == null)
				{
					// An unknown top-level tag aborts the whole parse instead of being skipped.
					throw new XmlPullParserException("Unknown toplevel class '" + name + "'.");
				}

				result = parseElement(type);

			}
			// parseElement returns while the cursor is on the element's end tag, and this call
			// steps past it.
			eventType = parser.next();
		}

		return result;
	}

	private ElementFactory parseChild(ElementType type) throws XmlPullParserException, IOException
	{

		return parseElement(type);
	}

	/**
	 * The element is finished at the END_TAG whose name matches the opening tag, compared without
	 * regard to case, or at end of document.
	 */
	private ElementFactory parseElement(ElementType type) throws XmlPullParserException, IOException
	{
		ElementFactory _this = type.createElement();

		String terminator = parser.getName();
		if (!TextUtils.isEmpty(terminator))
		{
			terminator = terminator.toLowerCase();
		}
		int eventType;
		// For consumercodelist the opening tag is not skipped but handled as the first START_TAG.
		// Its attributes, and any handler keyed by its own name, therefore apply to this element.
		if("consumercodelist".equalsIgnoreCase(terminator))
		{
			//特殊处理consumercodelist
			eventType = XmlPullParser.START_TAG;
		}
		else
		{
			eventType = parser.next();
		}

		while (eventType != XmlPullParser.END_DOCUMENT)
		{

			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				String terminal = parser.getName();
				if (!TextUtils.isEmpty(terminal))
				{
					terminal = terminal.toLowerCase();
				}
				// Attribute names are lowercased to match handler keys, and attributes with no
				// handler are ignored.
				if (parser.getAttributeCount() > 0)
				{
					for (int i = 0; i < parser.getAttributeCount(); i++)
					{
						String name = parser.getAttributeName(i);
						if (!TextUtils.isEmpty(name))
						{
							name = name.toLowerCase();
						}
						AttributeHandler handler = (AttributeHandler) type.getHandlers().get(name);
						if (handler != null)
						{
							((AttributeSetter) handler).applyValue(_this, parser.getAttributeValue(i));
						}
					}
				}
				// A tag with no matching handler is passed over, but the loop still visits its
				// child tags.
				AttributeHandler handler = (AttributeHandler) type.getHandlers().get(terminal);
				if (handler instanceof AttributeSetter)
				{
					((AttributeSetter) handler).applyFromParser(_this, parser);

				}
				else if (handler instanceof ObjectHandler)
				{
					ObjectHandler oh = (ObjectHandler) handler;
					ElementType child_type = ElementFactory.typeFor(oh.getType());
					if (child_type != null)
					{
						Object child = parseChild(child_type);
						oh.attach(_this, child);
					}
					else
					{
						LogUtil.logDebug(TAG, "unknown " + oh.getType());
					}

				}
				else if (handler instanceof ListHandler)
				{
					Object value = parseListValue();
					((ListHandler) handler).attach(_this, value);
				}

				break;
			case XmlPullParser.END_TAG:
				if (terminator.equalsIgnoreCase(parser.getName()))
				{
					return _this;
				}
				break;
			}

			eventType = parser.next();

		}
		// Reached only when the document ends before the matching end tag, and the partly filled
		// element is returned as is.
		return _this;
	}

	private ArrayList<ElementFactory> parseListValue() throws XmlPullParserException, IOException
	{
		return parseList();

	}

	/**
	 * Delegates to parseNodeBody for list items.
	 */
	private ElementFactory parseNode(ElementType type) throws XmlPullParserException, IOException
	{

		return parseNodeBody(type);

	}

	/**
	 * Unlike parseElement, this begins at the current event, the item's own start tag, so the
	 * item's attributes are applied too.
	 */
	private ElementFactory parseNodeBody(ElementType type) throws XmlPullParserException, IOException
	{
		ElementFactory e = type.createElement();
		String terminator = parser.getName();
		if (!TextUtils.isEmpty(terminator))
		{
			terminator = terminator.toLowerCase();
		}
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{

			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				String terminal = parser.getName();
				if (!TextUtils.isEmpty(terminal))
				{
					terminal = terminal.toLowerCase();
				}
				if (parser.getAttributeCount() > 0)
				{
					for (int i = 0; i < parser.getAttributeCount(); i++)
					{
						String name = parser.getAttributeName(i);
						if (!TextUtils.isEmpty(name))
						{
							name = name.toLowerCase();
						}
						AttributeHandler handler = (AttributeHandler) type.getHandlers().get(name);
						if (handler != null)
						{
							((AttributeSetter) handler).applyValue(e, parser.getAttributeValue(i));
						}
					}
				}
				AttributeHandler handler = (AttributeHandler) type.getHandlers().get(terminal);
				if (handler != null)
				{
					if (handler instanceof AttributeSetter)
					{
						((AttributeSetter) handler).applyFromParser(e, parser);
					}
					else if (handler instanceof ObjectHandler)
					{
						ObjectHandler oh = (ObjectHandler) handler;
						ElementType child_type = ElementFactory.typeFor(oh.getType());
						if (child_type != null)
						{
							Object child = parseChild(child_type);
							oh.attach(e, child);
						}
						else
						{
							LogUtil.logDebug(TAG, "unknown " + oh.getType());
						}

					}
					else if (handler instanceof ListHandler)
					{
						Object value = parseListValue();
						((ListHandler) handler).attach(e, value);

					}
					else
					{
						// For a handler of any other kind, one extra event is skipped.
						LogUtil.logDebug(TAG, "Totally don't know what to do about this attribute");
						parser.next();
					}
					// Ends the item early once a handled tag equals the type's terminal tag. That
					// comparison is exact, while terminal was lowercased.
					if (type.getTerminalTag().equals(terminal))
					{
						return e;
					}
				}

				break;
			case XmlPullParser.END_TAG:
				if (terminator.equalsIgnoreCase(parser.getName()))
				{
					return e;
				}
				break;
			}

			eventType = parser.next();

		}
		return e;
	}

	/**
	 * Every START_TAG met at this level becomes one item, and the list ends at the end tag
	 * matching the list tag. For example, <items><a/><a/></items> yields two elements, and
	 * <items/> yields an empty list.
	 */
	private ArrayList<ElementFactory> parseList() throws XmlPullParserException, IOException
	{
		ArrayList<ElementFactory> list = new ArrayList<ElementFactory>();

		String terminator = parser.getName();
		if (!TextUtils.isEmpty(terminator))
		{
			terminator = terminator.toLowerCase();
		}
		int eventType = parser.next();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				list.add(parseListItem());
				break;
			case XmlPullParser.END_TAG:
				if (terminator.equalsIgnoreCase(parser.getName()))
				{
					return list;
				}
				break;
			}
			eventType = parser.next();
		}
		return list;
	}

	private ElementFactory parseListItem() throws XmlPullParserException, IOException
	{

		// The tag name is looked up as written, not lowercased, unlike handler keys.
		String tag_name = parser.getName();
		ElementType type = ElementFactory.byTagName(tag_name);
		if (type != null)
		{
			Object child = parseNode(type);
			return (ElementFactory)child;
		}
		else
		{
			// An unknown item tag aborts the entire parse.
			throw new XmlPullParserException("Don't know class '" + tag_name + "'.");
		}

	}

}
