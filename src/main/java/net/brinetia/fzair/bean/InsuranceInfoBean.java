/*
 * Insurance product list response; each product carries an amount, an int flightType, a type code
 * and name, a count, a remark and an explanation.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 保险产品信息
 *
 */

public class InsuranceInfoBean extends BaseBean {
    public InsuranceInfo result;

    public class InsuranceInfo implements Serializable {

        public List<insureProduct> insureProducts;

    }

    public class insureProduct implements Serializable {

        public String amount;
        public int flightType;
        public String insureTCode;
        public String insureTName;
        public String num;
        public String remark;
        public String explain;

    }
}
