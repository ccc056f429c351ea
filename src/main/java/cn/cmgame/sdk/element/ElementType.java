package cn.cmgame.sdk.element;

import cn.cmgame.sdk.handler.AttributeHandler;
import cn.cmgame.sdk.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one element type: its class, its tag and the handlers of its fields.
 */
public class ElementType {
	private final Class<?> type;
	private final String tag;
	private final Map<String, AttributeHandler> handlers = new HashMap<String, AttributeHandler>();

	public ElementType(Class<?> type, String tag) {
		this.type = type;
		this.tag = tag;
	}

	public Class<?> getType() {
		return type;
	}

	public String getTag() {
		return tag;
	}

	/** The item ends at a handled child tag of this name. */
	public String getTerminalTag() {
		return tag;
	}

	public BaseModel createInstance() {
		return null;
	}

	public ElementFactory createElement() {
		return (ElementFactory) createInstance();
	}

	public Map<String, AttributeHandler> getHandlers() {
		return handlers;
	}

	public Map<String, AttributeHandler> getProperties() {
		return handlers;
	}

	public Map<String, AttributeHandler> getFields() {
		return handlers;
	}
}
