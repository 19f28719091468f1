/*
 * Form for adding a receiving address. The user types the receiver's name, phone and detailed
 * address, and picks a province, city and county from a bottom dialog that is filled from a server
 * list. The three select fields are the shared state: the dialog callback writes them, each new
 * dialog receives them, and commitAddress checks them. Submitting validates the fields in a fixed
 * order and shows only the first problem. It then builds a ReceiveAddressBean, sends it, and
 * closes the screen once the server accepts it.
 */
package com.sellatia.cpa.ui.my.address

import android.util.Log
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MyAddressBean
import com.sellatia.cpa.mvp.bean.my.ReceiveAddressBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.SelectCityBottomDialog
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseActivity() {
    // The last province, city and county picked in the dialog. They stay null until the first
    // selection, and they are passed back to the dialog each time it opens.
    var selectProvince: String? = null
    var selectCity: String? = null
    var selectCounty: String? = null

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/AddAddressActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_add_address
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/AddAddressActivity", "method:initView")
        MonitorTime.start()
        val title = getString(R.string.str_add_receiving_address)
        setTitleText(title)
        // The region can only be set through the dialog, never typed, so this tap is the only way
        // to fill the three select fields.
        tv_city.setOnClickListener { showSelectLocationDialog() }
        tv_commit.setOnClickListener { commitAddress() }
        MonitorTime.end("com/sellatia/cpa/ui/my/address/AddAddressActivity", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/AddAddressActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/my/address/AddAddressActivity", "method:loadData")
    }

    private fun showSelectLocationDialog() {
        LogSaveManager.getInstance().record(Log.INFO, "/AddAddressActivity", "method:showSelectLocationDialog")
        MonitorTime.start()
        // The loading dialog is shown before the request and dismissed in both callbacks, so it
        // cannot outlive the call.
        showLoadingDialog()
        // The region list is fetched again on every tap and is never stored here.
        DataManager.getInstance().addressInfo()
            .subscribe(object : DataHelper.OnResultListener<Any> {
                override fun onSuccess(response: BaseResponse<Any>) {
                    dismissLoadingDialog()
                    val cityList = response.data as List<MyAddressBean.City>
                    SelectCityBottomDialog(cityList, selectProvince, selectCity, selectCounty,
                        object : SelectCityBottomDialog.OnSelectListener {
                            override fun onSelect(
                                prove: MyAddressBean.City,
                                city: MyAddressBean.City,
                                county: MyAddressBean.City) {
                                // Only the content strings are kept, and these are what
                                // commitAddress checks and sends.
                                selectProvince = prove.content
                                selectCity = city.content
                                selectCounty = county.content
                                // The label joins the three names with single spaces, for example
                                // "A B C".
                                tv_city.text = "${prove.content} ${city.content} ${county.content}"
                            }
                        }).show(supportFragmentManager, "selectCityDialog")
                }

                // On failure no dialog opens, and the earlier selection and label stay as they
                // were.
                override fun onFail(code: Int?, message: String?) {
                    dismissLoadingDialog()
                    showToast(message)
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/my/address/AddAddressActivity", "method:showSelectLocationDialog")
    }

    private fun commitAddress() {
        LogSaveManager.getInstance().record(Log.INFO, "/AddAddressActivity", "method:commitAddress")
        MonitorTime.start()
        // Name and detail are trimmed, so input made only of spaces counts as empty. The phone is
        // not trimmed and reaches isLegalPhone exactly as typed.
        val name = et_name.text.toString().trim()
        val phone = et_phone.text.toString()
        val detailLocation = et_detail_location.text.toString().trim()
        // Only the first failing check shows a toast. With both name and phone empty, only the
        // name message appears.
        if (StringUtils.isEmpty(name)) {
            showToast(getString(R.string.toast_please_input_receive_name))
        } else if (StringUtils.isEmpty(phone)) {
            showToast(getString(R.string.str_please_input_receive_phone_number))
        } else if (!StringUtils.isLegalPhone(phone)) {
            showToast(getString(R.string.str_please_input_right_phone))
        } else if (StringUtils.isEmpty(detailLocation)) {
            showToast(getString(R.string.toast_please_input_detail_address))
        } else if (StringUtils.isEmpty(selectProvince)
                || StringUtils.isEmpty(selectCity)
                || StringUtils.isEmpty(selectCounty)) {
            showToast(getString(R.string.toast_please_select_your_loaction))
        } else {
            val address = ReceiveAddressBean()
            address.city = selectCity
            address.province = selectProvince
            address.district = selectCounty
            address.phone = phone
            address.receiver = name
            address.detail = detailLocation
            // The switch state is sent as 1 for default and 0 otherwise, the same flag that
            // AddressActivity tests to draw its badge.
            if (sb_default.isChecked) {
                address.isDefault = 1
            } else {
                address.isDefault = 0
            }
            showLoadingDialog()
            // On success the server's message is shown and the screen finishes. On failure the
            // screen stays open with every input kept, so the user can retry.
            DataManager.getInstance().addAddress(address).subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    showToast(response.msg)
                    dismissLoadingDialog()
                    finish()
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/address/AddAddressActivity", "method:commitAddress")
    }
}
