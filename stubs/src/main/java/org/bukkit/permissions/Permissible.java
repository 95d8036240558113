// Stand-in for the Bukkit API: something that has permissions (a player, the console).
package org.bukkit.permissions;

import java.util.Set;

import org.bukkit.plugin.Plugin;

public interface Permissible {

    boolean isOp();

    void setOp(boolean op);

    /** Set by an attachment (the latest wins), else the registered default (OP for one never registered). */
    boolean hasPermission(String name);

    PermissionAttachment addAttachment(Plugin plugin, String name, boolean value);

    /** What attachments set, and the registered permissions whose default gives this one true. */
    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
