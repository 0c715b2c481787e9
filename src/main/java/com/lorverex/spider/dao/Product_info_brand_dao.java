/*
 * Looks up and inserts brand rows in product_info_brand, on connections from DB.DBConnection().
 */
package com.lorverex.spider.dao;

import com.lorverex.spider.DB;
import com.lorverex.spider.model.Product_info_brand;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class Product_info_brand_dao {
    private static Logger log = Logger.getLogger(Product_info_brand_dao.class);
    public static void insert(){

    }

    /**
     * Returns the first column of the first row whose brand_name equals the argument. It returns
     * the string "no brand" when no row matches, and null after printing the stack trace of any
     * exception. Callers must tell these three outcomes apart.
     */
    public static String findByName(String brandName) {
        String strsql = "select * from product_info_brand brand where brand.brand_name =?";
        try {
            PreparedStatement ps = DB.DBConnection().prepareStatement(strsql);
            ps.setString(1, brandName);
            
            ResultSet rs = ps.executeQuery();
            String puid = null;
            if(rs.next()){
            	puid = rs.getString(1);
            	rs.close();
                ps.close();
                return puid;
            }
            rs.close();
            ps.close();
            return "no brand";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void insert(Product_info_brand product_info_brand)throws SQLException{
        String sql="insert into product_info_brand(puid,brand_name,brand_logo,user_name) "+
                "values(?,?,?,?)";
        PreparedStatement ps= DB.DBConnection().prepareStatement(sql);
        ps.setString(1, product_info_brand.getPuid());
        ps.setString(2, product_info_brand.getBrandName());
        ps.setString(3, product_info_brand.getBrandLogo());
        ps.setString(4, product_info_brand.getUserName());

        // Only an update count of exactly 1 is logged, at debug level. Any other count passes
        // without a message.
        int rows=ps.executeUpdate();
        if(rows==1)
        {
            log.debug(Product_info_brand_dao.class+"Insert brand success of the"+product_info_brand.getBrandName());
        }
        ps.close();
    }
}
