package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.handler.ListHandler;

import java.util.List;

public abstract class ListAccessor extends ListHandler {

	public ListAccessor(Class<?> type) {
		super(type);
	}

	public abstract void setValue(BaseEntity obj, List<?> value);

	public abstract List<? extends BaseEntity> getValue(BaseEntity obj);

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
