/*
 * Writes and looks up product review rows in product_evaluation, on connections from
 * DB.DBConnection(). batchInsert splits a list into pages of size rows, sends each full page as a
 * JDBC batch and commits it, then sends the remainder as a final batch. Small inputs fall back to
 * row-by-row insert. isExist reports whether a matching review row is present.
 */
package com.lorverex.spider.dao;

import com.lorverex.spider.DB;
import com.lorverex.spider.model.Product_evaluation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Product_evaluation_dao {
	private static Logger log=LoggerFactory.getLogger(Product_evaluation_dao.class);

	//插入方法
	public static void insert(Product_evaluation evaluation) throws SQLException{
		String sql="insert into product_evaluation(puid,product_type,product_source,evaluation_content,product_price,nickname,evaluation_time,grab_time,product_puid) " +
				"values(?,?,?,?,?,?,?,?,?)";
		// Every column, price and time included, is bound as a string in the order of the insert's
		// column list.
		PreparedStatement ps= DB.DBConnection().prepareStatement(sql);
		ps.setString(1, evaluation.getPuid());
		ps.setString(2, evaluation.getProduct_type());
		ps.setString(3, evaluation.getProduct_source());
		ps.setString(4, evaluation.getEvaluation_content());
		ps.setString(5, evaluation.getProduct_price());
		ps.setString(6, evaluation.getNickname());
		ps.setString(7, evaluation.getEvaluation_time());
		ps.setString(8, evaluation.getGrab_time());
		ps.setString(9, evaluation.getProduct_puid());
		ps.executeUpdate();
		ps.close();
	}
	//批量插入方法
	public static void batchInsert(ArrayList<Product_evaluation>list,int size)throws SQLException{
		// The size==0 check also keeps the list.size()/size divisions below from dividing by zero.
		if(null==list||list.size()==0||size==0){
			log.warn("列表为空，不能插入");
			return;
		}
		int totalPage=0;
		// totalPage is the number of full pages plus one for the remainder plus one because pageNo
		// starts at 1. For example, 10 items with size 3 give 10/3=3 and totalPage=5.
		if(0==list.size()/size){
			//第一页特殊处理
			totalPage=list.size()/size+1;
		}else if(0!=list.size()/size){
			//第一页和最后一页特殊处理
			totalPage=list.size()/size+2;
		}
		System.out.println("the totalPage    "+totalPage);
		String sql="insert into product_evaluation(puid,product_type,product_source,evaluation_content,product_price,nickname,evaluation_time,grab_time,product_puid) " +
				"values(?,?,?,?,?,?,?,?,?)";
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
			// Full pages run for pageNo 1 to totalPage-2, each starting at index (pageNo-1)*size
			// and committing after its batch. For 10 items with size 3 this covers indices 0-8 in
			// three commits.
			for(pageNo=1;pageNo<totalPage-1;pageNo++){
				//每页插入size条
				for(int i=0;i<size;i++){
					Product_evaluation product_evaluation=list.get((pageNo-1)*size+i);
					batchStat.setString(1, product_evaluation.getPuid());
					batchStat.setString(2, product_evaluation.getProduct_type());
					batchStat.setString(3, product_evaluation.getProduct_source());
					batchStat.setString(4, product_evaluation.getEvaluation_content());
					batchStat.setString(5, product_evaluation.getProduct_price());
					batchStat.setString(6, product_evaluation.getNickname());
					batchStat.setString(7, product_evaluation.getEvaluation_time());
					batchStat.setString(8, product_evaluation.getGrab_time());
					batchStat.setString(9, product_evaluation.getProduct_puid());
					batchStat.addBatch();
				}
				//执行当前页
				batchStat.executeBatch();
				connection.commit();
			}
			// The loop leaves pageNo at totalPage-1, so the remainder is
			// list.size()-(pageNo-1)*size rows. For 10 items with size 3 that is 10-9=1 row, index
			// 9. An evenly divided list leaves 0 rows here.
			if(pageNo==totalPage-1){
				//处理上面循环未处理的最后的数据
				for(int i=0;i<list.size()-(pageNo-1)*size;i++){
					System.out.println("pageNo         "+pageNo);
					//执行最后一页，当前pageNo值
					Product_evaluation product_evaluation=list.get((pageNo-1)*size+i);
					batchStat.setString(1, product_evaluation.getPuid());
					batchStat.setString(2, product_evaluation.getProduct_type());
					batchStat.setString(3, product_evaluation.getProduct_source());
					batchStat.setString(4, product_evaluation.getEvaluation_content());
					batchStat.setString(5, product_evaluation.getProduct_price());
					batchStat.setString(6, product_evaluation.getNickname());
					batchStat.setString(7, product_evaluation.getEvaluation_time());
					batchStat.setString(8, product_evaluation.getGrab_time());
					batchStat.setString(9, product_evaluation.getProduct_puid());
					batchStat.addBatch();
				}
				batchStat.executeBatch();
				connection.commit();
			}
			batchStat.close();
			connection.close();

		}
		
	}
	//查询是否存在
	public static boolean isExist(String product_type,String product_source,String evaluation_content) throws SQLException{
		// The like operators get the arguments unchanged, so they match exactly unless the caller
		// includes SQL wildcards such as %. product_source is compared with =.
		String strsql = "select * from product_evaluation where product_type like ? and product_source=? and evaluation_content like ?";
		PreparedStatement ps = DB.DBConnection().prepareStatement(strsql);
		ps.setString(1, product_type);
		ps.setString(2, product_source);
		ps.setString(3, evaluation_content);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			//如果有数据
			ps.close();
			rs.close();
			return true;
		}
		ps.close();
		rs.close();
		return false;
	}
}
