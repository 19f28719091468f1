/*
 * Runs as a foreground service that keeps a notification with custom play, back-15 and forward-15
 * controls for the current course and counts study time. onCreate builds the notification, enters
 * the foreground at once, registers a receiver that redraws on play-status and screen on/off
 * broadcasts, and starts a one-second timer. The notification's buttons send the broadcast actions
 * handled by CoursePlayManager's mediaReceiver, and the icon, time and title shown are read from
 * the CoursePlayManager singleton. onStartCommand takes the title and recite flag from the start
 * intent and registers the media button receiver once. onDestroy undoes the timer, receivers and
 * notification.
 */
package com.sellatia.cpa.ui.course.play;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.R;
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo;
import com.sellatia.cpa.receiver.MediaButtonReceiver;
import com.sellatia.cpa.ui.LaunchActivity;
import com.sellatia.cpa.util.DateUtil;
import com.sellatia.cpa.util.record.TimeRecordManager;
import com.sellatia.video.VideoManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayerControlService extends Service {
    Handler handler;
    RemoteViews remoteViews;
    Notification notification;
    NotificationManager mNotificationManager;
    String name;
    boolean isRecite = false;
    /**
     * The process id serves as the notification id, so every redraw re-posts under the same id and
     * replaces the previous notification.
     */
    private final static int NOTIFICATION_ID = android.os.Process.myPid();
    long progress = 0;
    long duration = 0;
    MediaSession session;
    private boolean isRegister = false;
    private AudioManager mAudioManager;
    private ComponentName mComponentName;

    public PlayerControlService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only in started form.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private ScheduledExecutorService mScheduledExecutorService = null;
    @Override
    public void onCreate() {
        super.onCreate();
        initNotification();
        // Entering the foreground in onCreate is needed after startForegroundService on Android O
        // and above.
        startForeground(NOTIFICATION_ID, notification);
        IntentFilter mFilter = new IntentFilter("com.sellatia.cpa.action.ACTION_PLAY_STATUS");
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, mFilter);
        initTimer();
    }

    private void initTimer() {
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // After a 1-second delay, one second is added to recorded study time every second for as
        // long as the service lives, but only while playback is running.
        mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                LogUtils.d("PlayerControlService run Timer");
                // Time is counted only while the player reports playing, so paused time is not
                // added.
                if (CoursePlayManager.getInstance().isPlaying()) {
                    TimeRecordManager.getInstance().addOneSecond();
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // All three actions lead to the same redraw, which is skipped until the notification
            // has been built.
            if ("com.sellatia.cpa.action.ACTION_PLAY_STATUS".equals(intent.getAction()) || Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (notification == null || remoteViews == null || mNotificationManager == null) {
                    return;
                }
                // Missing extras give null and 0; the title is set again from the current course
                // by refreshRemoteView.
                name = intent.getStringExtra("name");
                progress = intent.getLongExtra("progress", 0);
                duration = intent.getLongExtra("duration", 0);
                refreshNotification();
            }
        }
    };


    private void initNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder starts on channel "default"; from Android O it is switched to a channel
        // whose id is the package name.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "default");
        Intent notificationIntent = new Intent(this, LaunchActivity.class);
        notificationIntent.setAction("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), "PlayerControlService", NotificationManager.IMPORTANCE_DEFAULT);
            // Silencing the channel, together with setOnlyAlertOnce, keeps the frequent redraws
            // from sounding.
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setChannelId(notificationChannel.getId());
            if (null != mNotificationManager) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        remoteViews = new RemoteViews(getPackageName(), R.layout.remote_control_video_view);
        // In recite mode the seek buttons are hidden and get no click actions.
        if (isRecite) {
            remoteViews.setViewVisibility(R.id.iv_remote_back_15, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_remote_forward_15, View.GONE);
        } else {
            Intent ismmtIntent = new Intent("com.sellatia.cpa.action.ACTION_BACK15");
            // All three broadcasts use request code 0 but have different actions, so the system
            // keeps them as separate pending intents.
            PendingIntent intentBack = PendingIntent.getBroadcast(this, 0, ismmtIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv_remote_back_15, intentBack);
            Intent ismdimIntent = new Intent("com.sellatia.cpa.action.ACTION_FORWARD15");
            PendingIntent intentForward = PendingIntent.getBroadcast(this, 0, ismdimIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv_remote_forward_15, intentForward);
        }

        Intent ismdmIntent = new Intent("com.sellatia.cpa.action.ACTION_MEDIA_BUTTON");
        PendingIntent intentPlay = PendingIntent.getBroadcast(this, 0, ismdmIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_remote_play, intentPlay);

        refreshRemoteView(remoteViews);

        builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_logo)
                .setContentText("正在运行")
                .setOnlyAlertOnce(true)
                .setCustomContentView(remoteViews)
                .setOngoing(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis());
        notification = builder.build();
    }

    /**
     * A fresh RemoteViews is built on each redraw rather than editing the old one; it becomes the
     * content view and startForeground re-posts the notification.
     */
    private void refreshNotification() {
        remoteViews = new RemoteViews(getPackageName(), R.layout.remote_control_video_view);
        if (isRecite) {
            remoteViews.setViewVisibility(R.id.iv_remote_back_15, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_remote_forward_15, View.GONE);
        } else {
            Intent ismmtIntent = new Intent("com.sellatia.cpa.action.ACTION_BACK15");
            PendingIntent intentBack = PendingIntent.getBroadcast(this, 0, ismmtIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv_remote_back_15, intentBack);
            Intent ismdimIntent = new Intent("com.sellatia.cpa.action.ACTION_FORWARD15");
            PendingIntent intentForward = PendingIntent.getBroadcast(this, 0, ismdimIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv_remote_forward_15, intentForward);
        }
        Intent ismdmIntent = new Intent("com.sellatia.cpa.action.ACTION_MEDIA_BUTTON");
        PendingIntent intentPlay = PendingIntent.getBroadcast(this, 0, ismdmIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_remote_play, intentPlay);
        refreshRemoteView(remoteViews);
        notification.contentView = remoteViews;
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Rebuilds the notification if any part is missing before applying the start intent's
        // extras.
        if (notification == null || remoteViews == null || mNotificationManager == null) {
            initNotification();
        }
        if (intent != null) {
            if (notification != null && remoteViews != null && mNotificationManager != null) {
                name = intent.getStringExtra("name");
                // The recite flag takes effect on the next redraw, because the existing views were
                // wired before it was read.
                isRecite = intent.getBooleanExtra("isRecite", false);

                remoteViews.setTextViewText(R.id.tv_remote_title, name);
            }
        }
        // Media button registration happens once per service instance and is undone in onDestroy.
        if (!isRegister) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mComponentName = new ComponentName(getPackageName(),MediaButtonReceiver.class.getName());
            mAudioManager.registerMediaButtonEventReceiver(mComponentName);
            isRegister = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing until a course is set. The icon follows the playing state; progress text is
     * written only while playing and while the underlying player exists; the title falls back to
     * the app name.
     */
    private void refreshRemoteView(RemoteViews remoteViews) {
        if (remoteViews == null || CoursePlayManager.getInstance().getCoursePlayInfo() == null) {
            return;
        }
        // getVideoManager creates a player if none exists yet.
        VideoManager videoManager = CoursePlayManager.getInstance().getVideoManager();
        CoursePlayInfo coursePlayInfo = CoursePlayManager.getInstance().getCoursePlayInfo();
        if (CoursePlayManager.getInstance().isPlaying()) {
            remoteViews.setImageViewResource(R.id.iv_remote_play, R.mipmap.ic_video_status_bar_pause);
            Long progress = CoursePlayManager.getInstance().getVideoManager().getCurrentPosition();
            if (videoManager.getMAliPlayer() != null) {
                Long duration = videoManager.getTotalLength();
                // A null length is shown as zero.
                if (duration == null) duration = 0l;
                remoteViews.setTextViewText(R.id.tv_remote_des, String.format("%s/%s", DateUtil.formatMinutesAndSeconds(progress),
                        DateUtil.formatMinutesAndSeconds(duration)));
            } else {
                remoteViews.setTextViewText(R.id.tv_remote_des, "");
            }

        } else {
            remoteViews.setImageViewResource(R.id.iv_remote_play, R.mipmap.ic_video_status_bar_play);
        }
        remoteViews.setTextViewText(R.id.tv_remote_title, TextUtils.isEmpty(coursePlayInfo.getName()) ?
                getApplicationContext().getResources().getString(R.string.app_name) : coursePlayInfo.getName());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
        try {
            // Unregistering a receiver that is not registered throws, so the failure is caught and
            // logged.
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (isRegister && mAudioManager != null) {
            mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
        }
        if (session != null) {
            session.release();
            session = null;
        }
        // Leaves the foreground and removes the notification; the cancel also clears it if it is
        // still posted.
        stopForeground(true);
        if (mNotificationManager != null)
            mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
