/*
 * Lets the user edit an existing delivery address received through the "address" intent extra, and
 * opens the add screen instead when none arrives. initView fills the form from that bean and wires
 * up the location picker, save and delete buttons. The picker fetches region data from DataManager
 * and stores the chosen province, city and county in the three selection fields, which
 * setAddressData also seeds from the bean. Saving validates the form, writes the values back into
 * the same bean and sends it with updateAddress. Deleting asks for confirmation and sends the
 * bean's id to delAddress; both close the screen on success.
 */
package com.sellatia.cpa.ui.my.address

import android.content.Context
import android.content.Intent
import android.view.View
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MyAddressBean
import com.sellatia.cpa.mvp.bean.my.ReceiveAddressBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.SelectCityBottomDialog
import kotlinx.android.synthetic.main.activity_edit_address.*

class EditAddressActivity : BaseActivity() {

    // Region names shown in tv_city and copied into the bean on save; commitAddress rejects the
    // save if any of the three is empty.
    private var selectProvince : String? = null
    private var selectCity: String? = null
    private var selectCounty: String? = null
    // The bean being edited; commitAddress changes this same object in place before sending it, so
    // the form's values replace its fields.
    private var address : ReceiveAddressBean? = null

    override fun layoutId(): Int {
        return R.layout.activity_edit_address
    }

    override fun loadData() {

    }

    // These accessors are what the picker callback in showSelectLocationDialog uses to read and
    // replace the current selection.
    fun getSelectProvince() : String? {
        return selectProvince
    }

    fun setSelectProvince(selectPro: String?) {
        this.selectProvince = selectPro
    }

    fun getSelectCity() : String? {
        return selectCity
    }

    fun setSelectCity(selectCity: String?) {
        this.selectCity = selectCity
    }

    fun getSelectCounty() : String? {
        return selectCounty
    }

    fun setSelectCounty(selectCounty: String?) {
        this.selectCounty = selectCounty
    }

    fun getAddress() : ReceiveAddressBean? {
        return address
    }

    fun setAddress(address: ReceiveAddressBean?) {
        this.address = address
    }

    override fun initView() {
        setTitleText("修改收货地址")
        tv_city.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showSelectLocationDialog()
            }
        })

        tv_commit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                commitAddress()
            }

        })

        // Without an address to edit, fall back to the add screen
        address = intent.getSerializableExtra("address") as ReceiveAddressBean?
        if (address == null) {
            intentTo(AddAddressActivity::class.java)
            finish()
        } else {
            // Seeding the selection fields here lets an unchanged region pass the empty-region
            // check in commitAddress without reopening the picker.
            setAddressData(address!!)

        }

        tv_del.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showDelDialog(getAddress()!!)
            }
        })
    }

    // Checks run in order and stop at the first failure, each with its own toast: name, phone
    // present, phone format, detail, then region. For example, an empty name together with a bad
    // phone reports only the name.
    private fun commitAddress() {
        val name = et_name.text.toString()
        val phone = et_phone.text.toString()
        val detailAddress = et_detail_location.text.toString()

        if (StringUtils.isEmpty(name)) {
            showToast(getString(R.string.toast_please_input_receive_name))
            return
        }
        if (StringUtils.isEmpty(phone)) {
            showToast(getString(R.string.str_please_input_receive_phone_number))
            return
        }
        if (StringUtils.isLegalPhone(phone).not()) {
            showToast(getString(R.string.str_please_input_right_phone))
            return
        }
        if (StringUtils.isEmpty(detailAddress)) {
            showToast(getString(R.string.toast_please_input_detail_address))
            return
        }

        if (StringUtils.isEmpty(selectProvince) || StringUtils.isEmpty(selectCity) || StringUtils.isEmpty(selectCounty)) {
            showToast(getString(R.string.toast_please_select_your_loaction))
            return
        }

        // Fields are written only after every check passes, so a rejected save leaves the bean as
        // it was loaded.
        this.address?.city = selectCity
        this.address?.province = selectProvince
        this.address?.district = selectCounty
        this.address?.phone = phone
        this.address?.receiver = name
        this.address?.detail = detailAddress
        // isDefault is stored as 1 or 0 to mirror the switch; setAddressData reads it back the
        // same way and treats any value other than 1 as off.
        if (sb_default.isChecked) {
            this.address?.isDefault = 1
        } else {
            this.address?.isDefault = 0
        }

        // The loading dialog is dismissed in both callbacks, but the screen closes only on
        // success, so after a failure the user keeps the edited form.
        showLoadingDialog()
        DataManager.getInstance().updateAddress(address).subscribe(object : DataHelper.OnResultListener<Void> {
            override fun onSuccess(response: BaseResponse<Void>) {
                showToast(response.msg)
                dismissLoadingDialog()
                finish()
            }

            override fun onFail(code: Int?, msg: String?) {
                showToast(msg)
                dismissLoadingDialog()
            }
        })
    }

    // Only the right-hand button has a click handler here, and it is the one that calls
    // delAddress.
    private fun showDelDialog(address: ReceiveAddressBean) {
        val dialog = CommonConfirmDialog.getBuilder()
                .setInfo("确认删除此收获地址?")
                .setRightButtonText("确认删除")
                .setRightButtonColor(R.color.text_orange)
                .setLeftButtonText("暂不删除")
                .setRightButtonOnClick(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        delAddress(address)
                    }
                })
                .build()
        dialog.show(supportFragmentManager, "showDelDialog")
    }

    // Sends only the bean's id. On success the server's message is toasted and the screen closes.
    private fun delAddress(address: ReceiveAddressBean) {
        DataManager.getInstance().delAddress(address.id).subscribe(object : DataHelper.OnResultListener<Void> {
            override fun onSuccess(response: BaseResponse<Void>) {
                showToast(response.msg)
                dismissLoadingDialog()
                finish()
            }

            override fun onFail(code: Int?, msg: String?) {
                showToast(msg)
                dismissLoadingDialog()
            }
        })
    }

    private fun setAddressData(address: ReceiveAddressBean) {
        et_detail_location.setText(address.detail)
        et_name.setText(address.receiver)
        et_phone.setText(address.phone)

        selectProvince = address.province
        selectCity = address.city
        selectCounty = address.district

        // The label joins the three names with single spaces, e.g. "A B C". A null part prints as
        // "null", because Kotlin string templates render null that way.
        tv_city.setText("${selectProvince} ${selectCity} ${selectCounty}")

        if (address.isDefault == 1) {
            sb_default.isChecked = true
        } else {
            sb_default.isChecked = false
        }
    }

    // The region list is fetched each time the picker opens. The current selection is passed in so
    // the dialog can start from it.
    private fun showSelectLocationDialog() {
        showLoadingDialog()
        DataManager.getInstance().addressInfo().subscribe(object : DataHelper.OnResultListener<List<MyAddressBean>> {
            override fun onSuccess(response: BaseResponse<List<MyAddressBean>>) {
                dismissLoadingDialog()
                val list = response.data
                val currSelectProvince = getSelectProvince()
                val currSelectCity = getSelectCity()
                val currSelectCounty = getSelectCounty()
                SelectCityBottomDialog(list, currSelectProvince, currSelectCity, currSelectCounty, object : SelectCityBottomDialog.OnSelectListener {
                    // The three fields and the label are updated together, so tv_city shows the
                    // region that commitAddress will send.
                    override fun onSelect(province: MyAddressBean.City, city: MyAddressBean.City, county: MyAddressBean.City) {
                        setSelectProvince(province.content)
                        setSelectCity(city.content)
                        setSelectCounty(county.content)
                        tv_city.setText("${province.content} ${city.content} ${county.content}")
                    }
                }).show(supportFragmentManager, "selectCityDialog")
            }

            override fun onFail(code: Int?, msg: String?) {
                dismissLoadingDialog()
                showToast(msg)
            }
        })
    }

    companion object {
        /**
         * Starts the screen itself rather than returning an Intent. The bean travels as a
         * Serializable extra under the same key that initView reads.
         */
        fun newIntent(context: Context, address: ReceiveAddressBean) {
            val intent = Intent(context, EditAddressActivity::class.java)
            intent.putExtra("address", address)
            context.startActivity(intent)
        }
    }
}
