/*
 * Part of the Oracle stand-in (MariaDB in Oracle mode, reached through MySQL Connector/J):
 * Oracle takes DELETE without FROM ("DELETE ccm_document WHERE ..."), MariaDB does not. Named in
 * the JDBC URLs with queryInterceptors=oraclestandin.OracleDeleteInterceptor, this runs such a
 * statement, with its bound values, as "DELETE FROM ..." and hands back its row count.
 */
package oraclestandin;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mysql.cj.MysqlConnection;
import com.mysql.cj.Query;
import com.mysql.cj.exceptions.ExceptionFactory;
import com.mysql.cj.interceptors.QueryInterceptor;
import com.mysql.cj.jdbc.JdbcConnection;
import com.mysql.cj.jdbc.StatementImpl;
import com.mysql.cj.log.Log;
import com.mysql.cj.protocol.Resultset;
import com.mysql.cj.protocol.ServerSession;

public class OracleDeleteInterceptor implements QueryInterceptor
{
	private static final Pattern DELETE_WITHOUT_FROM =
		Pattern.compile("^\\s*DELETE\\s+(?!FROM\\s)", Pattern.CASE_INSENSITIVE);

	private JdbcConnection connection;

	public QueryInterceptor init(MysqlConnection conn, Properties props, Log log)
	{
		connection = (JdbcConnection) conn;
		return this;
	}

	public <T extends Resultset> T preProcess(Supplier<String> sql, Query interceptedQuery)
	{
		String statement = sql.get();
		Matcher matcher = DELETE_WITHOUT_FROM.matcher(statement);
		if (!matcher.find())
			return null;
		try
		{
			Statement st = connection.createStatement();
			st.executeUpdate("DELETE FROM " + statement.substring(matcher.end()));
			return (T) ((StatementImpl) st).getResultSetInternal();
		}
		catch (SQLException e)
		{
			throw ExceptionFactory.createException(e.getMessage(), e);
		}
	}

	public boolean executeTopLevelOnly()
	{
		return true;
	}

	public void destroy()
	{
	}

	public <T extends Resultset> T postProcess(Supplier<String> sql, Query interceptedQuery, T originalResultSet, ServerSession serverSession)
	{
		return null;
	}
}
