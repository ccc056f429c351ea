package cn.cmgame.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.cmgame.billing.model.OrderQuery;
import cn.cmgame.billing.response.SubscribeAuthResponse;
import cn.cmgame.sdk.model.ElementFactory;
import cn.cmgame.sdk.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlDataParserTest {

    @Test
    public void buildsModelsFromXmlBody() {
        ElementFactory.register(SubscribeAuthResponse.createTypeInfo());
        ElementFactory.register(OrderQuery.createDefinition());
        SubscribeAuthResponse r = (SubscribeAuthResponse) Util2.parseResponse(("<subscribeauthresponse>"
                + "<uid>u1</uid><gameId>g7</gameId><subscribePkgList>"
                + "<orderquery><productCode>500230544000</productCode></orderquery><orderquery productcode=\"p2\"/>"
                + "</subscribePkgList></subscribeauthresponse>").getBytes());
        assertEquals("u1 g7", r.getUid() + " " + r.getGameId());
        assertEquals(2, r.getSubscribePkgList().size());
        assertEquals("500230544000", r.getSubscribePkgList().get(0).getProductCode());
        assertEquals("p2", r.getSubscribePkgList().get(1).getProductCode());
        assertNull(r.getSubscribablePkgList());
    }

    @Test
    public void readsLineAnswersAndRejectsUnknownTags() {
        assertEquals(0, ((Response) Util2.parseResponse("hRet=0\rstatus=1800".getBytes())).getStatus());
        assertEquals(-1, ((Response) Util2.parseResponse("hRet=1\rstatus=1800".getBytes())).getStatus());
        assertNull(Util2.parseResponse("<nosuchmodel><uid>u1</uid></nosuchmodel>".getBytes()));
    }
}
