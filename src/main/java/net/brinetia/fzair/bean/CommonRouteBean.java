package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonRouteBean implements Serializable {
    /**
     * Starts as an empty list, never null, so it can be iterated without a check.
     */
    public List<CommonRoute> commonRouteList = new ArrayList<CommonRoute>();

    /**
     * Static and Serializable, so the outer bean can be serialized together with its list.
     */
    public static class CommonRoute implements Serializable {
        public String depCode; // 起飞机场代码
        public String arrCode; // 到达机场代码
        public String depCity; // 起飞机场名字
        public String arrCity; // 到达机场名字
    }
}
