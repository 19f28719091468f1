// Stand-in for the unserved library Alibaba Cloud push (package com.alibaba.sdk.android.push): only
// the members this app calls. The activity a system-channel notification tap opens. onCreate reads
// the push from its intent, with the same extras as MessageReceiver: EXTRA_TITLE, EXTRA_SUMMARY and
// EXTRA_EXT (custom key/values as a JSON object string), and calls onSysNoticeOpened. An intent with
// none of them is not a push and is left alone.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) return;
        if (!intent.hasExtra(MessageReceiver.EXTRA_TITLE) && !intent.hasExtra(MessageReceiver.EXTRA_SUMMARY)
                && !intent.hasExtra(MessageReceiver.EXTRA_EXT)) {
            return;
        }
        onSysNoticeOpened(intent.getStringExtra(MessageReceiver.EXTRA_TITLE),
                intent.getStringExtra(MessageReceiver.EXTRA_SUMMARY),
                MessageReceiver.toMap(intent.getStringExtra(MessageReceiver.EXTRA_EXT)));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
