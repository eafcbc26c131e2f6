/*
 * Immutable holder of the role a game reports through setRoleData; nothing is checked, so any
 * field may be null.
 */
package com.quavavia.sdklib.open.reqinfo;

/**
 * The game's current role.
 */
public class RoleInfoReq {
    private final String roleId;
    private final String roleName;
    private final String serverId;

    public RoleInfoReq(String roleId, String roleName, String serverId) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        // A null field prints as the word null through string concatenation, as in roleId=null.
        return "roleId=" + roleId + " roleName=" + roleName + " serverId=" + serverId;
    }
}
