/*
 * Shows one playlist of cloud-drive files in a full-screen player that shares its playback manager
 * with a floating small window. A caller launches it either with a playlist and start index, or
 * from the floating window, in which case the playlist and position come from the manager's
 * current play info. Picking an episode sets the current video, asks the data manager for a play
 * URL, and the callback loads it, resumes saved progress and reloads the tags. Tags are rows in a
 * local database keyed by the file id and are reloaded after every insert, edit or delete.
 */
package com.sellatia.cpa.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.baidunetdisk.bean.FileInfo
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.baidunetdisk.model.GetPlayInfoListener
import com.sellatia.baidunetworkdisk.net.BaiduApiDataManager
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.db.tag.TagDB
import com.sellatia.cpa.db.tag.TagDataBase
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo
import com.sellatia.cpa.ui.course.play.CoursePlayManager
import com.sellatia.cpa.util.BitmapUtil
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.record.RecordKV
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.sellatia.video.PlayVideoView
import com.sellatia.video.VideoEventListener
import com.sellatia.video.bean.TagBean
import com.sellatia.video.utils.SpUtils
import com.sellatia.video.widget.AnthologyView
import kotlinx.android.synthetic.main.activity_full_screen_video.*

class BaiduFullScreenVideoActivity:BaseActivity() {

    // The episode whose URL callback, tags and title are live; callbacks compare against it by
    // reference to drop stale results.
    private var currentVideo:FileModel? = null
    // Position of currentVideo in videoList; copied into the play info so the floating window can
    // resume at the same episode.
    var videoIndex:Int = 0
    companion object{
        /**
         * Static, so one playlist is shared by every instance; it must be assigned before the
         * activity starts, because initView reads it during creation.
         */
        private var videoList:List<FileModel>? = null

        var REQUEST_CODE_FULL_SCREEN = 1001
        var TYPE_FROM_SMALL_WINDOW:Int = 1

        /**
         * Launches the player, and first settles any course already shown in the floating window:
         * from a FragmentActivity the user is asked before it is released, otherwise it is
         * released silently.
         */
        fun newIntent(context: Context,videoList: List<FileModel>, playIndex: Int){
            val intent = Intent(context, BaiduFullScreenVideoActivity::class.java)
            intent.putExtra("playIndex",playIndex)
            if(context is FragmentActivity){
                // The prompt only appears when the floating window is showing and holds a course
                // id; answering no does nothing, so the player is not opened.
                if(CoursePlayManager.getInstance().isShowing
                    && CoursePlayManager.getInstance().coursePlayInfo.courseId!=null){
                    val dialog = CommonConfirmDialog.getBuilder()
                        .setInfo("你当前小窗正在播放《${CoursePlayManager.getInstance().coursePlayInfo.name}》,是否要切换到当前视频")
                        .setTitle("提示")
                        .setLeftButtonText("否")
                        .setRightButtonText("是")
                        .setRightButtonColor(R.color.text_black)
                        .setLeftButtonColor(R.color.text_black)
                        .setRightButtonOnClick(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                CoursePlayManager.getInstance().release()
                                newIntent(context, intent, videoList)
                            }
                        })
                        .build()
                    dialog.show(context.supportFragmentManager, "showChangePlay")
                }else{
                    // Release runs here even when no floating window is showing, so any earlier
                    // playback in the shared manager stops before the new list starts.
                    CoursePlayManager.getInstance().release()
                    newIntent(context, intent, videoList)
                }
            }else{
                // A plain Context cannot host the dialog, so a showing floating window is released
                // without asking.
                if(CoursePlayManager.getInstance().isShowing&&CoursePlayManager.getInstance().coursePlayInfo.courseId!=null){
                    CoursePlayManager.getInstance().release()
                }
                newIntent(context, intent, videoList)
            }
        }


        /**
         * Stores the playlist in the companion before starting, because the intent itself carries
         * only the start index.
         */
        private fun newIntent(context: Context,intent: Intent,videoList: List<FileModel>) {
            // Starting from a non-Activity context needs a new task, and such a start cannot
            // return a result.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            BaiduFullScreenVideoActivity.videoList = videoList
            if (context is Activity) {
                // Activity callers get the result set in onBackPressed under
                // REQUEST_CODE_FULL_SCREEN.
                context.startActivityForResult(intent, REQUEST_CODE_FULL_SCREEN)
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * Carries no playlist or index; initData takes both from the play info held by
         * CoursePlayManager.
         */
        fun newIntentFromWindow(context: Context){
            val intent = Intent(context, BaiduFullScreenVideoActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("fromType", TYPE_FROM_SMALL_WINDOW)
            context.startActivity(intent)
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).fullScreen(true).init()
    }

    override fun initView() {
        // Switching out of full screen from the player controls closes this screen, the same as
        // the back button.
        play_video_view.setChangeFullScreenClickListener(object : PlayVideoView.ChangeFullScreenClickListener{
            override fun onChangeFullScreenClickListener(isFullScreen: Boolean) {
                if(!isFullScreen){
                    onBackPressed()
                }
            }
        })

        play_video_view.setOnBackClick(object : PlayVideoView.OnBackClick{
            override fun onBackClick() {
                onBackPressed()
            }
        })

        // The view is kept alive and bound to the manager shared with the floating window, so
        // playback carries on when moving between the two.
        play_video_view?.setKeepAlive(true)
        play_video_view?.setVideoManager(CoursePlayManager.getInstance().videoManager)
        play_video_view.getVideoManager()?.addVideoEventListener(object : VideoEventListener {
            override fun onVideoEvent(action: String?, data: Any?) {
                // The listener sits on the shared manager, which outlives this screen, so events
                // arriving after destruction are ignored.
                if(this@BaiduFullScreenVideoActivity.isDestroyed){
                    return
                }
                when(action){
                    "onCompletion" ->{
                        // The intro clip never advances to the next episode
                        if(play_video_view.getPlayInfo()?.videoUrl!="https://img.media-cdn.example/PrivacyPolicyUserAgreement/cpa%E7%89%87%E5%A4%B4.mp4"
                            && SpUtils.getAnthologyViewAutoSwitch(this@BaiduFullScreenVideoActivity)){
                            // At the last episode playVideoIndex rejects the index, so playback
                            // simply stops.
                            playNextVideo()
                        }
                    }
                }
            }

        })

        initTagView()
        initVideoMultiple()
        initData()

        // Read after initData, so a list taken over from the floating window is already in place;
        // the episode picker is only built for two or more entries.
        val videoList = videoList
        if(!videoList.isNullOrEmpty() && videoList.size>1){
            play_video_view.setVideoAnthologyList(videoList,object : AnthologyView.AnthologyListener{
                override fun setThumbImg(item: Any, iv: ImageView) {
                    if(item is FileInfo) {
                        // A missing thumbnail URL falls back to the default video background
                        // image.
                        Glide.with(this@BaiduFullScreenVideoActivity).load(item.thumbs?.url3)
                            .error(R.mipmap.pic_video_bg).into(iv)
                    }
                }

                override fun setContent(item: Any, tv: TextView) {
                    if(item is FileInfo) {
                        tv.text = item.server_filename
                    }
                }

                override fun onItemClick(item: Any, position: Int) {
                    // Picking an episode goes through the same path as auto-advance, including the
                    // bounds check.
                    playVideoIndex(position)
                }

            })
        }

    }

    // Tag input, edit and delete callbacks all write through the tag DAO and then call refreshTags
    // so the view matches the database.
    private fun initTagView(){
        play_video_view?.setShowTag(true)
        play_video_view?.setFullScreen(true)
        play_video_view?.setInputTagListener(object : PlayVideoView.InputTagListener{
            override fun inputTag(time: Int, text: String, img: Bitmap?) {
                // A tag needs a file id to belong to, so input before any episode is chosen is
                // dropped.
                if(currentVideo==null){
                    return
                }
                execute {
                    TagDataBase.getInstance(this@BaiduFullScreenVideoActivity).getTagDao().insert(
                        TagDB().apply {
                            content = text
                            this.time = time
                            // The captured frame is stored inline as Base64 in the row rather than
                            // as a file.
                            thumb64 = BitmapUtil.bitmapToBase64(img)
                            createTime = System.currentTimeMillis()
                            updateTime = System.currentTimeMillis()
                            fs_id = currentVideo!!.fid
                        }
                    )
                    refreshTags()
                }
            }

            override fun editTag(tagBean: TagBean, text: String) {
                execute {
                    // Looks the tag up by its id; if no row exists yet it is inserted as a new row
                    // for the current video, otherwise the first match gets the new text.
                    val tagsByTagId =
                        TagDataBase.getInstance(this@BaiduFullScreenVideoActivity).getTagDao()
                            .getTagsByTagId(tagBean.id)
                    if (tagsByTagId.isNullOrEmpty()) {
                        if(currentVideo==null){
                            return@execute
                        }
                        TagDataBase.getInstance(this@BaiduFullScreenVideoActivity).getTagDao()
                            .insert(
                                TagDB().apply {
                                    content = text
                                    // The new row keeps the tag's original time and thumbnail,
                                    // with only the text replaced.
                                    this.time = tagBean.time
                                    thumb64 = tagBean.thumb64
                                    createTime = System.currentTimeMillis()
                                    updateTime = System.currentTimeMillis()
                                    fs_id = currentVideo!!.fid
                                }
                            )
                    } else {
                        val tag = tagsByTagId[0]
                        tag.content = text
                        // Only content and updateTime change; createTime and the video link stay
                        // as stored.
                        tag.updateTime = System.currentTimeMillis()
                        TagDataBase.getInstance(this@BaiduFullScreenVideoActivity).getTagDao()
                            .update(tag)
                    }
                    refreshTags()
                }
            }

            override fun delTag(tagBean: TagBean) {
                // Deletion waits for confirmation; only the first row matching the id is removed.
                val dialog = CommonConfirmDialog.getBuilder()
                    .setInfo("确认删除此标记吗？")
                    .setRightButtonText("确定")
                    .setLeftButtonText("取消")
                    .setRightButtonColor(R.color.text_red)
                    .setRightButtonOnClick(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            execute {
                                val tagsByTagId =
                                    TagDataBase.getInstance(this@BaiduFullScreenVideoActivity)
                                        .getTagDao().getTagsByTagId(tagBean.id)
                                if (!tagsByTagId.isNullOrEmpty()) {
                                    TagDataBase.getInstance(this@BaiduFullScreenVideoActivity)
                                        .getTagDao().delete(tagsByTagId[0])
                                }
                                // The success toast appears even if no matching row was found.
                                showToast("删除成功！")
                                refreshTags()
                            }
                        }
                    })
                    .build()
                dialog.show(supportFragmentManager, "delTagCommonConfirmDialog")
            }

        })
    }

    // Applies the global playback speed from the app settings, if one is set; otherwise the view
    // keeps its own default.
    private fun initVideoMultiple(){
        val appmodel = appModel
        val globalSetting = appmodel.globalSetting
        if (globalSetting != null) {
            if(globalSetting.speed!=null){
                play_video_view?.setPlayMultiple(globalSetting.speed)
            }
        }
    }

    // Used on completion; for example at index 2 of a 3-item list it requests index 3, which
    // playVideoIndex ignores.
    private fun playNextVideo(){
        playVideoIndex(videoIndex+1)
    }

    // Sets the current video before the asynchronous URL request, so each callback can tell
    // whether the user has since moved to another episode.
    private fun playVideo(video: FileModel){
        showLog("playVideo ${video.fileName}")
        // Clears the previous episode's tags at once so they never show over the new one while its
        // URL loads.
        play_video_view.setVideoTagList(arrayListOf<TagBean>())
        setCurrentVideo(video)
        BaiduApiDataManager.getInstance().getVideoInfo(video,object : GetPlayInfoListener {

            override fun onFail(tip: String?) {
                showToast(tip)
                // A failed lookup closes the shared manager and leaves the screen instead of
                // staying on a blank player.
                CoursePlayManager.instance.close()
                finish()
            }

            override fun playAudio(url: String) {
                showLog("playAudio $url")
                if(isDestroyed){
                    return
                }
                // As for video, a callback for a video other than the current one is ignored.
                if(currentVideo!==video){
                    return
                }
                // Publishing the play info lets the floating window take over this audio with the
                // same list and index.
                CoursePlayManager.instance.coursePlayInfo = getCoursePlayInfo(video,url)
                play_video_view.setVideoAndAudioUrl(null,url)
                val baiduTimeEntity = RecordKV.getBaiduTimeEntity(video.fid)
                if(baiduTimeEntity!=null && baiduTimeEntity.studyPercent<100){
                    play_video_view.showReStart()
                    // An unfinished record resumes at its stored progress scaled by 1000, so 90
                    // becomes 90000; a finished or missing record starts at 0.
                    play_video_view.setStartProgress(baiduTimeEntity.studyProgress*1000.toLong())
                }else{
                    play_video_view.setStartProgress(0)
                }

                refreshTags()
            }

            override fun playVideo(url: String) {
                showLog("playVideo $url")
                if(isDestroyed){
                    return
                }
                // The callback may arrive after the user switched episodes, so a callback for a
                // video other than the current one is ignored.
                if(currentVideo==null || currentVideo!==video){
                    return
                }
                // Same flow as audio, but the URL goes into the video slot of the player.
                CoursePlayManager.instance.coursePlayInfo = getCoursePlayInfo(currentVideo!!,url)
                play_video_view.setVideoAndAudioUrl(url,null)
                val baiduTimeEntity = RecordKV.getBaiduTimeEntity(currentVideo!!.fid)

                if(baiduTimeEntity!=null && baiduTimeEntity.studyPercent<100){
                    play_video_view.showReStart()
                    play_video_view.setStartProgress(baiduTimeEntity.studyProgress*1000.toLong())
                }else{
                    play_video_view.setStartProgress(0)
                }

                refreshTags()
            }

            // Closes the shared manager and plays the fixed clip directly; unlike the other
            // callbacks it neither checks the current video nor publishes play info.
            override fun playAd() {
                CoursePlayManager.instance.close()
                play_video_view.setVideoAndAudioUrl(
                    "https://img.media-cdn.example/PrivacyPolicyUserAgreement/cpa%E7%89%87%E5%A4%B4.mp4",
                    null
                )
                play_video_view.startVideo()
            }

        })
    }

    // Builds the play info the floating window uses to take over playback.
    private fun getCoursePlayInfo(video: FileModel,url: String): CoursePlayInfo {
        val info = CoursePlayInfo()
        info.courseType = 2
        // Category 1 fills videoUrl and category 2 fills audioUrl; any other category leaves both
        // empty.
        if(video.category==1){
            info.videoUrl = url
        }else if(video.category==2){
            info.audioUrl = url
        }
        info.isOwnCourse = false
        info.newBdpanCourseId = video.fid
        info.mBaiduPlayInfo = CoursePlayInfo.BaiduPlayInfo().apply {
            // Carrying the index and list here is what initData reads back when reopened from the
            // floating window.
            index = videoIndex
            videoList = BaiduFullScreenVideoActivity.videoList
        }
        val playInfo = play_video_view.getPlayInfo()
        if (playInfo != null){
            // mediaType is 2 only when the view's current play type is 2; any other type, or no
            // play info at all, gives 1.
            if(playInfo.playType==2){
                info.mediaType = 2
            }else{
                info.mediaType = 1
            }
        }else{
            info.mediaType = 1
        }
        info.name = video.showName
        return info
    }

    // Out-of-range indexes at or past the list size are ignored, and a null or empty list does
    // nothing, so videoIndex only changes for a valid entry.
    private fun playVideoIndex(index: Int){
        showLog("playVideoIndex $index")
        videoList?.let {
            if(it.isNullOrEmpty()){
                return
            }
            if(index>=it.size){
                return
            }
            val fileResult = it[index]
            videoIndex = index
            play_video_view?.setAnthologyShowIndex(videoIndex)
            playVideo(fileResult)
        }
    }

    // Reloads the current video's tags by file id, converts them to TagBean, sorts them by
    // TagBean's own ordering, and hands the list to the view through runOnUiThread.
    fun refreshTags(){
        execute {
            if(currentVideo==null){
                // With no current video the view simply gets an empty tag list.
                play_video_view.setVideoTagList(arrayListOf<TagBean>())
                return@execute
            }
            val tagsByFSID = TagDataBase.getInstance(this@BaiduFullScreenVideoActivity)
                .getTagDao().getTagsByFSID(currentVideo!!.fid)
            val videoTags = arrayListOf<TagBean>()
            if (!tagsByFSID.isNullOrEmpty()) {
                tagsByFSID.forEach {
                    val tag = TagBean()
                    tag.id = it.tagId
                    tag.content = it.content
                    tag.imgUrl = it.imgUrl
                    tag.thumb64 = it.thumb64
                    tag.time = it.time
                    videoTags.add(tag)
                }
            }
            videoTags.sort()
            runOnUiThread {
                play_video_view.setVideoTagList(videoTags)
            }
        }
    }

    private fun initData(){
        val fromType = intent.getIntExtra("fromType", 0)
        val playIndex = intent.getIntExtra("playIndex", 0)
        // From the floating window the shared manager keeps playing, so the same URLs are set on
        // the view again instead of being fetched.
        if(fromType == TYPE_FROM_SMALL_WINDOW){
            // Take over the playlist and position from the floating window
            val coursePlayInfo = CoursePlayManager.getInstance().coursePlayInfo
            // Without Baidu play info there is nothing to restore, and the screen stays empty.
            if(coursePlayInfo==null||coursePlayInfo.mBaiduPlayInfo==null){
                return
            }
            videoList = coursePlayInfo.mBaiduPlayInfo.videoList
            videoIndex = coursePlayInfo.mBaiduPlayInfo.index
            play_video_view.setVideoAndAudioUrl(coursePlayInfo.videoUrl,coursePlayInfo.audioUrl)
            // When paused, the start progress is set to the manager's current position so resuming
            // continues from the same point.
            if(play_video_view?.getVideoManager()?.isPlaying == false){
                play_video_view?.getVideoManager()?.setStartProgress(play_video_view?.getVideoManager()?.current!!)
            }

            play_video_view?.setAnthologyShowIndex(videoIndex)
            play_video_view.hideAllView()

            videoList?.let {
                // The current video is only set when the stored index is inside the list;
                // otherwise tags stay empty.
                if(it.size>videoIndex){
                    setCurrentVideo(videoList!![videoIndex])
                }
            }
            refreshTags()
        }else{
            playVideoIndex(playIndex)
        }
    }

    private fun setCurrentVideo(video: FileModel){
        currentVideo = video
        play_video_view.setVideoName(video.showName)
    }


    // This screen is itself full screen, so the base floating view is not shown here.
    override fun getShowFloating(): Boolean = false

    override fun layoutId(): Int = R.layout.activity_full_screen_video

    override fun loadData() {
    }

    override fun onBackPressed() {
        // Returns the launch intent, with its playIndex extra, as an OK result to the caller.
        setResult(Activity.RESULT_OK,intent)
        super.onBackPressed()
    }

    // A paused or stopped manager is released; while playing, only the fixed clip is released, so
    // a real episode keeps running in the shared manager after this screen closes.
    override fun onDestroy() {
        super.onDestroy()
        if(CoursePlayManager.getInstance().isPlaying){
            if(play_video_view.getPlayInfo()?.videoUrl=="https://img.media-cdn.example/PrivacyPolicyUserAgreement/cpa%E7%89%87%E5%A4%B4.mp4"){
                CoursePlayManager.getInstance().release()
            }
        }else{
            CoursePlayManager.getInstance().release()
        }
    }

    override fun onPause() {
        super.onPause()
    }
}
