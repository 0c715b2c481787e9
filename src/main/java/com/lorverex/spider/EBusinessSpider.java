/*
 * Crawler for product and review pages. It reports how many pages its handlers processed per
 * category, and which handler classes signalled many extraction failures. All figures come from
 * the handlers registered on its PatternPageProcessor.
 */
package com.lorverex.spider;

import java.util.HashMap;
import java.util.Map;

import us.codecraft.webmagic.Spider;
import us.codecraft.webmagic.scheduler.PriorityScheduler;

public class EBusinessSpider extends Spider{

    public static final String HANDLER_PRODUCT = "product";
    public static final String HANDLER_REVIEW = "review";

    public EBusinessSpider(PatternPageProcessor pageProcessor) {
        super(pageProcessor);
        // The priority scheduler lets the priorities given to
        // PatternPageProcessor.addTargetPattern decide which queued links are fetched first.
        this.setScheduler(new PriorityScheduler());
    }

    /**
     * 获取商品信息抽取的数量
     * @return int
     */
    public int getProductCount(){
        // Sums the handle counts of handlers whose category is exactly "product". A handler left
        // with the default empty category is not counted.
        return ((PatternPageProcessor)this.pageProcessor).getHandlerCount(HANDLER_PRODUCT);
    }

    /**
     * 获取评论信息抽取的数量
     * @return int
     */
    public int getReviewCount(){
        return ((PatternPageProcessor)this.pageProcessor).getHandlerCount(HANDLER_REVIEW);
    }

    public Map<Class, Boolean> getExtractionFailures(){
        final int confidence = 20;
        HashMap<Class, Boolean> map = new HashMap<Class, Boolean>();
        for(PatternHandler h : ((PatternPageProcessor)this.pageProcessor).getHandlers()){
            // The test is strictly greater, so a handler with exactly 20 failures is not reported.
            // Handlers of the same class share one key, so each class appears once, always with
            // value true.
            if(h.getExtractionFailureCount() > confidence){
                map.put(h.getClass(), true);
            }
        }
        return map;
    }

    /**
     * 快捷创建实例
     * @param p pageprocessor
     * @return EBusinessSpider
     */
    public static EBusinessSpider create(PatternPageProcessor p){
        return new EBusinessSpider(p);
    }
}
