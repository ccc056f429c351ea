package cn.cmgame.sdk.element;

import cn.cmgame.sdk.entity.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the objects the XML parser builds, and the registry of their descriptors.
 */
public class ElementFactory extends BaseEntity {
	protected static final Map<String, ElementType> BY_TAG = new HashMap<String, ElementType>();
	protected static final Map<Class<?>, ElementType> BY_CLASS = new HashMap<Class<?>, ElementType>();

	public static ElementType byTagName(String tag) {
		return BY_TAG.get(tag);
	}

	public static ElementType typeFor(Class<?> type) {
		return BY_CLASS.get(type);
	}
}
