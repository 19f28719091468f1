/*
 * Builds a three-wheel region picker in code, with cancel and confirm in a bar above the wheels.
 * The wheels cascade: the province wheel's value picks the city list, and the city wheel's value
 * picks the county list. Scrolling a wheel refills the wheels below it at their first entry. No
 * selection is stored apart from the pickers' values, which province(), cities() and counties()
 * read back; confirm hands the three regions under the wheels to the listener and closes.
 */
package com.sellatia.cpa.util.dialog

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.sellatia.cpa.mvp.bean.MyAddressBean

/**
 * Picks province, city and county from the region tree of /userapi/userFront/addressInfo (a list
 * of MyAddressBean.City, each holding its children). The list is typed loosely because callers
 * hand it over under different declared element types; entries that are not a City are skipped.
 * The wheels open on the given names when they are found. A region without children stands for
 * its own next level, so the listener always gets three values.
 */
class SelectCityBottomDialog() : BaseBottomDialog() {

    interface OnSelectListener {
        fun onSelect(province: MyAddressBean.City, city: MyAddressBean.City, county: MyAddressBean.City)
    }

    private var provinces: List<MyAddressBean.City> = emptyList()
    private var selectProvince: String? = null
    private var selectCity: String? = null
    private var selectCounty: String? = null
    private var listener: OnSelectListener? = null

    private lateinit var provincePicker: NumberPicker
    private lateinit var cityPicker: NumberPicker
    private lateinit var countyPicker: NumberPicker

    /**
     * Only this constructor fills the data; a dialog built through the empty constructor shows
     * blank wheels, and its confirm calls no listener.
     */
    constructor(list: List<*>, province: String?, city: String?, county: String?, listener: OnSelectListener) : this() {
        // A list holding two City entries and one other object gives two provinces.
        this.provinces = list.filterIsInstance<MyAddressBean.City>()
        this.selectProvince = province
        this.selectCity = city
        this.selectCounty = county
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.addView(barText("取消", Color.GRAY, padding) { dismiss() })
        bar.addView(barText("选择地区", Color.BLACK, padding, null), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(barText("确定", Color.BLACK, padding) { confirm() })
        root.addView(bar)

        val wheels = LinearLayout(context)
        wheels.orientation = LinearLayout.HORIZONTAL
        provincePicker = NumberPicker(context)
        cityPicker = NumberPicker(context)
        countyPicker = NumberPicker(context)
        listOf(provincePicker, cityPicker, countyPicker).forEach {
            // Keeps the wheel's inner text field from taking focus, so tapping it does not open
            // the keyboard.
            it.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // The wheel stops at its first and last entry instead of looping around.
            it.wrapSelectorWheel = false
            wheels.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(wheels)

        // Provinces are filled first because cities() reads the province wheel's value.
        fill(provincePicker, provinces, selectProvince)
        fillCities(selectCity, selectCounty)
        // A scroll passes null names, so the lower wheels fall back to their first entry.
        provincePicker.setOnValueChangedListener { _, _, _ -> fillCities(null, null) }
        cityPicker.setOnValueChangedListener { _, _, _ -> fillCounties(null) }
        return root
    }

    private fun barText(text: String, color: Int, padding: Int, click: (() -> Unit)?): TextView {
        return TextView(requireContext()).apply {
            this.text = text
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            if (click != null) setOnClickListener { click() }
        }
    }

    /**
     * Null when the province list is empty, which leaves the lower wheels empty too.
     */
    private fun province(): MyAddressBean.City? = provinces.getOrNull(provincePicker.value)

    private fun cities(): List<MyAddressBean.City> {
        val province = province() ?: return emptyList()
        // A province without children appears as its own single city, and the same step repeats
        // one level down for counties.
        return if (province.children.isNullOrEmpty()) listOf(province) else province.children
    }

    private fun counties(): List<MyAddressBean.City> {
        val city = cities().getOrNull(cityPicker.value) ?: return emptyList()
        return if (city.children.isNullOrEmpty()) listOf(city) else city.children
    }

    private fun fillCities(city: String?, county: String?) {
        fill(cityPicker, cities(), city)
        fillCounties(county)
    }

    private fun fillCounties(county: String?) {
        fill(countyPicker, counties(), county)
    }

    /** Shows the names of items on the wheel and selects the one named select (else the first). */
    private fun fill(picker: NumberPicker, items: List<MyAddressBean.City>, select: String?) {
        val names = items.map { it.content ?: "" }.toTypedArray()
        // The old names are cleared before the range changes, so they never have to cover a larger
        // new range.
        picker.displayedValues = null
        picker.minValue = 0
        // An empty list still gets the range 0..0, with one blank name at 854.
        picker.maxValue = if (names.isEmpty()) 0 else names.size - 1
        picker.displayedValues = if (names.isEmpty()) arrayOf("") else names
        // indexOf gives -1 for a null or unknown name, which becomes 0: looking for a name the
        // list lacks selects the first entry.
        picker.value = names.indexOf(select).coerceAtLeast(0)
    }

    private fun confirm() {
        val province = province()
        val city = cities().getOrNull(cityPicker.value)
        val county = counties().getOrNull(countyPicker.value)
        // The listener is called only when all three levels resolve; with an empty tree the dialog
        // just closes.
        if (province != null && city != null && county != null) {
            listener?.onSelect(province, city, county)
        }
        dismiss()
    }
}
