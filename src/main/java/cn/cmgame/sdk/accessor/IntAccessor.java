package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.handler.IntHandler;

public abstract class IntAccessor extends IntHandler {

	public abstract void setValue(BaseEntity obj, int value);

	public abstract int getValue(BaseEntity obj);

	@Override
	public void set(ElementFactory element, int value) {
		setValue(element, value);
	}

	@Override
	public int get(ElementFactory element) {
		return getValue(element);
	}
}
