package co.callavan.xplots.core.db;

import co.callavan.xplots.core.config.Comment;
import co.callavan.xplots.core.config.Range;

/// Which database to use and how to reach it.
public record StorageSettings(
		@Comment("sqlite or mysql. MariaDB works as mysql.")
		Type type,

		@Comment("For mysql: the server, and who to log in as.")
		String host,

		@Range(min = 1, max = 65535)
		int port,

		String database,

		String user,

		String password,

		@Comment("Put before each table's name, so one database can hold several plugins' tables.")
		String prefix
) {
	public enum Type { SQLITE, MYSQL }

	/// sqlite, with the usual MySQL address filled in for whoever switches.
	public static StorageSettings defaults(String prefix) {
		return new StorageSettings(Type.SQLITE, "localhost", 3306, "minecraft", "minecraft", "", prefix);
	}
}
