// Stand-in for the Alipay result parser (com.alipay.android.app.util.Result): reads the
// "resultStatus={..};memo={..};result={..}" answer.
package com.alipay.android.app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Result {
	private final String raw;
	private String status;
	private String memo;

	public Result(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		Matcher m = Pattern.compile("(\\w+)=\\{([^}]*)\\}").matcher(raw == null ? "" : raw);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				status = m.group(2);
			} else if ("memo".equals(m.group(1))) {
				memo = m.group(2);
			}
		}
	}

	public String getState() {
		return status;
	}

	public String getResultStatus() {
		return status;
	}

	public String getMemo() {
		return memo;
	}
}
