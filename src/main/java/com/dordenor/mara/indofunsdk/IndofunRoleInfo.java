package com.dordenor.mara.indofunsdk;

public class IndofunRoleInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId = "indofun";
    public String serverName = "indofun";

    public IndofunRoleInfo(String roleId, String roleName, String roleLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }
}
