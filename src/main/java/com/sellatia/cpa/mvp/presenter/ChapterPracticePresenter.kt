/*
 * Presenter bound to a ChapterPracticeView through BasePresenter, with two methods that take no
 * arguments.
 */
package com.sellatia.cpa.mvp.presenter

import com.sellatia.cpa.base.BasePresenter
import com.sellatia.cpa.mvp.view.ChapterPracticeView

class ChapterPracticePresenter : BasePresenter<ChapterPracticeView>() {

    fun getLastChapterData() {

    }


    fun getChapterListData() {

    }

}
