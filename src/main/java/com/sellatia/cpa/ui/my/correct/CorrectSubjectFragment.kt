/*
 * Shows one of two child fragments in fl_content, chosen by the host CorrectActivity's selectType:
 * "type_official" shows the official list and any other value shows the user's own list. initView
 * builds both children once, and a tagged event bus message swaps them later.
 */
package com.sellatia.cpa.ui.my.correct

import android.os.Bundle
import android.widget.FrameLayout

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment

import org.simple.eventbus.Subscriber

class CorrectSubjectFragment : BaseFragment() {

    var subjectType: Int = 0
    var fragmentMy: MyCorrectListFragment? = null
    var fragmentOfficial: OfficialFragment? = null

    companion object {
        fun newInstance(subjectType: Int): CorrectSubjectFragment {
            val args = Bundle()
            args.putInt("subjectType", subjectType)
            val fragment = CorrectSubjectFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_qa_subject
    }

    override fun initView() {
        arguments?.let {
            // Keeps the field's current value, 0 on a new instance, when the key is missing.
            subjectType = it.getInt("subjectType", subjectType)
        }
        fragmentMy = MyCorrectListFragment.newInstance(subjectType)
        fragmentOfficial = OfficialFragment.newInstance(subjectType)
        // Must run after both children exist, since refreshFragment force-unwraps them.
        refreshFragment()
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscriber(tag = "change_correct_top_tab")
    fun onRefreshSelectType(event: String) {
        // The event is dropped while no view exists; otherwise the swap runs 200 ms later.
        view?.findViewById<FrameLayout>(R.id.fl_content)?.postDelayed({
            refreshFragment()
        },200)
    }

    private fun refreshFragment() {
        (activity as? CorrectActivity)?.apply {
            if (selectType == "type_official") {
                childFragmentManager.beginTransaction().replace(R.id.fl_content, fragmentOfficial!!).commit()
            }else {
                childFragmentManager.beginTransaction().replace(R.id.fl_content, fragmentMy!!).commit()
            }
        }
    }
}
