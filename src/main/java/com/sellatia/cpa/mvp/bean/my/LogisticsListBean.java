/*
 * Serializable logistics entry for an order: order number, courier code, object name and tracking
 * data. getCompany turns the stored courier code into a display name. ExpressInfo holds the
 * tracking result with its list of trace steps.
 */
package com.sellatia.cpa.mvp.bean.my;

import java.io.Serializable;
import java.util.List;

public class LogisticsListBean implements Serializable {

    public ExpressInfo expressInfo;
    public String orderNum;
    public long id;
    public long updateTime;
    public String company;
    public String objectName;

    // Maps the courier code to its display name
    public String getCompany() {
        // A null code skips every match and falls through to the default name.
        if (company != null) {
            // The trim is written back into the field, so calling this getter changes the stored
            // value. For example " sf " becomes "sf" and then matches SF, because each check
            // ignores case.
            company = company.trim();
            if ("SF".equalsIgnoreCase(company)) {
                return "顺丰速运";
            } else if ("HTKY".equalsIgnoreCase(company)) {
                return "百世快递";
            } else if ("ZTO".equalsIgnoreCase(company)) {
                return "中通快递";
            } else if ("STO".equalsIgnoreCase(company)) {
                return "申通快递";
            } else if ("YTO".equalsIgnoreCase(company)) {
                return "圆通速递";
            } else if ("YD".equalsIgnoreCase(company)) {
                return "韵达速递";
            } else if ("YZPY".equalsIgnoreCase(company)) {
                return "邮政快递包裹";
            } else if ("EMS".equalsIgnoreCase(company)) {
                return "EMS";
            } else if ("HHTT".equalsIgnoreCase(company)) {
                return "天天快递";
            } else if ("JD".equalsIgnoreCase(company)) {
                return "京东快递";
            } else if ("UC".equalsIgnoreCase(company)) {
                return "优速快递";
            } else if ("DBL".equalsIgnoreCase(company)) {
                return "德邦快递";
            } else if ("ZJS".equalsIgnoreCase(company)) {
                return "宅急送";
            } else if ("TNT".equalsIgnoreCase(company)) {
                return "TNT快递";
            } else if ("UPS".equalsIgnoreCase(company)) {
                return "UPS";
            } else if ("DHL".equalsIgnoreCase(company)) {
                return "DHL";
            } else if ("FEDEX".equalsIgnoreCase(company)) {
                return "FEDEX联邦(国内件）";
            } else if ("FEDEX_GJ".equalsIgnoreCase(company)) {
                return "FEDEX联邦(国际件）";
            }
        }
        // Reached for null or any code not in the list above, such as "XYZ".
        return "其他快递公司";
    }

    /**
     * Non-static inner class, so each instance needs an enclosing LogisticsListBean, and
     * serializing one also writes that outer instance.
     */
    public class ExpressInfo implements Serializable {

        public String EBusinessID;
        public boolean Success;
        public String LogisticCode;
        public String ShipperCode;
        public String State;
        public String StateEx;
        public String Location;
        /**
         * This list and the next differ only in the case of their first letter. They are separate
         * fields, and either may be null.
         */
        public List<Traces> Traces;
        public List<Traces> traces;
    }


    /**
     * Static, so it can be created without an outer instance.
     */
    public static class Traces implements Serializable {

        public String AcceptTime;
        public String AcceptStation;
        public String Action;
        public String Location;

    }

}
