package com.cisco.emco.core;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.cisco.emco.core.db.EMCOConnectionManager;

/**
 * Writes and counts the rows a test makes for itself in the Oracle stand-in.
 */
public class TestData {

    /**
     * Values bind to the placeholders in order: the first value goes to the first "?".
     */
    private static PreparedStatement prepare(Connection connection, String sql, Object[] values) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    public static void run(String sql, Object... values) throws Exception {
        // Each call takes its own connection and closes it in finally, even when the statement
        // fails.
        Connection connection = EMCOConnectionManager.getConnection("SJ(mfgis)");
        try {
            prepare(connection, sql, values).executeUpdate();
        } finally {
            connection.close();
        }
    }

    /**
     * The number of files and sockets this process holds open, read once it has stayed the same
     * for a moment (connections are closed by their own threads too).
     */
    public static int openFiles() throws InterruptedException {
        int open = -1;
        // Reads at most 50 times, 200 ms apart, which is about ten seconds. It stops when two
        // reads in a row agree; otherwise it returns the last count.
        for (int i = 0; i < 50; i++) {
            // The count comes from /proc/self/fd, so this works only where /proc exists, as on
            // Linux.
            int now = new File("/proc/self/fd").list().length;
            if (now == open) {
                break;
            }
            open = now;
            Thread.sleep(200);
        }
        return open;
    }

    public static int count(String sql, Object... values) throws Exception {
        Connection connection = EMCOConnectionManager.getConnection("SJ(mfgis)");
        try {
            ResultSet result = prepare(connection, sql, values).executeQuery();
            // The query must return at least one row; the answer is the first column of that row.
            result.next();
            return result.getInt(1);
        } finally {
            connection.close();
        }
    }
}
