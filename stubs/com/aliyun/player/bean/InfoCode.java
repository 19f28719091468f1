// Stand-in for the unserved library Aliyun player (package com.aliyun.player): only the members this
// app calls. Kinds of onInfo report.
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition,
    BufferedPosition
}
