/*
 * Turns Tmall product detail pages into product and price records. onHandle reads each field from
 * the page by XPath into page fields and also fetches the page's reviews through ProcessUtil.
 * onResult does nothing, and onBatchResult does all of the storing for a batch. For each result it
 * builds a Product_info, resolves or creates the brand, and looks up the enterprise and type id.
 * It then either queues the product for one batch insert after the loop or, when its product type
 * text is already stored, adds a price row to the stored product.
 */
package com.lorverex.spider.handler.tmail;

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
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

public class TMailProductHandler extends PatternHandler {

	private static Logger log = Logger.getLogger(TMailProductHandler.class);
	/**
	 * Date-only format for the product add_time; df below is the date-time format used on price
	 * rows.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	Pattern idPattern = Pattern.compile("[0-9].*\\.html");
	
	/**
	 * Shop name written on each price row and passed to Product_price_dao.check to test whether
	 * this shop already has a price for a product.
	 */
	private static String SITE_NAME = "天猫商城";
	private static String SITE_LOGO = "/upload/logo/tmail.png";
	
	public TMailProductHandler() {
		// Only URLs matching this pattern are routed here; category marks the handler as a product
		// handler.
		super("http://detail.tmall.com/item.htm.*");
		category = "product";
	}
	
	@Override
	public boolean onHandle(Page page) {

		log.debug(this + " handling " + page.getUrl());

		page.putField("time", System.currentTimeMillis());
		// If the XPath matches nothing and toString yields null, defaultString turns that into an
		// empty string, so each field holds text, possibly empty.
		page.putField("product_name", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"J_DetailMeta\"]/div[1]/div[1]/div/div[1]/h1/a").toString())).text());
		page.putField("product_type", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"J_AttrUL\"]/li[3]").toString())).text());
		page.putField("manufacturers", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"J_attrBrandName\"]").toString())).text());
		page.putField("brand", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"J_attrBrandName\"]").toString())).text());
		// Unlike the other fields, the raw element HTML rather than its text goes to
		// HtmlRegexpUtil.getOneImgSrc.
		page.putField("file_path", HtmlRegexpUtil.getOneImgSrc(
				page.getHtml().xpath("//*[@id=\"J_ImgBooth\"]").toString()));
		page.putField("product_color", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"J_AttrUL\"]/li[11]").toString())).text());
		page.putField("product_detail", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"J_DetailMeta\"]/div[1]/div[1]/div/div[1]/h1/a").toString())).text());
		page.putField("product_labelName", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"J_AttrUL\"]/li[25]").toString())).text());
		page.putField("product_price", Jsoup.parse(StringUtils.defaultString(
				page.getHtml().xpath("//*[@id=\"J_PromoPrice\"]/div/span").toString())).text());
		
		// The reviews are fetched while the page is handled, so their cost falls inside onHandle
		// for every product page.
		page.putField("table", ProcessUtil.getTMailReviews(page.getUrl().toString()));

		log.debug("stop spider page url:" + page.getUrl());
		return false;
	}

	@Override
	public void onResult(ResultItems result, Task task) {
	}
	
	@Override
	public void onBatchResult(List<ResultItems> results, Task task) {
		long startTime = System.currentTimeMillis();

		// Collects only the products that pass the insert test below; they are written together
		// after the loop.
		ArrayList<Product_info> list = new ArrayList<Product_info>();
		for (ResultItems result : results) {

			Product_info product_info = new Product_info();

			// A new random id for each result, so the same product seen twice gets two different
			// ids.
			product_info.setPuid(UUID.randomUUID().toString());
			product_info.setProduct_name(result.<String>get("product_name"));
			
			// The manufacturer goes through the same getTMailBrand call as the brand lookup below.
			product_info.setManufacturers(StringUtil.getTMailBrand(result.<String>get("manufacturers")));
			product_info.setProduct_type(
					StringUtil.getTMailProductType(
							result.<String>get("product_type")));
			product_info.setFile_path(result.<String>get("file_path"));
			
			product_info.setProduct_color(
					StringUtil.getTMailColor(
							result.<String>get("product_color")));
			
			product_info.setProduct_detail(result.<String>get("product_detail"));
			product_info.setAdd_time(formatter.format(new Date()));
			product_info.setLabelName(result.<String>get("product_labelName"));

			// Errors in the brand and enterprise lookups are printed and swallowed. If one is
			// thrown before the type id is set, the type id stays null and the product skips
			// the first insert branch.
			try {
				String brand = StringUtil.getTMailBrand(
						result.<String>get("brand").replace("/[^\u4e00-\u9fa5]/g", ""));
				// findByName answers "no brand" for an unknown name; in that case a new brand row
				// is inserted at once and its puid becomes the product's brand.
				String brandInfo = Product_info_brand_dao.findByName(brand);
				if (brandInfo.equals("no brand") && brand != null) {
					Product_info_brand product_info_brand = new Product_info_brand();
					product_info_brand.setPuid(UUID.randomUUID().toString());
					product_info_brand.setBrandName(brand);
					Product_info_brand_dao.insert(product_info_brand);
					brandInfo = product_info_brand.getPuid();
				}

				product_info.setBrand(brandInfo);
				// The enterprise is looked up by the cleaned brand name, not by the brand id.
				String enterpriseId = Enterprise_Info_dao.findEnterpriseId(brand);

				product_info.setEnterprise_qualification_id(enterpriseId);
				
				// The type id is derived from the product name; if the mapping gives null, the
				// product is not inserted.
				product_info.setProduct_type_id
				(StringUtil.getTMailProductId(product_info.getProduct_name()));
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The type text is the duplicate key. Because list is written only after the loop,
				// two results with the same type in one batch both pass this test. The price row
				// is inserted right away, before its product reaches the database in batchInsert.
				if (product_info.getProduct_type_id() != null && product_info.getProduct_type() != null
						&& !Product_info_dao.check(product_info.getProduct_type())) {
					list.add(product_info);
					if (!Product_price_dao.check(product_info.getPuid(), SITE_NAME)) {
						Product_price product_price = new Product_price();
						product_price.setProduct_puid(product_info.getPuid());
						product_price.setPuid(UUID.randomUUID().toString());
						// The price is the raw text of the promo price element, stored as it is.
						product_price.setShop_price(result.<String>get("product_price"));
						product_price.setAdd_time(df.format(new Date()));
						product_price.setShop_name(SITE_NAME);
						product_price.setShop_logo(SITE_LOGO);
						Product_price_dao.insert(product_price);
					}
				} else
					log.debug("数据存在，不允插入数据库中！");

				// For an already stored type, the price row links to the stored product, and is
				// only written when isExist finds it.
				if (Product_info_dao.check(product_info.getProduct_type())
						&& !Product_price_dao.check(Product_info_dao.getProductPuid(product_info.getProduct_type()), SITE_NAME)) {
					// Only types stored before this batch get here: products added to list are
					// still absent from the table, so check reports them as not stored.
					Product_price product_price = new Product_price();
					product_price.setProduct_puid(Product_info_dao.getProductPuid(product_info.getProduct_type()));
					product_price.setPuid(UUID.randomUUID().toString());
					product_price.setShop_price(result.<String>get("product_price"));
					product_price.setAdd_time(df.format(new Date()));
					product_price.setShop_name(SITE_NAME);
					product_price.setShop_logo(SITE_LOGO);
					if (Product_info_dao.isExist(product_price.getProduct_puid())) {
						Product_price_dao.insert(product_price);
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}

		try {
			// A failure here is logged, but the price rows already inserted in the loop stay. An
			// empty list is still passed.
			Product_info_dao.batchInsert(list, 10);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		long elapsed = System.currentTimeMillis() - startTime;
		// Adds this batch's time to the running total kept by PatternHandler.
		totalProcessTime.addAndGet(elapsed);
		log.debug("time used " + elapsed + " ms");
		// Counts the products queued for insert, even if batchInsert failed.
		log.info(list.size() + " products added");

	}
}
