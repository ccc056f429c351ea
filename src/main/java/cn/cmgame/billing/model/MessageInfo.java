/*
 * Models a push message with id, title, image URL, content and link, plus image bytes that no key
 * fills, and fetches the message list for a channel. createTypeInfo registers accessors that go
 * through the public setters and getters rather than the fields. queryPushMessages reads the
 * current user from the BillingApi singleton, posts the query, and hands the parsed list to a
 * MessageCallback.
 */
package cn.cmgame.billing.model;

import cn.cmgame.billing.request.Request;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.billing.api.BillingApi;
import cn.cmgame.billing.response.MessageResponse;
import cn.cmgame.sdk.accessor.FieldAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.model.BaseModel;
import cn.cmgame.sdk.model.ModelInfo;
import cn.cmgame.sdk.callback.Callback;
import cn.cmgame.sdk.util.ResourceHelper;

import java.util.List;

public class MessageInfo extends BaseEntity {
	private String id;
	private String title;
	private String imgUrl;
	/**
	 * No key in createTypeInfo maps to this field; only setImageBytes writes it.
	 */
	private byte[] imageBytes;
	private String content;
	private String link;

	/**
	 * These accessors call the setters and getters instead of touching fields directly, so any
	 * logic a setter gains also runs when the model layer writes that key.
	 */
	public static ModelInfo createTypeInfo() {
		ModelInfo info = new ModelInfo(MessageInfo.class, "messageinfo") {
			@Override
			public BaseModel createInstance() {
				return new MessageInfo();
			}
		};

		info.getFieldMap().put("id", new FieldAccessor() {
			@Override
			public void setValue(BaseModel model, String val) {
				((MessageInfo) model).setId(val);
			}

			@Override
			public String getValue(BaseModel model) {
				return ((MessageInfo) model).getId();
			}
		});

		info.getFieldMap().put("title", new FieldAccessor() {
			@Override
			public void setValue(BaseModel model, String val) {
				((MessageInfo) model).setTitle(val);
			}

			@Override
			public String getValue(BaseModel model) {
				return ((MessageInfo) model).getTitle();
			}
		});

		info.getFieldMap().put("imgurl", new FieldAccessor() {
			@Override
			public void setValue(BaseModel model, String val) {
				((MessageInfo) model).setImgUrl(val);
			}

			@Override
			public String getValue(BaseModel model) {
				return ((MessageInfo) model).getImgUrl();
			}
		});

		info.getFieldMap().put("content", new FieldAccessor() {
			@Override
			public void setValue(BaseModel model, String val) {
				((MessageInfo) model).setContent(val);
			}

			@Override
			public String getValue(BaseModel model) {
				return ((MessageInfo) model).getContent();
			}
		});

		info.getFieldMap().put("link", new FieldAccessor() {
			@Override
			public void setValue(BaseModel model, String val) {
				((MessageInfo) model).setLink(val);
			}

			@Override
			public String getValue(BaseModel model) {
				return ((MessageInfo) model).getLink();
			}
		});

		return info;
	}

	public abstract static class MessageCallback extends Callback {
		public abstract void onMessages(List<MessageInfo> list);
	}

	/**
	 * When BillingApi.getInstance returns null the method returns without sending anything, and
	 * the callback is never called.
	 */
	public static void queryPushMessages(final String channerId, final MessageCallback callback) {
		RequestParams params = new RequestParams();
		BillingApi api = BillingApi.getInstance();
		if (api != null) {
			// With no session, or no user on the session, uid and ub are sent as empty strings, so
			// the request still goes out without a user.
			if (api.getSession() != null && api.getSession().getUserInfo() != null) {
				UserInfo user = api.getUserInfo();
				params.put("uid", user.getUid());
				params.put("ub", user.getUserBinding());
			} else {
				params.put("uid", "");
				params.put("ub", "");
			}
			
			// clientType is fixed to "2" and channelId is passed through exactly as the caller
			// gave it.
			params.put("clientType", "2");
			params.put("channelId", channerId);
		
			new Request(params) {
				@Override
				public String getBody() {
					return "";
				}

				@Override
				public String getUrl() {
					return "https://billing.example/egsb/message/queryPushMessages";
				}

				@Override
				public String getMethod() {
					return "POST";
				}

				@Override
				public void onSuccess(Object result) {
					// With no callback the result is dropped. With one, an exception from casting
					// or reading the response, or from onMessages itself, is caught, its stack
					// trace printed, and failure reported through onFailure with a string resource
					// id rather than a message text.
					if (callback != null) {
						try {
							MessageResponse resp = (MessageResponse) result;
							callback.onMessages(resp.getPushMessages());
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(ResourceHelper.getStringId("gc_unexpected_response_format"));
						}
					}
				}

				@Override
				public void onError(String error) {
					// Errors go to the callback, or to the base Request handling when there is
					// none.
					if (callback != null) {
						callback.onError(error);
					} else {
						super.onError(error);
					}
				}
			}.execute();
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl() {
		return this.imgUrl;
	}

	public void setImageBytes(byte[] imgBytes) {
		this.imageBytes = imgBytes;
	}

	public byte[] getImageBytes() {
		return this.imageBytes;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return this.content;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return this.link;
	}
}
