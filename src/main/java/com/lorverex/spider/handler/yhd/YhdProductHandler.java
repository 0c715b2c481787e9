/*
 * Scrapes 1号店 product item pages and stores them with the same flow as the Tmall handler. onHandle
 * reads fields by XPath and queues the product's review page for YhdReviewHandler. onBatchResult
 * builds Product_info records and resolves or creates brands. It then either queues new products
 * for one batch insert or adds a price row to a product whose type is already stored. Most fields
 * are stored as scraped; only the brand is cleaned, and the type id comes from the category name
 * rather than the product name.
 */
package com.lorverex.spider.handler.yhd;

import com.lorverex.spider.PatternHandler;
import com.lorverex.spider.dao.Enterprise_Info_dao;
import com.lorverex.spider.dao.Product_info_brand_dao;
import com.lorverex.spider.dao.Product_info_dao;
import com.lorverex.spider.dao.Product_price_dao;
import com.lorverex.spider.model.Product_info;
import com.lorverex.spider.model.Product_info_brand;
import com.lorverex.spider.model.Product_price;
import com.lorverex.util.HtmlRegexpUtil;
import com.lorverex.util.ProcessUtil;
import com.lorverex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

public class YhdProductHandler extends PatternHandler {

	private static Logger log = Logger.getLogger(YhdProductHandler.class);
	/**
	 * Here formatter is the date-time format for price rows and df is the date-only format for
	 * products, the reverse of the names in the Tmall handler.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Shop name written on price rows and used to check whether this shop already priced a
	 * product.
	 */
	private static String SITE_NAME = "1号店";
	private static String SITE_LOGO = "/upload/logo/1shop.png";
	
	public YhdProductHandler() {
		super("http://item.yhd.com/item/.*");
		category = "product";
	}

	@Override
	public boolean onHandle(Page page) {
		
		log.debug("start spider page url:" + page.getUrl());
		
		// The raw HTML of the last-category element goes to ProcessUtil.getYHDProductTypeName;
		// onBatchResult turns the result into the product type id.
		page.putField("product_type_name", ProcessUtil.getYHDProductTypeName(
				page.getHtml().xpath("//*[@id=\"lastCategory\"]").toString()));
		
		page.putField("product_name", Jsoup.parse(
				StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"productMainName\"]").toString())).text());
		
		page.putField("product_type", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"prodDetailCotentDiv\"]/dl/dd[3]").toString())).text());
		
		page.putField("manufacturers", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"brand_relevance\"]").toString())).text());
		
		page.putField("brand", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"brand_relevance\"]").toString())).text());

		page.putField("file_path", HtmlRegexpUtil.getOneImgSrc(
				page.getHtml().xpath("//*[@id=\"detail_main_img\"]/div/div[1]").toString()));

		page.putField("product_color", 
				Jsoup.parse(StringUtils.defaultString(
						page.getHtml().xpath("//*[@id=\"productMainName\"]").toString())).text());
		
		
		page.putField("product_detail", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"detail_sku_main\"]/h2").toString())).text());

		
		// text() selects only the element's own text nodes, leaving out text inside child
		// elements.
		page.putField("product_price", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"current_price\"]/text()").toString())).text());

		log.debug("stop spider page url:" + page.getUrl());

		// queue the product's review page
		String reviewUrl = page.getHtml().links().regex("http://club.yhd.com/review/.*").toString();
		// The first link matching the review URL pattern is queued, or nothing when the page has
		// none; priority 5 matches the pagination requests queued by YhdReviewHandler.
		if (reviewUrl != null)
			page.addTargetRequest(new Request(reviewUrl).setPriority(5));

		return false;
	}

	@Override
	public void onResult(ResultItems result, Task task) {
	}

	@Override
	public void onBatchResult(List<ResultItems> results, Task task) {
		long startTime = System.currentTimeMillis();

		ArrayList<Product_info> list = new ArrayList<Product_info>();
		for (ResultItems result : results) {

			Product_info product_info = new Product_info();

			product_info.setPuid(UUID.randomUUID().toString());
			product_info.setProduct_name(result.<String>get("product_name"));
			product_info.setManufacturers(result.<String>get("manufacturers"));
			product_info.setProduct_type(result.<String>get("product_type"));
			product_info.setFile_path(result.<String>get("file_path"));
			product_info.setProduct_color(result.<String>get("product_color"));
			product_info.setProduct_detail(result.<String>get("product_detail"));
			product_info.setAdd_time(df.format(new Date()));
			// The label name repeats the product name.
			product_info.setLabelName(result.<String>get("product_name"));
			// Overrides the scraped color set above, so every product from this handler is stored
			// with this fixed text.
			product_info.setProduct_color("未知");
			
			
			try {
				// replaceAll keeps only characters in the CJK range u4e00 to u9fa5, so "ABC/品牌"
				// becomes "品牌" before it is passed to getBrand.
				String brand = StringUtil.getBrand(
						result.<String>get("brand").replaceAll("[^\u4e00-\u9fa5]", ""));
				String brandInfo = Product_info_brand_dao.findByName(brand);
				// findByName answers "no brand" for an unknown name; a new brand row is then
				// inserted at once and its puid becomes the product's brand.
				if (brandInfo.equals("no brand") && brand != null) {
					Product_info_brand product_info_brand = new Product_info_brand();
					product_info_brand.setPuid(UUID.randomUUID().toString());
					product_info_brand.setBrandName(brand);
					Product_info_brand_dao.insert(product_info_brand);
					brandInfo = product_info_brand.getPuid();
				}

				product_info.setBrand(brandInfo);
				
				// The enterprise lookup uses the CJK-only text directly, not the getBrand result
				// used for the brand.
				String enterpriseId = Enterprise_Info_dao.findEnterpriseId(
						result.<String>get("brand").replaceAll("[^\u4e00-\u9fa5]", ""));

				product_info.setEnterprise_qualification_id(enterpriseId);
				// If the category name maps to no type id, the id stays null and the product is
				// not inserted.
				product_info.setProduct_type_id(
					StringUtil.getProductTypeId(result.<String>get("product_type_name")));
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The type text is the duplicate key. Results sharing a type in one batch all
				// pass, since list is written only after the loop, and each price row is inserted
				// before its product.
				if (product_info.getProduct_type_id() != null && product_info.getProduct_type() != null
						&& !Product_info_dao.check(product_info.getProduct_type())) {
					list.add(product_info);
					if (!Product_price_dao.check(product_info.getPuid(), SITE_NAME)) {
						Product_price product_price = new Product_price();
						product_price.setProduct_puid(product_info.getPuid());
						product_price.setPuid(UUID.randomUUID().toString());
						product_price.setShop_price(result.<String>get("product_price"));
						product_price.setAdd_time(formatter.format(new Date()));
						product_price.setShop_name(SITE_NAME);
						product_price.setShop_logo(SITE_LOGO);
						Product_price_dao.insert(product_price);
					}

				} else
					log.debug("数据存在，不允插入数据库中！");

				// For a stored type the price row links to the stored product. Unlike the Tmall
				// handler, it is inserted without checking that the product exists.
				if (Product_info_dao.check(product_info.getProduct_type())
						&& !Product_price_dao.check(Product_info_dao.getProductPuid(product_info.getProduct_type()), SITE_NAME)) {
					// Only types stored before this batch get here, because the new products are
					// not yet in the table.
					Product_price product_price = new Product_price();
					product_price.setProduct_puid(Product_info_dao.getProductPuid(product_info.getProduct_type()));
					product_price.setPuid(UUID.randomUUID().toString());
					product_price.setShop_price(result.<String>get("product_price"));
					product_price.setAdd_time(formatter.format(new Date()));
					product_price.setShop_name(SITE_NAME);
					product_price.setShop_logo(SITE_LOGO);
					Product_price_dao.insert(product_price);
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error(e.getMessage(), e);
			}
		}

		try {
			// Failures here are only printed to stderr; the price rows already written remain.
			Product_info_dao.batchInsert(list, 10);

		} catch (Exception e) {
			e.printStackTrace();
		}

		long elapsed = System.currentTimeMillis() - startTime;
		totalProcessTime.addAndGet(elapsed);
		log.debug("time used " + elapsed + " ms");
		// Counts the queued products, whether or not batchInsert succeeded.
		log.info(list.size() + " products added");
	}
}
