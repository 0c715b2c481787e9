/*
 * Stores and finds product rows in product_info, on connections from DB.DBConnection(). insert
 * writes one row. batchInsert pages a list into JDBC batches committed page by page, falling back
 * to insert for small inputs. check, getProductPuid and isExist answer lookups by product type
 * text or by puid; check and getProductPuid match on substrings.
 */
package com.lorverex.spider.dao;

import com.lorverex.spider.DB;
import com.lorverex.spider.model.Product_info;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Product_info_dao {
    private static Logger log = Logger.getLogger(Product_info_dao.class);
    //插入
    public static void insert(Product_info productInfo) throws SQLException {
        String sql="insert into product_info(puid,enterprise_qualification_id,product_name,manufacturers,product_type,"+
                "brand,file_path,product_color,product_detail,add_time,product_type_id,labelName) "+
                "values(?,?,?,?,?,?,?,?,?,?,?,?)";
        // All twelve columns are bound as strings in the order of the insert's column list. An
        // update count other than 1 only prints a message and returns normally.
        PreparedStatement ps= DB.DBConnection().prepareStatement(sql);
        ps.setString(1, productInfo.getPuid());
        ps.setString(2, productInfo.getEnterprise_qualification_id());
        ps.setString(3, productInfo.getProduct_name());
        ps.setString(4, productInfo.getManufacturers());
        ps.setString(5, productInfo.getProduct_type());
        ps.setString(6, productInfo.getBrand());
        ps.setString(7, productInfo.getFile_path());
        ps.setString(8, productInfo.getProduct_color());
        ps.setString(9, productInfo.getProduct_detail());
        ps.setString(10, productInfo.getAdd_time());
        ps.setString(11, productInfo.getProduct_type_id());
        ps.setString(12, productInfo.getLabelName());
        int rows=ps.executeUpdate();
        if(rows!=1)
        {
            System.out.println("Insert fail!");
        }
        ps.close();
    }
    //批量插入
    //size> 0
    public static void batchInsert(ArrayList<Product_info>list,int size)throws SQLException{
    	// The size==0 check keeps the page arithmetic below from dividing by zero.
    	if(null==list||list.size()==0||size==0){
    		return ;
    	}
    	int totalPage=0;
    	// totalPage is the number of full pages plus two: one for the remainder and one because
    	// pageNo starts at 1. For example, 7 items with size 2 give 7/2=3 and totalPage=5, while 1
    	// item with size 2 gives 0+1=1.
    	if(0==list.size()/size){
    		//第一页特殊处理
    		totalPage=list.size()/size+1;
    	}else if(0!=list.size()/size){
    		//第一页和最后一页特殊处理
    		totalPage=list.size()/size+2;
    	}
    	String sql="insert into product_info(puid,enterprise_qualification_id,product_name,manufacturers,product_type,"+
                "brand,file_path,product_color,product_detail,add_time,product_type_id,labelName) "+
                "values(?,?,?,?,?,?,?,?,?,?,?,?)";
        Connection connection=DB.DBConnection();
        connection.setAutoCommit(false);
        PreparedStatement batchStat=connection.prepareStatement(sql);
    	//处理list.size()/size<1情况
    	if(size==1||totalPage==1){
    		for(int i=0;i<list.size();i++){
    			insert(list.get(i));
    		}
    		batchStat.close();
    		connection.close();
    	}
    	else if(totalPage!=1){
    		//分批插入
    	//list.size()/size>=1情况
    	int pageNo;
    	// Each full page binds size rows starting at index (pageNo-1)*size, executes them as one
    	// batch and commits. For 7 items with size 2, pages 1 to 3 cover indices 0-5.
    	for(pageNo=1;pageNo<totalPage-1;pageNo++){
    		//每页插入size条
    		for(int i=0;i<size;i++){
    			Product_info  product_info=list.get((pageNo-1)*size+i);
       	        batchStat.setString(1,product_info.getPuid());
			    batchStat.setString(2, product_info.getEnterprise_qualification_id());
			    batchStat.setString(3, product_info.getProduct_name());
			    batchStat.setString(4, product_info.getManufacturers());
			    batchStat.setString(5, product_info.getProduct_type());
			    batchStat.setString(6, product_info.getBrand());
			    batchStat.setString(7, product_info.getFile_path());
			    batchStat.setString(8, product_info.getProduct_color());
			    batchStat.setString(9, product_info.getProduct_detail());
			    batchStat.setString(10, product_info.getAdd_time());
			    batchStat.setString(11, product_info.getProduct_type_id());
			    batchStat.setString(12, product_info.getLabelName());
    			batchStat.addBatch();
    		}
    		//执行当前页
        	batchStat.executeBatch();
        	connection.commit();
    	}
    	// The loop leaves pageNo at totalPage-1, so this block always runs on the batch path. It
    	// binds the remaining list.size()-(pageNo-1)*size rows: for 7 items with size 2 that is
    	// 7-6=1 row at index 6, and 0 rows when the list divides evenly.
    	if(pageNo==totalPage-1){
    		//处理上面循环未处理的最后的数据
    		for(int i=0;i<list.size()-(pageNo-1)*size;i++){
    			System.out.println("pageNo         "+pageNo);
    			//执行最后一页，当前pageNo值
    			Product_info  product_info=list.get((pageNo-1)*size+i);
       	        batchStat.setString(1,product_info.getPuid());
			    batchStat.setString(2, product_info.getEnterprise_qualification_id());
			    batchStat.setString(3, product_info.getProduct_name());
			    batchStat.setString(4, product_info.getManufacturers());
			    batchStat.setString(5, product_info.getProduct_type());
			    batchStat.setString(6, product_info.getBrand());
			    batchStat.setString(7, product_info.getFile_path());
			    batchStat.setString(8, product_info.getProduct_color());
			    batchStat.setString(9, product_info.getProduct_detail());
			    batchStat.setString(10, product_info.getAdd_time());
			    batchStat.setString(11, product_info.getProduct_type_id());
			    batchStat.setString(12, product_info.getLabelName());
    			batchStat.addBatch();
    		}
    		batchStat.executeBatch();
    		connection.commit();
    	}
        batchStat.close();
    	connection.close();
    	}
    	
    }
    //检查产品名
    public static boolean check(String product_type) throws SQLException{
        // The argument is wrapped in % on both sides, so any product_type containing it as a
        // substring matches; e.g. "phone" matches "smartphone X". A % or _ inside the argument
        // acts as a wildcard.
        String sql="select * from product_info p where p.product_type like ?";
        PreparedStatement ps= DB.DBConnection().prepareStatement(sql);
        ps.setString(1, "%"+product_type+"%");
        ResultSet rs = ps.executeQuery();
        if(rs.next()){
            //如果不为空
            rs.close();
            ps.close();
            return true;
        }
        rs.close();
        ps.close();
        return false;
    }
    public static String  getProductPuid(String product_type)throws SQLException{
        // Reads every row and compares in Java. A row matches when the argument contains its fifth
        // column, or the fifth column contains the argument; a null fifth column never matches. The
        // first matching row wins and its first column is returned; null when no row matches.
        String sql="select * from product_info";
        Statement statement= DB.DBConnection().createStatement();
        ResultSet rs = statement.executeQuery(sql);
        // The query has no ORDER BY, so when several rows match, the database's row order decides
        // which puid is returned. For example, the argument "phone 12" matches a fifth column of
        // "phone" and also one of "phone 12 pro".
        while(rs.next()){
            //判断是否是该产品名称
            if(rs.getString(5)!=null&&(product_type.contains(rs.getString(5))||rs.getString(5).contains(product_type))){
                //返回产品id
                String puid=rs.getString(1);
                rs.close();
                statement.close();
                return puid;
            }
        }
        rs.close();
        statement.close();
        return null;
    }

    /**
     * Exact puid match. Returns true as soon as one row exists.
     */
    public static boolean isExist(String product_puid)throws SQLException{
    	String sql = "select * from product_info p where p.puid=?";
    	PreparedStatement ps = DB.DBConnection().prepareStatement(sql);
    	ps.setString(1, product_puid);
    	ResultSet rs = ps.executeQuery();
    	if(rs.next()){
    		rs.close();
    		ps.close();
    		return true;
    	}else {
    		rs.close();
    		ps.close();
    		return false;
    	}
    }
}
