/*
 * Scrapes product pages on gome.com.cn and saves them as product and price records. onHandle reads
 * the product's parameter table into a key/value map and reads the name, category, image and price
 * by fixed XPaths into page fields. It also queues the product's review page with priority 5.
 * onBatchResult turns each result into a Product_info, looking up or creating its brand and
 * finding its enterprise and type ids. It queues new products for one batch insert and writes a
 * Product_price for this site when none exists for the product.
 */
package com.lorverex.spider.handler.gome;

import com.lorverex.spider.PatternHandler;
import com.lorverex.spider.dao.Enterprise_Info_dao;
import com.lorverex.spider.dao.Product_info_brand_dao;
import com.lorverex.spider.dao.Product_info_dao;
import com.lorverex.spider.dao.Product_price_dao;
import com.lorverex.spider.model.Product_info;
import com.lorverex.spider.model.Product_info_brand;
import com.lorverex.spider.model.Product_price;
import com.lorverex.util.ProcessUtil;
import com.lorverex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

public class GomeProductHandler extends PatternHandler {
	private static Logger log = Logger.getLogger(GomeProductHandler.class);
	/**
	 * Formats the time stamp on price records.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Formats the date-only add time on product records.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private static String SITE_NAME = "国美在线";
	private static String SITE_LOGO = "/upload/logo/suning.png";

	public GomeProductHandler() {
		// Handles only product URLs on this site and tags its results as "product".
		super("http://www.gome.com.cn/product/.*");
		category = "product";
	}

	@Override
	public boolean onHandle(Page page) {
		log.debug(this + " handling " + page.getUrl());
		
		// 添册采集页面采集时间字段
		page.putField("time", System.currentTimeMillis());


		// 产品参数
		int size = page.getHtml().xpath("//*[@id=\"prd_data\"]/li[2]/ul/li")
				.all().size();
		// Parameter labels map to their values; a label seen twice keeps its last value.
		HashMap<String, String> table = new HashMap<String, String>();
		// XPath list indexes start at 1, so the loop runs from 1 to size inclusive.
		for (int i = 1; i <= size; i++) {
			String key = page.getHtml()
					.xpath("//*[@id=\"prd_data\"]/li[2]/ul/li[" + i
							+ "]/span[1]/text()").toString();
			String value = page.getHtml()
					.xpath("//*[@id=\"prd_data\"]/li[2]/ul/li[" + i
							+ "]/span[2]/text()").toString();
			// A row with a blank label or value is dropped. Full-width and ASCII colons are
			// removed from labels, so "品牌：" is stored as "品牌".
			if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value))
				table.put(key.replace("：", "").replace(":", ""), value);
		}
		page.putField("table", table);

		page.putField("product_type_name", page.getHtml()
				.xpath("/html/body/div[4]/div/a[3]/text()").toString());

		page.putField("product_name", page.getHtml()
				.xpath("/html/body/div[5]/ul[1]/li[1]/h1/text()").toString());

		page.putField("product_type", StringUtil.fuzzyGet(table, "型号"));

		// The 品牌 entry fills both the manufacturer and the brand fields.
		page.putField("manufacturers", table.get("品牌"));
		page.putField("brand", table.get("品牌"));
		page.putField("product_color", table.get("颜色"));
		// Uses the same heading XPath as product_name, so the detail repeats the product name.
		page.putField("product_detail", page.getHtml()
				.xpath("/html/body/div[5]/ul[1]/li[1]/h1/text()").toString());

		page.putField(
				"file_path",
				page.getHtml()
						.xpath("/html/body/div[5]/div[1]/div[1]/div[2]/div[2]/ul/li[1]/a/img/@src")
						.toString());
		page.putField(
				"product_price",
				page.getHtml().xpath("//*[@id=\"prdPrice\"]/text()")
						.toString());

		// 商品评价
		page.addTargetRequest(new Request(page.getHtml()
				.xpath("//*[@id=\"j-comment-section\"]/div/div[1]/div/div[2]/a/@href")
				.toString()).setPriority(5)
				.putExtra("product_type", StringUtil.fuzzyGet(table, "型号")));

		return false;
	}

	@Override
	public void onResult(ResultItems result, Task task) {

	}

	@Override
	public void onBatchResult(List<ResultItems> results, Task task) {

		long startTime = System.currentTimeMillis();
		// 定义一个商品数据对象集合
		ArrayList<Product_info> list = new ArrayList<Product_info>();
		for (ResultItems result : results) {

			// 定义产品数据对象
			Product_info product_info = new Product_info();

			// If anything in this outer block throws, the result is skipped and no product or
			// price is written for it.
			try {
				// A new random puid is made for every scraped product, even one that is already
				// stored.
				product_info.setPuid(UUID.randomUUID().toString());
				product_info.setProduct_name(result.get("product_name"));
				product_info.setManufacturers(result.get("manufacturers"));
				product_info.setProduct_type(result.get("product_type"));	
				product_info.setFile_path(result.get("file_path"));
				product_info.setProduct_color(result.get("product_color"));
				product_info.setProduct_detail(result
						.get("product_detail"));
				product_info.setAdd_time(df.format(new Date()));
				product_info.setLabelName(ProcessUtil
						.getLabelName(result
								.get("table")));

				// A failure in this inner block is printed and the product goes on with only the
				// fields set before the failure.
				try {
					// 调用品牌判断方法
					String brand=StringUtil.getBrand(((String) result
							.get("brand")).replaceAll("[^\u4e00-\u9fa5]",""));
					// findByName returns the sentinel "no brand" when the brand is unknown. In
					// that case a brand row is inserted under a new puid, and that puid becomes
					// the product's brand.
					String brandInfo=Product_info_brand_dao.findByName(brand);
					if(brandInfo.equals("no brand")&&brand!=null){
						Product_info_brand product_info_brand=new Product_info_brand();
						product_info_brand.setPuid(UUID.randomUUID().toString());
						product_info_brand.setBrandName(brand);
						Product_info_brand_dao.insert(product_info_brand);
						brandInfo=product_info_brand.getPuid();
					}
					product_info.setBrand(brandInfo);
					// The enterprise is looked up by the brand text with non-Chinese characters
					// removed, not by the getBrand result. For example, "海尔（Haier）" is looked up
					// as "海尔".
					String enterpriseId=Enterprise_Info_dao.findEnterpriseId(((String) result
							.get("brand")).replaceAll("[^\u4e00-\u9fa5]",""));

					product_info.setEnterprise_qualification_id(enterpriseId);
					// 判断 产品id算法
					product_info
							.setProduct_type_id(StringUtil
									.getProductTypeId(result
											.get("product_type_name")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				continue;
			}

			// 插入产品数据对象
			try {
				//判断 产品id为空，产品类型为空或者产品库中存在产品类型相同的产品 不插入数据库
				if (product_info.getProduct_type_id() != null
						&& product_info.getProduct_type() != null
						&& !Product_info_dao.check(product_info
								.getProduct_type())) {
					// The product is only queued here and is written by the batch insert after the
					// loop. Its price record is keyed by the puid made above.
					list.add(product_info);
					
					if (!Product_price_dao.check(product_info.getPuid(),
							SITE_NAME)) {

						// 定义产品报价记录
						Product_price product_price = new Product_price();
						product_price.setProduct_puid(product_info.getPuid());
						product_price.setPuid(UUID.randomUUID().toString());
						product_price.setShop_price(result
								.get("product_price"));
						product_price.setAdd_time(formatter.format(new Date()));
						product_price.setShop_name(SITE_NAME);
						product_price.setShop_logo(SITE_LOGO);
						Product_price_dao.insert(product_price);
					}
					
				} else {
					log.debug("数据存在，不允插入数据库中！");
				}
				//若 商品库，已存有 产品分类号，则只需判断 本站报价是否存在，不存在则插入
				if (Product_info_dao.check(product_info.getProduct_type())) {
					// Here the price attaches to the stored product's puid, which is looked up
					// again for the insert.
					if (!Product_price_dao.check(Product_info_dao.getProductPuid(product_info.getProduct_type()),
							SITE_NAME)) {

						// 定义产品报价记录，挂在已存的产品上
						Product_price product_price = new Product_price();
						product_price.setProduct_puid(Product_info_dao.getProductPuid(product_info.getProduct_type()));
						product_price.setPuid(UUID.randomUUID().toString());
						product_price.setShop_price(result
								.get("product_price"));
						product_price.setAdd_time(formatter.format(new Date()));
						product_price.setShop_name(SITE_NAME);
						product_price.setShop_logo(SITE_LOGO);
						Product_price_dao.insert(product_price);
					}
				}
				

			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		try {
			// Queued products are written once, after every result has been processed; a failure
			// is only logged.
			Product_info_dao.batchInsert(list, 10);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		long elapsed = System.currentTimeMillis() - startTime;
		// Adds this batch's time to the inherited running total.
		totalProcessTime.addAndGet(elapsed);
		log.info("onBatchResult() handled " + results.size() + " item(s) in "
				+ elapsed + " ms");
	}
}
