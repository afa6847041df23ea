/*
 * Insurance order response: result wraps a list of orders, each with payment and insurance status,
 * flight date, route names and a list of policyholders with their policy numbers.
 */
package net.brinetia.fzair.bean;

import java.util.List;

/**
 * 保险订单
 *
 *
 */
public class InsuranceOrderedBean extends BaseBean {

    public InsuranceResults result;

    /**
     * Holds a single policyholder where InsureResults holds a list; result is typed through
     * InsuranceResults, which uses InsureResults.
     */
    public static class InsureResult {
        public String paidStatus;
        public String insureOrderNum;
        public InsurePolicyholderResult insurePolicyholderResult;
        public String insureStatus;
        public String flightDate;
        public String depName;
        public String arrName;

    }

    public class InsuranceResults {

        public List<InsureResults> insureResults;

    }


    public class InsurePolicyholderResult {

        public String name;
        public String paidStatus;
        public String insureStatus;
        public String policyNum;
    }


    public class InsureResults {
        public String insureOrderNum;
        public String paidStatus;
        public List<InsurePolicyholderResult> insurePolicyholderResults;
        public String insureStatus;
        public String flightDate;
        public String depName;
        public String arrName;
    }
}
