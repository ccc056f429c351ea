/*
 * A Response carrying a list of pushed MessageInfo entries. createTypeInfo() registers
 * "messageresponse" and binds the "pushmessages" key to the list through a ListAccessor created
 * with MessageInfo.class.
 */
package cn.cmgame.billing.response;

import java.util.List;

import cn.cmgame.billing.model.MessageInfo;
import cn.cmgame.sdk.accessor.ListAccessor;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.entity.TypeInfo;
import cn.cmgame.sdk.model.Response;

public class MessageResponse extends Response {

    private List<MessageInfo> pushMessages;

    public static TypeInfo createTypeInfo() {
        TypeInfo typeInfo = new TypeInfo(MessageResponse.class,
                "messageresponse") {

            @Override
            public BaseEntity newInstance() {
                return new MessageResponse();
            }
        };

        typeInfo.getAccessors().put("pushmessages",
                new ListAccessor(MessageInfo.class) {
                    // The unchecked cast to List<MessageInfo> is not verified per element. A wrong
                    // element fails later, when it is first read as a MessageInfo, not here.
                    @Override
                    public void setValue(BaseEntity obj,
                            List<?> value) {
                        ((MessageResponse) obj).setPushMessages((List<MessageInfo>) value);
                    }

                    @Override
                    public List<? extends BaseEntity> getValue(BaseEntity obj) {
                        return ((MessageResponse) obj).getPushMessages();
                    }
                });
        return typeInfo;
    }

    /**
     * Stores the given list reference as is, so changes made to that list afterwards show through
     * getPushMessages.
     */
    public void setPushMessages(List<MessageInfo> pushMessages) {
        this.pushMessages = pushMessages;
    }

    public List<MessageInfo> getPushMessages() {
        return pushMessages;
    }
}
