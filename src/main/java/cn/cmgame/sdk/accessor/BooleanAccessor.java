package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.handler.AttributeSetter;

public abstract class BooleanAccessor extends AttributeSetter {

	public abstract void setValue(BaseEntity obj, boolean value);

	public abstract boolean getValue(BaseEntity obj);

	@Override
	public void applyValue(ElementFactory element, String value) {
		setValue(element, Boolean.parseBoolean(value.trim()));
	}
}
