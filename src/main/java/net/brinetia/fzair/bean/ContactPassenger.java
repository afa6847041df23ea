/*
 * Holds one frequent contact (name and mobile) with an int id and a flag, as a plain Serializable
 * bean with a getter and setter per field.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 常用联系人，存于手机本地数据库（xUtils DbUtils 实体，id 为自增主键）
 */
public class ContactPassenger implements Serializable {
    private int id;
    private String name;
    private String mobile;
    private boolean flag;// 界面选中状态

    public ContactPassenger() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        // Prints id, name and mobile but not flag, so two contacts that differ only in selection
        // print the same.
        return "ContactPassenger{id=" + id + ", name=" + name + ", mobile=" + mobile + "}";
    }
}
