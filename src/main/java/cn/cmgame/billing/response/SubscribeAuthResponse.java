/*
 * Response model that carries two string identifiers and two lists of OrderQuery entries on top of
 * ListResponse. createTypeInfo builds an ElementType descriptor tied to the tag
 * "subscribeauthresponse". Its factory yields an empty instance, and its field map binds lowercase
 * keys to handlers that read and write the private fields directly. Values set through the
 * descriptor and values set through the public setters land in the same fields, and any field left
 * unset stays null.
 */
package cn.cmgame.billing.response;

import java.util.List;

import cn.cmgame.billing.model.OrderQuery;
import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.handler.ListHandler;
import cn.cmgame.sdk.handler.StringHandler;
import cn.cmgame.sdk.model.ListResponse;

public class SubscribeAuthResponse extends ListResponse
{
    /**
     * Assigned only by the "subscribepkglist" handler or by setSubscribePkgList, so it stays null
     * until one of them runs.
     */
    private List<OrderQuery> subscribePkgList;

    /**
     * Filled under the key "subscribablepkglist" and follows the same null rule as the list above.
     */
    private List<OrderQuery> subscribablePkgList;

    private String uid;

    private String gameId;

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getUid()
    {
        return uid;
    }

    public void setGameId(String gameId)
    {
        this.gameId = gameId;
    }

    public String getGameId()
    {
        return this.gameId;
    }

    /**
     * Builds a new descriptor on every call. The keys differ in case from the field names (gameid
     * against gameId), so renaming a field leaves its key unchanged.
     */
    public static ElementType createTypeInfo()
    {
        ElementType type = new ElementType(SubscribeAuthResponse.class,
                "subscribeauthresponse")
        {
            @Override
            public ElementFactory createElement()
            {
                return new SubscribeAuthResponse();
            }
        };

        // Each handler casts its element to SubscribeAuthResponse, so passing any other element
        // type throws ClassCastException.
        type.getFields().put("uid",
                new StringHandler()
                {
                    @Override
                    public void set(ElementFactory element, String value)
                    {
                        ((SubscribeAuthResponse) element).uid = value;
                    }

                    @Override
                    public String get(ElementFactory element)
                    {
                        return ((SubscribeAuthResponse) element).uid;
                    }
                });

        type.getFields().put("gameid",
                new StringHandler()
                {
                    @Override
                    public void set(ElementFactory element, String value)
                    {
                        ((SubscribeAuthResponse) element).gameId = value;
                    }

                    @Override
                    public String get(ElementFactory element)
                    {
                        return ((SubscribeAuthResponse) element).gameId;
                    }
                });

        // The handler is built with OrderQuery.class, but the cast in set is unchecked. The list
        // is stored by reference as given, so a list holding other types fails only later, when an
        // element is read as OrderQuery.
        type.getFields().put("subscribepkglist",
                new ListHandler(OrderQuery.class)
                {
                    @Override
                    public void set(ElementFactory element, List<?> list)
                    {
                        ((SubscribeAuthResponse) element).subscribePkgList = (List<OrderQuery>) list;
                    }

                    @Override
                    public List<? extends ElementFactory> get(
                            ElementFactory element)
                    {
                        return ((SubscribeAuthResponse) element).subscribePkgList;
                    }
                });

        type.getFields().put("subscribablepkglist",
                new ListHandler(OrderQuery.class)
                {
                    @Override
                    public void set(ElementFactory element, List<?> list)
                    {
                        ((SubscribeAuthResponse) element).subscribablePkgList = (List<OrderQuery>) list;
                    }

                    @Override
                    public List<? extends ElementFactory> get(
                            ElementFactory element)
                    {
                        return ((SubscribeAuthResponse) element).subscribablePkgList;
                    }
                });

        return type;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show through in this response.
     */
    public List<OrderQuery> getSubscribePkgList()
    {
        return subscribePkgList;
    }

    public void setSubscribePkgList(List<OrderQuery> subscribePkgList)
    {
        this.subscribePkgList = subscribePkgList;
    }

    public List<OrderQuery> getSubscribablePkgList()
    {
        return subscribablePkgList;
    }

    public void setSubscribablePkgList(List<OrderQuery> subscribablePkgList)
    {
        this.subscribablePkgList = subscribablePkgList;
    }
}
