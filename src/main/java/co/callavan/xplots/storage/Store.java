/*
 * Keeps the plot model in a JDBC database. open connects and migrates the schema. load then reads
 * the field, plot, lease and member tables in that order on its own connection and builds a Plots
 * index. Snapshots are never loaded up front; they are fetched one at a time through loadSnapshot.
 * Each write copies the values it needs on the calling thread and queues an Op on a single writer
 * thread. The writer runs each Op as one transaction on a reused connection and retries it on
 * failure. close stops the queue, waits for pending work and then closes that connection.
 */
package co.callavan.xplots.storage;

import co.callavan.xplots.core.db.Database;
import co.callavan.xplots.core.db.DatabaseException;
import co.callavan.xplots.core.db.StorageSettings;
import co.callavan.xplots.model.Box;
import co.callavan.xplots.model.Field;
import co.callavan.xplots.model.Layout;
import co.callavan.xplots.model.Lease;
import co.callavan.xplots.model.Plot;
import co.callavan.xplots.model.Plots;
import co.callavan.xplots.model.Settings;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.block.BlockFace;

/**
 * Stores fields, plots, leases, members and snapshots in the database.
 *
 * <p>Everything is read once by {@link #load()}. Every write runs on a single writer thread, one change at a time,
 * from values copied on the calling thread.
 */
public final class Store {

    /** Name of the database file inside the plugin's folder. */
    static final String FILE = "plots.db";

    /**
     * Migrated in open before the Store exists, so queued writes never hit missing tables.
     */
    private final Database database;
    private final Logger logger;
    /**
     * Has exactly one thread, so changes run strictly in the order submit queued them.
     */
    private final ExecutorService writer;

    /** The writer thread's connection, kept open between changes and reopened after it fails. */
    private Connection connection;

    /**
     * Volatile because close sets it on the caller's thread while run reads it on the writer
     * thread, where it ends a retry loop at that loop's next failure.
     */
    private volatile boolean stopping;

    private Store(Database database, Logger logger) {
        this.database = database;
        this.logger = logger;
        // A daemon thread does not keep the JVM alive, so close is what waits for unsaved changes.
        this.writer = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "xPlots database");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Open the database the settings describe and bring its tables up to date. */
    public static Store open(StorageSettings settings, Path folder, Logger logger) throws DatabaseException {
        // The file path inside the plugin folder is passed along whatever kind of database the
        // settings choose.
        Database database = Database.open(settings, folder.resolve(FILE));
        // Brings the tables up to date before the Store is built.
        database.migrate(Schema.STEPS);
        return new Store(database, logger);
    }

    /** What the database is and where, for the admin. */
    public String description() {
        return database.description();
    }

    /** Read every field, plot, lease and member from the database. */
    public Plots load() throws DatabaseException {
        Plots result = new Plots();
        // A separate connection just for loading, closed by try-with-resources; the writer's
        // connection is opened lazily later.
        try (Connection connection = database.connect()) {
            // Fields by id, so plot rows can find their field.
            Map<Integer, Field> byId = new HashMap<>();
            try (PreparedStatement select = connection.prepareStatement(database.sql("SELECT id, name, world,"
                    + " min_x, min_y, min_z, max_x, max_y, max_z, size_x, size_z, path, settings, warp"
                    + " FROM {p}field"));
                 ResultSet rows = select.executeQuery()) {
                while (rows.next()) {
                    // Columns 4–9 are the area box and 10–12 are size_x, size_z and path.
                    // Layout.of returning null means these don't fit together.
                    Layout layout = Layout.of(
                            new Box(rows.getInt(4), rows.getInt(5), rows.getInt(6),
                                    rows.getInt(7), rows.getInt(8), rows.getInt(9)),
                            rows.getInt(10), rows.getInt(11), rows.getInt(12));
                    if (layout == null) {
                        logger.warning("Field " + rows.getString(2) + " is stored with a plot size that"
                                + " doesn't fit it; skipped.");
                        // A skipped field also drops all of its plots, leases and members in the
                        // passes below, because they look it up in byId.
                        continue;
                    }
                    Field field = new Field(rows.getInt(1), rows.getString(2), rows.getString(3), layout);
                    // Column 13 is the encoded overrides, which FieldRow.of writes as NULL when
                    // the encoding is empty.
                    Settings.decode(rows.getString(13)).forEach(field::override);
                    field.warp(rows.getString(14));
                    byId.put(field.id(), field);
                }
            }

            // Plots keyed by key(field, number), so lease and member rows can find their plot in
            // constant time.
            Map<Long, Plot> plots = new HashMap<>();
            try (PreparedStatement select = connection.prepareStatement(database.sql("SELECT field, number,"
                    + " min_x, min_y, min_z, max_x, max_y, max_z, sign_x, sign_y, sign_z, sign_facing"
                    + " FROM {p}plot"));
                 ResultSet rows = select.executeQuery()) {
                while (rows.next()) {
                    Field field = byId.get(rows.getInt(1));
                    // Plots whose field was skipped or never stored are dropped here.
                    if (field == null) continue; // its field wasn't loaded
                    BlockFace facing;
                    try {
                        // PlotRow stores the enum name, so valueOf reads it back.
                        facing = BlockFace.valueOf(rows.getString(12));
                    } catch (IllegalArgumentException notAFacing) {
                        facing = BlockFace.SOUTH; // unknown facing: default to south
                    }
                    Plot plot = new Plot(field, rows.getInt(2), new Box(
                            rows.getInt(3), rows.getInt(4), rows.getInt(5),
                            rows.getInt(6), rows.getInt(7), rows.getInt(8)),
                            rows.getInt(9), rows.getInt(10), rows.getInt(11), facing);
                    field.add(plot);
                    // Must be filled before the lease and member passes, which only look plots up
                    // here.
                    plots.put(key(field.id(), plot.number()), plot);
                }
            }

            try (PreparedStatement select = connection.prepareStatement(database.sql("SELECT field, number,"
                    + " owner_most, owner_least, owner_name, expires, slots, warned FROM {p}lease"));
                 ResultSet rows = select.executeQuery()) {
                while (rows.next()) {
                    // Leases whose plot wasn't loaded are ignored.
                    Plot plot = plots.get(key(rows.getInt(1), rows.getInt(2)));
                    if (plot == null) continue;
                    // The owner UUID is rebuilt from its two stored halves. The TINYINT warned
                    // column is read as an int.
                    plot.lease(new Lease(new UUID(rows.getLong(3), rows.getLong(4)), rows.getString(5),
                            rows.getLong(6), rows.getInt(7), rows.getInt(8)));
                }
            }

            try (PreparedStatement select = connection.prepareStatement(database.sql("SELECT field, number,"
                    + " uuid_most, uuid_least, name FROM {p}member"));
                 ResultSet rows = select.executeQuery()) {
                while (rows.next()) {
                    Plot plot = plots.get(key(rows.getInt(1), rows.getInt(2)));
                    // Members count only for a plot with a lease, so the lease pass must run
                    // first. Member rows of a free plot are ignored.
                    if (plot == null || plot.lease() == null) continue;
                    plot.lease().members()
                            .put(new UUID(rows.getLong(3), rows.getLong(4)), rows.getString(5));
                }
            }

            // Fields are indexed only after every plot, lease and member is attached, so the Plots
            // result sees them complete.
            byId.values().forEach(result::index);
        } catch (SQLException failure) {
            // Every SQL failure during the load is wrapped, so callers handle only
            // DatabaseException.
            throw new DatabaseException("Couldn't read plots from " + database.description() + ": "
                    + failure.getMessage(), failure);
        }
        return result;
    }

    /** The highest field id in use, or 0 when there are no fields. */
    public static int maxFieldId(Plots plots) {
        // Starts at 0, so no fields gives 0. Fields with ids 3 and 7 give 7.
        int max = 0;
        for (Field field : plots.fields()) max = Math.max(max, field.id());
        return max;
    }

    // ---- writes --------------------------------------------------------------------------------------------------
    // Each method copies what it needs on the calling thread, then queues the change on the writer thread.

    public void saveField(Field field) {
        // Both the field row and its plots are copied here, before queuing, so later changes to
        // the field don't reach this write.
        FieldRow row = FieldRow.of(field);
        List<PlotRow> plots = field.plots().stream().map(PlotRow::of).toList();
        submit(connection -> {
            // Insert only, with no delete first. If the id is already stored, the insert fails and
            // the transaction rolls back, which run then treats as a refused change.
            row.insert(connection, database);
            for (PlotRow plot : plots) plot.insert(connection, database);
        });
    }

    /**
     * Only settings and warp are updated; the name, world and layout columns keep their stored
     * values.
     */
    public void updateField(Field field) {
        // Copying through FieldRow also turns an empty override encoding into NULL.
        FieldRow row = FieldRow.of(field);
        submit(connection -> {
            try (PreparedStatement update = connection.prepareStatement(database.sql(
                    "UPDATE {p}field SET settings = ?, warp = ? WHERE id = ?"))) {
                update.setString(1, row.settings);
                update.setString(2, row.warp);
                update.setInt(3, row.id);
                update.executeUpdate();
            }
        });
    }

    /** Take a field out of the database, plots and all; its leases, snapshots and members go with it. */
    public void deleteField(Field field) {
        // Only the id is copied; nothing else of the field is needed once the Op is queued.
        int id = field.id();
        submit(connection -> {
            // Child tables go first and the field row last. All of it runs in one transaction, so
            // a failure part-way rolls every delete back.
            for (String table : List.of("member", "lease", "snapshot", "plot")) {
                try (PreparedStatement delete = connection.prepareStatement(database.sql(
                        "DELETE FROM {p}" + table + " WHERE field = ?"))) {
                    delete.setInt(1, id);
                    delete.executeUpdate();
                }
            }
            try (PreparedStatement delete = connection.prepareStatement(database.sql(
                    "DELETE FROM {p}field WHERE id = ?"))) {
                delete.setInt(1, id);
                delete.executeUpdate();
            }
        });
    }

    /**
     * Replaces just the plot row; its lease, members and snapshot are left alone.
     */
    public void savePlot(Plot plot) {
        PlotRow row = PlotRow.of(plot);
        submit(connection -> {
            // Deleting first lets this serve both new and existing plots without a primary-key
            // clash.
            deletePlotRow(connection, "plot", row.field, row.number); // replace any existing row
            row.insert(connection, database);
        });
    }

    /** Delete a plot together with its lease, members and snapshot. */
    public void deletePlot(Plot plot) {
        // The key is copied now, so the Op doesn't depend on the Plot afterwards.
        int field = plot.field().id();
        int number = plot.number();
        submit(connection -> {
            // Members and lease go before the plot row, all in one transaction.
            for (String table : List.of("member", "lease", "snapshot", "plot")) {
                deletePlotRow(connection, table, field, number);
            }
        });
    }

    /** Write a plot's whole lease, or delete it if the plot is free now. */
    public void saveLease(Plot plot) {
        // Key values are copied on the calling thread.
        int field = plot.field().id();
        int number = plot.number();
        Lease lease = plot.lease();
        // A null lease means the plot is free: its member and lease rows are removed and nothing
        // is inserted.
        if (lease == null) {
            submit(connection -> {
                deletePlotRow(connection, "member", field, number);
                deletePlotRow(connection, "lease", field, number);
            });
            return;
        }
        UUID owner = lease.owner();
        String name = lease.ownerName();
        long expires = lease.expires();
        int slots = lease.slots();
        int warned = lease.warned();
        // Map.copyOf takes a snapshot, so the writer thread never reads the live member map. It
        // throws on null keys or values, on the calling thread.
        Map<UUID, String> members = Map.copyOf(lease.members());
        submit(connection -> {
            // Delete then insert rewrites the whole lease, so removed members disappear from the
            // table too.
            deletePlotRow(connection, "member", field, number); // replace the old rows
            deletePlotRow(connection, "lease", field, number);
            try (PreparedStatement insert = connection.prepareStatement(database.sql(
                    "INSERT INTO {p}lease (field, number, owner_most, owner_least, owner_name,"
                            + " expires, slots, warned) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"))) {
                insert.setInt(1, field);
                insert.setInt(2, number);
                insert.setLong(3, owner.getMostSignificantBits());
                insert.setLong(4, owner.getLeastSignificantBits());
                insert.setString(5, name);
                insert.setLong(6, expires);
                insert.setInt(7, slots);
                insert.setInt(8, warned);
                insert.executeUpdate();
            }
            // With no members, the batch is skipped entirely.
            if (!members.isEmpty()) {
                try (PreparedStatement insert = connection.prepareStatement(database.sql(
                        "INSERT INTO {p}member (field, number, uuid_most, uuid_least, name)"
                                + " VALUES (?, ?, ?, ?, ?)"))) {
                    for (Map.Entry<UUID, String> member : members.entrySet()) {
                        insert.setInt(1, field);
                        insert.setInt(2, number);
                        insert.setLong(3, member.getKey().getMostSignificantBits());
                        insert.setLong(4, member.getKey().getLeastSignificantBits());
                        insert.setString(5, member.getValue());
                        // One prepared statement is reused for every member, and all the rows are
                        // sent together by executeBatch.
                        insert.addBatch();
                    }
                    insert.executeBatch();
                }
            }
        });
    }

    /** Replace a plot's stored snapshot with these bytes. */
    public void saveSnapshot(Plot plot, byte[] graphBytes) {
        // Only the key is copied. The byte array is used as passed, so changes made to it before
        // the Op runs would be stored.
        int field = plot.field().id();
        int number = plot.number();
        submit(connection -> {
            // Delete then insert keeps at most one snapshot row per plot.
            deletePlotRow(connection, "snapshot", field, number);
            try (PreparedStatement insert = connection.prepareStatement(database.sql(
                    "INSERT INTO {p}snapshot (field, number, data) VALUES (?, ?, ?)"))) {
                insert.setInt(1, field);
                insert.setInt(2, number);
                insert.setBytes(3, graphBytes);
                insert.executeUpdate();
            }
        });
    }

    /** A plot's stored snapshot, or null; queued behind every pending change so it can't miss an unfinished one. */
    public void loadSnapshot(Plot plot, Consumer<byte[]> then) {
        // Runs on the writer thread, after every earlier queued change.
        int field = plot.field().id();
        int number = plot.number();
        submit(connection -> {
            // Stays null when the plot has no snapshot row.
            byte[] bytes = null;
            try (PreparedStatement select = connection.prepareStatement(database.sql(
                    "SELECT data FROM {p}snapshot WHERE field = ? AND number = ?"))) {
                select.setInt(1, field);
                select.setInt(2, number);
                try (ResultSet rows = select.executeQuery()) {
                    if (rows.next()) bytes = rows.getBytes(1);
                }
            }
            // Called on the writer thread. It runs inside the transaction, so a RuntimeException
            // thrown here rolls back and run retries the whole Op, including the callback. If
            // submit rejects the Op after close, the callback is never called.
            then.accept(bytes);
        });
    }

    /**
     * Stop taking changes, wait up to the timeout for the queued ones to finish, then close the connection.
     */
    public void close(long timeout, TimeUnit unit) {
        // Set before shutdown, so an Op stuck retrying gives up at its next failure instead of
        // waiting out the timeout.
        stopping = true;
        // Accepts no new Ops but lets the ones already queued run.
        writer.shutdown();
        try {
            if (!writer.awaitTermination(timeout, unit)) {
                logger.severe("Gave up waiting for the database: the last changes to plots may be lost.");
                // Interrupts the writer thread. A run sleeping between retries then returns and
                // its change is dropped.
                writer.shutdownNow();
            }
        } catch (InterruptedException interrupted) {
            // Keeps the caller's interrupt status visible after the wait is cut short.
            Thread.currentThread().interrupt();
        }
        // Runs even after a timed-out wait.
        closeConnection();
    }

    /** Queue a change behind every earlier one, in the order they were asked for, as one transaction. */
    private void submit(Op op) {
        // Each Op is wrapped in run, so retries and transactions apply to every write.
        try {
            writer.execute(() -> run(op));
        } catch (RejectedExecutionException afterClose) {
            // After close, the executor rejects new work, and the change is only logged.
            logger.warning("A change to plots came in after xPlots stopped, and wasn't saved.");
        }
    }

    /**
     * Runs one change as a transaction. While the database can't be reached it retries, doubling the wait up to
     * 30 seconds, until it succeeds or the store stops; a change that fails three times while the connection is
     * valid is skipped.
     */
    private void run(Op op) {
        // The wait between retries starts at 1 second and doubles up to 30: 1, 2, 4, 8, 16, 30, 30
        // seconds and so on.
        long backoff = 1_000;
        // Counts only failures that happened while the connection still tested valid.
        int reached = 0;
        // Ensures the failure and the recovery are each logged once per Op, not on every retry.
        boolean reported = false;
        while (true) {
            try {
                Connection connection = connection();
                // Turns autocommit off, so all of the Op's statements commit or roll back
                // together.
                connection.setAutoCommit(false);
                try {
                    op.run(connection);
                    connection.commit();
                } catch (SQLException | RuntimeException nope) {
                    // The connection may be gone: a failed rollback is ignored.
                    try { connection.rollback(); } catch (SQLException yes) { }
                    // Rethrowing hands the failure to the outer catch, which decides whether to
                    // retry.
                    throw nope; // the whole change is retried below
                } finally {
                    // Restores autocommit so the reused connection is left in its default mode.
                    // Errors are ignored because the connection may be dead.
                    try { connection.setAutoCommit(true); } catch (SQLException rotten) { }
                }
                // Logs only when a failure of this Op was reported earlier.
                if (reported) logger.info("The database is back: plots are being saved again.");
                return;
            } catch (SQLException | RuntimeException failure) {
                // A failed connect leaves the connection null, which counts as down, so an
                // unreachable database is retried without limit instead of being skipped.
                boolean knownlyDown = !isLive();
                // Example: with the database reachable, the first and second refusals retry after
                // 1 and 2 seconds, and the third refusal skips the change.
                if (!knownlyDown && ++reached >= 3) {
                    logger.log(Level.SEVERE, "The database refused a change to plots three times, so it was"
                            + " skipped", failure);
                    return;
                }
                if (!reported) {
                    reported = true;
                    logger.severe("Couldn't save a change to plots (" + failure.getMessage()
                            + "). Retrying; nothing is lost while xPlots runs.");
                }
                // Dropping the dead connection makes connection() open a new one on the next
                // attempt.
                if (knownlyDown) closeConnection(); // reconnect on the next try
                // Checked after the backoff has been chosen but before sleeping, so a stopping
                // store never waits between retries.
                if (stopping) {
                    logger.severe("Stopping while the database is down: the last changes to plots weren't saved.");
                    return;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException interrupted) {
                    // Restores the interrupt flag and drops the change.
                    Thread.currentThread().interrupt();
                    return;
                }
                // Caps the wait at 30 seconds.
                backoff = Math.min(backoff * 2, 30_000);
            }
        }
    }

    /**
     * Opened lazily on first use and then kept for all later Ops. Only closeConnection resets it.
     */
    private Connection connection() throws SQLException {
        if (connection == null) connection = database.connect();
        return connection;
    }

    /** Whether the open connection is still valid. */
    private boolean isLive() {
        try {
            // isValid waits up to 2 seconds for the driver's check.
            return connection != null && connection.isValid(2);
        } catch (SQLException dead) {
            return false;
        }
    }

    private void closeConnection() {
        if (connection != null) {
            // A close failure is ignored; the field is cleared either way, so the next call
            // reconnects.
            try { connection.close(); } catch (SQLException yes) { }
            connection = null;
        }
    }

    /**
     * The table name is concatenated into the SQL text, and only the literal names used above are
     * passed.
     */
    private void deletePlotRow(Connection connection, String table, int field, int number) throws SQLException {
        try (PreparedStatement delete = connection.prepareStatement(database.sql(
                "DELETE FROM {p}" + table + " WHERE field = ? AND number = ?"))) {
            delete.setInt(1, field);
            delete.setInt(2, number);
            delete.executeUpdate();
        }
    }

    /**
     * The field id fills the high 32 bits and the plot number the low 32. Field 1, plot 2 gives
     * 0x0000000100000002. The mask stops a negative plot number from sign-extending over the field
     * bits: -1 alone would set all 64 bits.
     */
    private static long key(int field, int plot) {
        return ((long) field << 32) | (plot & 0xFFFFFFFFL);
    }

    /** A change to the database: its statements run in one transaction. */
    @FunctionalInterface
    interface Op {
        /**
         * May run more than once, because run retries the whole Op after a failure.
         */
        void run(Connection connection) throws SQLException;
    }

    /**
     * An unmodifiable copy of a field's columns, taken on the calling thread.
     */
    private record FieldRow(int id, String name, String world, Box area, int sizeX, int sizeZ, int path,
                            String settings, String warp) {
        static FieldRow of(Field field) {
            Layout layout = field.layout();
            // An empty encoding is stored as NULL, matching the schema's note that NULL means no
            // overrides.
            String settings = Settings.encode(field.overrides());
            return new FieldRow(field.id(), field.name(), field.world(), layout.area(),
                    layout.sizeX(), layout.sizeZ(), layout.path(),
                    settings.isEmpty() ? null : settings, field.warp());
        }

        /**
         * Parameter positions follow the column list order in the statement.
         */
        void insert(Connection connection, Database database) throws SQLException {
            try (PreparedStatement insert = connection.prepareStatement(database.sql("INSERT INTO {p}field (id,"
                    + " name, world, min_x, min_y, min_z, max_x, max_y, max_z, size_x, size_z, path,"
                    + " settings, warp) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"))) {
                insert.setInt(1, id);
                insert.setString(2, name);
                insert.setString(3, world);
                insert.setInt(4, area.minX());
                insert.setInt(5, area.minY());
                insert.setInt(6, area.minZ());
                insert.setInt(7, area.maxX());
                insert.setInt(8, area.maxY());
                insert.setInt(9, area.maxZ());
                insert.setInt(10, sizeX);
                insert.setInt(11, sizeZ);
                insert.setInt(12, path);
                insert.setString(13, settings);
                insert.setString(14, warp);
                insert.executeUpdate();
            }
        }
    }

    /**
     * Copied on the calling thread. The facing is stored by enum name, which load reads back with
     * BlockFace.valueOf.
     */
    private record PlotRow(int field, int number, Box box, int signX, int signY, int signZ, String facing) {
        static PlotRow of(Plot plot) {
            return new PlotRow(plot.field().id(), plot.number(), plot.box(),
                    plot.signX(), plot.signY(), plot.signZ(), plot.signFacing().name());
        }

        /**
         * Insert only: callers that replace a plot delete its row first.
         */
        void insert(Connection connection, Database database) throws SQLException {
            try (PreparedStatement insert = connection.prepareStatement(database.sql("INSERT INTO {p}plot"
                    + " (field, number, min_x, min_y, min_z, max_x, max_y, max_z,"
                    + " sign_x, sign_y, sign_z, sign_facing) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"))) {
                insert.setInt(1, field);
                insert.setInt(2, number);
                insert.setInt(3, box.minX());
                insert.setInt(4, box.minY());
                insert.setInt(5, box.minZ());
                insert.setInt(6, box.maxX());
                insert.setInt(7, box.maxY());
                insert.setInt(8, box.maxZ());
                insert.setInt(9, signX);
                insert.setInt(10, signY);
                insert.setInt(11, signZ);
                insert.setString(12, facing);
                insert.executeUpdate();
            }
        }
    }
}
