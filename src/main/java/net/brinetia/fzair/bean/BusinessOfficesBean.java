/*
 * Pairs an office's name with its descriptive content, as public fields that also have matching
 * getters and setters.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 业务办理网点Bean
 *
 */
public class BusinessOfficesBean implements Serializable {
    // 办登记牌处名称
    public String officeName;
    // 办登记牌处内容
    public String officeContent;

    /**
     * The only constructor, so every instance needs both values up front; null is stored as given.
     */
    public BusinessOfficesBean(String officeName, String officeContent) {
        super();
        this.officeName = officeName;
        this.officeContent = officeContent;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getOfficeContent() {
        return officeContent;
    }

    public void setOfficeContent(String officeContent) {
        this.officeContent = officeContent;
    }

}
