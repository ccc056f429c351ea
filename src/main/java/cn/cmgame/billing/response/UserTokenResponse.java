/*
 * Response model holding two strings, a token and its expiry time. createTypeInfo binds them to
 * the keys "usertoken" and "tokenexpiredtime" with handlers that write the private fields
 * directly. Its factory returns an empty instance, so any field the handlers never set stays null.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.handler.StringHandler;
import cn.cmgame.sdk.model.Response;

public class UserTokenResponse extends Response
{
    private String userToken;

    /**
     * Kept as a raw string: nothing in this class parses or checks its format, so callers must
     * interpret it themselves.
     */
    private String tokenExpiredTime;

    public String getUserToken()
    {
        return userToken;
    }

    public void setUserToken(String userToken)
    {
        this.userToken = userToken;
    }

    public String getTokenExpiredTime()
    {
        return tokenExpiredTime;
    }

    public void setTokenExpiredTime(String tokenExpiredTime)
    {
        this.tokenExpiredTime = tokenExpiredTime;
    }

    /**
     * Each call builds a new descriptor. The keys are lowercase while the getters and setters use
     * camelCase, so the two names can change independently.
     */
    public static ElementType createTypeInfo()
    {
        ElementType type = new ElementType(UserTokenResponse.class,
                "usertokenresponse")
        {
            @Override
            public ElementFactory createElement()
            {
                return new UserTokenResponse();
            }
        };

        type.getFields().put("usertoken", new StringHandler()
        {
            @Override
            public void set(ElementFactory element, String value)
            {
                ((UserTokenResponse) element).userToken = value;
            }

            @Override
            public String get(ElementFactory element)
            {
                return ((UserTokenResponse) element).userToken;
            }
        });

        type.getFields().put("tokenexpiredtime", new StringHandler()
        {
            @Override
            public void set(ElementFactory element, String value)
            {
                ((UserTokenResponse) element).tokenExpiredTime = value;
            }

            @Override
            public String get(ElementFactory element)
            {
                return ((UserTokenResponse) element).tokenExpiredTime;
            }
        });

        return type;
    }

}
