/*
 * The reply type that UserInfo.login casts its response to. createTypeInfo() registers it as
 * "loginresponse" with a string accessor for "gameid". It also adds an ObjectAccessor, created
 * with UserInfo.class, for the nested "userinfo" entry.
 */
package cn.cmgame.billing.response;

import cn.cmgame.billing.model.UserInfo;
import cn.cmgame.sdk.accessor.ObjectAccessor;
import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;
import cn.cmgame.sdk.model.Response;

public class LoginResponse extends Response {

    private UserInfo userInfo;
    /**
     * Held only through the "gameid" accessor; no bean getter or setter exposes it.
     */
    private String gameId;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static TypeInfo createTypeInfo() {
        TypeInfo typeInfo = new TypeInfo(LoginResponse.class, "loginresponse") {

            @Override
            public BaseEntity newInstance() {
                return new LoginResponse();
            }
        };
        typeInfo.getAccessors().put("gameid", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((LoginResponse)obj).gameId = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((LoginResponse)obj).gameId;
            }
        });

        typeInfo.getAccessors().put("userinfo", new ObjectAccessor(
                UserInfo.class) {
            // Casts the incoming entity to UserInfo, so a value of any other BaseEntity type
            // throws ClassCastException here.
            @Override
            public void setValue(BaseEntity obj, BaseEntity value) {
                ((LoginResponse) obj).userInfo = (UserInfo) value;
            }

            @Override
            public BaseEntity getValue(BaseEntity obj) {
                return ((LoginResponse) obj).userInfo;
            }
        });
        return typeInfo;
    }
}
