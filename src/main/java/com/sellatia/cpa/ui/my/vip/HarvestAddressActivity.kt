/*
 * Collects a delivery address for a VIP activation request and submits it. The activity receives a
 * VipActiveBean through its intent, attaches a new address object marked as default, and fills the
 * form from the first address the server lists. Tapping the city field loads region data and opens
 * a bottom dialog, and the choice is stored in the three select fields. Tapping next checks the
 * form, copies the values into the request and calls one of two activation endpoints, chosen by
 * whether the request has a code.
 */
package com.sellatia.cpa.ui.my.vip

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.my.ReceiveAddressBean
import com.sellatia.cpa.mvp.bean.request.VipActiveBean
import com.sellatia.cpa.mvp.bean.vip.UserAddressBean
import com.sellatia.cpa.ui.my.classes.ChangeSuccessActivity
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.mvp.bean.MyAddressBean
import com.sellatia.cpa.util.dialog.SelectCityBottomDialog

class HarvestAddressActivity : BaseActivity() {
    /**
     * Request handed over by newIntent; commitActive fills its address part and sends it.
     */
    var requestData: VipActiveBean? = null
    /**
     * Region names come either from the prefilled server address or from the dialog; commitActive
     * refuses to submit while any of the three is empty.
     */
    var selectProvince: String? = null
    var selectCity: String? = null
    var selectCounty: String? = null
    override fun layoutId(): Int {
        return R.layout.activity_harvest_address
    }

    override fun initView() {
        setTitleText(getString(R.string.str_harvest_address))
        // The extra must be present: casting a missing (null) extra to the non-null type
        // VipActiveBean throws.
        requestData  = intent.getSerializableExtra("requestData") as VipActiveBean
        // Any address already on the incoming request is replaced here, so the submitted address
        // is built only from this screen.
        requestData?.umsUserAddressQO = UserAddressBean()
        requestData?.umsUserAddressQO?.isDefault = 1
        val tvCity = findViewById<TextView>(R.id.tv_city)
        tvCity.setOnClickListener {
            showSelectLocationDialog()
        }
        val tvNext = findViewById<TextView>(R.id.tv_next)
        tvNext.setOnClickListener {
            commitActive()
        }
        // The fetch completes asynchronously, so setAddress may overwrite text the user has
        // already typed.
        getUserAddress()
    }

    companion object {
        /**
         * @param context        上下文对象
         * @param requestData 激活信息
         */
        fun newIntent(context: Context, requestData: VipActiveBean) {
            val intent = Intent(context, HarvestAddressActivity::class.java)
            // The key "requestData" must match the one read in initView.
            intent.putExtra("requestData", requestData)
            context.startActivity(intent)
        }
    }

    override fun loadData() {
    }
    private fun getUserAddress() {
        DataManager.getInstance().listAddress()
            .subscribe(object : DataHelper.OnResultListener<List<ReceiveAddressBean?>?> {
                override fun onSuccess(response: BaseResponse<List<ReceiveAddressBean?>?>) {
                    // Only the first listed address is used; a null or empty list, or a failed
                    // call, leaves the form blank.
                    if (response.data != null && response.data!!.isNotEmpty()) {
                        setAddress(response.data!![0]!!)
                    }
                }

                override fun onFail(code: Int?, message: String?) {
                }
            })
    }
    private fun setAddress(address: ReceiveAddressBean) {
        // Copying the id ties the submitted address to the existing server record rather than a
        // new one.
        requestData?.umsUserAddressQO?.id = address.id
        selectProvince = address.province
        selectCity = address.city
        selectCounty = address.district
        val etName = findViewById<EditText>(R.id.et_name)
        etName.setText(address.receiver)
        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone.setText(address.phone)
        val tvCity = findViewById<TextView>(R.id.tv_city)
        // The label joins the three parts with single spaces, e.g. province "A", city "B" and
        // district "C" show as "A B C", the same format the dialog callback uses.
        tvCity.text = address.province + " " + address.city + " " + address.district
        val etDetailLocation = findViewById<EditText>(R.id.et_detail_location)
        etDetailLocation.setText(address.detail)
    }
    private fun commitActive() {
        val etName = findViewById<EditText>(R.id.et_name)
        val name = etName.text.toString().trim()
        val etPhone = findViewById<EditText>(R.id.et_phone)
        // Unlike the name and detail address, the phone is not trimmed, so surrounding spaces
        // reach isLegalPhone unchanged.
        val phone = etPhone.text.toString()
        val etDetailLocation = findViewById<EditText>(R.id.et_detail_location)
        val detailLocation = etDetailLocation.text.toString().trim()
        // Checks run in a fixed order and stop at the first failure with a toast, before the
        // loading dialog is shown.
        if (StringUtils.isEmpty(name)) {
            showToast(getString(R.string.toast_please_input_receive_name))
            return
        }
        if (StringUtils.isEmpty(phone)) {
            showToast(getString(R.string.str_please_input_receive_phone_number))
            return
        }
        if (!StringUtils.isLegalPhone(phone)) {
            showToast(getString(R.string.str_please_input_right_phone))
            return
        }
        if (StringUtils.isEmpty(detailLocation)) {
            showToast(getString(R.string.toast_please_input_detail_address))
            return
        }
        if (StringUtils.isEmpty(selectProvince) || StringUtils.isEmpty(selectCity) || StringUtils.isEmpty(
                selectCounty
            )
        ) {
            showToast(getString(R.string.toast_please_select_your_loaction))
            return
        }
        requestData?.umsUserAddressQO?.city = selectCity
        requestData?.umsUserAddressQO?.province = selectProvince
        requestData?.umsUserAddressQO?.district = selectCounty
        requestData?.umsUserAddressQO?.phone = phone
        requestData?.umsUserAddressQO?.receiver = name
        requestData?.umsUserAddressQO?.detail = detailLocation
        // The user id comes from appModel, not from the form or the incoming request.
        requestData?.umsUserAddressQO?.userId = appModel.getUserID()
        showLoadingDialog()
        // A code means a first activation; otherwise the current VIP is activated again
        if (requestData?.code != null) {
            // On success the activation success screen opens; on failure the server message is
            // shown. Both paths close the loading dialog.
            DataManager.getInstance().activeVip(requestData!!)
                .subscribe(object : DataHelper.OnResultListener<Void> {
                    override fun onSuccess(response: BaseResponse<Void>) {
                        dismissLoadingDialog()
                        intentTo(ActivateSuccessActivity::class.java)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
        } else {
            // vipId is taken from the cached user info; it stays null when that info or its
            // vipInfo is missing.
            requestData?.vipId = appModel.getUserInfo()?.vipInfo?.vipId
            // Re-activation success leads to ChangeSuccessActivity, not the first-activation
            // screen.
            DataManager.getInstance().activeSecond(requestData!!)
                .subscribe(object : DataHelper.OnResultListener<Void> {
                    override fun onSuccess(response: BaseResponse<Void>) {
                        dismissLoadingDialog()
                        intentTo(ChangeSuccessActivity::class.java)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
        }
    }
    private fun showSelectLocationDialog() {
        // The region list is fetched again each time the field is tapped, with the loading dialog
        // shown until the call returns.
        showLoadingDialog()
        DataManager.getInstance().addressInfo()
            .subscribe(object : DataHelper.OnResultListener<List<MyAddressBean?>?> {
                override fun onFail(code: Int?, message: String?) {
                    dismissLoadingDialog()
                    showToast(message)
                }
                override fun onSuccess(response: BaseResponse<List<MyAddressBean?>?>) {
                    dismissLoadingDialog()
                    val list = response.data
                    // The current selection is passed in alongside the region list; the listener
                    // updates the three select fields and redraws the label in the same format as
                    // setAddress.
                    val selectCityBottomDialog = SelectCityBottomDialog(list!!, selectProvince, selectCity, selectCounty, object : SelectCityBottomDialog.OnSelectListener {
                            override fun onSelect(prove: MyAddressBean.City, city: MyAddressBean.City, county: MyAddressBean.City) {
                                selectProvince = prove.content
                                selectCity = city.content
                                selectCounty = county.content
                                val tvCity = findViewById<TextView>(R.id.tv_city)
                                tvCity.text = prove.content + " " + city.content + " " + county.content
                            }
                        })
                    selectCityBottomDialog.show(supportFragmentManager, "selectCityDialog")
                }
            })
    }
}
