// Stand-in for the served Weibo SDK (io.github.sinaweibosdk:core, packages com.sina.weibo.sdk), whose
// native library (sharewind) cannot load under Robolectric: only the members this app calls.
// The text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
