/*
 * Tests the DAO static methods against the live database. Helper methods build rows whose puid,
 * model and type id all start with the instance's run prefix. Tests write rows through the DAOs or
 * through plain SQL via update(), then read them back through the DAOs or count(). After each
 * test, cleanUp deletes every row whose puid starts with the prefix from six tables. JUnit 4 makes
 * a new instance for each test method, so each test gets its own prefix.
 */
package com.lorverex.spider.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorverex.spider.DB;
import com.lorverex.spider.model.Product_evaluation;
import com.lorverex.spider.model.Product_info;
import com.lorverex.spider.model.Product_info_brand;
import com.lorverex.spider.model.Product_price;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * The DAOs against the running MariaDB. Every row a test writes has a puid that starts
 * with the run's prefix.
 */
public class DaoTest {

	/**
	 * nanoTime makes the prefix differ between instances and runs, so the like patterns only ever
	 * reach this test's rows.
	 */
	final String run = "test-" + System.nanoTime() + "-";

	/**
	 * Binds the values in order to the 1-based parameters and returns the number of rows changed.
	 */
	static int update(String sql, Object... values) throws Exception {
		try (Connection c = DB.DBConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		}
	}

	/**
	 * Table and column are pasted into the SQL, and only the prefix is bound. For example,
	 * count("product_info", "puid", run + "25-") counts the 25 rows of the first batch case.
	 */
	static int count(String table, String column, String prefix) throws Exception {
		try (Connection c = DB.DBConnection();
				PreparedStatement ps = c.prepareStatement("select count(*) from " + table + " where " + column + " like ?")) {
			ps.setString(1, prefix + "%");
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@After
	public void cleanUp() throws Exception {
		for (String table : new String[] {"product_info", "product_price", "product_info_brand", "product_type",
				"product_evaluation", "enterprise_info"}) {
			update("delete from " + table + " where puid like ?", run + "%");
		}
	}

	/**
	 * All products share the type id run + "type", which the first test later inserts into
	 * product_type.
	 */
	Product_info product(String id) {
		Product_info p = new Product_info();
		p.setPuid(run + id);
		p.setProduct_name("测试产品" + id);
		p.setProduct_type(run + "型号" + id);
		p.setProduct_type_id(run + "type");
		return p;
	}

	/**
	 * Every evaluation uses the same model, run + "型号", and differs only by puid and content.
	 */
	Product_evaluation evaluation(String id) {
		Product_evaluation e = new Product_evaluation();
		e.setPuid(run + id);
		e.setProduct_type(run + "型号");
		e.setEvaluation_content("评价" + id);
		return e;
	}

	@Test
	public void productRowsAreStoredAndFound() throws Exception {
		Product_info_dao.insert(product("1"));
		assertTrue(Product_info_dao.isExist(run + "1"));
		assertFalse(Product_info_dao.isExist(run + "2"));
		assertTrue(Product_info_dao.check(run + "型号1"));
		assertFalse(Product_info_dao.check(run + "型号2"));
		// A longer name that begins with a stored model still finds that product: "型号1 加长版" gives
		// run + "1".
		assertEquals(run + "1", Product_info_dao.getProductPuid(run + "型号1 加长版"));

		Product_price price = new Product_price();
		price.setPuid(run + "price");
		price.setProduct_puid(run + "1");
		price.setShop_name("京东商城");
		Product_price_dao.insert(price);
		assertTrue(Product_price_dao.check(run + "1", "京东商城"));
		assertFalse(Product_price_dao.check(run + "1", "苏宁易购"));

		String brandName = run + "华为";
		// An unknown brand gives the string "no brand", not null.
		assertEquals("no brand", Product_info_brand_dao.findByName(brandName));
		Product_info_brand brand = new Product_info_brand();
		brand.setPuid(run + "brand");
		brand.setBrandName(brandName);
		Product_info_brand_dao.insert(brand);
		assertEquals(run + "brand", Product_info_brand_dao.findByName(brandName));

		update("insert into product_type(puid, product_type_name, lableName) values(?, ?, ?)", run + "type",
				run + "手机", "手机");
		assertEquals(run + "type", Product_type_dao.selectProTypeID(run + "手机"));
		// A type name with no row gives null.
		assertNull(Product_type_dao.selectProTypeID(run + "电视"));
		assertTrue(Product_type_dao.findAll().stream().anyMatch(t -> "手机".equals(t.getLableName())));

		update("insert into enterprise_info(puid, enterprise_name) values(?, ?)", run + "enterprise",
				brandName + "技术有限公司");
		// An enterprise named as the brand plus a suffix is found by the brand name alone, and a
		// name with no match gives null.
		assertEquals(run + "enterprise", Enterprise_Info_dao.findEnterpriseId(brandName));
		assertNull(Enterprise_Info_dao.findEnterpriseId(run + "小米"));

		Product_evaluation evaluation = evaluation("e");
		evaluation.setProduct_source("京东商城");
		evaluation.setEvaluation_content("屏幕清晰");
		Product_evaluation_dao.insert(evaluation);
		assertEquals(1, count("product_evaluation", "puid", run));
		// Puid and content are passed as like patterns, while the shop name must match exactly.
		assertTrue(Product_evaluation_dao.isExist(run + "%", "京东商城", "%清晰%"));
		assertFalse(Product_evaluation_dao.isExist(run + "%", "苏宁易购", "%清晰%"));
	}

	@Test
	public void batchInsertWritesEveryPage() throws Exception {
		// More than two pages of 10, less than one, and pages of 1.
		for (int[] sizes : new int[][] {{25, 10}, {5, 10}, {3, 1}}) {
			// The first entry of each pair is the row count and the second is the page size. For
			// example, 25 rows in pages of 10 are written as 10, 10 and 5. Including the size in
			// the prefix keeps the counts of the three cases apart.
			int size = sizes[0];
			ArrayList<Product_info> products = new ArrayList<Product_info>();
			ArrayList<Product_evaluation> evaluations = new ArrayList<Product_evaluation>();
			for (int i = 0; i < size; i++) {
				products.add(product(size + "-" + i));
				evaluations.add(evaluation(size + "-" + i));
			}
			Product_info_dao.batchInsert(products, sizes[1]);
			Product_evaluation_dao.batchInsert(evaluations, sizes[1]);
			assertEquals(size, count("product_info", "puid", run + size + "-"));
			assertEquals(size, count("product_evaluation", "puid", run + size + "-"));
		}
	}
}
