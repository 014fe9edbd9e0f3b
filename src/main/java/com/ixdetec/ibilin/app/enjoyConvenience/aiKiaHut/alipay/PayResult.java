/*
 * Splits the raw pay result on ";" and keeps what sits inside the braces of its resultStatus and
 * result entries; memo is dropped.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.alipay;

/**
 * The parts of the result string the Alipay SDK's pay call returns:
 * "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			// Tested before "result", because "resultStatus" also starts with "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text after "key={" up to the last "}", e.g. "resultStatus={9000}" gives
		// "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
