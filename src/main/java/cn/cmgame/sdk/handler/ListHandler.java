package cn.cmgame.sdk.handler;

import cn.cmgame.sdk.element.ElementFactory;

import java.util.List;

/**
 * Handler of a field holding a list of elements of the given class.
 */
public abstract class ListHandler extends AttributeHandler {

	public ListHandler(Class<?> type) {
	}

	public abstract void set(ElementFactory element, List<?> list);

	public abstract List<? extends ElementFactory> get(ElementFactory element);

	public void attach(ElementFactory element, Object value) {
		set(element, (List<?>) value);
	}
}
