/*
 * Holds the list of popular search words as a string array.
 */
package com.neusoft.gopayyt.function.drugsearch.data;

import java.io.Serializable;

/**
 * 热门搜索词
 */
public class HotWordsMongoEntity implements Serializable {

	private static final long serialVersionUID = 712127030312977798L;

	/**
	 * 热词
	 */
	private String[] words;

	public HotWordsMongoEntity() {
	}

	/**
	 * The array is returned directly, so changes made by the caller change this object; it is null
	 * until set.
	 */
	public String[] getWords() {
		return words;
	}

	public void setWords(String[] words) {
		this.words = words;
	}
}
