/*
 * Models a purchasable package with id, name, description and price, registered under the type
 * name "packageinfo", and wraps two package calls. subscribeAuth asks the server about package
 * subscriptions and passes the two lists in the response to an AuthCallback; subscribe requests a
 * subscription for one package and reports the raw result, or a status code, through a
 * ResultCallback. All four fields are strings, price included, and the accessors write the fields
 * directly.
 */
package cn.cmgame.billing.model;

import android.text.TextUtils;

import cn.cmgame.billing.request.Request;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.billing.response.SubscribeAuthResponse;
import cn.cmgame.sdk.accessor.FieldAccessor;
import cn.cmgame.sdk.callback.Callback;
import cn.cmgame.sdk.callback.ResultCallback;
import cn.cmgame.sdk.model.BaseModel;
import cn.cmgame.sdk.model.ModelInfo;
import cn.cmgame.sdk.model.Response;
import cn.cmgame.sdk.util.ResourceHelper;

import java.util.List;

public class PackageInfo extends BaseModel {

	private String packageId;
	private String packageName;
	private String packageDesc;
	private String packagePrice;

	public void setPackageId(String packId) {
		packageId = packId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageName(String packName) {
		packageName = packName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageDesc(String packDesc) {
		packageDesc = packDesc;
	}

	public String getPackageDesc() {
		return packageDesc;
	}

	public void setPackagePrice(String packPrice) {
		packagePrice = packPrice;
	}

	public String getPackagePrice() {
		return packagePrice;
	}

	public static ModelInfo createTypeInfo() {
		ModelInfo info = new ModelInfo(PackageInfo.class, "packageinfo") {

			@Override
			public BaseModel createInstance() {
				return new PackageInfo();
			}
		};

		info.getFieldMap().put("packageid", new FieldAccessor() {

			@Override
			public String getValue(BaseModel model) {
				return ((PackageInfo) model).packageId;
			}

			@Override
			public void setValue(BaseModel model, String newVal) {
				((PackageInfo) model).packageId = newVal;
			}

		});

		info.getFieldMap().put("packagename", new FieldAccessor() {
			@Override
			public String getValue(BaseModel model) {
				return ((PackageInfo) model).packageName;
			}

			@Override
			public void setValue(BaseModel model, String newVal) {
				((PackageInfo) model).packageName = newVal;
			}
		});

		info.getFieldMap().put("packagedesc", new FieldAccessor() {

			@Override
			public String getValue(BaseModel model) {
				return ((PackageInfo) model).packageDesc;
			}

			@Override
			public void setValue(BaseModel model, String newVal) {
				((PackageInfo) model).packageDesc = newVal;
			}
		});

		info.getFieldMap().put("packageprice", new FieldAccessor() {

			@Override
			public String getValue(BaseModel model) {
				return ((PackageInfo) model).packagePrice;
			}

			@Override
			public void setValue(BaseModel model, String newVal) {
				((PackageInfo) model).packagePrice = newVal;
			}
		});

		return info;
	}

	/**
	 * onAuth receives the response's subscribe package list first and its subscribable package
	 * list second.
	 */
	public abstract static class AuthCallback extends Callback {
		public abstract void onAuth(List<PackageInfo> subscribed,
				List<PackageInfo> unsubscribed);
	}

	public static void subscribeAuth(String uid, String userBinding,
			String gameId, String channelId, String pkgIds,
			String contentId, final AuthCallback callback) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("ub", userBinding);

		// A non-empty pkgIds switches authType to "2" and sends the ids as pkgIDs; for null or
		// empty pkgIds, for example "", authType is "1" and no pkgIDs parameter is sent.
		if (!TextUtils.isEmpty(pkgIds)) {
			params.put("authType", "2");
			params.put("pkgIDs", pkgIds);
		} else {
			params.put("authType", "1");
		}

		params.put("contentId", gameId);
		params.put("channelId", channelId);
		params.put("gameId", contentId);

		new Request(params) {
			@Override
			public String getBody() {
				return "";
			}

			@Override
			public String getUrl() {
				return "https://billing.example/egsb/game/subscribeAuth";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public void onSuccess(Object result) {
				// The try also wraps the callback's own onAuth, so an exception thrown there is
				// caught as well and reported through onError as the unexpected-format message.
				try {
					SubscribeAuthResponse resp = (SubscribeAuthResponse) result;
					if (callback != null) {
						// Raw List casts let the response lists pass as List<PackageInfo> with no
						// compile-time check on their elements.
						callback.onAuth((List) resp.getSubscribePkgList(),
								(List) resp.getSubscribablePkgList());
					}
				} catch (Exception e) {
					e.printStackTrace();
					onError(ResourceHelper.getString("gc_unexpected_response_format"));
				}
			}

			@Override
			public void onError(String error) {
				// With no callback, errors are dropped here instead of reaching the base
				// Request.onError.
				if (callback != null) {
					callback.onError(error);
				}
			}
		}.execute();
	}

	/**
	 * Sends uid, ub and packageId along with the game and channel values; on success the callback
	 * receives the result object unchanged.
	 */
	public static void subscribe(String uid, String userBinding,
			String packageId, String gameId, String channelId,
			final ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("ub", userBinding);
		params.put("packageId", packageId);
		params.put("channelId", gameId);
		params.put("gameId", channelId);

		new Request(params) {
			@Override
			public String getBody() {
				return "";
			}

			@Override
			public String getUrl() {
				return "https://billing.example/egsb/game/subscribe";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public void onSuccess(Object result) {
				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			protected void onFailure(Object result) {
				// Only a failure result that is a Response is reported, its status turned into a
				// string by concatenation, so a status of 500 arrives as "500"; any other failure
				// result, null included, reaches no callback.
				if (result != null && result instanceof Response) {
					Response resp = (Response) result;
					if (callback != null) {
						callback.onError("" + resp.getStatus());
					}
				}
			}

		}.execute();
	}
}
