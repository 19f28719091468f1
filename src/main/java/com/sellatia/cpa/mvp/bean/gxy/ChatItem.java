package com.sellatia.cpa.mvp.bean.gxy;

import com.sellatia.cpa.base.Type;

/**
 * A chat message whose getType picks its row style.
 */
public class ChatItem implements Type {

    public int recipientId;
    public int senderId;
    public int forwardId;
    public long id;
    public String content;
    public long createTime;
    public int type;
    public int isUserSend;

    public String senderAvatar;

    // 1 for the user's own messages, otherwise 2 or 3 by message type, 0 for the rest
    @Override
    public int getType() {
        if (isUserSend == 1) {
            return 1;
        } else {
            if (type == 2)
                return 2;
            else if (type == 3)
                return 3;
        }
        return 0;
    }
}
