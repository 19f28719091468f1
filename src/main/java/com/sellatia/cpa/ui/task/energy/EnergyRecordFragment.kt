/*
 * Shows a paged list of energy records that is loaded by cursor. newInstance puts the type into
 * the arguments, and initView copies it into the type field. That field both filters the request
 * and picks the sign shown before each amount. requestData asks DataManager for 20 records after
 * the id of the last loaded item and passes the result to setData. On failure it shows the message
 * and calls overLoad.
 */
package com.sellatia.cpa.ui.task.energy

import android.os.Bundle
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.task.EnergyRecordBean
import com.sellatia.cpa.util.DateUtil
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * List of energy records; type 1 shows gains, otherwise spendings.
 */
class EnergyRecordFragment :BaseRecycleFragment<EnergyRecordBean>(){
    companion object{
        fun newInstance(type:Int):EnergyRecordFragment{
            val bundle = Bundle()
            bundle.putInt("type",type);
            val fragment = EnergyRecordFragment()
            fragment.arguments = bundle
            return fragment;
        }
    }

    /**
     * Default used when the arguments carry no "type".
     */
    var type = 1;


    // Paging cursor: id of the last loaded record, 0 for the first page
    private fun getLastId(): Long {
        var lastId: Long = 0
        // Page 1 always sends 0, so a refresh starts from the top even while listData still holds
        // older items; on page 2 with a last item of id 57, the request asks for records after 57.
        if (page != 1) {
            if (listData != null && !listData!!.isEmpty()) {
                lastId = listData!!.last().id
            }
        }
        return lastId
    }



    override fun initView() {
        arguments?.let {
            type = it.getInt("type",type)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getItemLayout(): Int = R.layout.item_task_energy_record

    override fun onItemConvert(holder: ViewHolder, data: EnergyRecordBean, position: Int) {
        // This id comes from the com.sellatia.baidunetdisk R class, so item_task_energy_record must
        // hold a view with that id.
        val tv_title = holder.getView<TextView>(com.sellatia.baidunetdisk.R.id.tv_title)
        val tv_time = holder.getView<TextView>(R.id.tv_time)
        val tv_num = holder.getView<TextView>(R.id.tv_num)
        tv_title.text = data.typeContent
        tv_time.text = DateUtil.getDateString(data.createTime,"yyyy-MM-dd HH:mm:ss")
        // For num 5, type 1 shows "+5" and any other type shows "-5".
        if (type == 1){
            tv_num.text = "+${data.num}"
        }else{
            tv_num.text = "-${data.num}"
        }

    }


    override  fun requestData(page: Int) {
        // The cursor comes from getLastId, which reads the fragment's page state rather than this
        // parameter.
        DataManager.getInstance().energyRecord(getLastId(),20,type).subscribe(object :
                DataHelper.OnResultListener<Any?> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                overLoad()
            }

            override fun onSuccess(response: BaseResponse<Any?>) {
                // The response data is cast without a check to a list of EnergyRecordBean.
                setData(response.data as List<EnergyRecordBean>)
            }

        })
    }
}
