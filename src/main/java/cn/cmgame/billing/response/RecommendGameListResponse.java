package cn.cmgame.billing.response;

import java.util.List;

import cn.cmgame.billing.model.RecommendGame;
import cn.cmgame.sdk.accessor.IntAccessor;
import cn.cmgame.sdk.accessor.ListAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;
import cn.cmgame.sdk.model.ListResponse;

public class RecommendGameListResponse extends ListResponse {
    private List<RecommendGame> gameList;

    //总数
    private int total;

    public List<RecommendGame> getGameList() {
        return gameList;
    }

    public void setGameList(List<RecommendGame> gameList) {
        this.gameList = gameList;
    }

    public static TypeInfo createTypeInfo() {
        TypeInfo typeInfo = new TypeInfo(RecommendGameListResponse.class, "recommendgamelistresponse") {

            @Override
            public BaseEntity newInstance() {
                return new RecommendGameListResponse();
            }
        };

        typeInfo.getAccessors().put("gamelist", new ListAccessor(RecommendGame.class) {
            @Override
            public void setValue(BaseEntity obj, List<?> value) {
                ((RecommendGameListResponse) obj).gameList = (List<RecommendGame>) value;
            }

            @Override
            public List<? extends BaseEntity> getValue(BaseEntity obj) {
                return ((RecommendGameListResponse) obj).gameList;
            }
        });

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
