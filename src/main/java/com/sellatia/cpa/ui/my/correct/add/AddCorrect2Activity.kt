/*
 * Shows the correction history already recorded for one page of a book and lets the user go on to
 * submit a new correction. A caller starts it for a result through newIntent, which passes the
 * book id, the page number and a CreateCorrectBean as extras. initView reads these extras, and
 * requestData uses the id and page number to fetch the list in one request. onItemConvert renders
 * each entry's text, time and up to three images. The activity reports RESULT_OK to its caller
 * only after the commit screen returns OK under REQUEST_CONFIRM_COMMIT.
 */
package com.sellatia.cpa.ui.my.correct.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.correct.CreateCorrectBean
import com.sellatia.cpa.mvp.bean.correct.OfficialListBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.ShowPicDialog
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.base.ViewHolder

class AddCorrect2Activity : BaseRecycleActivity<OfficialListBean>() {

    /**
     * Both ids default to 0, and initView treats 0 as a missing extra.
     */
    var bookId = 0
    var pageNumber = 0
    var mCreateCorrectBean: CreateCorrectBean? = null

    override fun initView() {
        super.initView()
        setTitleText("历史勘误")
        // The result starts as cancelled, so leaving with Back or through the early finish below
        // reports RESULT_CANCELED; only onActivityResult turns it into RESULT_OK.
        setResult(Activity.RESULT_CANCELED)

        bookId = intent.getIntExtra("bookId", 0)
        pageNumber = intent.getIntExtra("pageNumber", 0)
        mCreateCorrectBean = intent.getSerializableExtra("mCreateCorrectBean") as CreateCorrectBean?

        if (bookId == 0 || pageNumber == 0 || mCreateCorrectBean == null) {
            finish()
            return
        }

        findViewById<TextView>(R.id.tv_add_correct).setOnClickListener {
            goCommitPage()
        }

        // The whole list comes from a single request, so paging is switched off.
        setLoadMoreAble(false)
    }

    override fun layoutId(): Int {
        return R.layout.activity_add_correct2
    }

    @SuppressLint("SetTextI18n")
    override fun onItemConvert(
        holder: ViewHolder,
        item: OfficialListBean,
        position: Int
    ) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvPageNumber = holder.getView<TextView>(R.id.tvPageNumber)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val content: ShowTopicView = holder.getView(R.id.stv_content)
        val llImgs = holder.getView<View>(R.id.ll_imgs)
        val ivImg1 = holder.getView<ImageView>(R.id.iv_img_1)
        val ivImg2 = holder.getView<ImageView>(R.id.iv_img_2)
        val ivImg3 = holder.getView<ImageView>(R.id.iv_img_3)

        // A non-empty contentUrl takes priority over the plain question text.
        if (!StringUtils.isEmpty(item.contentUrl)) {
            content.setTopicContent(item.contentUrl)
        } else {
            content.setTopicContent(item.question)
        }

        tvPageNumber.text = "页码：" + item.pageNumber
        val time = item.createTime
        tvTime.text = DateUtil.getDateString(time, "yyyy-MM-dd HH:mm")

        // 加载勘误题目图片
        if (StringUtils.isEmpty(item.questionImgs)) {
            llImgs.visibility = View.GONE
        } else {
            llImgs.visibility = View.VISIBLE

            try {

                // Row views are reused by the adapter, so all three image slots are hidden first,
                // which stops a previous item's images from showing.
                ivImg1.visibility = View.GONE
                ivImg2.visibility = View.GONE
                ivImg3.visibility = View.GONE

                // questionImgs is a comma-separated list. For example, "a,,c" splits into three
                // entries, so slots one and three are shown and slot two stays hidden because
                // empty entries are skipped. A fourth or later entry matches no branch and is
                // ignored.
                val imgs: List<String> = item.questionImgs.split(",")
                for (index in imgs.indices) {
                    // 循环展示
                    if (StringUtils.isEmpty(imgs[index])) {
                        continue
                    }
                    when (index) {
                        0 -> {
                            ivImg1.visibility = View.VISIBLE
                            Glide.with(this).load(imgs[index]).into(ivImg1!!)
                            ivImg1.setOnClickListener {
                                // Tapping a thumbnail opens that image in ShowPicDialog, and each
                                // slot uses its own fragment tag.
                                val dialog = ShowPicDialog(imgs[0])
                                dialog.show(
                                    supportFragmentManager,
                                    "ShowPicDialog1"
                                )
                            }
                        }
                        1 -> {
                            ivImg2.visibility = View.VISIBLE
                            Glide.with(this).load(imgs[index]).into(ivImg2!!)
                            ivImg2.setOnClickListener {
                                val dialog = ShowPicDialog(imgs[1])
                                dialog.show(
                                    supportFragmentManager,
                                    "ShowPicDialog2"
                                )
                            }
                        }
                        2 -> {
                            ivImg3.visibility = View.VISIBLE
                            Glide.with(this).load(imgs[index]).into(ivImg3!!)
                            ivImg3.setOnClickListener {
                                val dialog = ShowPicDialog(imgs[2])
                                dialog.show(
                                    supportFragmentManager,
                                    "ShowPicDialog3"
                                )
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }

        }
    }

    private fun goCommitPage() {
        // The bean cannot be null here because the click listener is only set after initView has
        // checked it.
        AddCorrectCommitActivity.newIntent(this, mCreateCorrectBean!!)
    }

    override fun getItemLayout() = R.layout.item_correct_detail

    /**
     * The page argument is unused, since the same book and page query is sent every time.
     */
    override fun requestData(page: Int) {
        DataManager.getInstance().selectByBookIdAndPageNumber(bookId, pageNumber)
            .subscribe(object : DataHelper.OnResultListener<Any> {
                override fun onFail(code: Int?, message: String?) {
                    // On failure the server message is shown and overLoad is called.
                    showToast(message)
                    overLoad()
                }

                override fun onSuccess(baseResponse: BaseResponse<Any>) {
                    // The response data is cast directly to a list of OfficialListBean.
                    setData(baseResponse.data as List<OfficialListBean>)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the commit screen closes this page with OK, which passes
        // success back to whoever opened it. Any other result leaves the user on the history list.
        if (requestCode == AddCorrect1Activity.REQUEST_CONFIRM_COMMIT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    companion object {
        fun newIntent(
            context: Activity,
            bookId: Int,
            pageNumber: Int,
            mCreateCorrectBean: CreateCorrectBean
        ) {
            val intent = Intent(context, AddCorrect2Activity::class.java)
            intent.putExtra("bookId", bookId)
            intent.putExtra("pageNumber", pageNumber)
            // putExtra takes it as Serializable, matching
            // getSerializableExtra in initView.
            intent.putExtra("mCreateCorrectBean", mCreateCorrectBean)
            // The request code REQUEST_CONFIRM_HISTORY lets the calling activity recognise the
            // result this page sets.
            context.startActivityForResult(intent, AddCorrect1Activity.REQUEST_CONFIRM_HISTORY)
        }
    }
}
