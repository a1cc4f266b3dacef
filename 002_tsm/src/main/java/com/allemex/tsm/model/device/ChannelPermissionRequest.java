/*
 * Pairs an int permission with a string map of parameters. With no Jackson annotations, any JSON
 * names come from the getters, and the setter stores the map reference as passed.
 */
package com.allemex.tsm.model.device;

import java.util.Map;

public class ChannelPermissionRequest {

    protected int permission;
    protected Map<String,String> parameter;

    public int getPermission() {
        return permission;
    }

    public Map<String, String> getParameter() {
        return parameter;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setParameter(Map<String, String> parameter) {
        this.parameter = parameter;
    }
}
