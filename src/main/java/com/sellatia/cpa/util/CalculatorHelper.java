/*
 * Holds state for a calculator: two BigDecimal operands starting at zero, the four operator
 * symbols and a result TextView. The constructor is private, so instances come only from
 * newInstance.
 */
package com.sellatia.cpa.util;

import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 计算器
 */
class CalculatorHelper {

    BigDecimal firstNumber = new BigDecimal(0);
    BigDecimal secondNumber = new BigDecimal(0);

    public static final String OPERATOR_ADD = "+";

    public static final String OPERATOR_SUB = "-";

    public static final String OPERATOR_MUL = "x";

    public static final String OPERATOR_DIV = "÷";

    private CalculatorHelper() {
    }

    public static CalculatorHelper newInstance(){
        return new CalculatorHelper();
    }

    TextView view;

    public void bindResultView(TextView resultView) {
        view = resultView;
    }



}
