/*
 * Fans each batch of crawl results out to the registered handlers. Every handler receives the
 * whole batch and keeps only the items whose request URL matches its own pattern.
 */
package com.lorverex.spider;

import java.util.ArrayList;
import java.util.List;

import us.codecraft.webmagic.BatchPipeline;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

public class BatchPatternPipeline implements BatchPipeline {

	protected ArrayList<PatternHandler> handlers = new ArrayList<PatternHandler>();

	public BatchPatternPipeline() {
	}

	public BatchPatternPipeline(PatternHandler handler) {
		addHandler(handler);
	}

	public void addHandler(PatternHandler handler) {
		handlers.add(handler);
	}

	public void removeHandler(PatternHandler handler) {
		handlers.remove(handler);
	}

	@Override
	public void process(List<ResultItems> resultItems, Task task) {
		// Handlers run in insertion order. A handler added twice sees the batch twice, and
		// removeHandler drops only one occurrence.
		for (PatternHandler handler : handlers) {
			handler.handle(resultItems, task);
		}
	}

}
