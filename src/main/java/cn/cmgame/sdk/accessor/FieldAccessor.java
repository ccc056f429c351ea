package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.handler.StringHandler;
import cn.cmgame.sdk.model.BaseModel;

public abstract class FieldAccessor extends StringHandler {

	public abstract void setValue(BaseModel model, String value);

	public abstract String getValue(BaseModel model);

	@Override
	public void set(ElementFactory element, String value) {
		setValue(element, value);
	}

	@Override
	public String get(ElementFactory element) {
		return getValue(element);
	}
}
