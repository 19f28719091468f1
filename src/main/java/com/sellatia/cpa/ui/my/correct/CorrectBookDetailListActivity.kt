/*
 * Opens the official errata list for one chapter passed in through newIntent. initView reads the
 * ChapterTree extra back and closes the screen if it is missing. Otherwise it titles the page with
 * the chapter content and places an OfficialCorrectListFragment for the chapter's moduleId and id
 * into fl_container. loadData does no loading of its own, because the fragment owns the list.
 */
package com.sellatia.cpa.ui.my.correct

import android.content.Context
import android.content.Intent
import android.util.Log
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.correct.ChapterTree
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class CorrectBookDetailListActivity : BaseActivity() {
    /**
     * Assigned once in initView from the intent. It is null before that, or when no chapter extra
     * was passed.
     */
    var chapter : ChapterTree? = null
        get() {
            LogSaveManager.getInstance().record(
                Log.INFO,
                "/CorrectBookDetailListActivity",
                "method:getChapter"
            )
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(
                Log.INFO,
                "/CorrectBookDetailListActivity",
                "method:setChapter"
            )
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectBookDetailListActivity","method:setChapter")
        }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(
            Log.INFO,
            "/CorrectBookDetailListActivity",
            "method:layoutId"
        )
        MonitorTime.start()
        return R.layout.activity_correct_book_chapter_detail_list }

    override fun initView() {
        LogSaveManager.getInstance().record(
            Log.INFO,
            "/CorrectBookDetailListActivity",
            "method:initView"
        )
        MonitorTime.start()
        // getSerializableExtra is used, so the chapter has to be put as a Serializable for this
        // read to return it.
        chapter = intent.getSerializableExtra("chapter") as ChapterTree?
        if (chapter == null) {
            // Finishing here means the fragment is never created when no chapter was passed.
            finish()
        } else {
            setTitleText("${chapter?.content}")
            // The !! uses are covered by the null check above. replace swaps out whatever fragment
            // fl_container already held.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, OfficialCorrectListFragment.newInstance(chapter!!.moduleId, chapter!!.id))
                .commit()
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectBookDetailListActivity","method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(
            Log.INFO,
            "/CorrectBookDetailListActivity",
            "method:loadData"
        )
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectBookDetailListActivity","method:loadData")
    }

    companion object {
        /**
         * Launches directly and passes the whole chapter object under the chapter key that
         * initView reads.
         */
        fun newIntent(context: Context, chapter: ChapterTree) {
            val intent = Intent(context, CorrectBookDetailListActivity::class.java)
            intent.putExtra("chapter", chapter)
            context.startActivity(intent)
        }
    }

}
