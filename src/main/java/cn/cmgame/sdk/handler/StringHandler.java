package cn.cmgame.sdk.handler;

import cn.cmgame.sdk.element.ElementFactory;

public abstract class StringHandler extends AttributeSetter {

	public abstract void set(ElementFactory element, String value);

	public abstract String get(ElementFactory element);

	@Override
	public void applyValue(ElementFactory element, String value) {
		set(element, value);
	}
}
