/*
 * Splits the raw string at ';', keeps the text inside the braces of resultStatus, result and memo,
 * and maps resultStatus to a STATUS constant; the fields start as "" and never become null.
 */
package com.evlanix.payment.alipay;

/**
 * Parses the result string the Alipay SDK returns, e.g.
 * "resultStatus={9000};memo={...};result={...}", and maps its resultStatus to the status the app
 * acts on.
 */
public class PayResult {

	public static final int STATUS_OK = 0;
	public static final int STATUS_CANCELED = 1;
	public static final int STATUS_PENDING = 2;
	public static final int STATUS_FAILED = -1;

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus is tested before result because "resultStatus" also starts with
			// "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			}
		}
	}

	/** "key={value}" gives value. */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		// A part without the braces, e.g. "memo=x", gives "" rather than the raw text.
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return "";
		}
		return content.substring(prefix.length(), content.length() - 1);
	}

	/**
	 * 9000 paid, 8000 still being processed (both wait for the server's confirmation), 6001
	 * cancelled by the user; any other resultStatus is a failure.
	 */
	public int getStatus() {
		// A missing or unparsed status leaves resultStatus "", which falls through to
		// STATUS_FAILED.
		if ("9000".equals(resultStatus)) {
			return STATUS_OK;
		} else if ("8000".equals(resultStatus)) {
			return STATUS_PENDING;
		} else if ("6001".equals(resultStatus)) {
			return STATUS_CANCELED;
		}
		return STATUS_FAILED;
	}

	public String getMemo() {
		return memo;
	}
}
