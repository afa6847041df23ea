/*
 * Result of submitting a flight change: the order's id and number, plus one entry per change set
 * giving its id and change number.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

public class ChangeOrderBean implements Serializable {
    public boolean success;
    public Result result;

    public static class Result {
        public int id;
        public String orderNo;
        public List<FltChangeSetPay> fltChangeSets;
    }

    public static class FltChangeSetPay {
        public int fltChangeId;
        public String changeNo;
    }
}
