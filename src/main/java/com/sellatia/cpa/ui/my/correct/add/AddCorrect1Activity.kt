/*
 * Lets the user pick a book and a page number, then asks the server whether that page already has
 * earlier entries, and opens either AddCorrect2Activity (entries found) or
 * AddCorrectCommitActivity (none). initView reads subjectType from the launching intent, loads the
 * remaining count and wires the two clicks. Tapping the book name loads the list into a bottom
 * dialog whose selection sets selectBook. Tapping next validates selectBook and the page text
 * before any request is sent. Both follow-up screens receive a CreateCorrectBean built from the
 * same fields.
 */
package com.sellatia.cpa.ui.my.correct.add

import android.content.Context
import android.content.Intent
import android.view.View
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.correct.BookListBean
import com.sellatia.cpa.mvp.bean.correct.CreateCorrectBean
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog
import kotlinx.android.synthetic.main.activity_add_correct1.*

class AddCorrect1Activity: BaseActivity() {

    // onActivityResult finishes this screen when either of these request codes returns RESULT_OK.
    companion object {
        const val REQUEST_CONFIRM_HISTORY = 1000
        const val REQUEST_CONFIRM_COMMIT = 1001

        /**
         * Starts the activity itself instead of returning the Intent; a subjectType of 0 makes the
         * new screen finish at once in initView.
         */
        fun newIntent(context: Context, subjectType: Int) {
            val intent = Intent(context, AddCorrect1Activity::class.java)
            intent.putExtra("subjectType", subjectType)
            context.startActivity(intent)
        }
    }

    var subjectType = 0
    // Holds the count from questionTimes; a value of 0 disables tv_next.
    var times = 0
    var selectBook: BookListBean? = null
    // Created on the first list load only, so later taps reuse it together with the list captured
    // that first time.
    var selectBookDialog: ListSelectBottomDialog? = null


    // onFail does nothing, so on failure the label keeps its layout text and tv_next stays
    // enabled.
    private fun getCorrectTimes() {
        DataManager.getInstance().questionTimes()
            .subscribe(object : DataHelper.OnResultListener<Int> {
                override fun onFail(code: Int?, message: String?) {
                }

                override fun onSuccess(response: BaseResponse<Int>) {
                    times = response.data
                    tv_times.text = response.data.toString() + ""
                    // Only ever disables; nothing in this class enables tv_next again.
                    if(times == 0){
                        tv_next.isEnabled = false
                    }
                }
            })
    }

    private fun getHistoryCorrect() {
        // Checks run in order: book first, then page text, so a missing book is reported even when
        // the page is also empty.
        if(selectBook == null){
            showToast("请选择一个讲义")
            return
        }

        var pageNumber: Int
        // Empty or non-numeric text such as "abc" throws in toInt and shows the input prompt; "0"
        // or "-3" parse but fail the range check.
        try {
             pageNumber = et_page_number.text.toString().toInt()
            if(pageNumber <= 0) {
                showToast("请输入正确的页码")
                return
            }
        }catch (ex : java.lang.Exception){
            showToast("请输入页码")
            return
        }

        val createCorrectBean = CreateCorrectBean()
        createCorrectBean.bookId = selectBook?.id
        createCorrectBean.bookName = selectBook?.name
        createCorrectBean.subjectType = subjectType
        createCorrectBean.examType = appModel.selectExamType.dictCode
        createCorrectBean.pageNumber = pageNumber

        showLoadingDialog()
        // The non-null assertion holds because the null check at the top has already returned.
        DataManager.getInstance().selectByBookIdAndPageNumber(selectBook!!.id, pageNumber)
            .subscribe(object: DataHelper.OnResultListener<Any?> {
                override fun onFail(code: Int?, message: String?) {
                    dismissLoadingDialog()
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<Any?>) {
                    dismissLoadingDialog()
                    // The payload is untyped here; only emptiness is checked, the elements are
                    // never read.
                    val data = response.data as Collection<*>?

                    // No earlier questions on this page: go straight to the commit page
                    if(data == null || data.isEmpty()){
                        // goCommitPage parses the page field again and builds its own bean instead
                        // of reusing the one above.
                        goCommitPage()
                    }else{
                        AddCorrect2Activity.newIntent(
                                this@AddCorrect1Activity, selectBook!!.id, pageNumber,
                                createCorrectBean
                        )
                    }
                }
            })
    }

    // Repeats the page parsing and validation because it reads the field directly rather than
    // taking the value as a parameter.
    private fun goCommitPage() {
        val pageNumber: Int
        try {
            pageNumber = et_page_number.text.toString().toInt()
            if(pageNumber <= 0) {
                showToast("请输入正确的页码")
                return
            }
        }catch (ex : java.lang.Exception){
            showToast("请输入页码")
            return
        }

        val createCorrectBean = CreateCorrectBean()
        // The safe calls leave bookId and bookName null if no book is selected; the only caller
        // has already required one.
        createCorrectBean.bookId = selectBook?.id
        createCorrectBean.bookName = selectBook?.name
        createCorrectBean.subjectType = subjectType
        createCorrectBean.examType = appModel.selectExamType.dictCode
        createCorrectBean.pageNumber = pageNumber
        AddCorrectCommitActivity.newIntent(this, createCorrectBean)
    }


    private fun showSelectBookList(data: List<BookListBean>) {
        if(selectBookDialog == null){
            val items = ArrayList<ListSelectBottomDialog.Item>()
            // Items are added in the same order as data, so the dialog position indexes data
            // directly, e.g. position 2 selects data[2].
            for (bean: BookListBean in data){
                items.add(object: ListSelectBottomDialog.Item() {
                    override fun getContentString(): String {
                        return bean.name
                    }
                })
            }

            selectBookDialog = ListSelectBottomDialog(items, object : ListSelectBottomDialog.OnItemClick{
                override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                    selectBook = data[position]
                    tv_book_name.text = selectBook?.name + ""
                }
            })
        }
        selectBookDialog?.show(supportFragmentManager, "selectSexDialog")
    }

    override fun layoutId(): Int {
        return R.layout.activity_add_correct1
    }

    // Runs on every tap of the book name; the unchecked cast to List<BookListBean> assumes the
    // payload holds that element type.
    fun getBookList(){
        DataManager.getInstance().bookllist(subjectType)
            .subscribe(object : DataHelper.OnResultListener<Any?> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
                override fun onSuccess(response: BaseResponse<Any?>) {
                    var data = response.data
                    showSelectBookList(data as List<BookListBean>)
                }
            })
    }

    override fun loadData() {

    }

    override fun initView() {
        setTitleText("提问")
        // Falls back to the field's current value, which is 0 on first launch, so a missing extra
        // leads to finish below.
        subjectType = intent.getIntExtra("subjectType", subjectType)
        if(subjectType == 0){
            finish()
        }else{
            getCorrectTimes()
            tv_book_name.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    getBookList()
                }
            })

            tv_next.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    getHistoryCorrect()
                }
            })
        }
    }

    // Both branches act the same; any other request code or a result other than RESULT_OK leaves
    // the screen open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CONFIRM_HISTORY){
            if(resultCode == RESULT_OK){
                finish()
            }
        }else if(requestCode == REQUEST_CONFIRM_COMMIT){
            if(resultCode == RESULT_OK){
                finish()
            }
        }
    }
}
