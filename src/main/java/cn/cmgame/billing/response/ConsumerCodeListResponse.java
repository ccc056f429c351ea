/*
 * A ListResponse holding a list of ConsumerCodeInfo entries. createTypeInfo() registers it as
 * "consumercodelist" and binds the key of the same name to that list through a ListAccessor built
 * for ConsumerCodeInfo.
 */
package cn.cmgame.billing.response;

import java.util.List;

import cn.cmgame.billing.model.ConsumerCodeInfo;
import cn.cmgame.sdk.accessor.ListAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;
import cn.cmgame.sdk.model.ListResponse;

public class ConsumerCodeListResponse extends ListResponse {

    /**
     * Package-private, so code in the same package can reach it without the accessors. It is null
     * until setCodes or the accessor stores a list.
     */
    List<ConsumerCodeInfo> codes;

    public List<ConsumerCodeInfo> getCodes() {
        return codes;
    }

    public void setCodes(List<ConsumerCodeInfo> codes) {
        this.codes = codes;
    }

    public static TypeInfo createTypeInfo() {
        TypeInfo typeInfo = new TypeInfo(ConsumerCodeListResponse.class,
                "consumercodelist") {
            @Override
            public BaseEntity newInstance() {
                return new ConsumerCodeListResponse();
            }
        };

        typeInfo.getAccessors().put("consumercodelist",
                new ListAccessor(ConsumerCodeInfo.class) {
                    // The cast to List<ConsumerCodeInfo> is unchecked. It holds only when the list
                    // passed in contains ConsumerCodeInfo objects, the class given to
                    // ListAccessor.
                    @Override
                    public void setValue(BaseEntity obj,
                            List<?> value) {
                        ((ConsumerCodeListResponse) obj)
                                .setCodes((List<ConsumerCodeInfo>) value);
                    }

                    @Override
                    public List<? extends BaseEntity> getValue(BaseEntity obj) {
                        return ((ConsumerCodeListResponse) obj).getCodes();
                    }
                });
        return typeInfo;
    }
}
