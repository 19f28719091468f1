/*
 * Shows one study plan card from a HomePlanBean. newInstance stores the bean in the fragment
 * arguments under "seniorsBean", and initView reads it back under the same key. setSeniorsData
 * then fills in the avatar, learner count, plan name and senior name, and wires the click
 * handlers. loadData does nothing, so the card only shows what it was created with.
 */
package com.sellatia.cpa.ui.study

import android.os.Bundle

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.bean.task.HomePlanBean
import kotlinx.android.synthetic.main.fragment_seniors_card.*

class SeniorsCardFragment : BaseFragment() {
    var seniorsBean: HomePlanBean? = null

    companion object{
        /**
         * The bean must be Serializable so that it can be stored in the Bundle and survive the
         * fragment being recreated.
         */
        fun newInstance(seniorsBean: HomePlanBean): SeniorsCardFragment {
            val bundle = Bundle()
            bundle.putSerializable("seniorsBean",seniorsBean)
            val newInstance = SeniorsCardFragment().apply {
                arguments = bundle
            }
            return newInstance
        }
    }

    private fun setSeniorsData(data: HomePlanBean) {
        uav_seniors.setUserLogoUrl(data.seniorAvatar)
        // The count is turned into a label, so a studyNumber of 120 shows "120人已学".
        tv_des.text = data.studyNumber.toString() +"人已学"
        tv_plan_name.text = data.planName
        tv_seniors_name.text = data.seniorName
        // The avatar and name handlers both pass seniorId to SeniorsDetailActivity.newIntent. They
        // read the seniorsBean field, which initView sets to the same bean passed in as data.
        uav_seniors.setOnClickListener{
            seniorsBean?.let {
                SeniorsDetailActivity.newIntent(requireContext(),it.seniorId)
            }
        }
        tv_seniors_name.setOnClickListener{
            seniorsBean?.let {
                SeniorsDetailActivity.newIntent(requireContext(),it.seniorId)
            }
        }
        // A tap anywhere else on the card passes planId, seniorId and seniorName to
        // StudyPlanActivity.newIntent.
        cl_root.setOnClickListener{
            seniorsBean?.let {
                StudyPlanActivity.newIntent(requireContext(), it.planId, it.seniorId, it.seniorName)
            }
        }
    }

    override fun loadData() {

    }

    override fun layoutId(): Int {
        return R.layout.fragment_seniors_card
    }

    override fun initView() {
        // If the argument is missing, the nullable cast yields null and no view is filled or
        // wired.
        seniorsBean = arguments?.get("seniorsBean") as HomePlanBean?

        seniorsBean?.let {
            setSeniorsData(it)
        }
    }

}
