/*
 * Holds a check-in city name with its time setting as a plain string; the constructor requires
 * both, and the public fields and the getters and setters are two routes to the same data.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 选择办理值机所在的城市
 *
 */
public class CheckInCityBean implements Serializable {
    // 城市名称
    public String cityName;
    // 时间设置
    public String manageTime;

    public CheckInCityBean(String cityName, String manageTime) {
        super();
        this.cityName = cityName;
        this.manageTime = manageTime;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getManageTime() {
        return manageTime;
    }

    public void setManageTime(String manageTime) {
        this.manageTime = manageTime;
    }

}
