// Stand-in for the Bukkit API: the materials the plugin, its default config and its jobs name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

import standin.StandInBlockData;

/**
 * Each material's flags: a = air, b = a block, i = an item, u = does something when
 * used (right clicked), r = can be built into (replaceable). Stacks hold 64 unless given.
 */
public enum Material implements Keyed {
    // Air
    AIR("abir"),
    CAVE_AIR("abr"),
    VOID_AIR("abr"),
    // The ground and building blocks
    STONE("bi"),
    DIRT("bi"),
    GRASS_BLOCK("bi"),
    FARMLAND("bi"),
    BEDROCK("bi"),
    SAND("bi"),
    GRAVEL("bi"),
    COBBLESTONE("bi"),
    STONE_BRICKS("bi"),
    OAK_LOG("bi"),
    OAK_PLANKS("bi"),
    OAK_LEAVES("bi"),
    GLASS("bi"),
    OBSIDIAN("bi"),
    WHITE_WOOL("bi"),
    LIME_CONCRETE("bi"),
    RED_CONCRETE("bi"),
    GRAY_STAINED_GLASS_PANE("bi"),
    BARRIER("bi"),
    PISTON("bi"),
    STICKY_PISTON("bi"),
    TNT("bi"),
    IRON_DOOR("bi"),
    PISTON_HEAD("b"),
    // Plants
    SHORT_GRASS("bir"),
    TALL_GRASS("bir"),
    FERN("bir"),
    DEAD_BUSH("bir"),
    VINE("bir"),
    SNOW("bir"),
    OAK_SAPLING("bi"),
    WHEAT("bi"),
    DANDELION("bi"),
    POPPY("bi"),
    // Liquids and fire
    WATER("br"),
    LAVA("br"),
    FIRE("br"),
    SOUL_FIRE("br"),
    // Blocks that do something when used
    CHEST("biu"),
    TRAPPED_CHEST("biu"),
    BARREL("biu"),
    DISPENSER("biu"),
    DROPPER("biu"),
    HOPPER("biu"),
    FURNACE("biu"),
    CRAFTING_TABLE("biu"),
    LECTERN("biu"),
    NOTE_BLOCK("biu"),
    DRAGON_EGG("biu"),
    OAK_DOOR("biu"),
    OAK_TRAPDOOR("biu"),
    OAK_FENCE_GATE("biu"),
    ANVIL("biu"),
    ENCHANTING_TABLE("biu"),
    JUKEBOX("biu"),
    LEVER("biu"),
    STONE_BUTTON("biu"),
    OAK_BUTTON("biu"),
    REPEATER("biu"),
    COMPARATOR("biu"),
    // Small blocks
    TORCH("bi"),
    WALL_TORCH("b"),
    PLAYER_HEAD("bi"),
    PLAYER_WALL_HEAD("b"),
    // Signs
    OAK_SIGN("biu", 16),
    OAK_WALL_SIGN("bu"),
    OAK_HANGING_SIGN("biu", 16),
    OAK_WALL_HANGING_SIGN("bu"),
    SPRUCE_SIGN("biu", 16),
    SPRUCE_WALL_SIGN("bu"),
    SPRUCE_HANGING_SIGN("biu", 16),
    SPRUCE_WALL_HANGING_SIGN("bu"),
    BIRCH_SIGN("biu", 16),
    BIRCH_WALL_SIGN("bu"),
    BIRCH_HANGING_SIGN("biu", 16),
    BIRCH_WALL_HANGING_SIGN("bu"),
    JUNGLE_SIGN("biu", 16),
    JUNGLE_WALL_SIGN("bu"),
    JUNGLE_HANGING_SIGN("biu", 16),
    JUNGLE_WALL_HANGING_SIGN("bu"),
    ACACIA_SIGN("biu", 16),
    ACACIA_WALL_SIGN("bu"),
    ACACIA_HANGING_SIGN("biu", 16),
    ACACIA_WALL_HANGING_SIGN("bu"),
    DARK_OAK_SIGN("biu", 16),
    DARK_OAK_WALL_SIGN("bu"),
    DARK_OAK_HANGING_SIGN("biu", 16),
    DARK_OAK_WALL_HANGING_SIGN("bu"),
    MANGROVE_SIGN("biu", 16),
    MANGROVE_WALL_SIGN("bu"),
    MANGROVE_HANGING_SIGN("biu", 16),
    MANGROVE_WALL_HANGING_SIGN("bu"),
    CHERRY_SIGN("biu", 16),
    CHERRY_WALL_SIGN("bu"),
    CHERRY_HANGING_SIGN("biu", 16),
    CHERRY_WALL_HANGING_SIGN("bu"),
    BAMBOO_SIGN("biu", 16),
    BAMBOO_WALL_SIGN("bu"),
    BAMBOO_HANGING_SIGN("biu", 16),
    BAMBOO_WALL_HANGING_SIGN("bu"),
    CRIMSON_SIGN("biu", 16),
    CRIMSON_WALL_SIGN("bu"),
    CRIMSON_HANGING_SIGN("biu", 16),
    CRIMSON_WALL_HANGING_SIGN("bu"),
    WARPED_SIGN("biu", 16),
    WARPED_WALL_SIGN("bu"),
    WARPED_HANGING_SIGN("biu", 16),
    WARPED_WALL_HANGING_SIGN("bu"),
    // Items
    BLAZE_ROD("i"),
    ARROW("i"),
    PAPER("i"),
    CLOCK("i"),
    EMERALD("i"),
    DIAMOND("i"),
    IRON_INGOT("i"),
    GOLD_INGOT("i"),
    GOLD_NUGGET("i"),
    STICK("i"),
    BOOK("i"),
    WHEAT_SEEDS("i"),
    LIME_DYE("i"),
    GRAY_DYE("i"),
    BONE_MEAL("i"),
    FIRE_CHARGE("i"),
    END_CRYSTAL("i"),
    ITEM_FRAME("i"),
    GLOW_ITEM_FRAME("i"),
    PAINTING("i"),
    HONEYCOMB("i"),
    WIND_CHARGE("i"),
    INK_SAC("i"),
    GLOW_INK_SAC("i"),
    LEAD("i"),
    GLASS_BOTTLE("i"),
    ENDER_PEARL("i", 16),
    ARMOR_STAND("i", 16),
    BUCKET("i", 16),
    WATER_BUCKET("i", 1),
    LAVA_BUCKET("i", 1),
    FLINT_AND_STEEL("i", 1),
    SHEARS("i", 1),
    BRUSH("i", 1),
    POTION("i", 1),
    SPLASH_POTION("i", 1),
    // Tools
    WOODEN_HOE("i", 1),
    STONE_HOE("i", 1),
    IRON_HOE("i", 1),
    GOLDEN_HOE("i", 1),
    DIAMOND_HOE("i", 1),
    NETHERITE_HOE("i", 1),
    WOODEN_AXE("i", 1),
    STONE_AXE("i", 1),
    IRON_AXE("i", 1),
    GOLDEN_AXE("i", 1),
    DIAMOND_AXE("i", 1),
    NETHERITE_AXE("i", 1),
    WOODEN_SHOVEL("i", 1),
    STONE_SHOVEL("i", 1),
    IRON_SHOVEL("i", 1),
    GOLDEN_SHOVEL("i", 1),
    DIAMOND_SHOVEL("i", 1),
    NETHERITE_SHOVEL("i", 1),
    // Boats
    OAK_BOAT("i", 1),
    OAK_CHEST_BOAT("i", 1),
    SPRUCE_BOAT("i", 1),
    SPRUCE_CHEST_BOAT("i", 1),
    BIRCH_BOAT("i", 1),
    BIRCH_CHEST_BOAT("i", 1),
    JUNGLE_BOAT("i", 1),
    JUNGLE_CHEST_BOAT("i", 1),
    ACACIA_BOAT("i", 1),
    ACACIA_CHEST_BOAT("i", 1),
    DARK_OAK_BOAT("i", 1),
    DARK_OAK_CHEST_BOAT("i", 1),
    MANGROVE_BOAT("i", 1),
    MANGROVE_CHEST_BOAT("i", 1),
    CHERRY_BOAT("i", 1),
    CHERRY_CHEST_BOAT("i", 1),
    BAMBOO_RAFT("i", 1),
    BAMBOO_CHEST_RAFT("i", 1),
    // Minecarts
    MINECART("i", 1),
    CHEST_MINECART("i", 1),
    FURNACE_MINECART("i", 1),
    HOPPER_MINECART("i", 1),
    TNT_MINECART("i", 1),
    COMMAND_BLOCK_MINECART("i", 1),
    // Spawn eggs
    PIG_SPAWN_EGG("i"),
    COW_SPAWN_EGG("i"),
    SHEEP_SPAWN_EGG("i"),
    CHICKEN_SPAWN_EGG("i"),
    ZOMBIE_SPAWN_EGG("i"),
    CREEPER_SPAWN_EGG("i"),
    SKELETON_SPAWN_EGG("i"),
    VILLAGER_SPAWN_EGG("i");

    private final String flags;
    private final int maxStackSize;
    private final NamespacedKey key;

    Material(String flags) {
        this(flags, 64);
    }

    Material(String flags, int maxStackSize) {
        this.flags = flags;
        this.maxStackSize = maxStackSize;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public boolean isAir() {
        return flags.indexOf('a') >= 0;
    }

    public boolean isBlock() {
        return flags.indexOf('b') >= 0;
    }

    public boolean isItem() {
        return flags.indexOf('i') >= 0;
    }

    public boolean isInteractable() {
        return flags.indexOf('u') >= 0;
    }

    public boolean isReplaceable() {
        return flags.indexOf('r') >= 0;
    }

    /** This server has no legacy materials. */
    public boolean isLegacy() {
        return false;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** The block's default data; refused for a material that isn't a block. */
    public BlockData createBlockData() {
        return StandInBlockData.of(this);
    }

    /**
     * The material of that name, ignoring case, a minecraft: prefix and spaces for underscores;
     * null for none.
     */
    public static Material matchMaterial(String name) {
        // The name is lowercased before the prefix check, so MINECRAFT:STONE gives STONE here,
        // while Bukkit checks the prefix as typed and returns null; a null name throws
        // NullPointerException here rather than Bukkit's IllegalArgumentException.
        String filtered = name.trim().toLowerCase(Locale.ROOT);
        if (filtered.startsWith(NamespacedKey.MINECRAFT + ":")) {
            filtered = filtered.substring(NamespacedKey.MINECRAFT.length() + 1);
        }
        // Only single spaces become underscores and nothing is removed, so "stone!" gives null
        // here; Bukkit turns each run of whitespace into one underscore and drops other non-word
        // characters, which gives STONE.
        filtered = filtered.replace(' ', '_').toUpperCase(Locale.ROOT);
        for (Material material : values()) {
            if (material.name().equals(filtered)) {
                return material;
            }
        }
        return null;
    }
}
