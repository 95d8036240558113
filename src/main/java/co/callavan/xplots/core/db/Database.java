package co.callavan.xplots.core.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/// The database the storage settings name: SQLite in a file, or a MySQL (or MariaDB) server.
///
/// Every connection is new; whoever asks closes it.
public final class Database {
	private final StorageSettings settings;
	private final String url;
	private final String description;

	private Database(StorageSettings settings, String url, String description) {
		this.settings = settings;
		this.url = url;
		this.description = description;
	}

	/// Open the database and make sure it answers. SQLite makes its file's folders first.
	public static Database open(StorageSettings settings, Path sqliteFile) throws DatabaseException {
		Database database;
		String driver;
		if (settings.type() == StorageSettings.Type.MYSQL) {
			String address = settings.host() + ":" + settings.port() + "/" + settings.database();
			database = new Database(settings, "jdbc:mysql://" + address, "MySQL at " + address);
			driver = "com.mysql.cj.jdbc.Driver";
		} else {
			database = new Database(settings, "jdbc:sqlite:" + sqliteFile.toAbsolutePath(), "SQLite at " + sqliteFile);
			driver = "org.sqlite.JDBC";
			try {
				Files.createDirectories(sqliteFile.toAbsolutePath().getParent());
			} catch (IOException failure) {
				throw new DatabaseException("Couldn't make the folder for " + database.description + ": " + failure, failure);
			}
		}
		try {
			// Registers the driver the server ships, in case nothing has loaded it yet.
			Class.forName(driver);
		} catch (ClassNotFoundException missing) {
			throw new DatabaseException("The server has no driver for " + database.description + " (" + driver + ").", missing);
		}
		try (Connection ignored = database.connect()) {
			return database;
		} catch (SQLException failure) {
			throw new DatabaseException("Couldn't open " + database.description + ": " + failure.getMessage(), failure);
		}
	}

	/// Apply the steps not applied yet, in order by number, each in a transaction where the
	/// database allows, and record each in the schema table.
	public void migrate(List<SchemaStep> steps) throws DatabaseException {
		try (Connection connection = connect()) {
			try (Statement create = connection.createStatement()) {
				create.executeUpdate(sql("CREATE TABLE IF NOT EXISTS `{p}schema` (version INT PRIMARY KEY,"
					+ " description VARCHAR(255) NOT NULL, applied_at BIGINT NOT NULL){table}"));
			}
			Set<Integer> applied = new HashSet<>();
			try (Statement select = connection.createStatement();
				 ResultSet rows = select.executeQuery(sql("SELECT version FROM `{p}schema`"))) {
				while (rows.next()) applied.add(rows.getInt(1));
			}
			for (SchemaStep step : steps.stream().sorted(Comparator.comparingInt(SchemaStep::version)).toList()) {
				if (!applied.contains(step.version())) apply(connection, step);
			}
		} catch (SQLException failure) {
			throw new DatabaseException("Couldn't bring the tables in " + description + " up to date: "
				+ failure.getMessage(), failure);
		}
	}

	private void apply(Connection connection, SchemaStep step) throws SQLException {
		// MySQL commits each CREATE on its own; SQLite keeps the whole step together.
		connection.setAutoCommit(false);
		try {
			try (Statement statement = connection.createStatement()) {
				for (String sql : step.statements()) statement.executeUpdate(sql(sql));
			}
			try (PreparedStatement record = connection.prepareStatement(
				sql("INSERT INTO `{p}schema` (version, description, applied_at) VALUES (?, ?, ?)"))) {
				record.setInt(1, step.version());
				record.setString(2, step.description());
				record.setLong(3, System.currentTimeMillis());
				record.executeUpdate();
			}
			connection.commit();
		} catch (SQLException failure) {
			try {
				connection.rollback();
			} catch (SQLException ignored) {
				// the step's own failure is the one to report
			}
			throw new SQLException("step " + step.version() + " (" + step.description() + ") failed: "
				+ failure.getMessage(), failure);
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/// A new connection.
	public Connection connect() throws SQLException {
		if (settings.type() == StorageSettings.Type.MYSQL) {
			return DriverManager.getConnection(url, settings.user(), settings.password());
		}
		return DriverManager.getConnection(url);
	}

	/// Which database this is and where, for the console: "SQLite at plugins/xPlots/plots.db".
	public String description() {
		return description;
	}

	/// The statement with {p} as the table prefix, and {table} and {blob} as this database wants
	/// them: after CREATE TABLE's closing bracket, and the type of a column of bytes.
	public String sql(String sql) {
		boolean mysql = settings.type() == StorageSettings.Type.MYSQL;
		return sql.replace("{p}", settings.prefix())
			.replace("{table}", mysql ? " ENGINE=InnoDB DEFAULT CHARSET=utf8mb4" : "")
			.replace("{blob}", mysql ? "LONGBLOB" : "BLOB");
	}
}
