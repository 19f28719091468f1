/*
 * Runs a four-function calculator screen whose whole state is three StringBuilders and an operator
 * string. Button listeners set in initView feed onNumberClick and onOperatorClick, which grow the
 * current operand (firstNumber before an operator, secondNumber after) and mirror each character
 * into result, the text shown by showResult. Pressing equals, chaining a second operator, or the
 * sign button runs doOperator, which resolves trailing points and percents, computes through
 * MathUtil, and folds the answer back into firstNumber so input can continue from it. doDelete
 * trims the operands and result in step, and allClear restores the starting "0" state.
 */
package com.sellatia.cpa.ui.topic

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.util.MathUtil
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import java.math.BigDecimal

class CalculatorFragment : BaseFragment() {
    /**
     * Returns the layout whose view ids the listeners in initView look up; each call also records
     * a log entry and starts a timer.
     */
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:layoutId")
        MonitorTime.start()
        return R.layout.fragment_calculator
    }

    /**
     * Each symbol is a single character, and the same string is both stored in operator and
     * appended to result, so doDelete can remove a shown operator by deleting one character.
     */
    val OPERATOR_ADD: String
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:getOPERATOR_ADD")
            MonitorTime.start()
            return "+"
        }
    val OPERATOR_SUB: String
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:getOPERATOR_SUB")
            MonitorTime.start()
            return "-"
        }
    val OPERATOR_MUL: String
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:getOPERATOR_MUL")
            MonitorTime.start()
            return "x"
        }
    val OPERATOR_DIV: String
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:getOPERATOR_DIV")
            MonitorTime.start()
            return "÷"
        }
    val OPERATOR_PERCENT: String
        get() {
            LogSaveManager.getInstance()
                .record(Log.INFO, "/CalculatorFragment", "method:getOPERATOR_PERCENT")
            MonitorTime.start()
            return "%"
        }
    /**
     * The empty string means no operator is pending, which routes digits to firstNumber.
     */
    val OPERATOR_NULL: String
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:getOPERATOR_NULL")
            MonitorTime.start()
            return ""
        }

    /**
     * Text of the left operand, starting as "0" after allClear; after an evaluation it holds the
     * answer. It is changed in place with clear/append/insert, so every read goes through the
     * logging getter.
     */
    var firstNumber = StringBuilder()
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:getFirstNumber")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:setFirstNumber")
            MonitorTime.start()
            field = value
            MonitorTime.end(
                "com/sellatia/cpa/ui/topic/CalculatorFragment",
                "method:setFirstNumber"
            )
        }

    /**
     * Text of the right operand. Empty while an operator is pending means the operator was just
     * pressed, which onOperatorClick and the equals button test for.
     */
    var secondNumber = StringBuilder()
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:getSecondNumber")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:setSecondNumber")
            MonitorTime.start()
            field = value
            MonitorTime.end(
                "com/sellatia/cpa/ui/topic/CalculatorFragment",
                "method:setSecondNumber"
            )
        }

    /**
     * Text shown on screen, either the expression typed so far, e.g. "12+3", or the last computed
     * answer.
     */
    var result = StringBuilder()
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:getResult")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:setResult")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:setResult")
        }

    /**
     * Holds one of the OPERATOR_ constants; the field initializer calls the OPERATOR_NULL getter,
     * so it logs during construction.
     */
    var operator = OPERATOR_NULL
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:getOperator")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:setOperator")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:setOperator")
        }

    /**
     * Wires every button, then calls allClear last so state and display are set only after the
     * listeners exist.
     */
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:initView")
        MonitorTime.start()
        requireView().findViewById<TextView>(R.id.item_0).setOnClickListener {
            onNumberClick("0")
        }
        requireView().findViewById<TextView>(R.id.item_1).setOnClickListener {
            onNumberClick("1")
        }
        requireView().findViewById<TextView>(R.id.item_2).setOnClickListener {
            onNumberClick("2")
        }
        requireView().findViewById<TextView>(R.id.item_3).setOnClickListener {
            onNumberClick("3")
        }
        requireView().findViewById<TextView>(R.id.item_4).setOnClickListener {
            onNumberClick("4")
        }
        requireView().findViewById<TextView>(R.id.item_5).setOnClickListener {
            onNumberClick("5")
        }
        requireView().findViewById<TextView>(R.id.item_6).setOnClickListener {
            onNumberClick("6")
        }
        requireView().findViewById<TextView>(R.id.item_7).setOnClickListener {
            onNumberClick("7")
        }
        requireView().findViewById<TextView>(R.id.item_8).setOnClickListener {
            onNumberClick("8")
        }
        requireView().findViewById<TextView>(R.id.item_9).setOnClickListener {
            onNumberClick("9")
        }
        requireView().findViewById<ImageView>(R.id.item_point).setOnClickListener {
            if (operator == OPERATOR_NULL) {
                // If the operand already ends with a point, that point is removed here and
                // re-added by onNumberClick below, so repeated presses leave one trailing point; a
                // point earlier in the number ends the handler with no change.
                if (firstNumber.endsWith(".")) {
                    firstNumber.deleteCharAt(firstNumber.length - 1)
                    result.deleteCharAt(result.length - 1)
                } else if (firstNumber.contains(".")) {
                    return@setOnClickListener
                }
            } else {

                if (secondNumber.endsWith(".")) {
                    secondNumber.deleteCharAt(secondNumber.length - 1)
                    result.deleteCharAt(result.length - 1)
                } else if (secondNumber.contains(".")) {
                    return@setOnClickListener
                }
                // A point typed straight after an operator gives secondNumber a leading "0", e.g.
                // "5+." stores "0." there. result gets the same "0", so the display reads
                // "5+0.".
                if (secondNumber.isEmpty()) {
                    secondNumber.append("0")
                    result.append("0")
                }
            }

            // The point keeps a leading "0", since onNumberClick and addNumber clear a lone "0"
            // only for non-point input, so "0" becomes "0.".
            onNumberClick(".")
        }
        requireView().findViewById<ImageView>(R.id.item_add).setOnClickListener {
            onOperatorClick(OPERATOR_ADD)
        }
        requireView().findViewById<ImageView>(R.id.item_sub).setOnClickListener {
            onOperatorClick(OPERATOR_SUB)
        }
        requireView().findViewById<ImageView>(R.id.item_div).setOnClickListener {
            onOperatorClick(OPERATOR_DIV)
        }
        requireView().findViewById<ImageView>(R.id.item_mul).setOnClickListener {
            onOperatorClick(OPERATOR_MUL)
        }
        requireView().findViewById<TextView>(R.id.item_ac).setOnClickListener {
            allClear()
        }
        requireView().findViewById<ImageView>(R.id.item_sign).setOnClickListener {
            signNumber()
        }
        // The percent goes through the number path so it attaches to whichever operand is being
        // typed, handled by addPercent.
        requireView().findViewById<ImageView>(R.id.item_percent).setOnClickListener {
            onNumberClick(OPERATOR_PERCENT)
        }
        requireView().findViewById<ImageView>(R.id.item_equal).setOnClickListener {
            // Equals with no right operand drops the pending operator, so doOperator takes its
            // fallback branch and shows firstNumber alone, e.g. "5+" then equals shows "5".
            if (secondNumber.isEmpty()) {
                operator = OPERATOR_NULL
            }
            doOperator()
        }
        requireView().findViewById<ImageView>(R.id.iv_del).setOnClickListener {
            doDelete()
        }
        allClear()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:initView")
    }

    /**
     * 数字点击事件
     *
     * @param oper
     */
    private fun onNumberClick(oper: String) {
        // Appends the character to the current operand and the same character to result, keeping
        // result equal to the typed expression.
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:onNumberClick")
        MonitorTime.start()
        if (operator == OPERATOR_NULL) {
            addNumber(firstNumber, oper)
        } else {
            addNumber(secondNumber, oper)
        }
        // A lone "0" on screen is replaced by the first digit, e.g. "0" then "7" shows "7", but
        // "0" then "." shows "0.".
        if (oper != "." && result.toString() == "0") {
            result.clear()
        }
        addNumber(result, oper)
        showResult()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:onNumberClick")
    }

    /**
     * A lone "0" is cleared before any non-point input so numbers never keep a leading zero, e.g.
     * "0" then "4" gives "4".
     */
    private fun addNumber(sb: StringBuilder, oper: String) {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:addNumber")
        MonitorTime.start()
        if (oper != "." && sb.toString() == "0") {
            sb.clear()
        }
        if (oper == OPERATOR_PERCENT) {
            addPercent(sb)
        } else {
            // Keeps the percent sign last by inserting new characters before it, e.g. "5%" then
            // "3" gives "53%"; doOperator relies on the sign being the final character.
            if (sb.endsWith(OPERATOR_PERCENT)) {
                sb.insert(sb.length - 1, oper)
            } else {
                sb.append(oper)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:addNumber")
    }

    /**
     * 增加百分号
     * @param sb
     */
    private fun addPercent(sb: StringBuilder) {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:addPercent")
        MonitorTime.start()
        // A second percent press is ignored, so an operand holds at most one trailing "%".
        if (!sb.endsWith(OPERATOR_PERCENT)) {
            sb.append(OPERATOR_PERCENT)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:addPercent")
    }

    /**
     * 清空
     */
    private fun allClear() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:allClear")
        MonitorTime.start()
        // The operands and result restart as "0" and secondNumber as empty, the same state
        // initView sets up.
        firstNumber.clear()
        secondNumber.clear()
        result.clear()
        result.append("0")
        firstNumber.append("0")
        operator = OPERATOR_NULL
        showResult()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:allClear")
    }

    private fun doAdd() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:doAdd")
        MonitorTime.start()
        // The expression text in result is replaced wholly by the computed value; doOperator then
        // copies that value into firstNumber.
        val re = MathUtil.add(firstNumber.toString(), secondNumber.toString())
        result.clear()
        result.append(re)
        showResult()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:doAdd")
    }

    private fun doSub() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:doSub")
        MonitorTime.start()
        // Same shape as doAdd: firstNumber minus secondNumber, with result replaced by the answer.
        val sub = MathUtil.subtract(firstNumber.toString(), secondNumber.toString())
        result.clear()
        result.append(sub)
        showResult()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:doSub")
    }

    private fun doMul() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:doMul")
        MonitorTime.start()
        // Same shape as doAdd, multiplying the two operands.
        val mul = MathUtil.multiply(firstNumber.toString(), secondNumber.toString())
        result.clear()
        result.append(mul)
        showResult()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:doMul")
    }

    private fun doDiv() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:doDiv")
        MonitorTime.start()
        // Same shape as doAdd, dividing firstNumber by secondNumber; the outcome for a zero
        // divisor is whatever MathUtil.divide does.
        val div = MathUtil.divide(firstNumber.toString(), secondNumber.toString())
        result.clear()
        result.append(div)
        showResult()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:doDiv")
    }

    /**
     * Builds from the exact binary value of the double, so 0.1 becomes
     * 0.1000000000000000055511151231257827021181583404541015625; NaN or infinity throws, which is
     * caught and yields 0.
     */
    fun toBigDecimal(str: Double): BigDecimal {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:toBigDecimal")
        MonitorTime.start()
        var decimal = BigDecimal(0)
        try {
            decimal = BigDecimal(str)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return decimal
    }

    /**
     * Returns 0 when the text cannot be parsed, e.g. "" or "%", after printing the stack trace.
     */
    fun toBigDecimal(str: String): BigDecimal {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:toBigDecimal")
        MonitorTime.start()
        var decimal = BigDecimal(0)
        try {
            decimal = BigDecimal(str)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return decimal
    }

    /**
     * 符号按钮的点击事件
     */
    private fun signNumber() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:signNumber")
        MonitorTime.start()
        // Evaluates any pending operation first so the sign applies to the whole result, e.g.
        // "3+4" then sign gives -7. The value is negated as a decimal, so a fraction like 0.1
        // keeps its digits.
        doOperator()
        val d = firstNumber.toString()
        // An unparseable firstNumber is treated as 0, so the sign press then shows "0".
        val re = toBigDecimal(d).negate()
        firstNumber.clear()
        // toPlainString avoids exponent notation, e.g. a value "1E+3" is written "1000", so later
        // digit input extends an ordinary number.
        firstNumber.append(re.toPlainString())
        result.clear()
        // result is set to the negated operand so display and firstNumber agree, e.g. "-7".
        result.append(firstNumber)
        showResult()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:signNumber")
    }

    /**
     * =的时候
     */
    private fun doOperator() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:doOperator")
        MonitorTime.start()
        try {
            // A trailing point is dropped before computing, so "5." is evaluated as "5".
            if (firstNumber.endsWith(".")) {
                firstNumber.deleteCharAt(firstNumber.length - 1)
            }
            if (secondNumber.endsWith(".")) {
                secondNumber.deleteCharAt(secondNumber.length - 1)
            }
            //first判断是否以% 结束，判断是否计算
            if (firstNumber.endsWith(OPERATOR_PERCENT)) {
                firstNumber.deleteCharAt(firstNumber.length - 1)
                val div =
                    MathUtil.divide(firstNumber.toString(), "100")
                firstNumber.clear()
                firstNumber.append(div)
            }
            // The right operand's percent is applied to that operand alone: "200+10%" passes "10"
            // and "100" to MathUtil.divide, and that quotient, not a share of 200, is then added.
            if (secondNumber.endsWith(OPERATOR_PERCENT)) {
                secondNumber.deleteCharAt(secondNumber.length - 1)
                val div =
                    MathUtil.divide(secondNumber.toString(), "100")
                secondNumber.clear()
                secondNumber.append(div)
            }
            // Dispatches on the stored symbol; every branch leaves result holding the text that
            // becomes the next firstNumber.
            if (operator == OPERATOR_ADD) {
                doAdd()
            } else if (operator == OPERATOR_SUB) {
                doSub()
            } else if (operator == OPERATOR_MUL) {
                doMul()
            } else if (operator == OPERATOR_DIV) {
                doDiv()
            } else {
                // With no operator, result is reset to firstNumber, which also removes an operator
                // still shown, as the equals handler arranges.
                result.clear()
                result.append(firstNumber)
                showResult()
            }

            // The answer becomes the new left operand, so typing continues from it, e.g. "3+4"
            // equals, then "x2" equals computes 7 times 2.
            operator = OPERATOR_NULL
            firstNumber.clear()
            secondNumber.clear()
            firstNumber.append(result)
        } catch (e: Exception) {
            // Any exception is printed and swallowed; the reset above is then skipped, so the
            // operands keep whatever state they had when it was thrown.
            e.printStackTrace()
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:doOperator")
    }

    /**
     * 符号点击事件
     *
     * @param oper
     */
    private fun onOperatorClick(oper: String) {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:onOperatorClick")
        MonitorTime.start()
        // A pending operator is resolved first: with a right operand the expression is evaluated
        // ("3+4" then "x" shows "7x"); without one, doDelete removes the old operator from
        // operator and result ("5+" then "x" shows "5x").
        if (operator != OPERATOR_NULL) {
            if (secondNumber.isNotEmpty()) {
                doOperator()
            } else {
                doDelete()
            }
        }
        operator = oper
        // The new symbol is appended after the current result text, which at this point ends with
        // the left operand.
        result.append(oper)
        showResult()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:onOperatorClick")
    }

    /**
     * 回退
     */
    private fun doDelete() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:doDelete")
        MonitorTime.start()
        // Deletes from the most recently typed part first: the right operand, then the pending
        // operator, then the left operand.
        if (secondNumber.isNotEmpty()) {
            secondNumber.deleteCharAt(secondNumber.length - 1)
        } else if (operator != OPERATOR_NULL) {
            operator = OPERATOR_NULL

        } else if (firstNumber.length > 1) {
            firstNumber.deleteCharAt(firstNumber.length - 1)
        } else if (firstNumber.length == 1 && firstNumber.toString() != "0") {
            firstNumber.clear()
            firstNumber.append("0")
        }
        // result is trimmed by one character in step with the operand, because digits and
        // operators were appended to both one at a time; a single remaining character becomes "0".
        if (result.length > 1) {
            result.deleteCharAt(result.length - 1)
        } else if (result.length == 1 && result.toString() != "0") {
            result.clear()
            result.append("0")
        }
        showResult()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:doDelete")
    }

    /**
     * 刷新页面数据
     */
    private fun showResult() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:showResult")
        MonitorTime.start()
        // requireView throws if the fragment has no view, so this must only run while the view
        // exists, as the listeners and initView ensure.
        requireView().findViewById<EditText>(R.id.tv_result).setText(result)
        try {
            // Places the cursor after the last character; any exception from it is printed and
            // ignored.
            requireView().findViewById<EditText>(R.id.tv_result).setSelection(result.length)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:showResult")
    }

    override fun loadData() {
        // Has no work beyond the log entry and timing.
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:loadData")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/CalculatorFragment", "method:onDestroyView")
        MonitorTime.start()
        // The superclass call runs before the timer ends.
        super.onDestroyView()

        MonitorTime.end("com/sellatia/cpa/ui/topic/CalculatorFragment", "method:onDestroyView")
    }
}
