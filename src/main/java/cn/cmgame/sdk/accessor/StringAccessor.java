package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.handler.StringHandler;

public abstract class StringAccessor extends StringHandler {

	public abstract void setValue(BaseEntity obj, String value);

	public abstract String getValue(BaseEntity obj);

	@Override
	public void set(ElementFactory element, String value) {
		setValue(element, value);
	}

	@Override
	public String get(ElementFactory element) {
		return getValue(element);
	}
}
