/*
 * Carries charge configuration filled through an ElementType named resource: buy URL, buy SMS text
 * and code, SMS check string, and content, channel and CP ids. It uses these values for two GET
 * requests. requestSmsCode asks for a charging code and caches it in BillingSdk under a key built
 * from the ids and pi. submitBuyRequest sends a purchase to a URL the caller gives and reports the
 * outcome to a callback or as a toast. BillingHelper reads contentId and channelId from this
 * object for each login request.
 */
package cn.cmgame.billing.model;

import android.text.TextUtils;

import cn.cmgame.billing.net.Request;
import cn.cmgame.billing.net.RequestParams;
import cn.cmgame.billing.api.BillingSdk;
import cn.cmgame.billing.response.ChargeCodeResponse;
import cn.cmgame.sdk.accessor.PropertyAccessor;
import cn.cmgame.sdk.callback.BaseCallback;
import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.util.ResourceHelper;
import cn.cmgame.sdk.util.Util2;

public class LoginParams extends ElementFactory {
	private String buyUrl;
	private String buySms;
	private String buySmsCode;
	private String smsCheckString;
	private String contentId;
	private String channelId;
	private String cpId;

	public static abstract class CodeCallback extends BaseCallback {
		public abstract void onCodeReceived(String code);
	}


	/**
	 * Callback for submitBuyRequest. onSuccess carries no result, and failures arrive through
	 * BaseCallback's onFailure with the localized fail text.
	 */
	public static abstract class PurchaseCallback extends BaseCallback {
		public abstract void onSuccess();
	}

	/**
	 * Attribute keys are hyphenated names that differ from the fields: for example usr-tb-cid sets
	 * contentId, usr-tb-chid sets channelId and usr-tb-cpid sets cpId.
	 */
	public static ElementType createDefinition() {
		ElementType result = new ElementType(LoginParams.class, "resource") {

			@Override
			public ElementFactory createInstance() {
				return new LoginParams();
			}
		};
		result.getProperties().put("usr-buy-url",
				new PropertyAccessor() {

					@Override
					public void set(ElementFactory instance, String valueString) {
						((LoginParams) instance)
								.setBuyUrl(valueString);
					}

					@Override
					public String get(ElementFactory instance) {
						return ((LoginParams) instance)
								.getBuyUrl();
					}
				});
		result.getProperties().put("usr-buy-sms",
				new PropertyAccessor() {

					@Override
					public void set(ElementFactory instance, String valueString) {
						((LoginParams) instance)
								.setBuySms(valueString);
					}

					@Override
					public String get(ElementFactory instance) {
						return ((LoginParams) instance)
								.getBuySms();
					}
				});
		result.getProperties().put("sms-check-string",
				new PropertyAccessor() {

					@Override
					public void set(ElementFactory instance, String valueString) {
						((LoginParams) instance).setSmsCheckString(valueString);
					}

					@Override
					public String get(ElementFactory instance) {
						return ((LoginParams) instance)
								.getSmsCheckString();
					}
				});
		result.getProperties().put("usr-buy-smscode",
				new PropertyAccessor() {

					@Override
					public void set(ElementFactory instance, String valueString) {
						((LoginParams) instance)
								.setBuySmsCode(valueString);
					}

					@Override
					public String get(ElementFactory instance) {
						return ((LoginParams) instance)
								.getBuySmsCode();
					}
				});
		result.getProperties().put("usr-tb-cid",
				new PropertyAccessor() {

					@Override
					public void set(ElementFactory instance, String valueString) {
						((LoginParams) instance)
								.setContentId(valueString);
					}

					@Override
					public String get(ElementFactory instance) {
						return ((LoginParams) instance)
								.getContentId();
					}
				});
		result.getProperties().put("usr-tb-chid",
				new PropertyAccessor() {

					@Override
					public void set(ElementFactory instance, String valueString) {
						((LoginParams) instance)
								.setChannelId(valueString);
					}

					@Override
					public String get(ElementFactory instance) {
						return ((LoginParams) instance)
								.getChannelId();
					}
				});
		result.getProperties().put("usr-tb-cpid",
				new PropertyAccessor() {

					@Override
					public void set(ElementFactory instance, String valueString) {
						((LoginParams) instance)
								.setCpId(valueString);
					}

					@Override
					public String get(ElementFactory instance) {
						return ((LoginParams) instance)
								.getCpId();
					}
				});
		return result;
	}

	public void setBuyUrl(String url) {
		this.buyUrl = url;
	}

	public String getBuyUrl() {
		return buyUrl;
	}

	public void setBuySms(String sms) {
		this.buySms = sms;
	}

	public String getBuySms() {
		return buySms;
	}

	public void setBuySmsCode(String smsCode) {
		this.buySmsCode = smsCode;
	}

	public String getBuySmsCode() {
		return buySmsCode;
	}

	public void setSmsCheckString(String checkString) {
		this.smsCheckString = checkString;
	}

	public String getSmsCheckString() {
		return smsCheckString;
	}


	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getCpId() {
		return cpId;
	}

	/**
	 * A null or empty pi selects type 1 and leaves pi out; any other pi selects type 2 and sends
	 * it.
	 */
	public void requestSmsCode(final String pi) {
		boolean normal = TextUtils.isEmpty(pi);

		RequestParams params = new RequestParams();
		params.put("type", normal ? "1" : "2");
		params.put("dId", BillingSdk.getDeviceId(false));
		params.put("cpId", cpId);
		params.put("contentId", getContentId());
		params.put("channelId", getChannelId());
		if (!normal) {
			params.put("pi", pi);
		}

		(new Request(params) {

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getBaseUrl() {
				return "";
			}

			@Override
			public String getUrl() {
				return "http://billing.example/egsb/SMSCharging/sendChargingCode";
			}

			@Override
			public void onSuccess(Object result) {
				// Only a ChargeCodeResponse is cached; any other result is ignored, and failures
				// are only logged.
				if (result != null && result instanceof ChargeCodeResponse) {
					ChargeCodeResponse response = (ChargeCodeResponse) result;
					String code = response.getChargingCode();
					String cacheKey = buildCacheKey(pi);
					
					BillingSdk.putUnityValue(cacheKey, code);
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				Util2.log("GameBilling", errorMsg, true);
			}

		}).execute();
	}

	/**
	 * Joins cpId, contentId, channelId and pi with underscores. Null parts become the text "null":
	 * with cp 7, content 8, channel 9 and a null pi the key is 7_8_9_null, while an empty pi gives
	 * 7_8_9_.
	 */
	public String buildCacheKey(String pi) {
		return cpId + "_" + contentId + "_" + channelId + "_" + pi;
	}

	/**
	 * 提交充值请求。
	 * 
	 * @param url 充值请求URL。
	 * @param pi 计费点的Pi编码。
	 * @param username 用户账号。
	 * @param verificationCode 账号的短信验证码。
	 * @param callback 提交结果回调。
	 */
	public static void submitBuyRequest(final String url, final String pi, final String username,
			final String verificationCode, final PurchaseCallback callback) {
		// Empty arguments are left out of the query.
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(pi)) {
			params.put("Pi", pi);
		}
		if (!TextUtils.isEmpty(username)) {
			params.put("uAccount", username);
		}
		if (!TextUtils.isEmpty(verificationCode)) {
			params.put("VERICODE", verificationCode);
		}
		// isP=0 and the device id are added when no username is given, or when both a username and
		// a code are given. Only a username without a code omits them: username u with code 123
		// adds both, and username u alone adds neither.
		if (TextUtils.isEmpty(username) || !TextUtils.isEmpty(username) && !TextUtils.isEmpty(verificationCode)) {
			params.put("isP", "0");
			params.put("dID", BillingSdk.getDeviceId(false));
		}
		(new Request(params) {

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getBaseUrl() {
				return url;
			}

			@Override
			public void onSuccess(Object result) {
				// With no callback, the outcome is shown as a short toast instead.
				if (callback != null)
				{
					callback.onSuccess();
				} else {
					Util2.showShortToastRes(BillingSdk.getContext(), 
							ResourceHelper.getStringId("gc_billing_ok"));
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (callback != null) {
					// The server's errorMsg is dropped; the callback always receives the localized
					// gc_billing_fail text.
					callback.onFailure(ResourceHelper.getString("gc_billing_fail"));
				} else {
					Util2.showShortToastRes(BillingSdk.getContext(), 
							ResourceHelper.getStringId("gc_billing_fail"));
				}
			}
		}).execute();
	}
}
