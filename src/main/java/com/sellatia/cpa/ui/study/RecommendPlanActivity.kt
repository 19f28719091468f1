/*
 * Shows recommended study packages and seniors' study plans, using a HomeStudyBean passed in the
 * launching Intent. initView reads the bean and builds both RecyclerView adapters over lists the
 * activity owns. It then lets setStudyData fill each list with at most three entries, and the
 * "more" buttons swap in the full lists. The adapters must exist before setStudyData runs, because
 * it reaches the lists only through safe calls and would otherwise add nothing. When both lists
 * stay empty, the content is hidden and an empty view is shown.
 */
package com.sellatia.cpa.ui.study

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.study.HomeStudyBean
import com.sellatia.cpa.mvp.bean.study.SeniorsBean
import com.sellatia.cpa.mvp.bean.study.StudyPackageBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.sellatia.cpa.widget.study.StudyTagView
import com.sellatia.cpa.widget.study.StudyUavsView
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_recommend_plan.*

class RecommendPlanActivity : BaseActivity() {
    // Null when the "data" extra is absent; then setStudyData never runs, both lists stay empty
    // and the empty view is shown.
    var mHomeStudyBean: HomeStudyBean? = null
    // Both backing lists are passed to their adapters, so updates clear and refill these same
    // instances and then call notifyDataSetChanged rather than assigning new lists.
    var listSeniors:MutableList<SeniorsBean>? = null
    var adapterSeniors:EmptyAdapter<SeniorsBean>? = null
    var listPlan:MutableList<StudyPackageBean>? = null
    var adapterPlan:EmptyAdapter<StudyPackageBean>? = null

    private fun initPlansRv(){
        listPlan = ArrayList()
        adapterPlan = object : EmptyAdapter<StudyPackageBean>(this,R.layout.item_study_home_package,listPlan){
            override fun convert(holder: ViewHolder,
                                 data: StudyPackageBean,
                                 position: Int) {
                val tvName = holder.getView<TextView>(R.id.tv_title)
                val tvNumber = holder.getView<TextView>(R.id.tv_students_num)
                val llTag = holder.getView<StudyTagView>(R.id.ll_tag)
                val svAvatars = holder.getView<StudyUavsView>(R.id.ll_avatars)

                tvName.text = data.name
                tvNumber.text = "${data.studyNumber}人已学"

                //设置学习目标
                llTag.setTagList(data.tags)

                //设置头像组
                val listAvatars = ArrayList<String>()
                // Collects each lecturer's avatar URL in order; setAvatarsList is called only when
                // there is at least one lecturer.
                if(!data.lecturers.isNullOrEmpty()){
                    for(i in data.lecturers){
                        listAvatars.add(i.avatar)
                    }
                    svAvatars.setAvatarsList(listAvatars)
                }

                //设置点击事件
                holder.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // A vipStatus of 1 marks a VIP-only package. Any other value opens the
                        // package directly, while 1 opens it only for a VIP user and otherwise
                        // shows a toast.
                        if(data.vipStatus != 1){
                            StudyPackageActivity.newIntent(this@RecommendPlanActivity,data.packageId,null,null)
                        }else{
                            if(appModel.isVip){
                                StudyPackageActivity.newIntent(this@RecommendPlanActivity,data.packageId,null,null)
                            }else{
                                showToast("仅VIP学员可以学习")
                            }
                        }
                    }
                })
            }
        }
        rv_plans.layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
        rv_plans.adapter = adapterPlan

    }

    private fun initSeniorsRv(){
        listSeniors = ArrayList()
        adapterSeniors = object : EmptyAdapter<SeniorsBean>(this,R.layout.item_recomment_seniors_plan,listSeniors){
            override fun convert(
                holder: ViewHolder,
                data: SeniorsBean,
                position: Int
            ) {
                val iv = holder.getView<UserAvatarView>(R.id.iv_head_avatar)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val llTag = holder.getView<StudyTagView>(R.id.ll_tag)
                val svAvatars = holder.getView<StudyUavsView>(R.id.ll_avatars)
                val tvTime = holder.getView<TextView>(R.id.tv_study_time)
                val tvNum = holder.getView<TextView>(R.id.tv_study_same)

                iv.setUserLogoUrl(data.avatar)
                tvName.text = data.name
                tvNum.text = "共${data.studyNumber}人跟学"

                //学习目标
                llTag.setTagList(data.tags)

                //设置学员头像组
                svAvatars.setAvatarsList(data.avatarImgs)
                tvTime.text = "学习时长${data.duration}小时"

                //查看学习计划
                holder.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        StudyPlanActivity.newIntent(this@RecommendPlanActivity,data.planId,null,null)
                    }

                })

                //查看推荐详情
                tvName.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        SeniorsDetailActivity.newIntent(this@RecommendPlanActivity,data.id)
                    }
                })
            }
        }

        rv_seniors.layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
        rv_seniors.adapter = adapterSeniors
    }

    // For example, 5 recommended packages give 3 rows with tv_more_plans visible, exactly 3 give 3
    // rows with it gone, and none also hides the tv_recommend header. Seniors follow the same
    // rule, but an empty seniors list changes the notice text instead of hiding a header.
    private fun setStudyData(homeStudyBean: HomeStudyBean){
        //教务推荐
        listPlan?.clear()
        if(!homeStudyBean.recommendPakcages.isNullOrEmpty()){
            // Math.min caps the preview at three entries and still works for lists shorter than
            // three.
            for(i in 0 until Math.min(homeStudyBean.recommendPakcages.size,3)){
                listPlan?.add(homeStudyBean.recommendPakcages[i])
            }

            if(homeStudyBean.recommendPakcages.size > 3){
                tv_more_plans.visibility = View.VISIBLE
            }else{
                tv_more_plans.visibility = View.GONE
            }
        }else{
            tv_recommend.visibility = View.GONE
            tv_more_plans.visibility = View.GONE
        }
        // Runs even when the list was only cleared, so the adapter drops rows left over from an
        // earlier fill.
        adapterPlan?.notifyDataSetChanged()

        //学长推荐
        listSeniors?.clear()
        if(!homeStudyBean.seniors.isNullOrEmpty()){
            for(i in 0 until Math.min(homeStudyBean.seniors.size,3)){
                listSeniors?.add(homeStudyBean.seniors[i])
            }

            if(homeStudyBean.seniors.size > 3){
                tv_more_seniors.visibility = View.VISIBLE
            }else{
                tv_more_seniors.visibility = View.GONE
            }
        }else{
            tv_gxy_notice.text = "非常抱歉，没有找到对应学习团队哦"
            tv_more_seniors.visibility = View.GONE
        }
        adapterSeniors?.notifyDataSetChanged()

    }


    // Hides the scrolling content as well, so only the empty layout and the toast remain.
    private fun showEmpty(){
        showToast("没有找到对应的学习团队")
        sv_content.visibility = View.GONE
        empty_root.visibility = View.VISIBLE
    }

    override fun layoutId(): Int {
        return R.layout.activity_recommend_plan
    }

    override fun initView() {
        setTitleText("推荐")
        // The nullable cast turns a missing extra into null rather than a cast failure.
        mHomeStudyBean = intent.getSerializableExtra("data") as HomeStudyBean?

        initSeniorsRv()
        initPlansRv()

        mHomeStudyBean?.let {
            setStudyData(it)
        }


        // Replaces the three-item preview with every senior in the bean and then hides the button,
        // so it works once per screen. The !! only runs after the non-empty check.
        tv_more_seniors.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                listSeniors?.clear()
                if(!mHomeStudyBean?.seniors.isNullOrEmpty()){
                    listSeniors?.addAll(mHomeStudyBean!!.seniors)
                }
                adapterSeniors?.notifyDataSetChanged()
                tv_more_seniors.visibility = View.GONE
            }

        })

        tv_more_plans.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                listPlan?.clear()
                if(!mHomeStudyBean?.recommendPakcages.isNullOrEmpty()){
                    listPlan?.addAll(mHomeStudyBean!!.recommendPakcages)
                }
                adapterPlan?.notifyDataSetChanged()
                tv_more_plans.visibility = View.GONE
            }

        })

        // Runs after setStudyData, so it is true only when the bean was null or neither source had
        // entries.
        if(listPlan.isNullOrEmpty() && listSeniors.isNullOrEmpty()){
            showEmpty()
        }
    }

    // Left empty because all data arrives through the Intent in initView.
    override fun loadData() {

    }

    companion object{
        /**
         * Needs a Context that can start an activity; the bean travels under the "data" key that
         * initView reads.
         */
        fun newIntent(context: Context,mHomeStudyBean: HomeStudyBean){
            val intent = Intent(context,RecommendPlanActivity::class.java)
            // putExtra takes it as Serializable, which matches the
            // getSerializableExtra read in initView.
            intent.putExtra("data",mHomeStudyBean)
            context.startActivity(intent)
        }
    }
}
