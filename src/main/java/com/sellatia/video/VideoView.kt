/*
 * Plays a single video or audio source inside an inflated overlay layout. It hands a VideoManager
 * the layout's SurfaceView, then drives the controls from the manager's progress callbacks and
 * string-coded events: the seek bar, the play and pause buttons, the loading panel, the speed
 * picker and the tag markers. setPlayInfo and setVideoAndAudioUrl pick a source and route it to
 * prepareVideo or prepareAudio, using playType 1 for video and 2 for audio. That playType also
 * decides whether the background image covers the surface and which switch button is offered. The
 * seek bar uses a fixed 0..MAX_SEEK_LENGTH scale, converted to and from milliseconds through the
 * total length. The host should call onDetached to stop the network watcher and, unless keep-alive
 * is set, release the manager.
 */
package com.sellatia.video

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.aliyun.player.IPlayer
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.sellatia.video.bean.TagBean
import com.sellatia.video.dialog.InputTagDialog
import com.sellatia.video.utils.DateUtil
import com.sellatia.video.utils.NetWatchdog
import com.sellatia.video.utils.SpUtils
import com.sellatia.video.utils.StringUtils
import com.sellatia.video.widget.AnthologyView
import com.sellatia.cpa.widget.CornersFrameLayout
import com.sellatia.video.widget.GestureView
import com.sellatia.video.widget.MultipleView
import com.sellatia.video.widget.ProgressTagView
import com.sellatia.video.widget.ScreenUtils
import com.sellatia.video.widget.TagListView

import kotlin.math.abs

/**
 * Each of the three constructors runs the same sequence: inflate the layout, call initView, then
 * create and start a NetWatchdog. Inflation must come first because initView looks views up with
 * non-null calls. The watchdog's only active callback is the Wi-Fi-to-mobile switch.
 */
class VideoView : FrameLayout {


    /**
     * Records only what the host last passed to setFullScreen; changeFullScreen asks the listener
     * to switch and never flips this flag itself.
     */
    private var isFullScreen = false


    /**
     * The current source; playType 1 means video and 2 means audio. stopVideo sets it back to
     * null.
     */
    private var playInfo: PlayVideoInfo? = null
    /**
     * The last position in milliseconds reported by the progress listener. It stamps new tags
     * (divided by 1000 into whole seconds), and changeToPlayVideo and changeToPlayAudio resume
     * from it.
     */
    private var currentPlayTime: Long = 0
    /**
     * One of three conditions in refreshShowTagView, together with full screen and video mode, for
     * showing the tag buttons.
     */
    private var showTag: Boolean = false
    var mNetWatchdog: NetWatchdog? = null


    /**
     * Tag markers whose time field is in seconds; showTagPointView turns them into fractions of
     * the total length.
     */
    var mVideoTagList: List<TagBean>? = null
    /**
     * Time in milliseconds when showShadowLayout last showed the controls. The seek bar callback
     * hides them once DELAY_SEEK_TIME has passed.
     */
    var lastShowSeekTime = 0L
    /**
     * Holds one of the two FULLSCREEN_TYPE constants and starts at the own-page value.
     */
    var fullscreen_type = FULLSCREEN_TYPE_OWN_PAGE
    constructor(context: Context) : super(context) {
        View.inflate(context, layoutId(), this)
        initView()
        mNetWatchdog = NetWatchdog(context).apply {
            setNetChangeListener(
                object : NetWatchdog.NetChangeListener{
                    // Shows the mobile-data notice. showNotWifiNotice shows it only while playing
                    // an http or m3u8 source.
                    override fun onWifiTo4G() {
                        showNotWifiNotice()
                    }

                    override fun on4GToWifi() {
                    }

                    override fun onNetDisconnected() {
                    }

                }
            )
        }
        mNetWatchdog?.startWatch()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, layoutId(), this)
        initView()
        mNetWatchdog = NetWatchdog(context).apply {
            setNetChangeListener(
                object : NetWatchdog.NetChangeListener{
                    // Same handler as in the one-argument constructor.
                    override fun onWifiTo4G() {
                        showNotWifiNotice()
                    }

                    override fun on4GToWifi() {
                    }

                    override fun onNetDisconnected() {
                    }

                }
            )
        }
        mNetWatchdog?.startWatch()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, layoutId(), this)
        initView()
        mNetWatchdog = NetWatchdog(context).apply {
            setNetChangeListener(
                object : NetWatchdog.NetChangeListener{
                    // Same handler as in the other constructors.
                    override fun onWifiTo4G() {
                        showNotWifiNotice()
                    }

                    override fun on4GToWifi() {
                    }

                    override fun onNetDisconnected() {
                    }

                }
            )
        }
        mNetWatchdog?.startWatch()
    }

    /**
     * Any string other than the two constants falls back to own-page; for example, "" yields
     * FULLSCREEN_TYPE_OWN_PAGE.
     */
    fun setFullScreenType(type: String){
        this.fullscreen_type = if (type == FULLSCREEN_TYPE_OWN_PAGE || type == FULLSCREEN_TYPE_NEW_ACTIVITY){
            type
        }else{
            FULLSCREEN_TYPE_OWN_PAGE
        }
    }

    fun isFullScreen() = isFullScreen


    fun layoutId(): Int {
        return R.layout.model_video_view_play_vedio
    }

    /**
     * When true, onDetached stops the watchdog but leaves the manager unreleased.
     */
    private var keepalive = false
    fun setKeepAlive(keepalive:Boolean){
        this.keepalive = keepalive
    }



    /**
     * An empty URL shows the error state and returns before the manager is touched. Otherwise the
     * URL becomes the source, and type 1 is written to both playInfo and the manager. The
     * background stays up until the first progress tick hides it in video mode. Playback is not
     * started here; startVideo or setStartProgress does that.
     */
    fun prepareVideo(url: String?) {
        if (StringUtils.isEmpty(url)) {
            showError()
            return
        }
        mVideoManager?.setUrlSource(url!!)
        playInfo?.playType = 1
        mVideoManager?.mediaType = 1
        findViewById<ImageView>(R.id.iv_video_bg).visibility = View.VISIBLE
        refreshShowTagView()
        showPauseLayout()
    }

    /**
     * Works like prepareVideo but marks type 2. The trailing hideAllView still leaves the bottom
     * bar, background and speed label visible, because those stay on in audio mode.
     */
    fun prepareAudio(url: String?) {
        if (StringUtils.isEmpty(url)) {
            showError()
            return
        }
        mVideoManager?.setUrlSource(url!!)
        playInfo?.playType = 2
        mVideoManager?.mediaType = 2
        findViewById<ImageView>(R.id.iv_video_bg).visibility = View.VISIBLE
        showPauseLayout()
        hideAllView()
        refreshShowTagView()
    }

    /**
     * The position is in milliseconds, as read from getCurrentPlayTime by the switch methods.
     * Playback starts right after it is handed to the manager.
     */
    fun setStartProgress(progress: Long) {
        mVideoManager?.let {
            it.setStartProgress(progress)
        }
        startVideo()
    }

    /**
     * The restart row is visible for 5000 ms; the delayed task looks the view up again before
     * hiding it.
     */
    fun showReStart() {
        findViewById<LinearLayout>(R.id.ll_re_start).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_re_start).postDelayed({
            findViewById<LinearLayout>(R.id.ll_re_start).visibility = View.GONE
        }, 5000)
    }

    /**
     * Converts a 0..MAX_SEEK_LENGTH seek-bar value to milliseconds, dividing total by 1000 in
     * integer math before multiplying. For example, a total of 125,500 ms and progress 400 give
     * 125 * 400 = 50,000 ms. The time text is updated before the seek. Nothing happens while
     * totalLength is null.
     */
    private fun setProgress(progress: Int) {
        mVideoManager?.let {
            it.totalLength?.let { total ->
                val seekPosition = (total / MAX_SEEK_LENGTH) * progress
                setTimeText(seekPosition, total)
                mVideoManager?.seekTo(seekPosition)
            }

        }
    }

    /**
     * Takes whole seconds and seeks in Accurate mode; for example, 90 becomes 90,000 ms. It does
     * nothing until the manager knows its total length.
     */
    public fun seekToSecond(time: Int) {
        mVideoManager?.let {
            it.totalLength?.let { total ->
                val progress = time*1000L
                setTimeText(progress, total)
                mVideoManager?.seekTo(progress,IPlayer.SeekMode.Accurate)
            }

        }
    }

    fun getPlayInfo() = playInfo

    /**
     * Forces maxProgress to the seek-bar scale. An explicit playType of 1 or 2 uses the matching
     * URL through !!, so that URL must be non-null. Otherwise the type is chosen from the URLs
     * present: defualvideo breaks the tie when both exist, and when neither is present the manager
     * is stopped and the error state shown.
     */
    fun setPlayInfo(playInfo: PlayVideoInfo?) {
        this.playInfo = playInfo
        playInfo?.maxProgress = MAX_SEEK_LENGTH
        if (playInfo != null && playInfo?.playType == 1) {
            prepareVideo(playInfo.videoUrl!!)
        } else if (playInfo != null && playInfo.playType == 2) {
            prepareAudio(playInfo.audioUrl!!)
        } else {
            if (StringUtils.isEmpty(playInfo?.videoUrl) && StringUtils.isEmpty(playInfo?.audioUrl)) {
                mVideoManager?.stop()
                showError()
            } else {
                if (!StringUtils.isEmpty(playInfo?.videoUrl) && !StringUtils.isEmpty(playInfo?.audioUrl)) {
                    if (defualvideo) {
                        playInfo?.playType = 1
                        prepareVideo(playInfo?.videoUrl!!)
                    } else {
                        playInfo?.playType = 2
                        prepareAudio(playInfo?.audioUrl!!)
                    }
                } else if (!StringUtils.isEmpty(playInfo?.videoUrl)) {
                    playInfo?.playType = 1
                    prepareVideo(playInfo?.videoUrl!!)
                } else if (!StringUtils.isEmpty(playInfo?.audioUrl)) {
                    playInfo?.playType = 2
                    prepareAudio(playInfo?.audioUrl!!)
                }
            }
        }
    }

    /**
     * Builds a fresh info holding only the two URLs and sends it through setPlayInfo, which picks
     * the mode.
     */
    fun setVideoAndAudioUrl(video: String?, audio: String?){
        playInfo = PlayVideoInfo().apply {
            videoUrl = video
            audioUrl = audio
        }
        setPlayInfo(playInfo!!)
    }

    /**
     * Any playType other than 1, including a null playInfo, takes the audio branch.
     */
    private fun showPrepareView() {
        if (playInfo?.playType == 1) {
            prepareVideo(playInfo?.videoUrl)
        } else {
            prepareAudio(playInfo?.audioUrl)
        }
    }

    /**
     * True while the user drags the seek bar. Only then do user progress changes seek, and the
     * auto-hide of the controls is held off.
     */
    var onSeek: Boolean = false
    /**
     * Whether the control overlay is up; a single tap uses it to choose between hiding and
     * showing.
     */
    var onShadowShow: Boolean = false
    private fun showError() {
        hideAllView()
        findViewById<ImageView>(R.id.iv_video_bg)?.visibility = View.VISIBLE
    }

    private var mVideoManager: VideoManager? = null
    /**
     * Milliseconds the controls stay up before a programmatic progress update may hide them.
     */
    val DELAY_SEEK_TIME = 5000L
    /**
     * Creates the manager first because every listener wired below calls through mVideoManager. It
     * ends in the hidden-controls, background-only state.
     */
    fun initView() {


        setVideoManager(VideoManager.newInstance(context))

        findViewById<SeekBar>(R.id.seekBar).setEnabled(true)
        // SeekBar.setMin exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<SeekBar>(R.id.seekBar).setMin(0)
        }

        findViewById<SeekBar>(R.id.seekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // User changes seek only while a drag is in progress and the time view exists.
                // Programmatic changes come from the progress listener setting seekBar.progress.
                // In video mode they hide the background, and while playing they hide the controls
                // once 5000 ms have passed since showShadowLayout. For example, controls shown at
                // t=0 and a tick at t=5200 ms hide them.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val totalMS = mVideoManager?.totalLength
                    if (fromUser && totalMS != null) {
                        if (findViewById<TextView>(R.id.tv_now_time) == null) {

                        } else {
                            if (onSeek) {
                                setProgress(progress)
                            }
                        }
                    } else {
                        if (playInfo?.playType == 1) {
                            findViewById<ImageView>(R.id.iv_video_bg)?.visibility = View.GONE
                        } else
                            if (findViewById<ImageView>(R.id.iv_video_bg) != null) findViewById<ImageView>(
                                R.id.iv_video_bg)?.visibility = View.VISIBLE
                        if (mVideoManager?.isPlaying == true
                            && System.currentTimeMillis() - lastShowSeekTime > DELAY_SEEK_TIME
                            && !onSeek

                        ) {
                            hideAllView()
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    onSeek = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    onSeek = false
                }
            })

        findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            startVideo()

        }
        findViewById<ImageView>(R.id.iv_play_big).setOnClickListener {
            startVideo()

        }
        findViewById<ImageView>(R.id.iv_pause).setOnClickListener {
            pauseVideo()

        }
        findViewById<ImageView>(R.id.iv_pause_big).setOnClickListener {
            pauseVideo()

        }

        // A host back callback takes priority; without one, the back label acts as the full-screen
        // toggle.
        findViewById<TextView>(R.id.tv_back_video)?.setOnClickListener {
            if (mOnBackClick != null){
                mOnBackClick?.onBackClick()
            }else{
                changeFullScreen()
            }
        }


        findViewById<TextView>(R.id.tv_switch_to_video).setOnClickListener {
            changeToPlayVideo()
        }

        findViewById<TextView>(R.id.tv_switch_to_audio).setOnClickListener {
            changeToPlayAudio()
        }



        findViewById<ImageView>(R.id.iv_tag).setOnClickListener {
            showInputTagDialog()
        }

        // Restarts by seeking to 0 without changing the play state.
        findViewById<TextView>(R.id.tv_re_start).setOnClickListener {
            mVideoManager?.seekTo(0)
        }
        findViewById<ImageView>(R.id.iv_scale).setOnClickListener {
            changeFullScreen()
        }

        initMultiplePlay()

        // Rebuilds the position from the seek-bar step, not from currentPlayTime, then adds 15,000
        // ms. For example, total 600,000 and progress 250 give 600 * 250 = 150,000, so the seek
        // goes to 165,000.
        findViewById<ImageView>(R.id.iv_forward).setOnClickListener {
            mVideoManager?.let {
                it.totalLength?.let { total ->
                    val seekPosition = (total / MAX_SEEK_LENGTH) * getCurrentProgress()
                    mVideoManager?.seekTo(seekPosition + 15*1000)
                }

            }
        }

        // Same rebuild as the forward button, minus 15,000 ms; for example, progress 250 of
        // 600,000 seeks to 135,000.
        findViewById<ImageView>(R.id.iv_video_back).setOnClickListener {
            mVideoManager?.let {
                it.totalLength?.let { total ->
                    val seekPosition = (total / MAX_SEEK_LENGTH) * getCurrentProgress()
                    mVideoManager?.seekTo(seekPosition - 15*1000)
                }

            }
        }


        // Closing the tag list resumes playback, and deletion goes to the host. Editing opens a
        // dialog prefilled with the tag's time and text and forwards the new text on save. Tapping
        // a tag hides the list, starts playback and seeks to the tag's second.
        findViewById<TagListView>(R.id.tag_view)?.let {
            it.setTagListener(object: TagListView.TagListener{
                override fun close() {
                    startVideo()
                }

                override fun del(data: TagBean) {
                    mInputTagListener?.delTag(data)
                }

                override fun edit(data: TagBean) {
                    val dialog = InputTagDialog(context,data.time,data.content)
                    dialog.show()
                    dialog.setOnSaveListener {
                        mInputTagListener?.editTag(data,it)
                        dialog.dismiss()
                    }
                }

                override fun click(data: TagBean) {
                    findViewById<TagListView>(R.id.tag_view).visibility = View.GONE
                    startVideo()
                    seekToSecond(data.time)
                }
            })
        }

        initGestureView()


        // Leaves the view showing only the background until a source is prepared.
        hideAllView()

        showError()

    }

    /**
     * Refuses when the tag list already holds 50 or more entries, and pauses before opening the
     * dialog. On save, a snapshot listener is set on the player and then a snapshot requested. The
     * listener passes the tag second, the text and the captured bitmap to the host and then closes
     * the dialog.
     */
    private fun showInputTagDialog() {
        if (!findViewById<TagListView>(R.id.tag_view).listData.isNullOrEmpty()){
            if (findViewById<TagListView>(R.id.tag_view).listData!!.size >= 50){
                ToastUtils.showShort("单个视频最多标记50次")
                return
            }
        }
        pauseVideo()
        // The tag time is whole seconds, truncated; for example, 83,900 ms becomes 83.
        val dialog = InputTagDialog(context,(currentPlayTime/1000).toInt(),"")
        dialog.show()
        dialog.setOnSaveListener { tagContent ->
            mVideoManager?.mAliPlayer?.apply {
                setOnSnapShotListener { bm, width, heigth ->
                    try {
                        mInputTagListener?.inputTag((currentPlayTime/1000).toInt(), tagContent,bm)
                        dialog.dismiss()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                }
            }
            mVideoManager?.mAliPlayer?.snapshot()
        }
        // Any dismissal resumes playback. The keyboard is hidden 500 ms later, so the dialog's
        // input has time to go away first.
        dialog.setOnDismissListener {
            startVideo()
            this@VideoView.postDelayed({ hideKeyBoad() },500)
        }
    }

    /**
     * Hides the keyboard for this view's window; any exception is only printed.
     */
    private fun hideKeyBoad() {
        try {
            //隐藏软键盘
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm?.hideSoftInputFromWindow(windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Host callback that receives new tags, edits and deletions.
     */
    private var mInputTagListener : PlayVideoView.InputTagListener? = null

    fun getVideoManager(): VideoManager? {
        return mVideoManager
    }

    /**
     * Releases the previous manager before taking the new one, then binds the surface and installs
     * the progress and event listeners. initView calls it with a freshly created manager.
     */
    fun setVideoManager(videoManager: VideoManager?) {
        mVideoManager?.release()
        mVideoManager = videoManager
        videoManager?.bindSurfaceView(findViewById<SurfaceView>(R.id.surface_view))
        videoManager?.setOnProgressChangeListener(object : VideoManager.OnProgressChangeListener {
            // Maps milliseconds to the 0..1000 scale as current * 1000 / total; for example,
            // 45,000 of 180,000 gives 250. Setting seekBar.progress re-enters onProgressChanged
            // with fromUser false, which drives the auto-hide. The tag markers and the current tag
            // text are refreshed on every tick.
            override fun onProgressChange(current: Long, total: Long) {
                currentPlayTime = current
                val progress = (current * MAX_SEEK_LENGTH / total).toInt()
                playInfo?.progress = currentPlayTime
                findViewById<SeekBar>(R.id.seekBar)?.let{
                    it.progress = progress
                }
                LogUtils.eTag(
                    "plv",
                    "onProgressChange current= $current  total = $total\n ((current * MAX_SEEK_LENGTH / total).toInt()) = $progress"
                )
                LogUtils.eTag(
                    "plv",
                    "   seekBar?.progress = ${findViewById<SeekBar>(R.id.seekBar)?.progress}"
                )
                LogUtils.eTag(
                    "plv",
                    "   seekBar?.max = ${findViewById<SeekBar>(R.id.seekBar)?.max}"
                )
                setTimeText(current, total)
                if (playInfo?.playType == 1) {
                    findViewById<ImageView>(R.id.iv_video_bg).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_video_bg).visibility = View.VISIBLE
                }

                showTagPointView()
            }

            // Shown as secondary progress, on the same 0..1000 scale as the playback position.
            override fun onProgressBufferedChange(current: Long, total: Long) {
                val progress = (current * MAX_SEEK_LENGTH / total).toInt()
                findViewById<SeekBar?>(R.id.seekBar)?.let{
                    it.secondaryProgress = progress
                }
            }

            // At the end the play button is offered again and the controls are shown.
            override fun onComplete() {
                showPauseLayout()
            }
        })

        // Events arrive as string codes. Loading codes toggle the loading panel, and start/pause
        // switch the button set. speedChange keeps the picker and label in step with the player.
        videoManager?.addVideoEventListener(object : VideoEventListener {
            override fun onVideoEvent(code: String?, value: Any?) {
                when (code) {
                    "prepare" -> {
                        showLoadingView()
                    }
                    "pause" -> {
                        showPauseLayout()
                        hideLoadingView()
                    }
                    "start" -> {
                        hideLoadingView()
                        showPlayLayout()
                        // On each start over a non-Wi-Fi connection the mobile-data notice may
                        // appear, if its view is GONE at that moment.
                        if (!isWifiNet()){
                            findViewById<TextView>(R.id.tv_not_wifi_notice)?.let {
                                if (it.visibility == View.GONE) showNotWifiNotice()
                            }
                        }
                    }
                    "onLoadingBegin" -> {
                        showLoadingView()
                    }
                    "onLoadingEnd" -> {
                        hideLoadingView()
                    }
                    "onLoadingProgress" -> {
                        // Ignored unless the value is a Float percentage.
                        if (value is Float) {
                            showLoadingProgress(value)
                        }
                    }
                    "speedChange" -> {
                        // The label shows the Float with an X suffix; for example, 1.5 becomes
                        // "1.5X".
                        if (value is Float) {
                            findViewById<MultipleView>(R.id.multiple_view)?.setMultiple(value)
                            findViewById<TextView>(R.id.tv_multiple_play).setText("${value.toString()}X")
                        }
                    }
                }

            }

        })
    }

    /**
     * Shown only while playing, and only when StringUtils reports the play URL as http or m3u8. It
     * switches to INVISIBLE after 3000 ms.
     */
    private fun showNotWifiNotice() {
        showLog("showNotWifiNotice")
        if (mVideoManager?.isPlaying == true){
            if (StringUtils.isHttpUrl(mVideoManager?.playUrl) || StringUtils.isM3U8(mVideoManager?.playUrl)){
                findViewById<TextView>(R.id.tv_not_wifi_notice)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_not_wifi_notice)?.postDelayed({
                    findViewById<TextView>(R.id.tv_not_wifi_notice).visibility = View.INVISIBLE
                },3000)
            }
        }
    }

    private fun isWifiNet(): Boolean {
        return NetWatchdog.isWIFIConnected(context)
    }

    /**
     * The percentage is truncated; for example, 37.8 shows as 37.
     */
    private fun showLoadingProgress(value: Float) {
        findViewById<TextView?>(R.id.tv_loading)?.text = "加载中...${value.toInt()}%"
    }

    private fun hideLoadingView() {
        findViewById<ConstraintLayout>(R.id.ll_loading).visibility = View.GONE
    }

    /**
     * Shows the loading panel with its notice hidden and schedules the notice for 4000 ms later.
     * The notice appears only if the panel is still visible by then.
     */
    private fun showLoadingView() {
        findViewById<ConstraintLayout>(R.id.ll_loading).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.ll_loading)
            .postDelayed({
                if (findViewById<ConstraintLayout>(R.id.ll_loading).visibility == View.VISIBLE)
                findViewById<TextView>(R.id.tv_loading_notice).visibility = View.VISIBLE
            }, 4000)
        findViewById<TextView>(R.id.tv_loading_notice).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_loading)?.text = "加载中..."
        findViewById<TextView>(R.id.tv_loading)?.visibility = View.VISIBLE
    }

    /**
     * Reads the position before prepareVideo changes the source, then resumes playback from it.
     */
    fun changeToPlayVideo() {
        val progress = getCurrentPlayTime()
        prepareVideo(playInfo?.videoUrl ?: "")
        setStartProgress(progress)
    }

    /**
     * Keeps the position like changeToPlayVideo and forces the background on so it covers the
     * surface in audio mode.
     */
    fun changeToPlayAudio() {
        val progress = getCurrentPlayTime()
        prepareAudio(playInfo?.audioUrl ?: "")
        setStartProgress(progress)
        findViewById<ImageView>(R.id.iv_video_bg)?.visibility = View.VISIBLE
    }

    /**
     * Both texts are formatted by DateUtil from milliseconds. Nothing changes when the layout has
     * no tv_now_time view.
     */
    private fun setTimeText(current: Long, total: Long) {
        if(findViewById<TextView>(R.id.tv_now_time) != null){
            findViewById<TextView>(R.id.tv_now_time)?.text =
                DateUtil.formatMinutesAndSeconds(current)
            findViewById<TextView>(R.id.tv_total_time)?.text =
                DateUtil.formatMinutesAndSeconds(total)
        }

    }

    /**
     * True attaches a handler that pauses and opens the tag list. Whether the tag buttons show is
     * left to refreshShowTagView.
     */
    fun setShowTag(showTag: Boolean) {
        this.showTag = showTag
        if (showTag){
            this.findViewById<TextView?>(R.id.tv_tag)?.setOnClickListener {
                pauseVideo()
                findViewById<TagListView?>(R.id.tag_view)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Switches the scale icon and shows the back label in full screen. On leaving full screen the
     * label is hidden only when no back callback is set, because that callback keeps it in use.
     */
    fun setFullScreen(fullScreen: Boolean) {
        this.isFullScreen = fullScreen
        if (fullScreen) {
            findViewById<ImageView>(R.id.iv_scale)
                .setImageResource(R.mipmap.ic_video_contraction)
            findViewById<TextView>(R.id.tv_back_video).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_scale)
                .setImageResource(R.mipmap.ic_video_full_screen)
            if (mOnBackClick == null) findViewById<TextView>(R.id.tv_back_video).visibility = View.GONE
        }
        refreshShowTagView()
    }

    /**
     * The tag buttons need full screen, showTag and video mode together. Otherwise the tag list is
     * closed as well.
     */
    fun refreshShowTagView(){
        if (isFullScreen && showTag && playInfo?.playType == 1) {
            findViewById<ImageView?>(R.id.iv_tag)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.tv_tag)?.visibility = View.VISIBLE
        }else{
            findViewById<TagListView?>(R.id.tag_view)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.iv_tag)?.visibility = View.GONE
            findViewById<TextView?>(R.id.tv_tag)?.visibility = View.GONE
        }
    }



    /**
     * Requests the opposite of the current state; the state changes only when the host calls
     * setFullScreen.
     */
    private fun changeFullScreen() {
        mChangeFullScreenClickListener?.onChangeFullScreenClickListener(!isFullScreen)
    }


    /**
     * Prefixes the message with this view's id so several players can be told apart in the log.
     */
    fun showLog(log: String) {
        LogUtils.iTag("videoView", "$id  $log")
    }

    /**
     * Returns the seek-bar step on the 0..MAX_SEEK_LENGTH scale, not milliseconds.
     */
    fun getCurrentProgress() = findViewById<SeekBar>(R.id.seekBar).progress

    fun getCurrentPlayTime() = currentPlayTime

    /**
     * Returns 0 when there is no manager or its length is still null.
     */
    fun getTotalPlayTime(): Long {
        return mVideoManager?.totalLength ?: 0
    }

    /**
     * After release every call through mVideoManager in this class becomes a no-op until
     * setVideoManager supplies a new manager.
     */
    fun release() {
        mVideoManager?.release()
        mVideoManager = null
    }

    /**
     * Starts playback and closes the anthology and custom panels. The background is hidden unless
     * audio mode is set; the unbraced if applies only to that one line.
     */
    fun startVideo() {
        mVideoManager?.start()
        findViewById<AnthologyView>(R.id.anthology_view)?.visibility = View.GONE
        if (playInfo == null || playInfo?.playType != 2)
        findViewById<ImageView>(R.id.iv_video_bg)?.visibility = View.GONE

        hideCustomView()
        showPlayLayout()

    }



    fun setVideoBackgroundRes(resId:Int){
        findViewById<ImageView>(R.id.iv_video_bg)?.setImageResource(resId)
    }

    fun setRound(round:Float){
        findViewById<CornersFrameLayout>(R.id.fl_video)?.setRound(round)
    }

    /**
     * playInfo is cleared first, so showPrepareView runs its audio branch with a null URL.
     */
    fun stopVideo(){
        playInfo = null
        mVideoManager?.stop()
        showPrepareView()
    }

    /**
     * Returns early when multiple_view is absent, treating that as a layout without controls.
     * Audio mode keeps the bottom bar, background and speed label visible, and it offers
     * switch-to-video only when a video URL exists. The play/pause pair then follows isPlaying.
     */
    fun hideAllView() {
        if (findViewById<MultipleView?>(R.id.multiple_view) == null) return
        onShadowShow = false
        findViewById<ConstraintLayout>(R.id.cl_shadow).visibility = View.GONE
        findViewById<TextView>(R.id.tv_loading_notice)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_loading)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.ll_loading)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_back_video)?.visibility = View.GONE
        findViewById<MultipleView?>(R.id.multiple_view)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_re_start)?.visibility = View.GONE
        findViewById<ImageView?>(R.id.iv_video_back)?.visibility = View.GONE
        findViewById<ImageView?>(R.id.iv_forward)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_multiple_play)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_switch_to_video)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_switch_to_audio)?.visibility = View.INVISIBLE
        if (playInfo?.playType == 1){
            findViewById<ImageView?>(R.id.iv_video_bg)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_video_bottom)?.visibility = View.GONE
            findViewById<LinearLayout?>(R.id.v_shadow)?.visibility = View.GONE
        }else{
            findViewById<ImageView?>(R.id.iv_video_bg)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_video_bottom)?.visibility = View.VISIBLE
            findViewById<LinearLayout?>(R.id.v_shadow)?.visibility = View.VISIBLE
            if (!StringUtils.isEmpty(playInfo?.videoUrl)){
                findViewById<TextView>(R.id.tv_switch_to_video)?.visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tv_switch_to_video)?.visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_multiple_play)?.visibility = View.VISIBLE
        }

        if (mVideoManager?.isPlaying == true) {
            findViewById<ImageView>(R.id.iv_play)?.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_play_big)?.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_pause)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_pause_big)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_play)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_play_big)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_pause)?.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_pause_big)?.visibility = View.INVISIBLE
        }


    }

    /**
     * The play buttons replace the pause buttons, and the overlay is shown.
     */
    fun showPauseLayout() {
        findViewById<ImageView?>(R.id.iv_play)?.visibility = View.VISIBLE
        findViewById<ImageView?>(R.id.iv_play_big)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_pause)?.visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_pause_big)?.visibility = View.INVISIBLE

        showShadowLayout()
    }

    /**
     * Mirrors showPauseLayout with the pause buttons visible.
     */
    fun showPlayLayout() {
        findViewById<ImageView?>(R.id.iv_play)?.visibility = View.INVISIBLE
        findViewById<ImageView?>(R.id.iv_play_big)?.visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_pause)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_pause_big)?.visibility = View.VISIBLE

        showShadowLayout()
    }

    var onEmptyShow = true
    /**
     * Stops and clears the source, then leaves only the background visible.
     */
    fun showEmptyLayout() {
        stopVideo()
        hideAllView()
        findViewById<ImageView?>(R.id.iv_video_bg)?.visibility = View.VISIBLE
    }

    /**
     * Stamps lastShowSeekTime so the auto-hide counts from now. The 15-second step buttons are
     * hidden while loading. The switch buttons need both URLs and offer only the other mode; for
     * example, playType 1 with both URLs shows switch-to-audio.
     */
    fun showShadowLayout() {
        onShadowShow = true
        lastShowSeekTime = System.currentTimeMillis()
        findViewById<LinearLayout?>(R.id.v_shadow)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_video_bottom)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_multiple_play)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout?>(R.id.cl_shadow)?.visibility = View.VISIBLE
        if (isFullScreen || mOnBackClick != null) {
            findViewById<TextView?>(R.id.tv_back_video)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView?>(R.id.tv_back_video)?.visibility = View.GONE
        }
        if (findViewById<ConstraintLayout>(R.id.ll_loading).visibility == View.VISIBLE) {
            findViewById<ImageView?>(R.id.iv_video_back)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.iv_forward)?.visibility = View.GONE
        } else {
            findViewById<ImageView?>(R.id.iv_video_back)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.iv_forward)?.visibility = View.VISIBLE
        }

        if (StringUtils.isEmpty(playInfo?.videoUrl) || StringUtils.isEmpty(playInfo?.audioUrl)) {
            findViewById<TextView?>(R.id.tv_switch_to_video)?.visibility = View.INVISIBLE
            findViewById<TextView?>(R.id.tv_switch_to_audio)?.visibility = View.INVISIBLE
            return
        }
        if (playInfo?.playType == 1 && !StringUtils.isEmpty(playInfo?.audioUrl)) {
            findViewById<TextView?>(R.id.tv_switch_to_audio)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.tv_switch_to_video)?.visibility = View.INVISIBLE
        } else if (playInfo?.playType == 2 && !StringUtils.isEmpty(playInfo?.videoUrl)) {
            findViewById<TextView?>(R.id.tv_switch_to_audio)?.visibility = View.INVISIBLE
            findViewById<TextView?>(R.id.tv_switch_to_video)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView?>(R.id.tv_switch_to_video)?.visibility = View.INVISIBLE
            findViewById<TextView?>(R.id.tv_switch_to_audio)?.visibility = View.INVISIBLE
        }
    }

    /**
     * The controls switch to the paused look before the manager pauses.
     */
    fun pauseVideo() {
        showPauseLayout()
        mVideoManager?.pause()
    }


    /**
     * Hides the controls, then swaps in the given view as the only child of fl_custom. startVideo
     * hides it again.
     */
    fun showCustomView(view: View) {
        hideAllView()
        findViewById<FrameLayout?>(R.id.fl_custom)?.visibility = View.VISIBLE
        findViewById<FrameLayout?>(R.id.fl_custom)?.removeAllViews()
        findViewById<FrameLayout?>(R.id.fl_custom)?.addView(view)
    }

    fun hideCustomView() {
        findViewById<FrameLayout?>(R.id.fl_custom)?.visibility = View.GONE
    }



    /**
     * A speed chosen in the picker updates the label, hides the overlay and applies the speed,
     * printing any exception. The last step syncs the picker and label with the player's current
     * speed.
     */
    fun initMultiplePlay() {
        findViewById<MultipleView?>(R.id.multiple_view)?.mMultipleChangeListener = object :
            MultipleView.MultipleChangeListener {
            override fun onMultipleChange(multiple: Float) {
                findViewById<TextView>(R.id.tv_multiple_play).setText("${multiple.toString()}X")
                hideAllView()
                try {
                    mVideoManager?.setPlayMultiple(multiple)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        findViewById<TextView>(R.id.tv_multiple_play).setOnClickListener {
            showMultipleView()
        }
        mVideoManager?.mAliPlayer?.let {
            setPlayMultiple(it.speed)
        }

    }

    /**
     * Keeps the picker, the player speed and the label in step.
     */
    fun setPlayMultiple(multiple: Float) {
        findViewById<MultipleView?>(R.id.multiple_view)?.setMultiple(multiple)
        mVideoManager?.setPlayMultiple(multiple)
        findViewById<TextView>(R.id.tv_multiple_play).setText("${multiple.toString()}X")
    }

    private fun showMultipleView() {
        hideAllView()
        findViewById<MultipleView?>(R.id.multiple_view)?.visibility = View.VISIBLE
    }



    private fun initGestureView() {
        findViewById<GestureView?>(R.id.gesture_view)?.setMultiWindow(false)
        findViewById<GestureView?>(R.id.gesture_view)?.setOnGestureListener(object :
            GestureView.GestureListener {
            // Drags shorter than 5 px are ignored. The drag becomes milliseconds as distance *
            // total / width, then is scaled by getTargetPosition from currentPlayTime. For
            // example, width 1080, total 600,000 and a 270 px drag give 150,000, halved to 75,000.
            // The seek bar is set directly on the 0..1000 scale.
            override fun onHorizontalDistance(downX: Float, nowX: Float) {
                showLog("onHorizontalDistance downX = $downX nowX$nowX")
                getTotalPlayTime()?.let { total ->
                    if (total > 0) {
                        val dis = nowX-downX
                        if (abs(dis)<5) return
                        showShadowLayout()
                        val gesturePosition = getCurrentPlayTime()
                        val deltaPosition = (dis).toLong()* total / getWidth()
                        getCurrentProgress()
                        val targetPosition = getTargetPosition(total, gesturePosition, deltaPosition)
                            .let { if (it < -1) 0L else it }
                        setTimeText(targetPosition, total)
                        mVideoManager?.seekTo(targetPosition)
                        findViewById<SeekBar>(R.id.seekBar).progress =  (1000L * targetPosition / total).toInt()
                        showLog("onHorizontalDistance gesturePosition = $targetPosition")
                    }
                }
            }

            override fun onLeftVerticalDistance(downY: Float, nowY: Float) {
                showLog("onLeftVerticalDistance downY = $downY nowY$nowY")
            }

            override fun onRightVerticalDistance(downY: Float, nowY: Float) {
                showLog("onRightVerticalDistance downY = $downY nowY$nowY")
            }

            override fun onGestureEnd() {
                showLog("onGestureEnd ")
            }

            // Taps are handled in priority order. An open anthology panel closes first, then an
            // open speed picker. Otherwise the overlay hides if shown while started, or the
            // controls show in the layout matching the play state.
            override fun onSingleTap() {
                showLog("onSingleTap ")
                if (findViewById<AnthologyView>(R.id.anthology_view).visibility ==  View.VISIBLE){
                    findViewById<AnthologyView>(R.id.anthology_view).visibility = View.GONE
                }else
                if (findViewById<MultipleView>(R.id.multiple_view).visibility ==  View.VISIBLE){
                    findViewById<MultipleView>(R.id.multiple_view).visibility = View.GONE
                }
                else if (onShadowShow && mVideoManager?.isStart == true) hideAllView()
                else if (mVideoManager?.isPlaying == true) showPlayLayout() else showPauseLayout()
            }

            // A double tap toggles between pause and play.
            override fun onDoubleTap() {
                showLog("onDoubleTap ")
                if (mVideoManager?.isPlaying == true) pauseVideo() else startVideo()
            }


        })
    }


    /**
     * scaleRatio holds the duration in whole minutes, minutes holds whole hours, and seconds holds
     * the minutes left over within the hour. Longer media divides the drag delta more: by 10 from
     * an hour up, then by 5, 3 or 2, down to the full delta for 3 minutes or less. For example,
     * 2,700,000 ms gives 45 leftover minutes, so a delta of 100,000 adds 20,000. The result is
     * clamped to 0..duration.
     */
    fun getTargetPosition(duration: Long, currentPosition: Long, deltaPosition: Long): Long {
        val scaleRatio = (duration / 1000) / 60 // 分钟
        val minutes = (scaleRatio / 60).toInt() // 小时
        val seconds = (scaleRatio % 60).toInt() // 分钟
        var gesturePosition = currentPosition
        // 1小时以上的视频
        if (minutes >= 1) {
            gesturePosition += deltaPosition / 10
        }
        // 大于30分钟小于1小时的视频
        else if (seconds > 30) {
            gesturePosition += deltaPosition / 5
        }
        // 在10 - 30分钟之间的视频
        else if (seconds > 10) {
            gesturePosition += deltaPosition / 3
        }
        // 在3 - 10分钟之间的视频
        else if (seconds > 3) {
            gesturePosition += deltaPosition / 2
        }
        // 在3分钟以内的视频
        else {
            gesturePosition += deltaPosition
        }
        if (gesturePosition < 0) {
            gesturePosition = 0
        }
        return if (gesturePosition > duration) {
            duration
        } else gesturePosition
    }

    private fun addSubView(view: View) {
        addView(view, RelativeLayout.LayoutParams(-1, -1))
    }

    /**
     * Registers the listener on the manager held right now.
     */
    fun addVideoEventListener(listener: VideoEventListener) {
        mVideoManager?.addVideoEventListener(listener)
    }



    /**
     * Receives the requested full-screen state from changeFullScreen; setFullScreen is expected to
     * be called back.
     */
    var mChangeFullScreenClickListener: PlayVideoView.ChangeFullScreenClickListener? = null
    /**
     * When set, it handles the back label and keeps that label visible outside full screen.
     */
    var mOnBackClick: PlayVideoView.OnBackClick? = null

    /**
     * The title is shown in the back label.
     */
    fun setVideoName(name:String){
        findViewById<TextView?>(R.id.tv_back_video)?.text = name
    }

    fun setOnBackClick(mOnBackClick: PlayVideoView.OnBackClick){
        this.mOnBackClick = mOnBackClick
    }

    fun setChangeFullScreenClickListener(listener: PlayVideoView.ChangeFullScreenClickListener) {
        mChangeFullScreenClickListener = listener
    }

    fun setInputTagListener(listener: PlayVideoView.InputTagListener) {
        mInputTagListener = listener
    }


    /**
     * The watchdog is always stopped; the manager is released only when keep-alive is off.
     */
    fun onDetached() {
        mNetWatchdog?.stopWatch()
        if(!keepalive)
        release()
    }



    /**
     * Stores the tags, hands them to the list panel and redraws the markers at once.
     */
    fun setVideoTagList(list: ArrayList<TagBean>) {
        mVideoTagList = list
        findViewById<TagListView?>(R.id.tag_view)?.setVideoTagList(list)
        showTagPointView()
    }

    /**
     * The anthology entry is shown only for more than one item, though the panel always receives
     * the list and listener.
     */
    fun setVideoAnthologyList(list:List<Any>,listener: AnthologyView.AnthologyListener ){
        if (list.size >1){
            findViewById<TextView?>(R.id.tv_anthology)?.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    hideAllView()
                    findViewById<AnthologyView?>(R.id.anthology_view)?.visibility = View.VISIBLE
                    findViewById<AnthologyView?>(R.id.anthology_view)?.refreshScrollPosition()
                }
            }

        }
        findViewById<AnthologyView?>(R.id.anthology_view)?.setVideoAnthologyList(list,listener)
    }

    fun setAnthologyShowIndex(index:Int){
        findViewById<AnthologyView?>(R.id.anthology_view)?.setShowIndex(index)
    }

    /**
     * Tie-break in setPlayInfo when both URLs exist: true picks video, false audio.
     */
    var defualvideo = true

    /**
     * Each tag is placed at time / total; for example, 30 s of 120,000 ms gives 0.25. A tag's text
     * is shown while the position lies strictly within the 10 s after it, and the last matching
     * tag wins. The text shows only when the stored auto-show preference is on.
     */
    private fun showTagPointView(){
        val totalTime = getTotalPlayTime()
        val nowTime = getCurrentPlayTime()
        var needShowContent = false
        if (totalTime != 0L && !mVideoTagList.isNullOrEmpty()){
            findViewById<ProgressTagView?>(R.id.tag_point)?.visibility = View.VISIBLE
            val list = arrayListOf<Float>()
            mVideoTagList?.forEach {
                val time = it.time*1000L
                list.add(time.toFloat()/totalTime)

                if (time < nowTime && nowTime < (time+10*1000)){
                    findViewById<TextView>(R.id.tv_tag_time)?.text = DateUtil.formatMinutesAndSeconds(time)
                    findViewById<TextView>(R.id.tv_tag_content)?.text = it.content
                    needShowContent = true
                }
            }
            // The marker radius is 3 dp converted to pixels.
            findViewById<ProgressTagView?>(R.id.tag_point)?.setPointRadius(ScreenUtils.dp2px(context, 3f).toFloat())
            findViewById<ProgressTagView?>(R.id.tag_point)?.setPointList(list)
        }else{
            findViewById<ProgressTagView?>(R.id.tag_point)?.visibility = View.GONE
        }

        if (SpUtils.getTagAutoShow(context) && needShowContent){
            findViewById<LinearLayout?>(R.id.ll_show_tag)?.visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout?>(R.id.ll_show_tag)?.visibility = View.GONE
        }

    }

    companion object{
        /**
         * The seek bar's fixed number of steps; every progress-to-millisecond conversion in this
         * class divides or multiplies by it.
         */
        const val MAX_SEEK_LENGTH = 1000
        const val FULLSCREEN_TYPE_OWN_PAGE = "fullscreen_type_own_page"
        const val FULLSCREEN_TYPE_NEW_ACTIVITY = "fullscreen_type_new_activity"
    }

}
