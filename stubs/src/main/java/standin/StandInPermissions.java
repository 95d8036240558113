// Stand-in for the Paper server: the permissions of one player or the console; they delegate here.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public final class StandInPermissions implements Permissible {

    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private volatile boolean op;

    public StandInPermissions(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String name) {
        Boolean set = values(false).get(name.toLowerCase());
        if (set != null) {
            return set;
        }
        Permission registered = Bukkit.getPluginManager().getPermission(name);
        return (registered == null ? Permission.DEFAULT_PERMISSION : registered.getDefault()).getValue(op);
    }

    @Override
    public synchronized PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        // A disabled plugin is accepted here; Paper throws IllegalArgumentException for one.
        PermissionAttachment attachment = new PermissionAttachment(plugin);
        attachment.setPermission(name, value);
        attachments.add(attachment);
        return attachment;
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return values(true).entrySet().stream()
                .map(entry -> new PermissionAttachmentInfo(entry.getKey(), entry.getValue()))
                .collect(Collectors.toSet());
    }

    /** Name to value: the registered defaults that give true (when asked), then each attachment over them. */
    private synchronized Map<String, Boolean> values(boolean defaults) {
        Map<String, Boolean> values = new LinkedHashMap<>();
        if (defaults) {
            for (Permission permission : ((StandInPluginManager) Bukkit.getPluginManager()).permissions()) {
                if (permission.getDefault().getValue(op)) {
                    values.put(permission.getName().toLowerCase(), true);
                }
            }
        }
        // Child permissions are not expanded, unlike the server, which also grants the children of
        // each name set here.
        attachments.forEach(attachment -> values.putAll(attachment.getPermissions()));
        return values;
    }
}
