package com.lorverex.util;

import com.lorverex.spider.dao.Product_type_dao;
import com.lorverex.spider.model.Product_type;

import java.sql.SQLException;
import java.util.Map;

public class StringUtil {

	/**
	 * The value of the first entry whose key contains the given key, or null.
	 */
	public static String fuzzyGet(Map<String, String> table, String key) {
		if (table == null || key == null) {
			return null;
		}
		for (Map.Entry<String, String> entry : table.entrySet()) {
			if (entry.getKey().contains(key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * "华为（HUAWEI）" and "华为(HUAWEI)" both give "华为".
	 */
	public static String getBrand(String brand) {
		if (brand == null) {
			return null;
		}
		return brand.replaceAll("[（(][^）)]*[）)]", "").trim();
	}

	public static String getTMailBrand(String line) {
		return getTMailValue(line);
	}

	public static String getTMailProductType(String line) {
		return getTMailValue(line);
	}

	public static String getTMailColor(String line) {
		return getTMailValue(line);
	}

	/**
	 * The value after the label of a Tmall attribute line: "品牌:&nbsp;Apple/苹果" gives "Apple/苹果".
	 */
	private static String getTMailValue(String line) {
		if (line == null) {
			return null;
		}
		String[] parts = line.split("[:：]", 2);
		return parts[parts.length - 1].replace('\u00a0', ' ').trim();
	}

	public static String getProductTypeId(String typeName) throws SQLException {
		if (typeName == null) {
			return null;
		}
		return Product_type_dao.selectProTypeID(typeName);
	}

	/**
	 * The puid of the first product type whose name occurs in the product name, or null.
	 */
	public static String getTMailProductId(String productName) throws SQLException {
		if (productName == null) {
			return null;
		}
		for (Product_type type : Product_type_dao.findAll()) {
			if (type.getProduct_type_name() != null && productName.contains(type.getProduct_type_name())) {
				return type.getPuid();
			}
		}
		return null;
	}
}
