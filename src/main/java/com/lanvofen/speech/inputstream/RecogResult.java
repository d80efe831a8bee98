/*
 * Parses the JSON params of one engine callback into recognized texts, a result type, error codes
 * and a description. The nlu text is not part of that JSON and is set afterwards by the caller.
 * Parsing never throws: on bad input the object keeps its defaults and still reports an error.
 */
package com.lanvofen.speech.inputstream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 识别引擎一次回调的结果: 识别文字、语义(nlu)结果或错误
 */
public class RecogResult {

    private static final int ERROR_NONE = 0;

    private String origalJson;
    private String[] resultsRecognition;
    private String resultType;
    /**
     * Filled only through setNluResult, since parseJson does not read it.
     */
    private String nluResult;
    /**
     * Left at -1 when the JSON cannot be parsed, for example null or malformed input, so hasError
     * is then true.
     */
    private int error = -1;
    private int subError = -1;
    private String desc;

    /**
     * 解析引擎回调的参数(json)
     */
    public static RecogResult parseJson(String jsonStr) {
        RecogResult result = new RecogResult();
        result.origalJson = jsonStr;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // A missing key counts as no error: {"result_type":"final_result"} gives error 0 and
            // hasError false.
            result.error = json.optInt("error", ERROR_NONE);
            result.subError = json.optInt("sub_error", ERROR_NONE);
            result.desc = json.optString("desc", null);
            result.resultType = json.optString("result_type", null);
            // Texts are read only when there is no error; {"error":7,"results_recognition":["hi"]}
            // leaves the texts null.
            if (result.error == ERROR_NONE) {
                JSONArray arr = json.optJSONArray("results_recognition");
                if (arr != null) {
                    String[] texts = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        texts[i] = arr.getString(i);
                    }
                    result.resultsRecognition = texts;
                }
            }
        } catch (Exception e) {
            // Values parsed before the failure remain set; the rest keep their defaults.
            e.printStackTrace();
        }
        return result;
    }

    public boolean hasError() {
        return error != ERROR_NONE;
    }

    public boolean isFinalResult() {
        return "final_result".equals(resultType);
    }

    public boolean isPartialResult() {
        return "partial_result".equals(resultType);
    }

    public boolean isNluResult() {
        return "nlu_result".equals(resultType);
    }

    public String getOrigalJson() {
        return origalJson;
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public String getNluResult() {
        return nluResult;
    }

    public void setNluResult(String nluResult) {
        this.nluResult = nluResult;
    }

    public int getError() {
        return error;
    }

    public int getSubError() {
        return subError;
    }

    public String getDesc() {
        return desc;
    }
}
