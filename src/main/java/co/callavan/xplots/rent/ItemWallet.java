/*
 * Uses a configured item as the currency. Every amount is rounded up to whole items. `has` and
 * `take` count the matching stacks in the storage slots, and `take` only removes items after the
 * total is known to cover the price. `give` builds stacks carrying the configured name and model
 * data, so `matches` accepts them back as currency. Overflow is dropped at the player's feet.
 */
package co.callavan.xplots.rent;

import co.callavan.xplots.config.XPConfig;

import java.util.function.Supplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Pays with a configured item taken from the player's inventory.
 */
final class ItemWallet implements Wallet {

    /**
     * The supplier is read on every call, so a config reload changes the currency without
     * rebuilding the wallet.
     */
    private final Supplier<XPConfig.ItemCurrency> settings;

    ItemWallet(Supplier<XPConfig.ItemCurrency> settings) {
        this.settings = settings;
    }

    @Override
    public boolean ready() {
        // Paying needs no outside service, so this wallet can always be used.
        return true;
    }

    @Override
    public boolean has(Player player, double amount) {
        return count(player.getInventory(), settings.get()) >= whole(amount);
    }

    @Override
    public boolean take(Player player, double amount) {
        XPConfig.ItemCurrency currency = settings.get();
        int remaining = whole(amount);
        PlayerInventory inventory = player.getInventory();
        // Checks the whole amount before changing anything, so a short inventory loses no items.
        if (count(inventory, currency) < remaining) {
            return false;
        }
        // Works on the array and writes it back in one call at the end. Slots are emptied front to
        // back until the price is covered.
        ItemStack[] contents = inventory.getStorageContents();
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            ItemStack stack = contents[i];
            if (!matches(stack, currency)) {
                continue;
            }
            int used = Math.min(remaining, stack.getAmount());
            remaining -= used;
            stack.setAmount(stack.getAmount() - used);
            // A stack used up to zero becomes an empty slot.
            contents[i] = stack.getAmount() <= 0 ? null : stack;
        }
        inventory.setStorageContents(contents);
        return true;
    }

    @Override
    public void give(Player player, double amount) {
        // Rounds down, unlike `whole`, which rounds up. A refund of 2.5 gives 2 items, and
        // anything below 1 gives nothing.
        int remaining = (int) Math.floor(amount);
        if (remaining <= 0) {
            return;
        }
        XPConfig.ItemCurrency currency = settings.get();
        ItemStack stack = new ItemStack(currency.material());
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            if (!currency.name().isBlank()) {
                meta.displayName(Component.text(currency.name()).decoration(TextDecoration.ITALIC, false));
            }
            if (currency.customModelData() != 0) {
                meta.setCustomModelData(currency.customModelData());
            }
            stack.setItemMeta(meta);
        }
        // Gives at most one full stack per add. For example, 100 items with a maximum stack of 64
        // go out as 64, then 36.
        int stackSize = stack.getMaxStackSize();
        while (remaining > 0) {
            ItemStack next = stack.clone();
            next.setAmount(Math.min(stackSize, remaining));
            remaining -= next.getAmount();
            // A full inventory doesn't eat a refund.
            player.getInventory().addItem(next).values().forEach(
                dropped -> player.getWorld().dropItemNaturally(player.getLocation(), dropped));
        }
    }

    @Override
    public String format(double amount) {
        // Shows the rounded-up count, which is what `take` would remove.
        return XPConfig.amount(settings.get(), whole(amount));
    }

    /**
     * A tenth of an item is not a thing. A price of 2.5 costs you three.
     */
    private static int whole(double amount) {
        // Subtracting 1e-9 keeps floating-point noise from costing an extra item. 3.0000000001
        // costs 3 and 2.5 costs 3. Amounts of zero or less cost 0, and huge amounts are capped at
        // Integer.MAX_VALUE.
        return amount <= 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, Math.ceil(amount - 1e-9));
    }

    private static int count(PlayerInventory inventory, XPConfig.ItemCurrency currency) {
        int total = 0;
        for (ItemStack stack : inventory.getStorageContents()) {
            if (matches(stack, currency)) {
                total += stack.getAmount();
            }
        }
        return total;
    }

    /**
     * A plain item must not pay for a custom-named currency.
     */
    static boolean matches(ItemStack stack, XPConfig.ItemCurrency currency) {
        // Null slots and other materials never count.
        if (stack == null || stack.getType() != currency.material()) {
            return false;
        }
        // With no name or model data configured, any stack of the material counts.
        if (currency.name().isBlank() && currency.customModelData() == 0) {
            return true;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return false;
        }
        if (!currency.name().isBlank()) {
            if (!meta.hasDisplayName()) {
                return false;
            }
            // Compares plain text with styling removed, ignoring case and surrounding spaces. So
            // the non-italic name that `give` sets still matches.
            String plain = PlainTextComponentSerializer.plainText().serialize(meta.displayName()).strip();
            if (!plain.equalsIgnoreCase(currency.name().strip())) {
                return false;
            }
        }
        // A model data value of 0 means unset. Any other value must be present on the item and
        // equal.
        return currency.customModelData() == 0
            || (meta.hasCustomModelData() && meta.getCustomModelData() == currency.customModelData());
    }
}
