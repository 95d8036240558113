package co.callavan.xplots.core.db;

import java.util.List;

/// One numbered change to the tables. Statements may use {p}, {table} and {blob}, which
/// Database.sql fills in.
public record SchemaStep(int version, String description, List<String> statements) {
	public static SchemaStep of(int version, String description, String... statements) {
		return new SchemaStep(version, description, List.of(statements));
	}
}
