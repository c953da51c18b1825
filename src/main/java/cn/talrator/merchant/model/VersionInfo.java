/*
 * Reply to an update check; is_update and force are int flags, and url and content are strings.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    public int is_update;
    public String url;
    public String content;
    public int force;
}
