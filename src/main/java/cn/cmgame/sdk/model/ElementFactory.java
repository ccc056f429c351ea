package cn.cmgame.sdk.model;

import cn.cmgame.sdk.element.ElementType;

/**
 * Registers type descriptors in the registry the XML parser reads.
 */
public class ElementFactory extends cn.cmgame.sdk.element.ElementFactory {

	public static void register(ElementType type) {
		BY_TAG.put(type.getTag(), type);
		BY_CLASS.put(type.getType(), type);
	}
}
