package com.lorverex.spider.dao;

import com.lorverex.spider.DB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Enterprise_Info_dao {

	/**
	 * The puid of the first enterprise whose name contains the brand, or null when none does.
	 */
	public static String findEnterpriseId(String brand) throws SQLException {
		String sql = "select puid from enterprise_info where enterprise_name like ?";
		PreparedStatement ps = DB.DBConnection().prepareStatement(sql);
		ps.setString(1, "%" + brand + "%");
		ResultSet rs = ps.executeQuery();
		String puid = null;
		if (rs.next()) {
			puid = rs.getString(1);
		}
		rs.close();
		ps.close();
		return puid;
	}
}
