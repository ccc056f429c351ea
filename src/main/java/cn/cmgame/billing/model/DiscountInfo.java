/*
 * Holds four discount strings (id, type, period and rate), registered on an ElementType named
 * discountinfo under lowercase keys, whose createInstance returns a new DiscountInfo. No parsing
 * happens here: period and rate are stored and returned exactly as set, so callers must convert
 * them.
 */
package cn.cmgame.billing.model;

import cn.cmgame.sdk.accessor.PropertyAccessor;
import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;

public class DiscountInfo extends ElementFactory {
	private String discountId;
	private String discountType;
	private String discountPeriod;
	private String discountRate;

	/**
	 * Each accessor casts the instance it receives to DiscountInfo. A new field needs its own
	 * setter, getter and an entry here under its lowercase key, or the map will not reach it.
	 */
	public static ElementType createDefinition() {
		ElementType result = new ElementType(DiscountInfo.class, "discountinfo") {

			@Override
			public ElementFactory createInstance() {
				return new DiscountInfo();
			}
		};
		result.getProperties().put("discountid", new PropertyAccessor() {

			@Override
			public void set(ElementFactory instance, String valueString) {
				((DiscountInfo) instance).setDiscountId(valueString);
			}

			@Override
			public String get(ElementFactory instance) {
				return ((DiscountInfo) instance).getDiscountId();
			}
		});
		result.getProperties().put("discounttype", new PropertyAccessor() {

			@Override
			public void set(ElementFactory instance, String valueString) {
				((DiscountInfo) instance).setDiscountType(valueString);
			}

			@Override
			public String get(ElementFactory instance) {
				return ((DiscountInfo) instance).getDiscountType();
			}
		});
		result.getProperties().put("discountperiod", new PropertyAccessor() {

			@Override
			public void set(ElementFactory instance, String valueString) {
				((DiscountInfo) instance).setDiscountPeriod(valueString);
			}

			@Override
			public String get(ElementFactory instance) {
				return ((DiscountInfo) instance).getDiscountPeriod();
			}
		});
		result.getProperties().put("discountrate", new PropertyAccessor() {

			@Override
			public void set(ElementFactory instance, String valueString) {
				((DiscountInfo) instance).setDiscountRate(valueString);
			}

			@Override
			public String get(ElementFactory instance) {
				return ((DiscountInfo) instance).getDiscountRate();
			}
		});
		return result;
	}

	public void setDiscountId(String discountId) {
		this.discountId = discountId;
	}

	public String getDiscountId() {
		return discountId;
	}


	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public String getDiscountType() {
		return discountType;
	}

	public void setDiscountPeriod(String discountPeriod) {
		this.discountPeriod = discountPeriod;
	}

	public String getDiscountPeriod() {
		return discountPeriod;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public String getDiscountRate() {
		return discountRate;
	}
}
