/*
 * Pairs a chosen flight date with a suggested one, as strings.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 航班日期相关Bean
 *
 */
public class FlightDateBean implements Serializable {
    public String datetime; // 用户选择的航班日期
    public String suggestDatetime; // 建议的航班日期
}
