package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.handler.ObjectHandler;

public abstract class ObjectAccessor extends ObjectHandler {

	public ObjectAccessor(Class<?> type) {
		super(type);
	}

	public abstract void setValue(BaseEntity obj, BaseEntity value);

	public abstract BaseEntity getValue(BaseEntity obj);

	@Override
	public void attach(ElementFactory element, Object value) {
		setValue(element, (BaseEntity) value);
	}
}
