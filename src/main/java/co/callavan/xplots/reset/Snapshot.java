package co.callavan.xplots.reset;

import co.callavan.xplots.model.Box;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * A plot's blocks, stored as a palette of distinct block data and an index
 * into that palette for every block.
 *
 * @param width width of the area in blocks
 * @param height height of the area in blocks
 * @param depth depth of the area in blocks
 * @param palette the distinct block data, as block data strings
 * @param indices palette index for every block, ordered by y, then z, then x
 */
public record Snapshot(int width, int height, int depth, List<String> palette, int[] indices) {
    // Version of the encoded format.
    private static final int VERSION = 1;

    /**
     * Reads every block of the area in its world.
     * @param world the world to read from
     * @param box the area to capture
     * @return the snapshot
     */
    public static Snapshot capture(World world, Box box) {
        // This throws ArithmeticException if the volume doesn't fit in an int.
        int[] indices = new int[Math.toIntExact(box.volume())];
        // Equal block data shares one palette entry. Entries are numbered in the order they are
        // first seen.
        Map<BlockData, Integer> seen = new HashMap<>();
        List<String> palette = new ArrayList<>();

        int i = 0;
        // The y, z, x nesting fixes the order of indices. Restore's coordinate arithmetic relies
        // on that order.
        for (int y = box.minY(); y <= box.maxY(); y++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int x = box.minX(); x <= box.maxX(); x++) {
                    BlockData data = world.getBlockData(x, y, z);
                    Integer index = seen.get(data);
                    if (index == null) {
                        index = palette.size();
                        seen.put(data, index);
                        palette.add(data.getAsString());
                    }

                    indices[i++] = index;
                }
            }
        }

        return new Snapshot(box.width(), box.height(), box.depth(), palette, indices);
    }

    /**
     * Encodes the snapshot as a deflate-compressed byte array.
     * @return the encoded bytes
     */
    public byte[] encode() {
        var out = new ByteArrayOutputStream(256);
        // Closing the stream finishes the deflate output. The bytes are read only after the try
        // block, so they are complete.
        try (var stream = new DataOutputStream(new DeflaterOutputStream(out))) {
            stream.writeByte(VERSION);
            stream.writeInt(width);
            stream.writeInt(height);
            stream.writeInt(depth);

            writeVarInt(stream, palette.size());
            for (String data : palette) {
                // writeUTF limits each entry to 65535 bytes of modified UTF-8.
                stream.writeUTF(data);
            }

            for (int index : indices) {
                writeVarInt(stream, index);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e); // writing to memory doesn't fail
        }

        return out.toByteArray();
    }

    /**
     * Decodes a snapshot produced by {@link #encode}.
     * @param bytes the encoded bytes
     * @return the snapshot
     * @throws IOException if the data is corrupt or of an unknown version
     */
    public static Snapshot decode(byte[] bytes) throws IOException {
        try (var stream = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(bytes)))) {
            int version = stream.readUnsignedByte();
            // Only this exact version is accepted.
            if (version != VERSION) {
                throw new IOException("snapshot version " + version + " is newer than this xPlots");
            }

            int width = stream.readInt();
            int height = stream.readInt();
            int depth = stream.readInt();
            // The product is taken in long, so large header values can't overflow before the
            // check. The 16,000,000 cap keeps the int cast below exact. For example, 256×256×256 =
            // 16,777,216 is rejected.
            long blocks = (long) width * height * depth;
            if (width < 1 || height < 1 || depth < 1 || blocks > 16_000_000) {
                throw new IOException("snapshot size " + width + "×" + height + "×" + depth + " is impossible");
            }

            int palette = readVarInt(stream);
            List<String> states = new ArrayList<>(palette);
            for (int i = 0; i < palette; i++) {
                states.add(stream.readUTF());
            }

            int[] indices = new int[(int) blocks];
            for (int i = 0; i < indices.length; i++) {
                int index = readVarInt(stream);
                // Every index must lie inside the palette, so lookups by palette index can't go
                // out of bounds.
                if (index < 0 || index >= palette) {
                    throw new IOException("snapshot points past its palette");
                }

                indices[i] = index;
            }

            return new Snapshot(width, height, depth, states, indices);
        }
    }

    /**
     * Parses every palette entry into block data.
     * @return the block data per palette entry, null where it can't be parsed
     */
    public BlockData[] states() {
        var result = new BlockData[palette.size()];
        for (int i = 0; i < result.length; i++) {
            try {
                result[i] = Bukkit.createBlockData(palette.get(i));
            } catch (IllegalArgumentException e) {
                // Restore skips blocks whose entry is null.
                result[i] = null; // not valid block data on this server
            }
        }

        return result;
    }

    // Writes an unsigned variable-length int, seven bits per byte, low bits first.
    private static void writeVarInt(DataOutputStream out, int value) throws IOException {
        // The shift is unsigned, so negative values end after five bytes. For example, 300 is
        // written as 0xAC then 0x02.
        while ((value & ~0x7F) != 0) {
            out.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }

        out.writeByte(value);
    }

    /** Reads a number written by {@link #writeVarInt}. */
    private static int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        // An int takes at most five bytes. A continuation bit on the fifth byte is rejected.
        for (int shift = 0; shift < 35; shift += 7) {
            int b = in.readUnsignedByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }

        throw new IOException("snapshot number too long");
    }
}
