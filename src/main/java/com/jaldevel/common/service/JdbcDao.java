/*
 * Runs SQL against the database named by the jdbc.* properties, opening a fresh connection through
 * getConn for each call and releasing it with closeResource. execute and executeReturnId run a
 * single update in a manual transaction, roll back on failure and rethrow. queryListMap runs a
 * select and turns rows into maps of column label to string, and queryList, query and queryMap
 * build on it. insert and updateById build statements from an object's getters by reflection and
 * hand them to executeReturnId and execute; getExecSQL only renders the statement for the log.
 */
package com.jaldevel.common.service;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JdbcDao {
	private static final Logger logger = LoggerFactory.getLogger(JdbcDao.class);

	@Value("${jdbc.url}")
	private String jdbc_url;

	@Value("${jdbc.driver}")
	private String jdbc_driver;

	@Value("${jdbc.username}")
	private String username;
	@Value("${jdbc.password}")
	private String password;


	/**
	 * Replaces each ? in order with its quoted value, for example "a=? and b=?" with [1, "x"]
	 * gives "a='1' and b='x'"; the list must not hold more values than there are ? marks.
	 */
	private static String getExecSQL(String sql, List<Object> params) {
		StringBuilder sb = new StringBuilder(sql);
		if (params != null && params.size() > 0) {
			int index = 0;
			for (int i = 0; i < params.size(); i++) {
				index = sb.indexOf("?", index);
				sb.replace(index, index + 1, "'" + String.valueOf(params.get(i)) + "'");
			}
		}
		return sb.toString();
	}


	public int execute(String sql, List<Object> params) throws Exception{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int num = 0;

		try {
			connection = getConn();
			// The update takes effect only at the commit below, so the rollback in the catch can
			// undo it.
			connection.setAutoCommit(false);
			statement = connection.prepareStatement(sql);

			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					// JDBC parameter indexes start at 1, and the list order must match the order
					// of the ? marks.
					statement.setObject(i + 1, params.get(i));
				}
			}
			logger.info("执行sql语句：" + getExecSQL(sql, params));
			num = statement.executeUpdate();
			logger.info("执行影响：" + num);
			connection.commit();
		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				// The connection stays null if getConn failed, so there is nothing to roll back.
				connection.rollback();
			}
			throw e;
		} finally {
			closeResource(connection, statement, resultSet);
		}
		return num;
	}
	
	public String executeReturnId(String sql, List<Object> params) throws Exception{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int num = 0;
		String key = null;

		try {
			connection = getConn();
			connection.setAutoCommit(false);
			// RETURN_GENERATED_KEYS asks the driver to expose keys created by the insert through
			// getGeneratedKeys below.
			statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			// 对sql语句进行特殊字符的过滤
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					statement.setObject(i + 1, params.get(i));
				}
			}
			logger.info("执行sql语句：" + getExecSQL(sql, params));
			num = statement.executeUpdate();
			logger.info("执行影响：" + num);
			connection.commit();

			resultSet = statement.getGeneratedKeys();
			// Reads only the first column of the first row; key stays null when no key was
			// generated.
			if (resultSet.next()) {
				key = resultSet.getString(1);
				System.out.println(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				connection.rollback();
			}
			throw e;
		} finally {
			closeResource(connection, statement, resultSet);
		}
		return key;
	}

	/**
	 * 获取数据库连接
	 *
	 * @return
	 */
	public Connection getConn() throws Exception {
		// A new connection each call, closed by the calling method in finally, so calls from
		// several threads never share one.
		Class.forName(jdbc_driver);
		return DriverManager.getConnection(jdbc_url, username, password);
	}

	/**
	 * 关闭数据库资源连接
	 *
	 * @param conn
	 * @param st
	 * @param rs
	 */
	public void closeResource(Connection conn, Statement st, ResultSet rs) {
		// Closes in the reverse order of opening; a failing close is printed and does not stop the
		// later ones.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据内容查询集合
	 *
	 * @param sql
	 * @param params
	 * @return
	 */
	public List<Map<String, Object>> queryListMap(String sql, List<Object> params) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// Stays null if the failure happens before the select runs; after that point, a failure
		// keeps the rows already read.
		List<Map<String, Object>> resultList = null;

		try {
			connection = getConn();
			statement = connection.prepareStatement(sql);

			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					// Every value is bound as text, so a null parameter is sent as the string
					// "null".
					statement.setObject(i + 1, params.get(i) + "");
				}
			}
			logger.info("执行sql语句：" + getExecSQL(sql, params));
			resultSet = statement.executeQuery();
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
			int columnCount = resultSetMetaData.getColumnCount();
			// Sized one larger so 1-based JDBC column numbers can index it directly.
			String[] columnNames = new String[columnCount + 1];
			for (int i = 1; i <= columnCount; i++) {
				columnNames[i] = resultSetMetaData.getColumnLabel(i);
			}

			resultList = new ArrayList<>();
			while (resultSet.next()) {
				Map<String, Object> resultMap = new HashMap<>();
				for (int i = 1; i <= columnCount; i++) {
					// Values are always read as strings, and labels honour column aliases as map
					// keys.
					resultMap.put(columnNames[i], resultSet.getString(i));
				}
				resultList.add(resultMap);
			}

			logger.info("成功查询数据库，查得数据：" + resultList);

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeResource(connection, statement, resultSet);
		}
		return resultList;
	}

	public <T> List<T> queryList(String sql, List<Object> params, Class<T> t) {
		ArrayList<T> ary = null;
		try {
			List<Map<String, Object>> list = queryListMap(sql, params);
			// Created before the loop, so a null row list from queryListMap makes the loop throw
			// and returns this empty list.
			ary = new ArrayList<T>();
			for (Map<String, Object> stringStringMap : list) {
				T tt = null;
				if (t.getName().equals("java.util.Map")) {
					tt = (T) new HashMap<String, Object>();
				} else {
					// The target class needs a public no-argument constructor for newInstance.
					tt = t.newInstance();
				}

				BeanUtils.populate(tt, stringStringMap);
				ary.add(tt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ary;
	}

	public <T> T query(String sql, Class<T> t, List<Object> params) {
		try {
			List<Map<String, Object>> maps = queryListMap(sql, params);
			// With an empty result, get(0) throws; the catch then returns null, and with several
			// rows only the first is used.
			if (maps == null) {
				return null;
			} else {
				T tt = t.newInstance();
				BeanUtils.populate(tt, maps.get(0));
				return tt;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public int insert(Object obj, String[] ignoreFields,String tableName) throws Exception {
		List<Field> fields = new ArrayList<>();
		Class<?> tempClass = obj.getClass();
		// Collects fields from the object's class and every superclass below Object.
		while (tempClass != null && !tempClass.getName().toLowerCase().equals("java.lang.object")) {// 当父类为null的时候说明到达了最上层的父类(Object类).
			fields.addAll(Arrays.asList(tempClass.getDeclaredFields()));
			tempClass = tempClass.getSuperclass();
		}

		String insertSql = "INSERT INTO "+tableName+"({insertTableFields}) VALUES({insertTableValues})";
		String insertTableFields = "";
		String insertTableValues = "";
		List<Object> params = new ArrayList<>();
		for (Field field : fields) { //遍历属性
			String fieldName = field.getName(); //获取属性名称
			boolean bignore = false;
			if(null != ignoreFields){
				for(String ignore:ignoreFields){
					// Ignore names match field names case-insensitively, and column names are the
					// field names as written.
					if(ignore.toLowerCase().equals(fieldName.toLowerCase())){
						bignore = true;
						break;
					}
				}
			}
			if(!bignore){
				String FieldName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1); //将属性的首字符大写，方便构造get，set方法
				if (FieldName.equals("SerialVersionUID")){
					continue;
				}
				insertTableFields += fieldName+",";
				Method m = obj.getClass().getMethod("get" + FieldName);//获得方法
				Object value = m.invoke(obj); //调用getter方法获取属性值
				insertTableValues += "?,";
				params.add(value);
			}
		}
		// Drops the trailing comma; for fields id and name with ignoreFields {"id"} the statement
		// becomes INSERT INTO t(name) VALUES(?).
		String sql = insertSql.replace("{insertTableFields}",insertTableFields.substring(0,insertTableFields.length()-1));
		sql = sql.replace("{insertTableValues}",insertTableValues.substring(0,insertTableValues.length()-1));
		// The generated key must be an integer string; a null key makes parseInt throw.
		return Integer.parseInt(executeReturnId(sql,params));
	}

	public Map<String,Object> queryMap(String sql, List<Object> params){
		List<Map<String,Object>> maps = queryListMap(sql,params);
		// Returns null both for no rows and when queryListMap failed.
		if(maps==null||maps.isEmpty()){
			return null;
		}else{
			return maps.get(0);
		}
	}

	/**
	 *  根据ID修改记录
     */
	public int updateById(Object obj, String[] ignoreFields,String tableName) throws Exception {
		List<Field> fields = new ArrayList<>();
		Class<?> tempClass = obj.getClass();
		while (tempClass != null && !tempClass.getName().toLowerCase().equals("java.lang.object")) {// 当父类为null的时候说明到达了最上层的父类(Object类).
			fields.addAll(Arrays.asList(tempClass.getDeclaredFields()));
			tempClass = tempClass.getSuperclass();
		}
		// The id value is appended after all SET values so it binds to the final ? in WHERE ID=?.
		String sql = "UPDATE "+tableName+" SET {sqlFields} WHERE ID=?";
		String sqlFields = "";
		List<Object> params = new ArrayList<>();
		for (Field field : fields) { //遍历属性
			String fieldName = field.getName(); //获取属性名称

			boolean bignore = false;
			if(null != ignoreFields){
				for(String ignore:ignoreFields){
					if(ignore.toLowerCase().equals(fieldName.toLowerCase())){
						bignore = true;
						break;
					}
				}
			}
			if(!bignore){
				String FieldName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1); //将属性的首字符大写，方便构造get，set方法
				if (FieldName.equals("SerialVersionUID")){
					continue;
				}
				Method m = obj.getClass().getMethod("get" + FieldName);//获得方法
				Object value = m.invoke(obj); //调用getter方法获取属性值
				// An id field is also set unless ignored; for id and name with ignoreFields {"id"}
				// this gives SET name=? with params [name, id].
				sqlFields += fieldName+"=?,";
				params.add(value);
			}
		}
		// The object must have a public getId.
		Method m = obj.getClass().getMethod("getId");
		params.add(m.invoke(obj));
		sql = sql.replace("{sqlFields}",sqlFields.substring(0,sqlFields.length()-1));
		return this.execute(sql,params);
	}

}
