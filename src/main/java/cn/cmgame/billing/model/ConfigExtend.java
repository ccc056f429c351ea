/*
 * Holds two string settings, specialchannel and cmccphonefilter, and exposes them through an
 * ElementType named configextend. That type's createInstance returns a fresh ConfigExtend, and its
 * property map reads and writes each field by key.
 */
package cn.cmgame.billing.model;

import cn.cmgame.sdk.accessor.PropertyAccessor;
import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;

/**
 * 计费扩展信息。
 */
public class ConfigExtend extends ElementFactory {

	private String specialChannel;

	private String cmccPhoneFilter;

	/**
	 * Each accessor casts the instance it receives to ConfigExtend, so it works only with
	 * instances of this class. Adding a setting needs a field, a getter and setter, and a matching
	 * entry here.
	 */
	public static ElementType createDefinition() {
		ElementType result = new ElementType(ConfigExtend.class, "configextend") {

			@Override
			public ElementFactory createInstance() {
				return new ConfigExtend();
			}

		};
		result.getProperties().put("specialchannel", new PropertyAccessor() {

			@Override
			public void set(ElementFactory instance, String valueString) {
				ConfigExtend configExtend = (ConfigExtend) instance;
				configExtend.setSpecialChannel(valueString);
			}

			@Override
			public String get(ElementFactory instance) {
				ConfigExtend configExtend = (ConfigExtend) instance;
				return configExtend.getSpecialChannel();
			}
		});

		result.getProperties().put("cmccphonefilter", new PropertyAccessor() {

			@Override
			public void set(ElementFactory instance, String valueString) {
				ConfigExtend configExtend = (ConfigExtend) instance;
				configExtend.setCmccPhoneFilter(valueString);
			}

			@Override
			public String get(ElementFactory instance) {
				ConfigExtend configExtend = (ConfigExtend) instance;
				return configExtend.getCmccPhoneFilter();
			}
		});
		return result;
	}

	public String getSpecialChannel() {
		return specialChannel;
	}

	public void setSpecialChannel(String specialChannel) {
		this.specialChannel = specialChannel;
	}

	public String getCmccPhoneFilter() {
		return cmccPhoneFilter;
	}

	public void setCmccPhoneFilter(String cmccPhoneFilter) {
		this.cmccPhoneFilter = cmccPhoneFilter;
	}
}
