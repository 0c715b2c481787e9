/*
 * Reads product types from product_type: a lookup of puid by exact type name, and a full listing.
 * Both use connections from DB.DBConnection().
 */
package com.lorverex.spider.dao;

import com.lorverex.spider.DB;
import com.lorverex.spider.model.Product_type;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class Product_type_dao {
	public static String selectProTypeID(String product_type_name) throws SQLException {
		String puid=null;
		String sql="select puid from product_type where product_type_name = ?";
        PreparedStatement ps= DB.DBConnection().prepareStatement(sql);
        ps.setString(1, product_type_name);
        ResultSet rs = ps.executeQuery();
        // Each matching row overwrites puid, so with duplicate names the last row read is
        // returned. Returns null when no row matches.
        while(rs.next()) {
        	puid =rs.getString("puid");
        }
        rs.close();
        ps.close();
        return puid;
	}
	
	public static ArrayList<Product_type> findAll() throws SQLException{
		String sql="select * from product_type";
        PreparedStatement ps= DB.DBConnection().prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        ArrayList<Product_type> arrayList = new ArrayList<Product_type>();
        // Each row becomes one Product_type, with puid, product_type_name and lableName read by
        // column label. An empty table gives an empty list, not null.
        while(rs.next()) {
        	Product_type productType = new Product_type();
        	productType.setPuid(rs.getString("puid"));
        	productType.setProduct_type_name(rs.getString("product_type_name"));
        	productType.setLableName(rs.getString("lableName"));
        	arrayList.add(productType);
        }
        rs.close();
        ps.close();
        return arrayList;
	}
}
