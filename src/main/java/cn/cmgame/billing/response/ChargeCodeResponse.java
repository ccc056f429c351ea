/*
 * A Response subtype that carries one charging code. createTypeInfo() registers it under
 * "chargecoderesponse" with a factory and a "chargingcode" string accessor that uses the bean
 * getter and setter.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;
import cn.cmgame.sdk.model.Response;

public class ChargeCodeResponse extends Response {

    private String chargingCode;

    /**
     * Each call builds a new TypeInfo. The accessor key is all lower case while the field is
     * chargingCode, so only "chargingcode" reaches it.
     */
    public static TypeInfo createTypeInfo() {
        TypeInfo typeInfo = new TypeInfo(ChargeCodeResponse.class,
                "chargecoderesponse") {

            @Override
            public BaseEntity newInstance() {
                return new ChargeCodeResponse();
            }
        };
        typeInfo.getAccessors().put("chargingcode", new StringAccessor() {

            @Override
            public void setValue(BaseEntity obj, String value) {
                ((ChargeCodeResponse) obj).setChargingCode(value);
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((ChargeCodeResponse) obj).getChargingCode();
            }
        });
        return typeInfo;
    }

    public String getChargingCode() {
        return chargingCode;
    }

    public void setChargingCode(String chargingCode) {
        this.chargingCode = chargingCode;
    }
}
