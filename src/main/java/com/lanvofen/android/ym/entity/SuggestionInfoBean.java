/*
 * Pairs a Baidu map search suggestion with a distance value through plain getters and setters; the
 * distance defaults to 0 and the suggestion to null.
 */
package com.lanvofen.android.ym.entity;

import com.baidu.mapapi.search.sug.SuggestionResult;

public class SuggestionInfoBean {
	private SuggestionResult.SuggestionInfo suggestionInfo;
	private double distance;

	public SuggestionInfoBean() {
	}

	public SuggestionResult.SuggestionInfo getSuggestionInfo() {
		return suggestionInfo;
	}

	public void setSuggestionInfo(
			SuggestionResult.SuggestionInfo suggestionInfo) {
		this.suggestionInfo = suggestionInfo;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

}
