/*
 * Listens for system media-button broadcasts. A key-down of headset hook, play, pause or
 * play/pause becomes one app-specific broadcast. Other key codes, key-up events and intents
 * without a key event are dropped.
 */
package com.sellatia.cpa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action that reaches this receiver is ignored.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            if (isMediaBtnClick(intent)) {
                // Sent with no extras, so listeners cannot tell which of the four keys was
                // pressed.
                context.sendBroadcast(new Intent("com.sellatia.cpa.action.ACTION_MEDIA_BUTTON"));
            }
        }
    }

    private boolean isMediaBtnClick(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only ACTION_DOWN counts, so a press and release gives one broadcast, not two.
        return keyEvent != null
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }
}
