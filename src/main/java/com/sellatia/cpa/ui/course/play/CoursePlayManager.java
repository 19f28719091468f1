/*
 * Holds one process-wide player state: a lazily created VideoManager and the CoursePlayInfo being
 * played, shared by the floating small window, the notification service and study-time recording.
 * Events from the player's listener update TimeRecordManager, start PlayerControlService once
 * media is prepared, redraw the floating window and broadcast ACTION_PLAY_STATUS so the
 * notification redraws too. Taps on notification buttons come back as broadcasts through
 * mediaReceiver to toggle playback or seek 15 seconds. Events are handled only for a player
 * created by getVideoManager. close stops playback, the window and the service but keeps the
 * player, while release also drops the player and clears the stored last course.
 */
package com.sellatia.cpa.ui.course.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.mvp.BaseResponse;
import com.sellatia.cpa.mvp.DataHelper;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.mvp.bean.GlobalSettingBean;
import com.sellatia.cpa.mvp.bean.PlayVideoInfo;
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo;
import com.sellatia.cpa.ui.course.purchased.NetDiskCourseActivity;
import com.sellatia.cpa.ui.course.purchased.OwnCourseActivity;
import com.sellatia.cpa.util.DateUtil;
import com.sellatia.cpa.util.record.TimeRecordManager;
import com.sellatia.cpa.video.BaiduFullScreenVideoActivity;
import com.sellatia.video.VideoManager;
import com.sellatia.widget.CircleProgress;
import com.sellatia.widget.flowplay.FloatingView;

public class CoursePlayManager {
    public static String TAG = "CoursePlayManager";
    public static CoursePlayManager instance;
    private ImageView playStatusIv;
    Context context;

    public PlayVideoInfo getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(PlayVideoInfo playInfo) {
        this.playInfo = playInfo;
    }

    private CoursePlayManager() {
        context = MyApplication.Companion.getContext();
        // The three actions match the broadcasts sent by the play, back and forward buttons in
        // PlayerControlService's notification.
        IntentFilter itFilter = new IntentFilter("com.sellatia.cpa.action.ACTION_MEDIA_BUTTON");
        itFilter.addAction("com.sellatia.cpa.action.ACTION_FORWARD15");
        itFilter.addAction("com.sellatia.cpa.action.ACTION_BACK15");
        // The receiver is registered on the application context, so it is bound to the process
        // rather than to any activity, and this runs once because the constructor is reached only
        // through getInstance.
        context.registerReceiver(mediaReceiver, itFilter);
        initLastCourse();
    }

    public void initLastCourse() {
    }

    /**
     * Double-checked creation: the second null test inside the lock keeps two racing callers from
     * each building an instance and registering the receiver twice.
     */
    public static CoursePlayManager getInstance() {
        if (null == instance) {
            synchronized (CoursePlayManager.class) {
                if (null == instance) {
                    instance = new CoursePlayManager();
                }
            }
        }
        return instance;
    }


    /**
     * Rebinds the floating window's views and click listeners on every call; it is called after
     * every player event, and does nothing while no course is set or the window has no view.
     */
    public void refreshSmallPlayWindow() {
        if (coursePlayInfo == null) {
            return;
        }
        View smallWindow = FloatingView.get().getView();
        if (smallWindow != null) {
            TextView name = smallWindow.findViewById(R.id.name);
            TextView time = smallWindow.findViewById(R.id.time);
            View playStatus = smallWindow.findViewById(com.sellatia.widget.R.id.close);
            View toBig = smallWindow.findViewById(R.id.to_big);
            // Kept in a field so the event listener can swap the play/pause icon without looking
            // the view up again.
            playStatusIv = smallWindow.findViewById(R.id.play_status_iv);
            CircleProgress circleProgress = smallWindow.findViewById(R.id.circle_progress);
            circleProgress.setColorAndRadius(R.color.white_trans, R.color.color_yellow, 20, 3);
            // The close control is hidden while playing and shown while paused (set below), so a
            // window can be closed only from the paused state.
            playStatus.setOnClickListener(v -> CoursePlayManager.getInstance().close());
            circleProgress.setOnClickListener(v -> {
                if (videoManager.isPlaying()) {
                    videoManager.pause();
                } else {
                    videoManager.start();
                }
            });
            // Recorded time is uploaded before leaving the small window. Course type 2 opens the
            // full-screen video page, own courses open OwnCourseActivity (offline ones receive the
            // whole info object) and every other course opens NetDiskCourseActivity.
            toBig.setOnClickListener(v -> {
                if (coursePlayInfo != null) {
                    TimeRecordManager.getInstance().uploadAll();
                    if (coursePlayInfo.getCourseType() == 2) {
                        BaiduFullScreenVideoActivity.Companion.newIntentFromWindow(context);
                        return;
                    }
                    if (coursePlayInfo.isOwnCourse) {
                        if (coursePlayInfo.isOffLine) {
                            OwnCourseActivity.Companion.newIntentOffline(v.getContext(), coursePlayInfo);
                        } else {
                            OwnCourseActivity.Companion.newIntent(v.getContext(), coursePlayInfo.getCourseId(),
                                    coursePlayInfo.getPackageId(), coursePlayInfo.getPlanId());
                        }
                    } else {
                        NetDiskCourseActivity.Companion.newIntent(v.getContext(), coursePlayInfo.getCourseId(),
                                coursePlayInfo.getPackageId(), coursePlayInfo.getPlanId(), coursePlayInfo);
                    }
                }
            });

            // An empty or null course name falls back to the app name.
            if (!TextUtils.isEmpty(coursePlayInfo.getName())) {
                name.setText(coursePlayInfo.getName());
            } else {
                name.setText(context.getResources().getString(R.string.app_name));
            }

            if (videoManager.isPlaying() ) {
                playStatusIv.setImageDrawable(context.getResources().getDrawable(R.drawable.small_window_pause));
                playStatus.setVisibility(View.GONE);
            } else {
                playStatusIv.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_small_play));
                playStatus.setVisibility(View.VISIBLE);
            }

            // Percent example: position 30000 with length 120000 gives 30000 * 100 / 120000 = 25;
            // a zero length gives 0 instead of dividing by zero. Time text is shown only while the
            // underlying player object exists.
            long progress = videoManager.getCurrentPosition();
            if (videoManager.getMAliPlayer() != null) {
                long duration = videoManager.getTotalLength();
                time.setText(String.format("%s/%s", DateUtil.formatMinutesAndSeconds(progress),
                        DateUtil.formatMinutesAndSeconds(duration)));
                circleProgress.setProgress(duration > 0 ? (int) (progress * 100 / duration) : 0);
            } else {
                time.setText("");
            }
        }

    }


    PlayVideoInfo playInfo;
    VideoManager videoManager;
    CoursePlayInfo coursePlayInfo = null;

    /**
     * Reports false until a player has been created.
     */
    public boolean isPlaying() {
        if (videoManager != null) {
            return videoManager.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * "Showing" means only that a course is set, whether or not it is playing.
     */
    public boolean isShowing() {
        return getCoursePlayInfo() != null ? true : false;
    }


    /**
     * Creates the player on first use, applies the saved playback speed and attaches the single
     * event listener; after release sets the field to null, the next call builds a fresh player
     * with its own listener.
     */
    public VideoManager getVideoManager() {
        if (this.videoManager == null) {
            this.videoManager = VideoManager.Companion.newInstance(context);
            GlobalSettingBean settingInfo = MyApplication.Companion.getContext().getGlobalSetting();
            if (settingInfo != null && settingInfo.speed != null) {
                videoManager.setPlayMultiple(settingInfo.speed);
            }
            // Events are ignored while no course is set. Every other event, including unrecognised
            // ones, falls through to the window refresh and status broadcast after the switch.
            videoManager.addVideoEventListener((event, data) -> {
                if (coursePlayInfo == null) {
                    return;
                }
                switch (event) {
                    case "start":
                        TimeRecordManager.getInstance().start(coursePlayInfo);
                        TimeRecordManager.getInstance().updateMediaType(videoManager.getMediaType());
                        if (playStatusIv != null) {
                            playStatusIv.setImageDrawable(context.getResources().getDrawable(R.drawable.small_window_pause));
                        }
                        break;
                    case "onCompletion":
                        TimeRecordManager.getInstance().end();
                        if (playStatusIv != null) {
                            playStatusIv.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_small_play));
                        }
                        break;
                    case "onPrepared":
                        if (coursePlayInfo == null)
                            coursePlayInfo = MyApplication.Companion.getContext().getLastLeanCourse();
                        // Preparing the media starts the notification service; from Android O it
                        // must be started as a foreground service, which PlayerControlService
                        // satisfies by calling startForeground in onCreate.
                        Intent intent = new Intent(context, PlayerControlService.class);
                        intent.putExtra("name", coursePlayInfo.getName());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }

                        break;
                    case "pause":
                        // Position is stored in seconds before the record is ended, e.g.
                        // getCurrent() of 95000 gives 95.
                        TimeRecordManager.getInstance().updateStudyProgress(videoManager.getCurrent() / 1000);
                        TimeRecordManager.getInstance().end();
                        if (playStatusIv != null) {
                            playStatusIv.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_small_play));
                        }
                        break;
                    case "onProgress":
                        long duration = videoManager.getCurrent();
                        long total = videoManager.getTotalLength();
                        // The guard avoids dividing by zero before the length is known. Example:
                        // 45000 of 180000 records progress 45, percent 25 and total 180.
                        if (duration >= 0 && total > 0) {
                            TimeRecordManager.getInstance().updateStudyProgress(videoManager.getCurrent() / 1000);
                            TimeRecordManager.getInstance().updateStudyPercent((int) (duration * 100 / total));
                            TimeRecordManager.getInstance().updateTotalTime(total / 1000);
                        }
                        TimeRecordManager.getInstance().updateMediaType(videoManager.getMediaType());

                        if (playStatusIv != null) {
                            playStatusIv.setImageDrawable(context.getResources().getDrawable(R.drawable.small_window_pause));
                        }
                        break;
                    case "speedChange":
                        // The event data is expected to carry the new speed as a float.
                        changeVideoSpeed((float) data);
                        break;
                }
                refreshSmallPlayWindow();
                // The broadcast carries no extras; the service redraws its notification from this
                // manager's state.
                Intent intent = new Intent("com.sellatia.cpa.action.ACTION_PLAY_STATUS");
                context.sendBroadcast(intent);
            });
        }
        return videoManager;
    }


    /**
     * Returns true when there is nothing to compare; only a course whose URL for its media type (1
     * video, 2 audio) differs from the player's URL gives false.
     */
    private boolean isCurrentUrl() {
        if (coursePlayInfo == null || videoManager == null) {
            return true;
        } else {
            String url = videoManager.getPlayUrl();
            if (coursePlayInfo.getMediaType() == 1 && coursePlayInfo.getVideoUrl() != null) {
                if (!coursePlayInfo.getVideoUrl().equals(url)) {
                    return false;
                }
            } else if (coursePlayInfo.getMediaType() == 2 && coursePlayInfo.getAudioUrl() != null) {
                if (!coursePlayInfo.getAudioUrl().equals(url)) {
                    return false;
                }
            }
            return true;

        }
    }

    /**
     * Play/pause toggles only while a course is set. Seeks move 15000 relative to the current
     * position and are not clamped here.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null) return;
            LogUtils.vTag(TAG, "mediaReceiver" + intent.getAction());
            if ("com.sellatia.cpa.action.ACTION_MEDIA_BUTTON".equals(intent.getAction())) {
                if (videoManager != null
                        && CoursePlayManager.getInstance().getCoursePlayInfo() != null) {
                    if (!videoManager.isPlaying()) {
                        videoManager.start();
                    } else {
                        videoManager.pause();
                    }
                }
            } else if ("com.sellatia.cpa.action.ACTION_FORWARD15".equals(intent.getAction())) {
                if (videoManager != null) {
                    videoManager.seekTo(videoManager.getCurrentPosition() + 15000);
                }
            } else if ("com.sellatia.cpa.action.ACTION_BACK15".equals(intent.getAction())) {
                if (videoManager != null) {
                    videoManager.seekTo(videoManager.getCurrentPosition() - 15000);
                }
            }
        }
    };

    /**
     * The new speed is stored in the in-memory global setting and also sent to the server. The
     * server result is ignored. Nothing is stored while no global setting is loaded.
     */
    private void changeVideoSpeed(float speed) {
        GlobalSettingBean settingInfo = MyApplication.Companion.getContext().getGlobalSetting();
        if (settingInfo == null) {
            return;
        }
        settingInfo.speed = speed;
        MyApplication.Companion.getContext().setGlobalSetting(settingInfo);
        DataManager.getInstance().updateGlobalSetting(settingInfo)
                .subscribe(new DataHelper.OnResultListener<Void>() {
            @Override
            public void onSuccess(BaseResponse<Void> response) {

            }

            @Override
            public void onFail(Integer code, String msg) {
            }
                });
    }

    /**
     * The instance passed in replaces the held player and does not get the listener that
     * getVideoManager attaches.
     */
    public void setVideoManager(VideoManager videoManager) {
        if (this.videoManager == null) {
            this.videoManager = VideoManager.Companion.newInstance(context);
        }

        this.videoManager = videoManager;
    }

    public CoursePlayInfo getCoursePlayInfo() {
        return coursePlayInfo;
    }

    /**
     * The course is saved as the application's last course even when null; a null course closes
     * playback before the field is cleared.
     */
    public void setCoursePlayInfo(CoursePlayInfo coursePlayInfo) {
        MyApplication.Companion.getContext().setLastLeanCourse(coursePlayInfo);
        LogUtils.vTag(TAG, "setCoursePlayInfo" + coursePlayInfo);
        if (coursePlayInfo == null) {
            close();
        }


        this.coursePlayInfo = coursePlayInfo;
    }


    /**
     * All teardown runs only when a player exists, and the course is cleared only in that case.
     * The player is paused, stopped and reset, the time record is ended, then the floating window
     * and the notification service are removed.
     */
    public void close() {
        if (videoManager != null) {
            videoManager.pause();
            videoManager.stop();
            videoManager.reset();
            TimeRecordManager.getInstance().end();
            FloatingView.get().remove();
            context.stopService(new Intent(context, PlayerControlService.class));
            coursePlayInfo = null;
        }
    }


    /**
     * After closing, the player itself is released and dropped, so the next getVideoManager builds
     * a new one; the stored last course is cleared as well.
     */
    public void release() {
        close();
        if (videoManager != null) {
            videoManager.release();
            videoManager = null;
        }
        coursePlayInfo = null;
        MyApplication.Companion.getContext().setLastLeanCourse(coursePlayInfo);
    }
}
