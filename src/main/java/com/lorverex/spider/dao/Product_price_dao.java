/*
 * Inserts shop prices for products into product_price, and checks whether a product already has a
 * price row for a given shop. Both use connections from DB.DBConnection().
 */
package com.lorverex.spider.dao;

import com.lorverex.spider.DB;
import com.lorverex.spider.model.Product_price;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Product_price_dao {
    
    public static void insert(Product_price product_price) throws SQLException {
        String sql="insert into product_price(puid,product_puid,shop_name,shop_price,add_time,shop_logo) "+
                "values(?,?,?,?,?,?)";
        PreparedStatement ps= DB.DBConnection().prepareStatement(sql);
        ps.setString(1, product_price.getPuid());
        ps.setString(2, product_price.getProduct_puid());
        ps.setString(3, product_price.getShop_name());
        ps.setString(4, product_price.getShop_price());
        ps.setString(5, product_price.getAdd_time());
        ps.setString(6, product_price.getShop_logo());
        int rows=ps.executeUpdate();
        // An update count other than 1 prints a message and returns normally.
        if(rows!=1){
            System.out.println("Insert fail!");
        }
        ps.close();
    }
    //判断是否存在销售价格
    public static boolean check(String puid, String shop_name) throws SQLException{
        // Fetches every price row of the product, then compares the second and third columns with
        // puid and shop_name in Java. The first row where both are equal gives true. A null puid
        // or shop_name throws NullPointerException as soon as a row comes back.
        String sql="select * from product_price where product_puid=?";
        PreparedStatement preparedStatement = DB.DBConnection().prepareStatement(sql);
        preparedStatement.setString(1, puid);
        ResultSet rs=preparedStatement.executeQuery();
        while(rs.next()){
            //如果有puid值,判断店铺名称是否相同
            if(puid.equals(rs.getString(2))&&shop_name.equals(rs.getString(3))){
                preparedStatement.close();
                rs.close();
                return true;
            }
        }
        preparedStatement.close();
        rs.close();
        return false;
    }
}
