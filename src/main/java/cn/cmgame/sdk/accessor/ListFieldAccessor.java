package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.handler.ListHandler;
import cn.cmgame.sdk.model.BaseModel;

import java.util.List;

public abstract class ListFieldAccessor extends ListHandler {

	public ListFieldAccessor(Class<?> type) {
		super(type);
	}

	public abstract void setValue(BaseModel model, List<?> value);

	public abstract List<? extends BaseModel> getValue(BaseModel model);

	@Override
	public void set(ElementFactory element, List<?> list) {
		setValue(element, list);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends ElementFactory> get(ElementFactory element) {
		return (List<? extends ElementFactory>) getValue(element);
	}
}
