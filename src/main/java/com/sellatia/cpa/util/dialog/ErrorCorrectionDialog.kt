/*
 * Lets the user report a mistake in a question. initView wires the confirm and cancel buttons,
 * hides the close icon and requests the error-type list. Enabled types fill a two-column grid, and
 * tapping a row stores it in mSelectType. On confirm, reportError builds a request from the
 * constructor fields, the checked scope radio button, that selected type and the typed text, then
 * submits it. mSelectType is the state shared between the grid's click handler and
 * createCommitBean, so a type must be tapped before anything is sent.
 */
package com.sellatia.cpa.util.dialog

import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ReportErrorTypeListBean
import com.sellatia.cpa.mvp.bean.request.ErrorCorrectionBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.MyEditTextView

import com.zhy.adapter.recyclerview.base.ViewHolder

class ErrorCorrectionDialog :BaseAlertDialog{

    /**
     * These three values are copied unchanged into every request; with the no-argument constructor
     * they stay null.
     */
    var topicId : Long? = null
    var type : Int? = null
    var subjectType : Int? = null

    constructor(topicId : Long, type : Int, subjectType: Int){
        this.topicId = topicId
        this.type = type
        this.subjectType = subjectType
    }

    constructor(){}

    /**
     * Assigned only once the type list has loaded; until then it is null, which is why the row
     * click handler checks it.
     */
    var adapter : EmptyAdapter<ReportErrorTypeListBean>? = null

    /**
     * The type the user last tapped; null until a row is tapped, and createCommitBean returns no
     * request while it is null.
     */
    var mSelectType : ReportErrorTypeListBean? = null


    override fun initView() {

        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reportError()
            }
        })

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })


        val ivCancel = requireView().findViewById<ImageView>(R.id.iv_cancel)
        ivCancel.visibility = View.GONE

        // The list arrives asynchronously, so setData runs later from the success callback and
        // looks up the RecyclerView again at that point.
        getReportErrorTypeList()
        val editTextView = requireView().findViewById<MyEditTextView>(R.id.et_content)
        editTextView.setMaxLength(200)
    }

    private fun getReportErrorTypeList(){
        DataManager.getInstance().reportErrorTypeList()
            .subscribe(object : DataHelper.OnResultListener<List<ReportErrorTypeListBean>> {
                override fun onSuccess(response: BaseResponse<List<ReportErrorTypeListBean>>) {
                    // Only entries with enable == 1 are kept, e.g. types with enable 1, 0, 1 leave
                    // the first and third in the grid.
                    val data = ArrayList<ReportErrorTypeListBean>()

                    // only enabled error types are offered for selection
                    for(bean in response.data){
                        if(bean.enable == 1){
                            data.add(bean)
                        }
                    }
                    setData(data)
                }
                override fun onFail(code: Int?, message: String?) {
                }
            })
    }

    private fun setData(data: List<ReportErrorTypeListBean>){
        // convert runs each time a row is bound, so the selection icon is recomputed from
        // mSelectType on every bind rather than stored per row.
        adapter = object : EmptyAdapter<ReportErrorTypeListBean>(context, R.layout.item_report_error_type, data){
            override fun convert(
                holder: ViewHolder,
                data: ReportErrorTypeListBean,
                position: Int
            ) {
                val ivSelect = holder.getView<ImageView>(R.id.iv_select)
                val tvContent = holder.getView<TextView>(R.id.tv_content)

                if(mSelectType != null){
                    // Selection is matched by id, not object identity: with a selected id of 5,
                    // only the row whose id is 5 gets the selected icon and every other row gets
                    // the unselected one.
                    if(data.id == mSelectType!!.id){
                        ivSelect.setImageResource(R.mipmap.ic_wrong_book_chapter_select)
                    }else{
                        ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                    }
                }else{
                    ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                }


                tvContent.text = data.content

                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping replaces the selection, and notifyDataSetChanged rebinds every
                        // row so the previously selected row switches back to the unselected icon.
                        mSelectType = data
                        if (adapter != null){
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                })
            }
        }

        val rvType = requireView().findViewById<RecyclerView>(R.id.rv_type)
        rvType.adapter = adapter

        // Two columns, so the types are laid out two per row.
        val gridLayoutManager = GridLayoutManager(context, 2)
        val rvChapter = requireView().findViewById<RecyclerView>(R.id.rv_type)
        rvChapter.layoutManager = gridLayoutManager
    }

    /**
     * If createCommitBean returns null, no request is made; the prompt has already been shown
     * there.
     */
    fun reportError(){
        val commitBean = createCommitBean()
        if(commitBean != null){
            DataManager.getInstance().reportError(commitBean)
                .subscribe(object : DataHelper.OnResultListener<Void>{
                    // The dialog closes only on success; on failure it stays open and shows the
                    // server's message so the user can resubmit.
                    override fun onSuccess(response: BaseResponse<Void>) {
                        showToast("提交成功")
                        dismiss()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }
                })
        }
    }

    private fun createCommitBean(): ErrorCorrectionBean?{

        val errorCorrectionBean = ErrorCorrectionBean()
        errorCorrectionBean.topicId = this.topicId
        errorCorrectionBean.type = this.type
        errorCorrectionBean.subjectType = this.subjectType

        val rgContent = requireView().findViewById<RadioGroup>(R.id.rg_content)

        // Maps the three radio buttons to errorScope 1, 2 and 3; if none is checked, errorScope is
        // not set here.
        when(rgContent.checkedRadioButtonId){
            R.id.rb_content_1 -> {
                errorCorrectionBean.errorScope = 1
            }
            R.id.rb_content_2 -> {
                errorCorrectionBean.errorScope = 2
            }
            R.id.rb_content_3 -> {
                errorCorrectionBean.errorScope = 3
            }
        }

        // This check runs after the scope is read, so a missing type discards the partly built
        // bean and shows a prompt instead.
        if(mSelectType == null){
            showToast("请选择纠错类型")
            return null
        }

        errorCorrectionBean.errorTypeId = mSelectType!!.id

        val etContent = requireView().findViewById<MyEditTextView>(R.id.et_content)

        // The text is sent as typed, including when it is empty.
        errorCorrectionBean.errorIntro = etContent.text.toString()

        return errorCorrectionBean
    }


    override fun layoutId(): Int {
        return R.layout.dialog_error_correction
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
