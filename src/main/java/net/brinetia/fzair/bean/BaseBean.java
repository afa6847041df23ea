package net.brinetia.fzair.bean;

import java.io.Serializable;

//基类,存放通用字段
public class BaseBean implements Serializable {
    /**
     * 请求是否成功
     */
    public boolean success;
    /**
     * 错误码
     */
    public String errorCode;
    /**
     * 错误信息
     */
    public String errorMsg;
}
