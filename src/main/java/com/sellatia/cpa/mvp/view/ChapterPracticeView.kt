/*
 * Declares view callbacks receiving a list of ChapterBean chapters and an ExamTypeBean for the
 * last practice.
 */
package com.sellatia.cpa.mvp.view

import com.sellatia.cpa.base.BaseView
import com.sellatia.cpa.mvp.bean.ChapterBean
import com.sellatia.cpa.mvp.bean.ExamTypeBean

interface ChapterPracticeView : BaseView {
    fun setChapterListData(listData: List<ChapterBean>)
    fun setLastPractice(chapter: ExamTypeBean)

}
