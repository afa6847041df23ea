/*
 * Holds one seat-map cell: seat number, status string and an on-screen selection flag. status has
 * a getter but no setter in this class.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 座位图中的一格：座位号与状态（ENABLED 可选、SELECTED 已占、DISABLED/X/E 不可选、= 过道）
 */
public class SeatInfo implements Serializable {
    private String seatNo;
    private String status;
    private boolean flag;// 界面选中状态

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getStatus() {
        return status;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
