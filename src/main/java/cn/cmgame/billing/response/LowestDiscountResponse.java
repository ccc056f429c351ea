/*
 * Describes the lowest-discount reply and issues the request for it. createTypeInfo() registers
 * the type as "lowestdiscountresponse" with three string keys: discount id, promotion id and
 * advised price. It adds two nested objects, "discountinfo" as DiscountInfo and "promotioninfo" as
 * PromotionInfo, and routes all five through the bean setters and getters. queryLowestDiscount()
 * builds a POST Request from user, game and pay-code arguments. It forwards whatever the Request
 * produces, untouched, to a DiscountCallback, whose implementer receives an Object and must cast
 * it.
 */
package cn.cmgame.billing.response;

import cn.cmgame.billing.model.DiscountInfo;
import cn.cmgame.billing.model.PromotionInfo;
import cn.cmgame.billing.net.Request;
import cn.cmgame.billing.net.RequestParams;
import cn.cmgame.sdk.accessor.ObjectAccessor;
import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.callback.BaseCallback;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;
import cn.cmgame.sdk.model.Response;

/**
 * 最低折扣响应
 *
 */
public class LowestDiscountResponse extends Response {
    /**
     * 折扣信息
     */
    private DiscountInfo discountInfo;

    /**
     * 折扣ID
     */
    private String discountId;

    /**
     * 促销ID
     */
    private String promotionId;

    /**
     * 折扣后的金额
     */
    private String advicePrice;

    /**
     * 促销信息
     */
    private PromotionInfo promotionInfo;

    /**
     * Every accessor uses the public setters and getters, so logic added to them also applies to
     * values parsed from a reply.
     */
    public static TypeInfo createTypeInfo() {
        TypeInfo typeInfo = new TypeInfo(LowestDiscountResponse.class, "lowestdiscountresponse") {

            @Override
            public BaseEntity newInstance() {
                return new LowestDiscountResponse();
            }
        };

        typeInfo.getAccessors().put("discountid", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((LowestDiscountResponse) obj).setDiscountId(value);
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((LowestDiscountResponse) obj).getDiscountId();
            }
        });

        typeInfo.getAccessors().put("promotionid", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((LowestDiscountResponse) obj).setPromotionId(value);
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((LowestDiscountResponse) obj).getPromotionId();
            }
        });

        // The advised price is kept as the string received and is not parsed as a number, so
        // "9.90" and "9.9" stay distinct values.
        typeInfo.getAccessors().put("adviceprice", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((LowestDiscountResponse) obj).setAdvicePrice(value);
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((LowestDiscountResponse) obj).getAdvicePrice();
            }
        });

        // Nested entries are cast on write, so a value that is not a DiscountInfo (or
        // PromotionInfo, below) raises ClassCastException.
        typeInfo.getAccessors().put("discountinfo", new ObjectAccessor(DiscountInfo.class) {
            @Override
            public void setValue(BaseEntity obj, BaseEntity value) {
                ((LowestDiscountResponse) obj).setDiscountInfo((DiscountInfo) value);
            }

            @Override
            public BaseEntity getValue(BaseEntity obj) {
                return ((LowestDiscountResponse) obj).getDiscountInfo();
            }
        });

        typeInfo.getAccessors().put("promotioninfo", new ObjectAccessor(PromotionInfo.class) {
            @Override
            public void setValue(BaseEntity obj, BaseEntity value) {
                ((LowestDiscountResponse) obj).setPromotionInfo((PromotionInfo) value);
            }

            @Override
            public BaseEntity getValue(BaseEntity obj) {
                return ((LowestDiscountResponse) obj).getPromotionInfo();
            }
        });
        return typeInfo;
    }

    /**
     * Argument names and wire names differ: userAccount goes out as "uid", userBinding as "ub",
     * gameId as "spId" and payCode as "consumeCode". serviceId and packageId are always sent
     * empty.
     */
    public static void queryLowestDiscount(String userAccount,String userBinding, String gameId, String contentId,
                                           String channelId, String payCode, final DiscountCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", userAccount);
        params.put("ub", userBinding);
        params.put("spId", gameId);
        params.put("contentId", contentId);
        params.put("channelId", channelId);
        params.put("consumeCode", payCode);
        params.put("serviceId", "");
        params.put("packageId", "");

        // getBody returns "" for this POST; the query data is in the RequestParams passed to the
        // constructor.
        Request request = new Request(params) {

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public String getUrl() {
                return "http://billing.example/egsb/discount/getLowestDiscountInfo";
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            // Unlike UserInfo.login, no cast or exception handling happens here. The raw response
            // goes straight to onResponse, and with a null callback the result is dropped.
            @Override
            public void onResponse(Object response) {
                if (callback != null) {
                        callback.onResponse(response);
                    }
            }

            // The base Request onError is not called, so with a null callback the error is dropped
            // as well.
            @Override
            public void onError(String error) {
                if (callback != null) {
                        callback.onError(error);
                }
            }
        };
        request.execute();
    }

    public void setDiscountInfo(DiscountInfo discountInfo) {
        this.discountInfo = discountInfo;
    }

    public DiscountInfo getDiscountInfo() {
        return discountInfo;
    }

    public void setPromotionInfo(PromotionInfo promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    public PromotionInfo getPromotionInfo() {
        return promotionInfo;
    }

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getAdvicePrice() {
        return advicePrice;
    }

    public void setAdvicePrice(String advicePrice) {
        this.advicePrice = advicePrice;
    }

    /**
     * Its onResponse receives an Object; the cast to a concrete response type is left to the
     * implementer.
     */
    public static abstract class DiscountCallback extends BaseCallback {
        /**
         * 获取响应
         * @param response 响应
         */
        public abstract void onResponse(Object response);
    }
}
