package cn.cmgame.billing.model;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;

/**
 * A payment channel entry of a server reply (no fields are read).
 */
public class PayChannel extends ElementFactory {

	public static ElementType createDefinition() {
		return new ElementType(PayChannel.class, "paychannel") {
			@Override
			public ElementFactory createInstance() {
				return new PayChannel();
			}
		};
	}
}
