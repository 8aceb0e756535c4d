package com.beltalio.diffr.dao;

import com.beltalio.common.util.Util;
import com.beltalio.diffr.business.ConnectionParam;
import com.beltalio.diffr.business.ProcessingException;
import com.beltalio.diffr.business.RelationalData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class provide methods that required for
 * database related operation
 */
public class DiffDao {
	/**
	 * Connection settings used for every lazily opened connection of this DAO.
	 */
	private ConnectionParam cp = null;
	/**
	 * Opened lazily by whichever of getData or buildSql runs first, then shared by both until
	 * closeConnection.
	 */
	private Connection conn = null;
	private static final Logger LOGGER = Logger.getLogger(DiffDao.class);
	
	public DiffDao(ConnectionParam cp){
		this.cp = cp;
	}
		
	/**
	 * 
	 * @param rd			the RelationalData
	 * @return ResultSet	ResultSet of SQL fetched using given RelationalData
	 * @throws ProcessingException
	 */
	public ResultSet getData(RelationalData rd) throws ProcessingException{
		String sql = null;
		try{
			// The connection is created once and reused by every later call on this instance.
			if(conn == null)
				conn = DriverManager.getConnection(cp.getConnectionString(), cp.getUserName(), cp.getPassword());
			Statement stmt = conn.createStatement();
			sql = rd.getSql();
			LOGGER.debug(sql);
			// The ResultSet stays bound to the shared connection, so the caller must read it
			// before closeConnection and release it, with its statement, through closeResultSet.
			return stmt.executeQuery(sql);
		} catch(SQLException e){
			LOGGER.error(e.getMessage(), e);
			throw new ProcessingException("DB-ERR", "Unable to run the sql " + sql, e);
		}
	}
	
	/**
	 * 
	 * @param keys	key field comma separated
	 * @param ignoredFields	comma separated String to specify the fields which should be ignored from comparision
	 * @param rd RelationalData
	 * @return sql that can run against databases
	 * @throws ProcessingException
	 */
	public String buildSql(String keys, String ignoredFields, RelationalData rd
			) throws ProcessingException{
		ResultSet rs = null;
		String sql = null;
		try{
			List<String> ignoreList = Util.csv2List(ignoredFields);
			List<String> keyList = Util.csv2List(keys);
					
			if(conn == null)
				conn = DriverManager.getConnection(cp.getConnectionString(), cp.getUserName(), cp.getPassword());
			
			// The condition 1=2 matches no row, so this query only supplies the table's column
			// metadata.
			sql = "SELECT * FROM " + rd.getTableName() + " WHERE 1=2";
			Statement stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
		    ResultSetMetaData rsMetaData = rs.getMetaData();
		    StringBuffer sbFields = new StringBuffer();
		    
			// JDBC column indexes start at 1. Selected columns keep the table's column order.
			for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
				String columnName = rsMetaData.getColumnName(i);
				// A key column is always kept, even if it is also listed in ignoredFields. Any
				// other column is kept unless it is ignored.
				if(keyList.contains(columnName))
					sbFields.append((sbFields.length() > 0) ? ", " + columnName : columnName);
				else if(!ignoreList.contains(columnName)){
					sbFields.append((sbFields.length() > 0) ? ", " + columnName : columnName);
				}
			}
			rs.close();
			stmt.close();
			
			// The filter is added only when it is not blank. ORDER BY uses keys exactly as passed,
			// so keys "ID, CODE" gives "ORDER BY ID, CODE".
			sql = "SELECT " + sbFields.toString() + " FROM " + rd.getTableName() +
				((rd.getFilter()!= null && rd.getFilter().trim().length() > 0) ? " WHERE " + rd.getFilter() : "")
				+ " ORDER BY " + keys;
			
			return sql;
		} catch(SQLException e){
			LOGGER.error(e.getMessage(), e);
			throw new ProcessingException("DB-ERR", "SQLException while trying to set sql", e);
		} finally{
			// Closing again here covers the path where the metadata loop throws before the
			// explicit close. JDBC treats closing an already closed ResultSet as a no-op.
			try{
				if(rs!= null)
					rs.close();
			} catch(SQLException ee){}//ignore
		}
	}
	
	/**
	 * Close failures are logged and not rethrown.
	 */
	public void closeConnection(){
		if(conn != null){
			try{
				conn.close();
			} catch(SQLException e){
				LOGGER.error("Error Occurred while closing connection", e);
			}
		}
	}
	
	public void closeResultSet(ResultSet rs){
		if(rs != null){
			try{
				rs.getStatement().close();
				rs.close();
			} catch(SQLException e){
				LOGGER.error("Error Occurred while closing resultset", e);
			}
		}
	}
	
}
