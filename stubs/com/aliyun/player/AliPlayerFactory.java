// Stand-in for the unserved library Aliyun player (package com.aliyun.player): only the members this
// app calls. Makes the stand-in player.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer(context);
    }
}
