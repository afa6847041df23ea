/*
 * Version-check response: a success flag, an error code and a result holding the new version's
 * name, download link, notes and a force-update flag.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 *版本升级信息
 */
public class CheckVersionBean implements Serializable {

    public boolean success;
    public String errorCode;
    public VersionBean result;
    public class VersionBean  implements Serializable {

        public String name;
        public String downloadUrl;
        public String version;
        public String content;
        public boolean updateForce;
    }

}
