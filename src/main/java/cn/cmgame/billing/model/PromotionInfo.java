/*
 * Carries one promotion's id, type, name, time window and double-discount flag, and describes them
 * to the SDK's entity layer. describe() returns a TypeInfo tagged "promotioninfo" with a factory
 * for blank instances and one accessor per field, each keyed by a lower-case name. The accessors
 * write the private fields directly, so they and the bean setters share the same state. Five
 * accessors are StringAccessor; "isdoublediscount" is a BooleanAccessor, so that key carries a
 * boolean rather than text. The times are kept as strings exactly as given, and nothing here
 * parses or compares them.
 */
package cn.cmgame.billing.model;

import cn.cmgame.sdk.accessor.BooleanAccessor;
import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;

/**
 * 促销信息
 *
 */
public class PromotionInfo extends BaseEntity {
    /**
     * 活动ID
     */
    private String promotionId;

    /**
     * 活动类型
     */
    private String promotionType;

    /**
     * 活动名称
     */
    private String promotionName;

    /**
     * 活动开始时间
     */
    private String startTime;

    /**
     * 活动结束时间
     */
    private String endTime;

    /**
     * 是否可以双折扣
     */
    private boolean doubleDiscount;

    /**
     * Builds a fresh TypeInfo on each call. Other code must address a field by the map key, not
     * the Java field name, e.g. "promotionid" for promotionId.
     */
    public static TypeInfo describe() {
        // newInstance gives an object with every String field null and doubleDiscount false, which
        // the accessors then fill one key at a time.
        TypeInfo typeInfo = new TypeInfo(PromotionInfo.class, "promotioninfo") {
            @Override
            public BaseEntity newInstance() {
                return new PromotionInfo();
            }
        };

        typeInfo.getAccessors().put("promotionid", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((PromotionInfo) obj).promotionId = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((PromotionInfo) obj).promotionId;
            }
        });

        typeInfo.getAccessors().put("promotiontype", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((PromotionInfo) obj).promotionType = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((PromotionInfo) obj).promotionType;
            }
        });

        typeInfo.getAccessors().put("promotionname", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((PromotionInfo) obj).promotionName = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((PromotionInfo) obj).promotionName;
            }
        });

        // startTime and endTime are stored as plain text with no format check, so any string the
        // accessor receives is kept unchanged.
        typeInfo.getAccessors().put("starttime", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((PromotionInfo) obj).startTime = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((PromotionInfo) obj).startTime;
            }
        });

        typeInfo.getAccessors().put("endtime", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((PromotionInfo) obj).endTime = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((PromotionInfo) obj).endTime;
            }
        });

        // This key carries an "is" prefix that the field lacks. Until this accessor or
        // setDoubleDiscount runs, the flag stays false, the Java default.
        typeInfo.getAccessors().put("isdoublediscount", new BooleanAccessor() {
            @Override
            public void setValue(BaseEntity obj, boolean value) {
                ((PromotionInfo) obj).doubleDiscount = value;
            }

            @Override
            public boolean getValue(BaseEntity obj) {
                return ((PromotionInfo) obj).doubleDiscount;
            }
        });
        return typeInfo;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isDoubleDiscount() {
        return doubleDiscount;
    }

    public void setDoubleDiscount(boolean doubleDiscount) {
        this.doubleDiscount = doubleDiscount;
    }
}
