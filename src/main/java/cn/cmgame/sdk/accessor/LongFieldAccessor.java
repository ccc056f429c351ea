package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.handler.AttributeSetter;
import cn.cmgame.sdk.model.BaseModel;

public abstract class LongFieldAccessor extends AttributeSetter {

	public abstract void setValue(BaseModel model, long value);

	public abstract long getValue(BaseModel model);

	@Override
	public void applyValue(ElementFactory element, String value) {
		setValue(element, Long.parseLong(value.trim()));
	}
}
