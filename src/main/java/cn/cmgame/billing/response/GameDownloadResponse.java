/*
 * A Response subtype holding one download address. createTypeInfo() tags it "gamedownloadresponse"
 * and maps the "downloadurl" key to downloadUrl through the bean setter and getter.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;
import cn.cmgame.sdk.model.Response;

public class GameDownloadResponse extends Response{

    /**
     * Stays null until setDownloadUrl or the "downloadurl" accessor stores a value. Nothing here
     * checks that it is a well-formed address.
     */
    private String downloadUrl;

    public static TypeInfo createTypeInfo(){
        TypeInfo typeInfo = new TypeInfo(GameDownloadResponse.class,"gamedownloadresponse"){

            @Override
            public BaseEntity newInstance() {
                return new GameDownloadResponse();
            }
        };

        typeInfo.getAccessors().put("downloadurl", new StringAccessor() {
            @Override
            public void setValue(BaseEntity obj, String value) {
                ((GameDownloadResponse)obj).setDownloadUrl(value);
            }

            @Override
            public String getValue(BaseEntity obj) {
                return ((GameDownloadResponse)obj).getDownloadUrl();
            }
        });
        return typeInfo;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
