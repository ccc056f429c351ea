/*
 * Response model with no fields of its own; createTypeInfo only ties the class to the tag
 * "subscribegameplayerresponse" and supplies a factory returning a fresh instance, with no field
 * handlers.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.model.Response;

public class SubscribeGamePlayerResponse extends Response
{
    public static ElementType createTypeInfo()
    {
        return new ElementType(SubscribeGamePlayerResponse.class,
                "subscribegameplayerresponse")
        {
            @Override
            public ElementFactory createElement()
            {
                return new SubscribeGamePlayerResponse();
            }
        };
    }
}
