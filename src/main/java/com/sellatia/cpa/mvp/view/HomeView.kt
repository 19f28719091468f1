/*
 * Adds one callback that hands a HomePageBean to the view.
 */
package com.sellatia.cpa.mvp.view

import com.sellatia.cpa.base.BaseView
import com.sellatia.cpa.mvp.bean.HomePageBean

interface HomeView : BaseView {
    fun setData(homePageBean: HomePageBean)
}
