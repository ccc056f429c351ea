/*
 * Fetches a user token from the billing service and wraps it in a UserToken. fetchUserToken()
 * sends the randomCode and encryptedImsi values held in Const as request parameters. If the reply
 * casts to UserTokenResponse, it copies the token into a new UserToken and passes that to
 * TokenCallback.onSuccess. describe() maps only the "token" key; sessionId is set solely through
 * its setter.
 */
package cn.cmgame.billing.model;

import cn.cmgame.billing.net.Request;
import cn.cmgame.billing.net.RequestParams;
import cn.cmgame.billing.response.UserTokenResponse;
import cn.cmgame.billing.util.Const;
import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.callback.BaseCallback;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;

/**
 * 用户Token
 *
 */
public class UserToken extends BaseEntity {
    private String token;
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static void fetchUserToken(final TokenCallback callback) {
        RequestParams params = new RequestParams();
        // Const.randomCode and Const.encryptedImsi are read at the moment of the call, so later
        // changes to them do not affect a request already built.
        params.put("Random-Code", Const.randomCode);
        params.put("Encrypt-IMSI", Const.encryptedImsi);
        Request sessionRequest = new Request(params) {

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public String getUrl() {
                return "http://billing.example/egsb/authentication/getUserToken";
            }

            // The created UserToken carries only the token; its sessionId stays null.
            @Override
            public void onResponse(Object response) {
                if (callback != null) {
                    try {
                        UserTokenResponse result = (UserTokenResponse) response;
                        UserToken userToken = new UserToken();
                        userToken.setToken(result.getUserToken());
                        callback.onSuccess(userToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Unlike UserInfo.login, the base handling always runs first, and then the callback is
            // also notified when one is present.
            @Override
            public void onError(String error) {
                super.onError(error);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
        sessionRequest.execute();
    }

    public static abstract class TokenCallback extends BaseCallback {
        public abstract void onSuccess(UserToken userToken);
    }

    public static TypeInfo describe() {
        TypeInfo typeInfo = new TypeInfo(UserToken.class, "usertoken") {
            @Override
            public BaseEntity newInstance() {
                return new UserToken();
            }
        };

        // Goes through setToken and getToken, so this accessor and the bean methods share one
        // field.
        typeInfo.getAccessors().put("token", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((UserToken) obj).setToken(value);
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((UserToken) obj).getToken();
            }
        });
        return typeInfo;
    }
}
