/*
 * Holds one image address and registers it with the SDK's type system. describe() builds a
 * TypeInfo tagged "img" whose factory makes empty ImageInfo objects and whose single accessor,
 * also keyed "img", reads and writes url.
 */
package cn.cmgame.billing.model;

import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;

/**
 * 图片
 *
 */
public class ImageInfo extends BaseEntity {
    /**
     * Filled either by setUrl or by the "img" accessor; both write this same field.
     */
    private String url;

    public static TypeInfo describe() {
        TypeInfo typeInfo = new TypeInfo(ImageInfo.class, "img") {
            @Override
            public BaseEntity newInstance() {
                return new ImageInfo();
            }
        };
        typeInfo.getAccessors().put("img", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((ImageInfo) obj).url = value;
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((ImageInfo) obj).url;
            }
        });
        return typeInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
