/*
 * A ListResponse carrying recommended games and a total count. createTypeInfo() registers
 * "recommendgamelistresponse" with a ListAccessor over GameDetail for "gamelist" and an
 * IntAccessor for "total". Both accessors work on the fields directly.
 */
package cn.cmgame.billing.response;

import java.util.List;

import cn.cmgame.billing.model.GameDetail;
import cn.cmgame.sdk.accessor.IntAccessor;
import cn.cmgame.sdk.accessor.ListAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;
import cn.cmgame.sdk.model.ListResponse;

public class RecommendGameListResponse extends ListResponse {
    /**
     * This list has a bean getter and setter; total does not, so total is read and written only
     * through the "total" accessor.
     */
    private List<GameDetail> gameList;

    //总数
    private int total;

    public List<GameDetail> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameDetail> gameList) {
        this.gameList = gameList;
    }

    public static TypeInfo createTypeInfo() {
        TypeInfo typeInfo = new TypeInfo(RecommendGameListResponse.class, "recommendgamelistresponse") {

            @Override
            public BaseEntity newInstance() {
                return new RecommendGameListResponse();
            }
        };

        typeInfo.getAccessors().put("gamelist", new ListAccessor(GameDetail.class) {
            // Unchecked cast: the elements are assumed to be GameDetail, the class given to
            // ListAccessor.
            @Override
            public void setValue(BaseEntity obj, List<?> value) {
                ((RecommendGameListResponse) obj).gameList = (List<GameDetail>) value;
            }

            @Override
            public List<? extends BaseEntity> getValue(BaseEntity obj) {
                return ((RecommendGameListResponse) obj).gameList;
            }
        });

        // total is an int, so before this accessor runs it reads 0, which cannot be told apart
        // from a real count of zero.
        typeInfo.getAccessors().put("total", new IntAccessor() {
            @Override
            public void setValue(BaseEntity obj, int value) {
                ((RecommendGameListResponse) obj).total = value;
            }

            @Override
            public int getValue(BaseEntity obj) {
                return ((RecommendGameListResponse) obj).total;
            }
        });
        return typeInfo;
    }
}
