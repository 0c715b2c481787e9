package us.codecraft.webmagic;

import java.util.List;

/**
 * A pipeline that takes the results of several pages at once.
 */
public interface BatchPipeline {

	public void process(List<ResultItems> resultItems, Task task);
}
