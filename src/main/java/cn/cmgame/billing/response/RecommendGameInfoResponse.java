/*
 * A Response wrapping a single GameDetail. createTypeInfo() tags it "recommendgameinforesponse"
 * and maps the nested "gamedetail" entry through an ObjectAccessor created with GameDetail.class.
 */
package cn.cmgame.billing.response;

import cn.cmgame.billing.model.GameDetail;
import cn.cmgame.sdk.accessor.ObjectAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;
import cn.cmgame.sdk.model.Response;

/**
 * 游戏详情响应
 *
 */
public class RecommendGameInfoResponse extends Response {
    /**
     * Null until a reply fills it or setGameDetail runs.
     */
    private GameDetail gameDetail;

    public void setGameDetail(GameDetail gameDetail) {
        this.gameDetail = gameDetail;
    }

    public GameDetail getGameDetail() {
        return gameDetail;
    }

    public static TypeInfo createTypeInfo() {
        TypeInfo typeInfo = new TypeInfo(RecommendGameInfoResponse.class, "recommendgameinforesponse") {

            @Override
            public BaseEntity newInstance() {
                return new RecommendGameInfoResponse();
            }
        };

        // The accessor writes the field directly instead of through setGameDetail. It casts the
        // value, so anything that is not a GameDetail throws ClassCastException.
        typeInfo.getAccessors().put("gamedetail", new ObjectAccessor(GameDetail.class) {
            @Override
            public void setValue(BaseEntity obj, BaseEntity value) {
                ((RecommendGameInfoResponse) obj).gameDetail = (GameDetail) value;
            }

            @Override
            public BaseEntity getValue(BaseEntity obj) {
                return ((RecommendGameInfoResponse) obj).gameDetail;
            }
        });
        return typeInfo;
    }
}
