/*
 * Hosts one of three chapter list fragments for the user's questions in a subject, switched by the
 * rg_topic_type radio group. initView copies subjectType from the arguments, then registers a
 * change listener and calls refreshFragment once so that the button checked at start is shown.
 * refreshFragment builds the child for the checked button on first use, caches it in fragmentObj,
 * fragmentQuick or fragmentSub, and puts it into ll_container through childFragmentManager. The
 * children take subjectType when they are built, so it has to be set before the first refresh.
 * loadData only logs and times itself.
 */
package com.sellatia.cpa.ui.my.qa

import android.os.Bundle
import android.util.Log
import android.widget.RadioGroup
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.fragment_qa_chapter.*

/**
 * 我的提问-按章节 layout
 */
class QAChapterFragment : BaseFragment() {
    // Cached child for rb_obj, built once and reused on later selections.
    var fragmentObj: MyQAObjectTopicChapterListFragment? = null
        get() {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/QAChapterFragment", "method:getFragmentObj"
                )
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/QAChapterFragment", "method:setFragmentObj"
                )
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/qa/QAChapterFragment","method:setFragmentObj")
        }
    // Cached child for rb_quick, built with the second argument 4.
    var fragmentQuick: MyQASubjectTopicChapterListFragment? = null
        get() {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/QAChapterFragment", "method:getFragmentQuick"
                )
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/QAChapterFragment", "method:setFragmentQuick"
                )
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/qa/QAChapterFragment","method:setFragmentQuick")
        }
    // Cached child for rb_sub, built with the second argument 2; it has the same class as
    // fragmentQuick but is kept in its own field.
    var fragmentSub: MyQASubjectTopicChapterListFragment? = null
        get() {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/QAChapterFragment", "method:getFragmentSub"
                )
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/QAChapterFragment", "method:setFragmentSub"
                )
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/qa/QAChapterFragment","method:setFragmentSub")
        }
    // Subject passed to each child when it is built; later changes do not reach children already
    // cached.
    var subjectType = 0
        get() {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/QAChapterFragment", "method:getSubjectType"
                )
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/QAChapterFragment", "method:setSubjectType"
                )
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/qa/QAChapterFragment","method:setSubjectType")
        }

    companion object {
        /**
         * Uses the "subjectType" key that initView reads back.
         */
        fun newInstance(subjectType: Int): QAChapterFragment {
            val bundle = Bundle()
            bundle.putInt("subjectType", subjectType)
            val fragment = QAChapterFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/QAChapterFragment", "method:layoutId"
            )
        MonitorTime.start()
        return R.layout.fragment_qa_chapter
    }

    override fun loadData() {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/QAChapterFragment", "method:loadData"
            )
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/QAChapterFragment","method:loadData")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/QAChapterFragment", "method:onDestroyView"
            )
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/QAChapterFragment","method:onDestroyView")
    }

    private fun refreshFragment() {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/QAChapterFragment", "method:refreshFragment"
            )
        MonitorTime.start()
        val rgTopicType = rg_topic_type
        // Any other checked id, including -1 when no button is checked, matches no branch and
        // leaves the container as it is.
        when (rgTopicType.checkedRadioButtonId) {
            R.id.rb_obj -> {
                // Building only on first selection means switching back reuses the same instance
                // and its fields.
                if (fragmentObj == null) {
                    fragmentObj = MyQAObjectTopicChapterListFragment.newInstance(subjectType)
                }
                // replace removes whatever child is in ll_container before adding this one, so
                // only one list is attached at a time.
                childFragmentManager.beginTransaction()
                    .replace(R.id.ll_container, fragmentObj!!)
                    .commit()
            }
            R.id.rb_quick -> {
                if (fragmentQuick == null) {
                    // Same class as the rb_sub child; only the second argument, 4 here, differs.
                    fragmentQuick = MyQASubjectTopicChapterListFragment.newInstance(
                        subjectType,
                        4
                    )
                }
                childFragmentManager.beginTransaction()
                    .replace(R.id.ll_container, fragmentQuick!!)
                    .commit()
            }
            R.id.rb_sub -> {
                if (fragmentSub == null) {
                    // The second argument is 2 for this button.
                    fragmentSub = MyQASubjectTopicChapterListFragment.newInstance(
                        subjectType,
                        2
                    )
                }
                childFragmentManager.beginTransaction()
                    .replace(R.id.ll_container, fragmentSub!!)
                    .commit()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/QAChapterFragment","method:refreshFragment")
    }

    override fun initView() {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/QAChapterFragment", "method:initView"
            )
        MonitorTime.start()
        arguments?.let {
            // Read before refreshFragment runs below, since the children take subjectType when
            // built; a missing key keeps 0.
            subjectType = it.getInt("subjectType", subjectType)
        }
        // Every change of the checked button swaps the container's child through refreshFragment.
        rg_topic_type.setOnCheckedChangeListener(
            object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    refreshFragment()
                }
            })
        // The listener only fires on later changes, so this call shows the child for the button
        // checked when the view is set up.
        refreshFragment()
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/QAChapterFragment","method:initView")
    }
}
