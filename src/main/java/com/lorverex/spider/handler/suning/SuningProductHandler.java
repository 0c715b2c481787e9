/*
 * Parses a product page's parameter table, breadcrumb, name, image and price into page fields, and
 * queues the page's review listing. The batch callback then turns the collected fields into
 * product rows, brand rows and per-site price rows through the DAO classes. onHandle and
 * onBatchResult share data only through the named fields put on the page, so a field renamed in
 * one must be renamed in the other. Brands are resolved or created before a product is kept, price
 * rows are written as each result is handled, and new products are written together by one batch
 * insert after the loop.
 */
package com.lorverex.spider.handler.suning;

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

public class SuningProductHandler extends PatternHandler {
    private static Logger log = Logger.getLogger(SuningProductHandler.class);
    /**
     * Date-only format used for the product add_time; the df field below, which includes time of
     * day, is used for price rows.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Shop name stored on every price row and paired with a product puid to check whether this
     * site has already priced that product.
     */
    private static String SITE_NAME = "苏宁易购";
    private static String SITE_LOGO = "/upload/logo/suning.png";

    public SuningProductHandler() {
        super("http://product.suning.com/.*");
        category = "product";
    }

    @Override
    public boolean onHandle(Page page) {
        log.debug(this + " handling " + page.getUrl());
        page.putField("time", System.currentTimeMillis());
        // One pass per row of the table; each pass reads row i's label and value.
        List<String> rows = page.getHtml().xpath("//*[@id=\"pro_para_table\"]/tbody/tr").all();
        String key = "";
        String value = "";
        HashMap<String, String> table = new HashMap<String, String>();
        // XPath positions are 1-based, so i runs from 1 to the row count inclusive.
        for (int i = 1; i <= rows.size(); i++) {
            key = page.getHtml().xpath("//*[@id=\"pro_para_table\"]/tbody/tr[" + i + "]/td[1]/div/span/text()").toString();
            value = page.getHtml().xpath("//*[@id=\"pro_para_table\"]/tbody/tr[" + i + "]/td[2]/text()").toString();
            if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
                // Rows with a blank label or value are dropped, and labels lose both full-width
                // and ASCII colons, so "品牌：" is stored as "品牌" and matches the lookups below; a
                // repeated label keeps the last row's value.
                table.put(key.replace("：", "").replace(":", ""), value);
            }
        }
        page.putField("table", table);
        page.putField("product_type_name", page.getHtml().xpath("//*[@id=\"crumbs\"]/a[3]/text()").toString());
        page.putField("product_name", page.getHtml().xpath("//*[@id=\"productName\"]/text()").toString());
        page.putField("product_type", table.get("型号"));
        // The brand cell fills both manufacturers and brand; each is null when the table has no
        // such row.
        page.putField("manufacturers", table.get("品牌"));
        page.putField("brand", table.get("品牌"));
        page.putField("product_color", table.get("颜色"));
        page.putField("product_detail", page.getHtml().xpath("//*[@id=\"product_main\"]/div[1]/div[1]/div[1]/h1/text()").toString());
        page.putField("file_path", page.getHtml().xpath("//*[@id=\"FullPic\"]/img/@src").toString());
        page.putField("product_price", page.getHtml().xpath("//*[@id=\"netPrice\"]/em/text()").toString());

        String reviewUrl = page.getHtml().xpath("//*[@id=\"view-more-comment\"]/a/@href").toString();
        // Each product page queues its review listing, when it links one, at priority 5 so
        // SuningReviewHandler picks it up.
        if (reviewUrl != null) page.addTargetRequest(new Request(reviewUrl).setPriority(5));
        return false;
    }

    @Override
    public void onResult(ResultItems result, Task task) {

    }

    /**
     * All persistence happens here rather than in onResult, which does nothing.
     */
    @Override
    public void onBatchResult(List<ResultItems> results, Task task) {
        long startTime = System.currentTimeMillis();
        ArrayList<Product_info> list = new ArrayList<>();
        for (ResultItems result : results) {
            Product_info product_info = new Product_info();
            try {
                // A fresh puid is made for every result, so an already stored product is
                // recognised by its model (product_type), not by puid.
                product_info.setPuid(UUID.randomUUID().toString());
                product_info.setProduct_name(result.get("product_name"));
                product_info.setManufacturers(result.get("manufacturers"));
                product_info.setProduct_type(result.get("product_type"));
                product_info.setFile_path(result.get("file_path"));
                product_info.setProduct_color(result.get("product_color"));
                product_info.setProduct_detail(result.get("product_detail"));
                product_info.setAdd_time(formatter.format(new Date()));
                product_info.setLabelName(ProcessUtil.getLabelName(result.get("table")));
                try {
                    //处理品牌
                    String brand = StringUtil.getBrand(((String) result.get("brand")).replaceAll("[^\u4e00-\u9fa5]", ""));
                    String brandInfo = Product_info_brand_dao.findByName(brand);
                    // findByName reports a missing brand with the string "no brand"; a new brand
                    // row is then inserted and its puid is stored on the product instead.
                    if (brandInfo.equals("no brand") && brand != null) {
                        Product_info_brand product_info_brand = new Product_info_brand();
                        product_info_brand.setPuid(UUID.randomUUID().toString());
                        product_info_brand.setBrandName(brand);
                        Product_info_brand_dao.insert(product_info_brand);
                        brandInfo = product_info_brand.getPuid();
                    }
                    product_info.setBrand(brandInfo);
                    String enterpriseId = Enterprise_Info_dao.findEnterpriseId(((String) result.get("brand")).replaceAll("[^\u4e00-\u9fa5]", ""));
                    product_info.setEnterprise_qualification_id(enterpriseId);
                    product_info.setProduct_type_id(StringUtil.getProductTypeId(result.get("product_type_name")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // A failure in the basic setters above skips the whole result, with no log entry.
                continue;
            }
            try {
                // A product is kept only when it has a type id and a model and check reports no
                // stored product for that model.
                if (product_info.getProduct_type_id() != null && product_info.getProduct_type() != null && !Product_info_dao.check(product_info.getProduct_type())) { //加入产品表并抓取产品价格
                    list.add(product_info);
                    // The price row refers to the new product's puid before the product itself is
                    // written by batchInsert after the loop.
                    if (!Product_price_dao.check(product_info.getPuid(),SITE_NAME)){
                        //add productPrice

                        Product_price product_price = new Product_price();
                        product_price.setProduct_puid(product_info.getPuid());
                        product_price.setPuid(UUID.randomUUID().toString());
                        product_price.setShop_price(result.get("product_price"));
                        product_price.setAdd_time(df.format(new Date()));
                        product_price.setShop_name(SITE_NAME);
                        product_price.setShop_logo(SITE_LOGO);
                        Product_price_dao.insert(product_price);

                    }
                } else {
                    log.debug("the data is existed！");
                }
                // A model already stored gets this site's price on the stored product.
                if (Product_info_dao.check(product_info.getProduct_type()) && !Product_price_dao.check(Product_info_dao.getProductPuid(product_info.getProduct_type()),SITE_NAME)){
                    //add productPrice

                    Product_price product_price = new Product_price();
                    product_price.setProduct_puid(Product_info_dao.getProductPuid(product_info.getProduct_type()));
                    product_price.setPuid(UUID.randomUUID().toString());
                    product_price.setShop_price(result.get("product_price"));
                    product_price.setAdd_time(df.format(new Date()));
                    product_price.setShop_name(SITE_NAME);
                    product_price.setShop_logo(SITE_LOGO);
                    Product_price_dao.insert(product_price);

                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        try {
            // Products gathered across the whole batch are written in one call; if it fails the
            // error is logged, and price rows already inserted stay.
            Product_info_dao.batchInsert(list, 10);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }


        long processTime = System.currentTimeMillis() - startTime;
        // Adds this batch's time to the counter inherited from PatternHandler.
        totalProcessTime.addAndGet(processTime);
        if (results.size() > 0)

            log.info("Suning onBatchResult() handled "
                    + results.size() + " item(s) in "
                    + processTime + " "
                    + "ms");
    }
}
