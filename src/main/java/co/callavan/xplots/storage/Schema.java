/*
 * Lists the database schema as ordered, numbered steps, which Store.open hands to the database's
 * migrate call before any read or write happens. Step 1 creates five tables: field, plot, lease,
 * member and snapshot. Every plot-level table is keyed by the pair (field, number), and no foreign
 * keys are declared. Rows are tied together only by matching values, so the code that removes a
 * field or plot must delete the child rows itself.
 */
package co.callavan.xplots.storage;

import co.callavan.xplots.core.db.SchemaStep;

import java.util.List;

/**
 * The numbered steps that build xPlots's tables, in order.
 */
public final class Schema {

    /**
     * Private, so the class is never instantiated and only the static step list is used.
     */
    private Schema() {
    }

    /**
     * List.of makes the list unmodifiable. The lease table stores the owner's UUID as two BIGINT
     * halves, which the loader rebuilds with new UUID(most, least). The member table's key
     * includes both halves, so a player appears at most once per plot. Names are capped at 16
     * characters in both tables. Braced tokens such as {p}, {table} and {blob} stay in the text as
     * written; Store also passes {p} through database.sql.
     */
    public static final List<SchemaStep> STEPS = List.of(
            SchemaStep.of(1, "the first tables",
                    // `settings` is the encoded field overrides: NULL when there are none
                    "CREATE TABLE {p}field ("
                            + "id INT PRIMARY KEY, "
                            + "name VARCHAR(64) NOT NULL, "
                            + "world VARCHAR(255) NOT NULL, "
                            + "min_x INT NOT NULL, min_y INT NOT NULL, min_z INT NOT NULL, "
                            + "max_x INT NOT NULL, max_y INT NOT NULL, max_z INT NOT NULL, "
                            + "size_x INT NOT NULL, size_z INT NOT NULL, "
                            + "path INT NOT NULL, "
                            + "settings TEXT, "
                            + "warp VARCHAR(255)"
                            + "){table}",
                    // (field, number) identifies a plot in every table
                    "CREATE TABLE {p}plot ("
                            + "field INT NOT NULL, "
                            + "number INT NOT NULL, "
                            + "min_x INT NOT NULL, min_y INT NOT NULL, min_z INT NOT NULL, "
                            + "max_x INT NOT NULL, max_y INT NOT NULL, max_z INT NOT NULL, "
                            + "sign_x INT NOT NULL, sign_y INT NOT NULL, sign_z INT NOT NULL, "
                            + "sign_facing VARCHAR(16) NOT NULL, "
                            + "PRIMARY KEY (field, number)"
                            + "){table}",
                    // a rented plot has one row here; a free plot has none
                    "CREATE TABLE {p}lease ("
                            + "field INT NOT NULL, "
                            + "number INT NOT NULL, "
                            + "owner_most BIGINT NOT NULL, "
                            + "owner_least BIGINT NOT NULL, "
                            + "owner_name VARCHAR(16) NOT NULL, "
                            + "expires BIGINT NOT NULL, "
                            + "slots INT NOT NULL, "
                            + "warned TINYINT NOT NULL, "
                            + "PRIMARY KEY (field, number)"
                            + "){table}",
                    "CREATE TABLE {p}member ("
                            + "field INT NOT NULL, "
                            + "number INT NOT NULL, "
                            + "uuid_most BIGINT NOT NULL, "
                            + "uuid_least BIGINT NOT NULL, "
                            + "name VARCHAR(16) NOT NULL, "
                            + "PRIMARY KEY (field, number, uuid_most, uuid_least)"
                            + "){table}",
                    // a plot's stored snapshot bytes
                    "CREATE TABLE {p}snapshot ("
                            + "field INT NOT NULL, "
                            + "number INT NOT NULL, "
                            + "data {blob} NOT NULL, "
                            + "PRIMARY KEY (field, number)"
                            + "){table}"
            )
    );
}
