/*
 * Shows the official errata for one book, sorted either by time or by chapter. initView reads the
 * BookListBean extra and closes the screen if it is missing. Otherwise it builds both list
 * fragments once for the book's id and wires tv_sort to flip selectType. refreshFragment puts
 * whichever fragment matches selectType into fl_container, so the same two fragment objects are
 * swapped back and forth rather than rebuilt. Sorting starts as TYPE_TIME, so the time list is
 * shown first.
 */
package com.sellatia.cpa.ui.my.correct

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.correct.BookListBean
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class CorrectBookSubjectActivity : BaseActivity() {

    /**
     * Assigned in initView from the book extra. Its id keys both fragments, and its name titles
     * the screen.
     */
    var book: BookListBean? = null
        get() {
            LogSaveManager.getInstance().record(
                Log.INFO,
                "/CorrectBookSubjectActivity",
                "method:getBook"
            )
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(
                Log.INFO,
                "/CorrectBookSubjectActivity",
                "method:setBook"
            )
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectBookSubjectActivity","method:setBook")
        }

    /**
     * Chapter-order fragment, created once in initView and reused on every switch to TYPE_CHAPTER.
     */
    var fragmentChapter : OfficialChapterFragment? = null
        get() {
            LogSaveManager.getInstance().record(
                Log.INFO,
                "/CorrectBookSubjectActivity",
                "method:getFragmentChapter"
            )
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(
                Log.INFO,
                "/CorrectBookSubjectActivity",
                "method:setFragmentChapter"
            )
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectBookSubjectActivity","method:setFragmentChapter")
        }

    /**
     * Time-order fragment, created with the book id and a null second argument. The chapter detail
     * screen instead passes a module id and a chapter id.
     */
    var fragmentTime : OfficialCorrectListFragment? = null
        get() {
            LogSaveManager.getInstance().record(
                Log.INFO,
                "/CorrectBookSubjectActivity",
                "method:getFragmentTime"
            )
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(
                Log.INFO,
                "/CorrectBookSubjectActivity",
                "method:setFragmentTime"
            )
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectBookSubjectActivity","method:setFragmentTime")
        }

    /**
     * Only TYPE_TIME or TYPE_CHAPTER is ever assigned. refreshFragment treats anything other than
     * TYPE_TIME as chapter order.
     */
    var selectType = TYPE_TIME //默认时间排序
        get() {
            LogSaveManager.getInstance().record(
                Log.INFO,
                "/CorrectBookSubjectActivity",
                "method:getSelectType"
            )
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(
                Log.INFO,
                "/CorrectBookSubjectActivity",
                "method:setSelectType"
            )
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectBookSubjectActivity","method:setSelectType")
        }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(
            Log.INFO,
            "/CorrectBookSubjectActivity",
            "method:layoutId"
        )
        MonitorTime.start()
        return R.layout.activity_correct_book_subject }

    override fun initView() {
        LogSaveManager.getInstance().record(
            Log.INFO,
            "/CorrectBookSubjectActivity",
            "method:initView"
        )
        MonitorTime.start()
        // Read as a Serializable, matching how newIntent puts the book.
        book = intent.getSerializableExtra("book") as BookListBean?
        if (book == null) {
            // Finishing before the fragments are made means refreshFragment is never reached
            // without them.
            finish()
        } else {
            setTitleText("${book?.name}")
            // Both fragments must exist before the click listener and the first refreshFragment
            // run, because both dereference them with !!.
            fragmentTime = OfficialCorrectListFragment.newInstance(book!!.id, null)
            fragmentChapter = OfficialChapterFragment.newInstance(book!!.id)
            findViewById<TextView>(R.id.tv_sort).setOnClickListener {
                // Toggles between the two orders and sets the label to the order now in effect.
                // From chapter order it goes to time order, and from time order it goes to chapter
                // order.
                if (selectType == TYPE_CHAPTER) {
                    selectType = TYPE_TIME
                    findViewById<TextView>(R.id.tv_sort).text = "时间排序"
                } else {
                    selectType = TYPE_CHAPTER
                    findViewById<TextView>(R.id.tv_sort).text = "章节排序"
                }
                refreshFragment()
            }
            // Shows the default time list once on entry. Later calls come only from the toggle.
            refreshFragment()
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectBookSubjectActivity","method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(
            Log.INFO,
            "/CorrectBookSubjectActivity",
            "method:loadData"
        )
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectBookSubjectActivity","method:loadData")
    }

    private fun refreshFragment() {
        LogSaveManager.getInstance().record(
            Log.INFO,
            "/CorrectBookSubjectActivity",
            "method:refreshFragment"
        )
        MonitorTime.start()
        // Each call commits a new replace transaction using the stored fragment, so the same
        // object comes back instead of a new one. Both !! uses require initView to have taken its
        // non-null branch.
        if (selectType == TYPE_TIME) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_container, fragmentTime!!)
                    .commit()
        } else {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_container, fragmentChapter!!)
                    .commit()
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectBookSubjectActivity","method:refreshFragment")
    }

    companion object {
        const val TYPE_TIME = "type_time"
        const val TYPE_CHAPTER = "type_chapter"

        /**
         * Launches directly and passes the whole book under the book key that initView reads.
         */
        fun newIntent(context: Context, book: BookListBean) {
            val intent = Intent(context, CorrectBookSubjectActivity::class.java)
            intent.putExtra("book", book)
            context.startActivity(intent)
        }
    }

}
