package cn.cmgame.sdk.handler;

import cn.cmgame.sdk.element.ElementFactory;

/**
 * Handler of a field holding one nested element of the given class.
 */
public abstract class ObjectHandler extends AttributeHandler {
	private final Class<?> type;

	public ObjectHandler(Class<?> type) {
		this.type = type;
	}

	public Class<?> getType() {
		return type;
	}

	public abstract void attach(ElementFactory element, Object value);
}
