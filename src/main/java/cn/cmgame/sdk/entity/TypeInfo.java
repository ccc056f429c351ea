package cn.cmgame.sdk.entity;

import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.handler.AttributeHandler;
import cn.cmgame.sdk.model.BaseModel;

import java.util.Map;

/**
 * Entity vocabulary of the type descriptor.
 */
public class TypeInfo extends ElementType {

	public TypeInfo(Class<?> type, String tag) {
		super(type, tag);
	}

	public BaseEntity newInstance() {
		return null;
	}

	@Override
	public BaseModel createInstance() {
		return newInstance();
	}

	public Map<String, AttributeHandler> getAccessors() {
		return getHandlers();
	}
}
