/*
 * Turns a speech-recognition JSON reply into a SpeechResult. parser walks merged_res and then
 * semantic_form, copies appid, err_no and raw_text, and reads only the first entry of results.
 * From that entry it stores the intent and score, then passes domain and object to setBean.
 * setBean reads the stored intent back to decide how a map object is read, and attaches a NavBean,
 * MusicBean or PhoneBean as the result's data. Parse errors are logged, and any fields filled in
 * before the error are kept.
 */
package com.lanvofen.speech.parser;

import android.text.TextUtils;

import com.lanvofen.speech.entity.DomainType;
import com.lanvofen.speech.entity.IntentType;
import com.lanvofen.speech.entity.MusicBean;
import com.lanvofen.speech.entity.NavBean;
import com.lanvofen.speech.entity.PhoneBean;
import com.lanvofen.speech.entity.SpeechResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultParser {
	/**
	 * Returns null only for null or empty text; any other input yields a SpeechResult, possibly
	 * with no fields set. Example:
	 * {"merged_res":{"semantic_form":{"results":[{"intent":"poi","domain":"map","object":{"centre":"A"}}]}}}
	 * gives intent POI, domain MAP and a NavBean whose arrival is A.
	 */
	public static SpeechResult parser(String result){
		SpeechResult spResult = null;
		if (TextUtils.isEmpty(result)) {
			return spResult;
		}
		
		spResult = new SpeechResult();
		
		try {
			JSONObject joresut = new JSONObject(result);
			if (joresut.has("merged_res")) {
				// Reading the value with getString and parsing it again accepts both a nested
				// object and JSON text held in a string; semantic_form and results are read the
				// same way.
				JSONObject mergeRes = new JSONObject(joresut.getString("merged_res"));
				if (mergeRes.has("semantic_form")) {
					JSONObject semanticForm = new JSONObject(mergeRes.getString("semantic_form"));
					if (semanticForm.has("appid")) {
						spResult.setAppid(semanticForm.getInt("appid"));
					}
					
					if (semanticForm.has("err_no")) {
						spResult.setErrorid(semanticForm.getInt("err_no"));
					}
					
					if (semanticForm.has("raw_text")) {
						spResult.setRawTxt(semanticForm.getString("raw_text"));
					}
					
					if (semanticForm.has("results")) {
						String results = semanticForm.getString("results");
						JSONArray jaResult = new JSONArray(results);
						if (jaResult != null && jaResult.length() > 0) {
							JSONObject joItem = jaResult.getJSONObject(0);
							// The intent must be stored before setBean runs, because the map
							// branch chooses its fields by reading getIntentType back.
							if (joItem.has("intent")) {
								spResult.setIntentType(getIntentType(joItem.getString("intent")));
							}
							
							if (joItem.has("score")) {
								spResult.setScore(joItem.getDouble("score"));
							}
							
							if (joItem.has("domain")) {
								String domain = joItem.getString("domain");
								String object = joItem.getString("object");
								setBean(domain, object, spResult);
							}
						}
					}
			
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return spResult;
	}
	
	/**
	 * A map object is read by intent: POI takes centre, ROUTE takes _arrival and arrival, and any
	 * other intent, including one never set, uses the raw text as the arrival. Music collects
	 * byartist into a list of strings. Unrecognised domains get OTHER and no data. If parsing
	 * fails, the domain type may already be set while the data stays unset.
	 */
	@SuppressWarnings("unchecked")
	private static void setBean(String domain , String objectStr, SpeechResult result){
		try {
			JSONObject object = new JSONObject(objectStr);
			if ("map".equals(domain)) {
				result.setDomainType(DomainType.MAP);
				NavBean bean = new NavBean();
				if(result.getIntentType() == IntentType.POI){
					if(object.has("centre"))
						bean.setArrival(object.getString("centre"));
				} else if(result.getIntentType() == IntentType.ROUTE){
					if (object.has("_arrival")) {
						bean.set_arrival(object.getString("_arrival"));
					}
					if(object.has("arrival"))
						bean.setArrival(object.getString("arrival"));
				} else {
					bean.setArrival(result.getRawTxt());
				}
				result.setData(bean);
			} else if ("music".equals(domain)) {
				result.setDomainType(DomainType.MUSIC);
				MusicBean bean = new MusicBean();
				if (object.has("_name")) {
					bean.set_name(object.getString("_name"));
				}
				
				if (object.has("name")) {
					bean.setName(object.getString("name"));
				}
				
				if (object.has("byartist")) {
					List<String> artistList = new ArrayList<String>();
					JSONArray artists = object.getJSONArray("byartist");
					for (int i = 0; i < artists.length(); i++) {
						String aritist = artists.getString(i);
						artistList.add(aritist);
					}
					bean.setByartist(artistList);
				}
				result.setData(bean);
			} else if ("telephone".equals(domain)) {
				result.setDomainType(DomainType.TELPHONE);
				PhoneBean bean = new PhoneBean();
				if (object.has("_number")) {
					bean.set_number(object.getString("_number"));
				}
				
				if (object.has("number")) {
					bean.setNumber(object.getString("number"));
				}
				result.setData(bean);
			} else{
				result.setDomainType(DomainType.OTHER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Only route, poi, play and call are recognised; every other intent string maps to OTHER.
	 */
	private static IntentType getIntentType(String itent){
		return "route".equals(itent)?IntentType.ROUTE:("poi".equals(itent)?IntentType.POI:("play".equals(itent)?IntentType.PLAY:
			("call".equals(itent)?IntentType.CALL:IntentType.OTHER)));
	}
}
