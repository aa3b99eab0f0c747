package com.Branerex.Utils;

public class NumberUtils {

	/**
	 * Format the phone number before storing it. Removes any spaces, dashes
	 * and commas.
	 * 
	 * @param pNum Number
	 * @return Cleaned number
	 */
	public static String formatNumber(String pNum) {
		// Null throws. Other characters such as '+' or parentheses stay: "138-0013 8000" becomes
		// "13800138000".
		return pNum.replace(" ", "").replace("-", "").replace(",", "");
	}
}
