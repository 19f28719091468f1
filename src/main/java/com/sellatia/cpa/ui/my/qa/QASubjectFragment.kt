/*
 * Shows one of two child fragments for a subject, both built once in initView from the subjectType
 * that newInstance stores in the arguments. The selectType of the enclosing MyQAActivity decides
 * which child is shown: "type_chapter" picks the chapter fragment, and any other value picks the
 * time-list fragment. The same swap runs again each time an event tagged "refresh_select_qa_type"
 * arrives.
 */
package com.sellatia.cpa.ui.my.qa

import android.os.Bundle

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment

import org.simple.eventbus.Subscriber

class QASubjectFragment : BaseFragment() {
    var fragmentTime: MyQATimeListFragment? = null
    var fragmentChapter: QAChapterFragment? = null
    var subjectType = 0
    override fun layoutId(): Int {
        return R.layout.fragment_qa_subject
    }

    override fun initView() {
        // If the bundle lacks the key, the current subjectType is kept, which is 0 unless set
        // earlier.
        if (arguments != null) subjectType = requireArguments().getInt("subjectType", subjectType)
        fragmentTime = MyQATimeListFragment.newInstance(subjectType)
        fragmentChapter = QAChapterFragment.newInstance(subjectType)
        refreshFragment()
    }

    override fun loadData() {}
    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscriber(tag = "refresh_select_qa_type")
    fun onRefreshSelectType(event: String) {
        refreshFragment()
    }

    /**
     * Does nothing unless attached to a MyQAActivity. The !! on both children requires initView to
     * have run first.
     */
    private fun refreshFragment() {
        val selectType: String?
        if (activity != null && activity is MyQAActivity) {
            selectType = (activity as MyQAActivity).selectType
            if (selectType == "type_chapter") {
                childFragmentManager.beginTransaction().replace(R.id.finl_fragment_qa, fragmentChapter!!).commit()
            } else {
                childFragmentManager.beginTransaction().replace(R.id.finl_fragment_qa, fragmentTime!!).commit()
            }
        }
    }

    companion object {
        fun newInstance(subjectType: Int): QASubjectFragment {
            val arguments = Bundle()
            arguments.putInt("subjectType", subjectType)
            val fragment = QASubjectFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
