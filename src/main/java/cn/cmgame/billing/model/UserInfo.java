/*
 * Models a user and offers the account-and-password login flow. describe() exposes uid,
 * userBinding, loginType, name and gamePlayer to the SDK's entity layer under lower-case keys.
 * extra has no accessor and is set through setExtra. login() packs the credentials and login
 * parameters into a RequestParams and sends them in an anonymous Request. It expects the reply to
 * be a LoginResponse and hands its UserInfo to a LoginCallback. validateCredentials() is a local
 * check that shows a toast and returns false for bad input, so callers can run it before login().
 */
package cn.cmgame.billing.model;

import android.content.Context;
import android.text.TextUtils;

import cn.cmgame.billing.net.Request;
import cn.cmgame.billing.net.RequestParams;
import cn.cmgame.billing.response.LoginResponse;
import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.callback.BaseCallback;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;
import cn.cmgame.sdk.util.ResourceHelper;
import cn.cmgame.sdk.util.ToastUtil;

/**
 * 用户信息的封装<br>
 */
public class UserInfo extends BaseEntity {

    /**
     * 用户账号
     */
    private String uid;

    /**
     * 账号绑定标识
     */
    private String userBinding;

    /**
     * 登陆类型
     */
    private String loginType;

    /**
     * 用户名
     */
    private String name;

    /**
     * 游戏方自定义user信息
     */
    private String gamePlayer;

    /**
     * Not registered in describe(); within this class it is filled only by setExtra.
     */
    private String extra;

    public String getUserBinding() {
        return userBinding;
    }

    public void setUserBinding(String userBinding) {
        this.userBinding = userBinding;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGamePlayer() {
        return gamePlayer;
    }

    public void setGamePlayer(String gamePlayer) {
        this.gamePlayer = gamePlayer;
    }

    /**
     * Each accessor writes its field directly rather than through the setter. The short key "ub"
     * maps to userBinding, so payloads must use "ub", not "userbinding".
     */
    public static TypeInfo describe() {
        TypeInfo typeInfo = new TypeInfo(UserInfo.class, "userinfo") {
            @Override
            public BaseEntity newInstance() {
                return new UserInfo();
            }
        };

        typeInfo.getAccessors().put("uid", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((UserInfo) obj).uid = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((UserInfo) obj).uid;
            }
        });

        typeInfo.getAccessors().put("ub", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((UserInfo) obj).userBinding = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((UserInfo) obj).userBinding;
            }
        });

        typeInfo.getAccessors().put("logintype", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((UserInfo) obj).loginType = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((UserInfo) obj).loginType;
            }
        });

        typeInfo.getAccessors().put("name", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((UserInfo) obj).name = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((UserInfo) obj).name;
            }
        });

        typeInfo.getAccessors().put("gameplayer", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((UserInfo) obj).gamePlayer = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((UserInfo) obj).gamePlayer;
            }
        });
        return typeInfo;
    }

    /**
     * 通过账号密码登录
     */
    public static void login(String number, String password,LoginParams loginParams, final LoginCallback callback) {
        RequestParams params = new RequestParams();
        // Login type "3" is fixed for this path and gameId is sent empty. contentId and channelId
        // come from loginParams, which must not be null or getContentId throws.
        params.put("loginType", "3");
        params.put("gameId", "");
        params.put("contentId", loginParams.getContentId());
        params.put("channelId", loginParams.getChannelId());
        params.put("account", number);
        params.put("password", password);

        Request request = new Request(params) {
            @Override
            public String getBody() {
                return "";
            }

            @Override
            public String getUrl() {
                return "http://billing.example/egsb/access/login";
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            // Success is reported only if the reply casts to LoginResponse. A ClassCastException,
            // or any exception thrown inside callback.onSuccess, is caught and rerouted to onError
            // with the unexpected-format message. So the caller's onError may fire after its
            // onSuccess has already begun.
            @Override
            public void onResponse(Object response) {
                if (callback != null) {
                    try {
                        LoginResponse result = (LoginResponse) response;
                        callback.onSuccess(result.getUserInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(ResourceHelper.getString("gc_unexpected_response_format"));
                    }
                }
            }

            // Either the callback or the base Request handling gets the error, not both; with a
            // null callback the base onError runs.
            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                } else {
                    super.onError(error);
                }
            }
        };
        request.execute();
    }

    /**
     * 验证账号和密码是否合格
     * @return 输入合格，则返回true；否则返回false
     */
    public static boolean validateCredentials(Context context, String account,
            String password) {
        // Checks run in order and stop at the first failure, so at most one toast appears: empty
        // account or password, then a space, CR or LF in the account, then the same in the
        // password. For example, account "a b" with password "" fails the first check, not the
        // second. Tabs and other whitespace pass.
        boolean result = false;
        // TextUtils.isEmpty treats null as empty, so null input is rejected here instead of
        // reaching indexOf below.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtil.show(context, ResourceHelper.getStringId("gc_alipay_login_account_or_password_null"));
        } else if (account.indexOf(' ') > -1 || account.indexOf('\r') > -1
                || account.indexOf('\n') > -1) {
            ToastUtil.show(context, ResourceHelper.getStringId("gc_alipay_login_need_avail_account"));

        } else if (password.indexOf(' ') > -1 || password.indexOf('\r') > -1
                || password.indexOf('\n') > -1) {
            ToastUtil.show(context, ResourceHelper.getStringId("gc_alipay_login_need_avail_password"));
        } else {
            result = true;
        }
        return result;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra(){
        return this.extra;
    }

    /**
     * 登录回调
     */
    public static abstract class LoginCallback extends BaseCallback {
        /**
         * 请求响应
         *
         * @param userInfo 用户信息
         */
        public abstract void onSuccess(UserInfo userInfo);
    }
}
