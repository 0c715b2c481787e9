package com.lorverex.spider;

/**
 * A target link pattern with the priority its links are queued at.
 */
public class PriorityPattern {

	private String pattern;
	private long priority;

	public PriorityPattern(String pattern, long priority) {
		this.pattern = pattern;
		this.priority = priority;
	}

	public String getPattern() {
		return pattern;
	}

	public long getPriority() {
		return priority;
	}
}
