/*
 * Carries a game role's server id and name, role id and name, VIP, level, party name, type, data
 * and ext, all as plain strings. The accessors store and return values without validation or
 * conversion. Numeric-looking values such as VIP and level therefore stay as whatever text the
 * caller passed. Every field is null until its setter is called.
 */
package com.velritec.fgsdk.module.gamerole;

/**
 * 游戏角色信息
 */
public class GameRoleInfo {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * VIP and level are strings, not numbers, so "10" and "010" stay distinct and no range is
     * enforced.
     */
    private String vip;
    private String level;
    private String partyName;
    private String type;
    private String data;
    private String ext;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
