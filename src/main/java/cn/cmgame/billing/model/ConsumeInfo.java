package cn.cmgame.billing.model;

import cn.cmgame.sdk.accessor.PropertyAccessor;
import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.handler.ListHandler;

import java.util.List;

/**
 * The game's billing points (asset ConsumeCodeInfo.xml):
 * <consumeinfo uid=".."><consumercodelist><consumercodeinfo .../>...</consumercodelist></consumeinfo>
 */
public class ConsumeInfo extends ElementFactory {
	private String uid;
	private String appName1;
	private String appName2;
	private String appName3;
	private List<ConsumerCodeInfo> consumeCodes;

	public static ElementType createDefinition() {
		ElementType result = new ElementType(ConsumeInfo.class, "consumeinfo") {
			@Override
			public ElementFactory createInstance() {
				return new ConsumeInfo();
			}
		};
		result.getProperties().put("uid", new PropertyAccessor() {
			@Override
			public void set(ElementFactory instance, String valueString) {
				((ConsumeInfo) instance).uid = valueString;
			}

			@Override
			public String get(ElementFactory instance) {
				return ((ConsumeInfo) instance).uid;
			}
		});
		result.getProperties().put("consumercodelist", new ListHandler(ConsumerCodeInfo.class) {
			@SuppressWarnings("unchecked")
			@Override
			public void set(ElementFactory instance, List<?> list) {
				((ConsumeInfo) instance).consumeCodes = (List<ConsumerCodeInfo>) list;
			}

			@Override
			public List<? extends ElementFactory> get(ElementFactory instance) {
				return ((ConsumeInfo) instance).consumeCodes;
			}
		});
		return result;
	}

	public List<ConsumerCodeInfo> getConsumeCodes() {
		return consumeCodes;
	}

	public String getUid() {
		return uid;
	}

	public void setAppName1(String appName1) {
		this.appName1 = appName1;
	}

	public void setAppName2(String appName2) {
		this.appName2 = appName2;
	}

	public void setAppName3(String appName3) {
		this.appName3 = appName3;
	}
}
