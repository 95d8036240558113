// Stand-in for the Paper server: a player, whose messages, menus and teleports are printed as
// "[name] ...".
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public final class StandInPlayer extends StandInEntity implements Player {

    private final StandInServer server;
    private final String name;
    private final StandInPermissions permissions;
    private final StandInInventory.OfPlayer inventory = new StandInInventory.OfPlayer(this);
    private final Inventory crafting = new StandInInventory(this, 5, Component.text("Crafting"));
    /** The menu open, or null. */
    private Inventory open;
    private volatile boolean sneaking;
    private long particles;

    /** A player with the offline-mode id of the name, standing there; the console's join puts it online. */
    public StandInPlayer(StandInServer server, String name, Location at, boolean op) {
        super(StandInServer.offlineId(name), at);
        this.server = server;
        this.name = name;
        this.permissions = new StandInPermissions(op);
    }

    /** An item as a line: its name or material, its amount, then its lore. */
    public static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(meta != null && meta.hasDisplayName()
                ? plain(meta.displayName()) : item.getType().name());
        if (item.getAmount() != 1) {
            text.append(" x").append(item.getAmount());
        }
        if (meta != null && meta.lore() != null) {
            meta.lore().forEach(line -> text.append(" | ").append(plain(line)));
        }
        return text.toString();
    }

    private static String plain(Component text) {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }

    private void print(String text) {
        server.out().println("[" + name + "] " + text);
    }

    /** Prints the slots that hold something, skipping those whose tooltip is hidden (filler). */
    public void printSlots(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.getItemMeta().isHideTooltip()) {
                server.out().println("  " + slot + ": " + describe(item));
            }
        }
    }

    // ---- What the console changes and reads

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** How many particles this player has been shown. */
    public long particles() {
        return particles;
    }

    /** The menu open, or null. */
    public Inventory menu() {
        return open;
    }

    // ---- Chat

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public void sendMessage(Component message) {
        print(plain(message));
    }

    /** An empty action bar only clears it and prints nothing. */
    @Override
    public void sendActionBar(Component message) {
        String text = plain(message);
        if (!text.isEmpty()) {
            print("(action bar) " + text);
        }
    }

    // ---- Place

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is called, so no handler can cancel or change the move, unlike
        // Paper.
        boolean moved = super.teleport(to);
        if (moved) {
            print("(teleport) " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
            ((StandInWorld) to.getWorld()).loadAround(to);
        }
        return moved;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data) {
        particles += count;
    }

    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                                  double offsetX, double offsetY, double offsetZ, T data) {
        particles += count;
    }

    // ---- Inventory and menus

    @Override
    public StandInInventory.OfPlayer getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory menu) {
        // No InventoryOpenEvent is called and the menu already open gets no InventoryCloseEvent,
        // as both do on Paper.
        open = menu;
        print("(menu) " + plain(((StandInInventory) menu).title()));
        printSlots(menu);
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        if (open != null) {
            // No InventoryCloseEvent is called here, unlike Paper.
            open = null;
            print("(menu closed)");
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        return new View(open != null ? open : crafting, inventory, this);
    }

    private record View(Inventory getTopInventory, Inventory getBottomInventory, HumanEntity getPlayer)
            implements InventoryView {
    }

    // ---- Who it is

    @Override
    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(getUniqueId());
    }

    @Override
    public boolean canSee(Player other) {
        // Gives true even for a player hidden with hidePlayer, unlike Paper.
        return true;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return new StandInProfile(getUniqueId(), name);
    }

    // ---- Permissions

    @Override
    public boolean isOp() {
        return permissions.isOp();
    }

    @Override
    public void setOp(boolean op) {
        permissions.setOp(op);
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.hasPermission(node);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String node, boolean value) {
        return permissions.addAttachment(plugin, node, value);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.getEffectivePermissions();
    }
}
