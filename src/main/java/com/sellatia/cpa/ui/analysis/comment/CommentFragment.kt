/*
 * Shows the comments for one question inside AnalysisActivity, for a RequestTopicBean that one of
 * the two newInstance factories puts in the "topic" argument. initView first asks the host
 * activity for a cached comment list for that topic. Only when none is cached does it call
 * scoringComment(topicBean, 0, 0, 3), and it then stores the result on the activity's topic
 * object. listData is the single list that the adapter, the fetch callback, the like callback and
 * the comment event handler all share. Each of them changes it in place and then calls
 * notifyDataSetChanged.
 */
package com.sellatia.cpa.ui.analysis.comment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.CommentBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.ui.analysis.AnalysisActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.simple.eventbus.Subscriber

/**
 * 评论列表
 */
class CommentFragment : BaseFragment() {

    /**
     * Created in initRecyclerView and bound to listData, so it stays null until initView has run.
     */
    var adapter: EmptyAdapter<CommentBean>? = null
    /**
     * The adapter holds this exact instance, so new data is loaded with clear and addAll rather
     * than by assigning a new list.
     */
    var listData: MutableList<CommentBean>? = null

    //对应的是哪一个试题的评论
    var topicBean: RequestTopicBean? = null

    override fun layoutId(): Int {
        return R.layout.fragment_comment
    }

    /**
     * Left empty; all loading happens in initView, after the view exists.
     */
    override fun loadData() {}

    override fun initView() {
        // If the argument is absent, topicBean is null, so the tv_more and row clicks do nothing
        // and getCommentData finds no cached list.
        topicBean = arguments?.getSerializable("topic") as RequestTopicBean?
        initRecyclerView()
        // Opens CommentActivity with the full comment list for this topic.
        requireView().findViewById<TextView>(R.id.tv_more)
            .setOnClickListener {
                topicBean?.let { topic ->
                    CommentActivity.newIntent(requireContext(), topic)
                }
            }
        // A null result means this topic has not been loaded yet. An empty cached list counts as
        // loaded, so no request is made.
        val list = getCommentData()
        if (list == null) {
            DataManager.getInstance().scoringComment(topicBean, 0, 0, 3)
                .subscribe(object : DataHelper.OnResultListener<List<CommentBean>> {
                    override fun onSuccess(response: BaseResponse<List<CommentBean>>) {
                        // listData holds the same bean objects as response.data, so later like
                        // updates reach the cached beans too.
                        listData?.clear()
                        listData?.addAll(response.data)
                        adapter?.notifyDataSetChanged()
                        //保存数据
                        val activity = activity
                        if (activity is AnalysisActivity) {
                            topicBean?.let {
                                // Stores the list so the next initView for this topic takes the
                                // cached branch and skips the request.
                                activity.getTopicByTopicQO(it)?.commentBeanList = response.data
                            }
                        }

                        // The "more" link appears only when exactly three comments are present;
                        // for example, a response with two hides it.
                        if (listData != null && listData!!.size == 3) {
                            // view can be null if the response arrives after the view is
                            // destroyed, hence the safe calls.
                            view?.findViewById<TextView>(R.id.tv_more)?.visibility = View.VISIBLE
                        } else {
                            view?.findViewById<TextView>(R.id.tv_more)?.visibility = View.GONE
                        }
                    }

                    // A failure leaves listData unchanged.
                    override fun onFail(code: Int?, message: String?) {
                    }
                })
        } else {
            // Copies the cached beans into listData, which stays a separate list from the cache.
            listData?.clear()
            listData?.addAll(list)
            adapter?.notifyDataSetChanged()

            if (listData != null && listData != null && listData!!.size == 3) {
                requireView().findViewById<TextView>(R.id.tv_more)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_more)?.visibility = View.GONE
            }
        }
    }

    /**
     * 获取评论数据
     */
    private fun getCommentData(): List<CommentBean>? {
        val activity = activity
        if (activity is AnalysisActivity) {
            topicBean?.let {
                // Returns null if the host is not AnalysisActivity, topicBean is null, or the
                // activity has no matching topic.
                return activity.getTopicByTopicQO(it)?.commentBeanList
            }
        }
        return null
    }

    private fun initRecyclerView() {
        // Keeps an existing list when the view is recreated, so the new adapter binds to the same
        // instance.
        if (listData == null) {
            listData = ArrayList()
        }

        adapter = object : EmptyAdapter<CommentBean>(context, R.layout.item_analysis_comment, listData) {
            override fun convert(holder: ViewHolder, data: CommentBean, position: Int) {
                val userAvatarView = holder.getView<UserAvatarView>(R.id.uav)
                val nameTxt = holder.getView<TextView>(R.id.tv_user_name)
                val likeNumberTxt = holder.getView<TextView>(R.id.tv_lick_number)
                val likeImg = holder.getView<ImageView>(R.id.iv_lick)
                val likeLayout = holder.getView<View>(R.id.layout_lick)
                val contentTxt = holder.getView<TextView>(R.id.tv_content)
                val timeTxt = holder.getView<TextView>(R.id.tv_time)
                //头像
                userAvatarView.setUserLogoUrl(data.fromUserAvatar)
                //昵称
                nameTxt.text = data.fromUserName
                //删除状态
                if (data.displayStatus == 3) {
                    // A displayStatus of 3 greys the text and hides the time and the like
                    // controls.
                    contentTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
                    timeTxt.visibility = View.GONE
                    likeLayout.visibility = View.GONE
                } else {
                    // Every branch sets its views explicitly because RecyclerView reuses row views
                    // across comments.
                    contentTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                    timeTxt.visibility = View.VISIBLE
                    likeLayout.visibility = View.VISIBLE
                }
                //绑定点赞数
                if (data.likeCount == 0) {
                    // 0 hides the count, 1 to 999 show the number, and anything above shows
                    // "999+"; for example, 1000 shows "999+".
                    likeNumberTxt.visibility = View.GONE
                } else if (data.likeCount <= 999) {
                    likeNumberTxt.visibility = View.VISIBLE
                    likeNumberTxt.text = data.likeCount.toString() + ""
                } else if (data.likeCount > 999) {
                    likeNumberTxt.visibility = View.VISIBLE
                    likeNumberTxt.text = "999+"
                }
                //绑定点赞状态
                if (data.liked == 1) {
                    // An already-liked comment only shows a toast when clicked, so no second like
                    // request is sent.
                    likeImg.setImageResource(R.mipmap.ic_licked)
                    likeLayout.setOnClickListener { //已经点赞,点击就给出提示
                        showToast(getString(R.string.str_already_click_lick))
                    }
                } else {
                    // The listener is replaced on every bind so it always refers to this row's
                    // bean.
                    likeImg.setImageResource(R.mipmap.ic_not_lick)
                    likeLayout.setOnClickListener { //请求接口
                        addLick(data)
                    }
                }
                //评论内容
                contentTxt.text = data.content
                //创建日期
                timeTxt.text = DateUtil.mill2CommentTime(data.createTime)
                // Clicking a row opens the same CommentActivity as tv_more.
                holder.itemView.setOnClickListener {
                    topicBean?.let {
                            topic -> CommentActivity.newIntent(requireContext(), topic)
                    }
                }
            }
        }

        // Sets the layout used when there are no comments, with a no-comment image and a prompt
        // text.
        adapter?.setEmptyView(R.layout.layout_empty_view) { holder ->
            val img: ImageView = holder?.getView(R.id.iv_empty)!!
            val txt: TextView = holder.getView(R.id.tv_empty)!!
            img.setImageResource(R.mipmap.ic_no_comment)
            txt.text = "赶快来成为第一个评论的人吧～"
        }
        requireView().findViewById<RecyclerView>(R.id.rv_comment).adapter = adapter
        // Vertical list layout.
        requireView().findViewById<RecyclerView>(R.id.rv_comment).layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * 添加点赞
     */
    private fun addLick(data: CommentBean) {
        DataManager.getInstance().commentLike(data.id).subscribe(object : DataHelper.OnResultListener<Void?> {
            override fun onSuccess(response: BaseResponse<Void?>) {
                showToast(getString(R.string.str_add_lick_success))
                //点赞成功
                data.liked = 1
                data.let {
                    it.likeCount = it.likeCount + 1
                }
                adapter?.notifyDataSetChanged()
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

        })
    }


    /**
     * 添加评论成功后续处理
     */
    @Subscriber(tag = "tag_send_comment_success")
    fun onAddCommentEvent(data: CommentBean) {
        // Only events whose topicBean equals this fragment's topic and whose parentId is 0 are
        // added. Comments for other topics and comments with a non-zero parentId are ignored.
        showLog("onAddCommentEvent $data")
        //过滤一下，不是当前界面的不处理
        if (data.topicBean == topicBean && data.parentId == 0L) {//是当前界面的
            //比较一下topic
            showLog("onAddCommentEvent success$data")
            // Adds to both listData and the activity cache, because the two are separate lists.
            listData?.add(data)
            //同时添加到本地保存
            val activity = activity
            if (activity is AnalysisActivity) {
                topicBean?.let {
                    activity.getTopicByTopicQO(it)?.commentBeanList?.add(data)
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Adds nothing beyond the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(topic: OTopicAnalysis): CommentFragment {
            val args = Bundle()
            // Starts with all six constructor values null and then sets only the fields this topic
            // type uses.
            val requestTopicBean = RequestTopicBean(null, null, null, null, null, null)
            // Type 1 carries only topicId.
            requestTopicBean.topicType = 1
            requestTopicBean.topicId = topic.topicId
            args.putSerializable("topic", requestTopicBean)
            val fragment = CommentFragment()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(topic: STopicAnalysis.STopicQuestionDTOS): CommentFragment {
            val args = Bundle()
            val requestTopicBean = RequestTopicBean(null, null, null, null, null, null)
            // Type 2 carries stopicId as topicId and also squestionId as questionId.
            requestTopicBean.topicType = 2
            requestTopicBean.topicId = topic.stopicId
            requestTopicBean.questionId = topic.squestionId
            args.putSerializable("topic", requestTopicBean)
            val fragment = CommentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
