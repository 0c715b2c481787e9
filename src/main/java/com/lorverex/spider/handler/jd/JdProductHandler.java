/*
 * Turns product detail pages into page fields, then turns a batch of those fields into product,
 * brand and price rows. onHandle reads the spec table, name, image, brand and price of each page
 * and queues the product's first review page, whose URL shape JdReviewHandler matches.
 * onBatchResult reads the same field names back from each ResultItems, so a key renamed in one
 * method must be renamed in the other. Brand and price rows are written item by item inside the
 * loop, while new products are collected and inserted together after it.
 */
package com.lorverex.spider.handler.jd;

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
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

public class JdProductHandler extends PatternHandler {
	private static Logger log = Logger.getLogger(JdProductHandler.class);
	/**
	 * Date-only format for the product's add_time; df below adds the clock time for price rows.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Matches from the first digit to ".html": for a URL ending "/12345.html" it yields
	 * "12345.html", and onHandle turns that into the id 12345.
	 */
	Pattern idPattern = Pattern.compile("[0-9].*\\.html");
	
	public JdProductHandler() {
		super("http://item.jd.com/.*");
		this.category = "product";
	}

	private static String SITE_NAME = "京东商城";
	
	private static String SITE_LOGO = "/upload/logo/jd.png";
	
	@Override
	public boolean onHandle(us.codecraft.webmagic.Page page) {
		//对抓取的page进行解析和封装 
		String productType = "null";
		log.debug(this + " handling " + page.getUrl());
		// Counts the spec-table rows so the loop can address each row by index; XPath indices
		// start at 1, hence i runs from 1 to size, and a page without the table gives size 0 and
		// an empty map.
		int size = page.getHtml().xpath("//*[@id=\"product-detail-2\"]/table/tbody/tr").all().size();
		HashMap<String,String> table = new HashMap<String,String>();
		for (int i=1;i<=size;i++){
			// defaultString turns a missing node into empty text, so Jsoup never parses null and a
			// missing cell reads as "".
			String key = Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"product-detail-2\"]/table/tbody/tr["+i+"]/td[1]").toString())).text();
			String value= Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"product-detail-2\"]/table/tbody/tr["+i+"]/td[2]").toString())).text();
			// The first row labelled as a model, with or without a colon, wins; later model rows are
			// ignored because productType only changes while it is still the string "null".
			if(key.matches("(产品)?型号[：:]?")){
				if(productType.equals("null")){
					productType=value;
				}
			}
			// Rows with a blank key or value are dropped; colons are stripped from keys, so "型号："
			// and "型号" share one entry and a later row overwrites an earlier one.
			if(org.apache.commons.lang3.StringUtils.isNotBlank(key) && org.apache.commons.lang3.StringUtils.isNotBlank(value)){
				table.put(key.replace("：", "").replace(":", ""), value);
			}
		}
		// The table is read back in onBatchResult through ProcessUtil.getLabelName.
		page.putField("table", table);
		page.putField("time", System.currentTimeMillis());
		page.putField("product_type_name", Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//div[@class='breadcrumb'][1]/span/a[2]").toString())).text());
		page.putField("product_name", Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"name\"]/h1").toString())).text());//name
		// Holds the text "null", not a Java null, when no model row was found.
		page.putField("product_type", productType);//product_type
		// This field and brand read the same node, the third entry of the first detail list, so
		// they always carry the same text.
		page.putField("manufacturers", Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"product-detail-1\"]/ul/li[3]/a").toString())).text());//manufacturers
		page.putField("brand",  Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"product-detail-1\"]/ul/li[3]/a").toString())).text());// brand
		page.putField("file_path", HtmlRegexpUtil.getOneImgSrc(page.getHtml().xpath("//*[@id=\"spec-n1\"]/img").toString()));//file_path
		// Takes the fifth spec row's value by position, whatever that row is labelled.
		page.putField("product_color", Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"product-detail-2\"]/table/tbody/tr[5]/td[2]").toString())).text());//颜色
		page.putField("product_detail", Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"name\"]/h1").toString())).text());//product_detail
		// The price comes from ProcessUtil using the page URL, not from this page's HTML.
		page.putField("product_price", ProcessUtil.getJDPriceProduct(page.getUrl().toString()));//product_price
		log.debug("stop spider page url:"+page.getUrl());
		//发现更多的评论地址
		Matcher matcher = idPattern.matcher(page.getRequest().getUrl());
		if(matcher.find()){
			String id = matcher.group(0);
			id = id.replace(".html", "");
			// With id 12345 this queues ".../review/12345-0-1-0.html", page 1 of the reviews.
			page.addTargetRequest(new Request("http://club.jd.com/review/"+id+"-0-1-0.html").setPriority(5));
		}
		return false;
	}
	
	@Override
	public void onResult(ResultItems result, Task task) {
	}
	@Override
	public void onBatchResult(List<ResultItems> results,Task task){
		long startTime = System.currentTimeMillis();
		ArrayList<Product_info> list = new ArrayList<Product_info>();
		for (ResultItems result : results) {

			// Each result gets a fresh random puid, so a page crawled twice yields two different
			// ids; repeats are filtered by model below.
			Product_info product_info=new Product_info();
			product_info.setPuid(UUID.randomUUID().toString());
			product_info.setProduct_name(result.get("product_name"));
			product_info.setManufacturers(result.get("manufacturers"));
			product_info.setProduct_type(result.get("product_type"));
			product_info.setFile_path(result.get("file_path"));
			product_info.setProduct_color(result.get("product_color"));
			product_info.setProduct_detail(result.get("product_detail"));
			
			product_info.setAdd_time(formatter.format(new Date()));
			product_info.setLabelName(ProcessUtil.getLabelName(result.get("table")));
			
			
			// An exception here skips the remaining lookups for this item. The item is then only
			// kept below if its type id was already set.
			try {
				// Keeps only characters in the CJK range before StringUtil.getBrand, so "ABC（品牌）"
				// is looked up as "品牌".
				String brand_name=StringUtil.getBrand(((String)result.get("brand")).replaceAll("[^\u4e00-\u9fa5]", ""));
				String brandInfo = Product_info_brand_dao.findByName(brand_name);
				// findByName returns "no brand" when nothing matches; a new brand row is then
				// inserted and its new puid becomes the product's brand reference.
				if(brandInfo.equals("no brand")&&brand_name!=null){//品牌不存在
					Product_info_brand product_info_brand = new Product_info_brand();
					product_info_brand.setPuid(UUID.randomUUID().toString());
					product_info_brand.setBrandName(brand_name);
					Product_info_brand_dao.insert(product_info_brand);
					brandInfo = product_info_brand.getPuid();
				}
				product_info.setBrand(brandInfo);
				
				String enterpriseId = Enterprise_Info_dao.findEnterpriseId(((String)result.get("brand")).replace("/[\u4e00-\u9fa5]/g","").replace("\\(\\)\\/", ""));
					product_info.setEnterprise_qualification_id(enterpriseId);
				product_info.setProduct_type_id(StringUtil.getProductTypeId(result.get("product_type_name")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
					
					// The product is kept only with a type id, a model, and a model that
					// Product_info_dao.check reports as absent.
					if(product_info.getProduct_type_id()!=null&&product_info.getProduct_type()!=null&&!Product_info_dao.check(product_info.getProduct_type()))
					{
						list.add(product_info);
						// This price row links to the new product's puid and is written now, while
						// the product row itself is written only by the batch insert after the
						// loop.
						if (!Product_price_dao.check(product_info.getPuid(),SITE_NAME)) {
							Product_price product_price = new Product_price();
							product_price.setProduct_puid(product_info.getPuid());
							product_price.setPuid(UUID.randomUUID().toString());
							product_price.setShop_price(result.get("product_price"));
							product_price.setAdd_time(df.format(new Date()));
							product_price.setShop_name(SITE_NAME);
							product_price.setShop_logo(SITE_LOGO);							
							Product_price_dao.insert(product_price);
						}		
					}else{
						log.debug("数据存在，不允插入数据库中！");
					}
					// For models already stored, the price row links to the stored product, and is
					// written only if that product exists in the product table.
					if (Product_info_dao.check(product_info.getProduct_type())&&!Product_price_dao.check(Product_info_dao.getProductPuid(product_info.getProduct_type()),SITE_NAME)) {
						Product_price product_price = new Product_price();
						product_price.setProduct_puid(Product_info_dao.getProductPuid(product_info.getProduct_type()));
						product_price.setPuid(UUID.randomUUID().toString());
						product_price.setShop_price(result.get("product_price"));
						product_price.setAdd_time(df.format(new Date()));
						product_price.setShop_name(SITE_NAME);
						product_price.setShop_logo(SITE_LOGO);
						if(Product_info_dao.isExist(product_price.getProduct_puid())){
							Product_price_dao.insert(product_price);
						}
					}			
			} catch (Exception e) {
				log.error(e.getMessage(),e);
			}		
		}
		try {
			// All collected products go out in one call; if it fails, the error is logged and
			// brand and price rows already written stay in place.
			Product_info_dao.batchInsert(list,10);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		long elapsed = System.currentTimeMillis() - startTime;
		// Adds this batch's time to the counter inherited from PatternHandler.
		totalProcessTime.addAndGet(elapsed);
		log.debug("time used "+elapsed+" ms");
		log.info(list.size()+" products added");
	}

}
