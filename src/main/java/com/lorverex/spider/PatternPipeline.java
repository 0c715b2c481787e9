/*
 * Passes each single crawl result to every registered handler in insertion order. A handler acts
 * only when the result's request URL matches its pattern, and then increments its own result
 * count.
 */
package com.lorverex.spider;

import java.util.ArrayList;

import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;
import us.codecraft.webmagic.pipeline.Pipeline;

public class PatternPipeline implements Pipeline {

    protected ArrayList<PatternHandler> handlers = new ArrayList<PatternHandler>();

    public PatternPipeline(){

    }

    public PatternPipeline(PatternHandler handler){
        this.addHandler(handler);
    }

    public void addHandler(PatternHandler handler){
        this.handlers.add(handler);
    }

    public void removeHandler(PatternHandler handler){
        this.handlers.remove(handler);
    }

    @Override
    public void process(ResultItems resultItems, Task task) {

        for(PatternHandler handler : this.handlers){
            handler.handle(resultItems, task);
        }
    }
}
