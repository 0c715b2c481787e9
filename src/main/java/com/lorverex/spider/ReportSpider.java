/*
 * Crawler for report pages, set up like EBusinessSpider. A priority scheduler orders queued links,
 * and the report count and failing handler classes are read from the handlers on its
 * PatternPageProcessor.
 */
package com.lorverex.spider;

import java.util.HashMap;
import java.util.Map;

import us.codecraft.webmagic.Spider;
import us.codecraft.webmagic.scheduler.PriorityScheduler;

public class ReportSpider extends Spider{

    public static final String HANDLER_REPORT = "report";

    public ReportSpider(PatternPageProcessor pageProcessor) {
        super(pageProcessor);
        this.setScheduler(new PriorityScheduler());
    }

    /**
     * 获取报告信息抽取的数量
     * @return int
     */
    public int getReportCount(){
        // Counts only handlers whose category equals "report".
        return ((PatternPageProcessor)this.pageProcessor).getHandlerCount(HANDLER_REPORT);
    }

    public Map<Class, Boolean> getExtractionFailures(){
        final int confidence = 20;
        HashMap<Class, Boolean> map = new HashMap<Class, Boolean>();
        for(PatternHandler h : ((PatternPageProcessor)this.pageProcessor).getHandlers()){
            // Only counts above 20 are reported. The map holds each failing handler class once,
            // always with value true.
            if(h.getExtractionFailureCount() > confidence){
                map.put(h.getClass(), true);
            }
        }
        return map;
    }

    /**
     * 快捷创建实例
     * @param p pageprocessor
     * @return ReportSpider
     */
    public static ReportSpider create(PatternPageProcessor p){
        return new ReportSpider(p);
    }
}
