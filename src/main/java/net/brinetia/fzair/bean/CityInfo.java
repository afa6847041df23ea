/*
 * Plain data holder for one city or airport entry, with no validation or logic; fields start as
 * null, false or 0 and setters store whatever they are given.
 */
package net.brinetia.fzair.bean;

/**
 * 城市（机场）信息，保存在本地数据库 fzair.db 的 CityInfo 表中
 */
public class CityInfo {
    private int id;
    private String code;
    private String code4;
    private String cityName;
    private String cityJianPin;
    private String cityPinYin;
    private boolean hotCity;
    private String name;
    private String orderStr;
    private String hisDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCode4(String code4) {
        this.code4 = code4;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityJianPin(String cityJianPin) {
        this.cityJianPin = cityJianPin;
    }

    public String getCityPinYin() {
        return cityPinYin;
    }

    public void setCityPinYin(String cityPinYin) {
        this.cityPinYin = cityPinYin;
    }

    public boolean isHotCity() {
        return hotCity;
    }

    public void setHotCity(boolean hotCity) {
        this.hotCity = hotCity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderStr() {
        return orderStr;
    }

    public void setOrderStr(String orderStr) {
        this.orderStr = orderStr;
    }

    public String getHisDate() {
        return hisDate;
    }

    public void setHisDate(String hisDate) {
        this.hisDate = hisDate;
    }
}
