/*
 * Extends BaseView without adding any callbacks of its own.
 */
package com.sellatia.cpa.mvp.view

import com.sellatia.cpa.base.BaseView

interface ExamView : BaseView {
}
