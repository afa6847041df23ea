/*
 * Extracts the resultStatus value from a raw result made of parts joined by semicolons; null or
 * empty input leaves it null.
 */
package pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：解析 resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) return;
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				// resultStatus={123} yields 123; such a part needs both "={" and a closing brace,
				// or substring throws.
				resultStatus = part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
