package cn.cmgame.billing.model;

import cn.cmgame.billing.net.Request;
import cn.cmgame.billing.net.RequestParams;
import cn.cmgame.billing.response.SubscribeAuthResponse;
import cn.cmgame.sdk.accessor.PropertyAccessor;
import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.util.ResourceHelper;

import java.util.List;

/**
 * A product the user has ordered or may order.
 */
public class OrderQuery extends ElementFactory {
	private String productCode;

	public abstract static class OrderQueryCallback {
		public abstract void onFailure(String reason);

		/** ordered: the user's orders; all: the products on offer. */
		public abstract void onResult(List<OrderQuery> ordered, List<OrderQuery> all);
	}

	public static ElementType createDefinition() {
		ElementType result = new ElementType(OrderQuery.class, "orderquery") {
			@Override
			public ElementFactory createInstance() {
				return new OrderQuery();
			}
		};
		result.getProperties().put("productcode", new PropertyAccessor() {
			@Override
			public void set(ElementFactory instance, String valueString) {
				((OrderQuery) instance).productCode = valueString;
			}

			@Override
			public String get(ElementFactory instance) {
				return ((OrderQuery) instance).productCode;
			}
		});
		return result;
	}

	public String getProductCode() {
		return productCode;
	}

	/** Asks the server which products of the game the user has ordered. */
	public static void query(String uid, String ub, String contentId, String channelId,
			String consumeCode, String authType, final OrderQueryCallback callback) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("ub", ub);
		params.put("contentId", contentId);
		params.put("channelId", channelId);
		params.put("pkgIDs", consumeCode);
		params.put("authType", authType);

		new Request(params) {
			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getUrl() {
				return "https://billing.example/egsb/game/subscribeAuth";
			}

			@Override
			public void onSuccess(Object result) {
				if (result instanceof SubscribeAuthResponse) {
					SubscribeAuthResponse resp = (SubscribeAuthResponse) result;
					callback.onResult(resp.getSubscribePkgList(), resp.getSubscribablePkgList());
				} else {
					onFailure(ResourceHelper.getString("gc_unexpected_response_format"));
				}
			}

			@Override
			public void onFailure(String error) {
				callback.onFailure(error);
			}
		}.execute();
	}
}
