package com.lorverex.spider;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import us.codecraft.webmagic.BatchPipeline;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;
import us.codecraft.webmagic.pipeline.Pipeline;

/**
 * Takes each page's results from the spider and hands them to a BatchPipeline every batchSize
 * results, and the rest when the spider closes its pipelines at the end of the crawl.
 */
public class BatchCollectorPipeline implements Pipeline, Closeable {

	private BatchPipeline batchPipeline;
	private int batchSize;
	private List<ResultItems> batch = new ArrayList<ResultItems>();
	private Task task;

	public BatchCollectorPipeline(BatchPipeline batchPipeline, int batchSize) {
		this.batchPipeline = batchPipeline;
		this.batchSize = batchSize;
	}

	@Override
	public synchronized void process(ResultItems resultItems, Task task) {
		this.task = task;
		batch.add(resultItems);
		if (batch.size() >= batchSize) {
			flush();
		}
	}

	@Override
	public synchronized void close() {
		flush();
	}

	private void flush() {
		if (!batch.isEmpty()) {
			batchPipeline.process(batch, task);
			batch = new ArrayList<ResultItems>();
		}
	}
}
