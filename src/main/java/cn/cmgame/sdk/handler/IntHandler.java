package cn.cmgame.sdk.handler;

import cn.cmgame.sdk.element.ElementFactory;

public abstract class IntHandler extends AttributeSetter {

	public abstract void set(ElementFactory element, int value);

	public abstract int get(ElementFactory element);

	@Override
	public void applyValue(ElementFactory element, String value) {
		set(element, Integer.parseInt(value.trim()));
	}
}
