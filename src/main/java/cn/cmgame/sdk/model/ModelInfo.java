package cn.cmgame.sdk.model;

import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.handler.AttributeHandler;

import java.util.Map;

/**
 * Model vocabulary of the type descriptor.
 */
public class ModelInfo extends ElementType {

	public ModelInfo(Class<?> type, String tag) {
		super(type, tag);
	}

	public Map<String, AttributeHandler> getFieldMap() {
		return getHandlers();
	}
}
