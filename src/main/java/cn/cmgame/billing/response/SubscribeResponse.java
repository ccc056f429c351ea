/*
 * Response model adding no fields; its descriptor binds the tag "subscriberesponse" to a factory
 * that creates an empty instance and registers no field handlers.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.model.Response;

public class SubscribeResponse extends Response
{
    public static ElementType createTypeInfo()
    {
        return new ElementType(SubscribeResponse.class, "subscriberesponse")
        {
            @Override
            public ElementFactory createElement()
            {
                return new SubscribeResponse();
            }
        };
    }
}
