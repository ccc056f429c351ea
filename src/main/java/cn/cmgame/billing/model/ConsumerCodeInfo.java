/*
 * Holds a consumer code, its display name and its price as strings, exposed through an ElementType
 * named consumercodeinfo with accessors under consumercode, consumername and price.
 */
package cn.cmgame.billing.model;

import cn.cmgame.sdk.accessor.PropertyAccessor;
import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;

/**
 * 消费码信息。
 */
public class ConsumerCodeInfo extends ElementFactory {
	/** 消费码。 */
	private String consumerCode;
	/** 显示名称。*/
	private String consumerName;
	/** 价格。*/
	private String price;

	/**
	 * The property keys are lowercase forms of the field names. Each accessor casts the instance
	 * it receives to ConsumerCodeInfo.
	 */
	public static ElementType createDefinition() {
		ElementType result = new ElementType(ConsumerCodeInfo.class, "consumercodeinfo") {

			@Override
			public ElementFactory createInstance() {
				return new ConsumerCodeInfo();
			}
		};
		result.getProperties().put("consumercode", new PropertyAccessor() {

			@Override
			public void set(ElementFactory instance, String valueString) {
				((ConsumerCodeInfo) instance).setConsumerCode(valueString);
			}

			@Override
			public String get(ElementFactory instance) {
				return ((ConsumerCodeInfo) instance).getConsumerCode();
			}
		});
		result.getProperties().put("consumername", new PropertyAccessor() {

			@Override
			public void set(ElementFactory instance, String valueString) {
				((ConsumerCodeInfo) instance).setConsumerName(valueString);
			}

			@Override
			public String get(ElementFactory instance) {
				return ((ConsumerCodeInfo) instance).getConsumerName();
			}
		});
		result.getProperties().put("price", new PropertyAccessor() {

			@Override
			public void set(ElementFactory instance, String valueString) {
				((ConsumerCodeInfo) instance).setPrice(valueString);
			}

			@Override
			public String get(ElementFactory instance) {
				return ((ConsumerCodeInfo) instance).getPrice();
			}
		});
		return result;
	}

	public void setConsumerCode(String consumerCode) {
		this.consumerCode = consumerCode;
	}

	public String getConsumerCode() {
		return consumerCode;
	}

	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public String getConsumerName() {
		return consumerName;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Parses price as a decimal int. Null, empty or non-integer text such as "2.5" is swallowed
	 * and gives 0, while "200" gives 200, so a result of 0 cannot tell a zero price from an
	 * unparsable one.
	 */
	public int getPriceAsInt() {
		int result = 0;
		try {
			result = Integer.valueOf(price);
		} catch (NumberFormatException e) {
			
		}
		return result;
	}
}
