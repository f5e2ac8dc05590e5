// Stand-in for the B4J runtime library: a database connection over JDBC.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Wraps one JDBC connection, which a daemon thread opens by loading the driver class before
 * raising the _ready event with the outcome. The other methods need that connection. Statements
 * bind the list's items to parameters in order from index 1, and a transaction keeps auto-commit
 * off until commit or rollback turns it back on.
 */
public class SQL {
    private Connection connection;

    /** Connects off the main thread, then raises eventName_Ready(success); a failure is the LastException. */
    public void InitializeAsync(BA ba, String eventName, String driverClass, String jdbcUrl, String user, String password) {
        Thread thread = new Thread(() -> ba.raiseEvent(this, eventName + "_ready", connect(ba, driverClass, jdbcUrl, user, password)));
        thread.setDaemon(true);
        thread.start();
    }

    private boolean connect(BA ba, String driverClass, String jdbcUrl, String user, String password) {
        try {
            Class.forName(driverClass);
            connection = DriverManager.getConnection(jdbcUrl, user, password);
            return true;
        } catch (Exception e) {
            ba.setLastException(e);
            return false;
        }
    }

    private PreparedStatement prepare(String statement, List args) throws SQLException {
        PreparedStatement prepared = connection.prepareStatement(statement);
        for (int i = 0; i < args.getSize(); i++) prepared.setObject(i + 1, args.Get(i));
        return prepared;
    }

    public void ExecNonQuery2(String statement, List args) throws SQLException {
        try (PreparedStatement prepared = prepare(statement, args)) {
            prepared.executeUpdate();
        }
    }

    public ResultSetWrapper ExecQuery2(String query, List args) throws SQLException {
        ResultSetWrapper cursor = new ResultSetWrapper();
        cursor.resultSet = prepare(query, args).executeQuery();
        return cursor;
    }

    public void BeginTransaction() throws SQLException {
        connection.setAutoCommit(false);
    }

    public void TransactionSuccessful() throws SQLException {
        connection.commit();
        connection.setAutoCommit(true);
    }

    public void Rollback() throws SQLException {
        connection.rollback();
        connection.setAutoCommit(true);
    }

    public static class ResultSetWrapper {
        private ResultSet resultSet;

        public boolean NextRow() throws SQLException {
            return resultSet.next();
        }

        public int GetInt(String column) throws SQLException {
            return resultSet.getInt(column);
        }

        public String GetString(String column) throws SQLException {
            return resultSet.getString(column);
        }

        public void Close() throws SQLException {
            resultSet.getStatement().close();
        }
    }
}
