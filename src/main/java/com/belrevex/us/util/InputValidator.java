/*
 * Static checks on user input: nickname, username and post lengths with each CJK ideograph counted
 * as two units, QQ and mobile number patterns, mainland ID card check digits and Luhn card
 * numbers. All weighted length checks go through countWideChars. The ID card and bank card checks
 * compute the expected final character from the leading ones and compare it with the given last
 * character. The validate* methods write a message into a caller-supplied TextView, show it on
 * error and hide it on success, and return true when the input is rejected.
 */
package com.belrevex.us.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator
{
	/**
	 * 昵称验证
	 * 昵称至少为两个字符
	 * 昵称限制在10个汉字以内（20字符），这里考虑了中英混排<br/>
	 * 不能包含“回复”和空格
	 * 
	 * @param userNickname
	 * @return  无错时返回null，否则返回具体错误信息String
	 */
    public static String nicknameError(String userNickname){
    	String errMsg = null;
    	// Checks run in this order and only the first failure is reported; the minimum uses the
    	// raw char count, so a single ideograph such as "汉" fails here even though it weighs 2
    	// below.
    	if(userNickname.length() < 2){
    		errMsg = "昵称至少为两个字符";
        }else if(!isLengthAtMost(userNickname, 20)){
        	errMsg = "昵称限制在10个汉字以内";
        }else if(userNickname.indexOf("回复")>-1){
        	errMsg = "昵称中不能包含“回复”";
        }else if(userNickname.indexOf(" ")>-1){
        	errMsg = "昵称中不能包含“空格”";
        }
		return errMsg;
    }
	
	/**
	 * 验证用户名
	 * @param userName
	 * @return
	 */
	public static boolean isValidUsername(Context aContext, String userName)
	{
		// 用户名不能为空
		if (StringUtil.isEmpty(userName))
			return false;
		
		// 用户名长度须在4~20个字符之间
		if (!isLengthInRange(userName, 4, 20))
			return false;
		
		return true;
	}
	
	/**
	 * 验证发送信息是否过长
	 * 
	 * @param newPost
	 * @return
	 */
	public static boolean isValidPostLength(Context aContext, String newPost)
	{
		// The minimum is 0, so an empty post passes; with ideographs counting double, 140 of them
		// reach the 280 limit.
		return isLengthInRange(newPost, 0, 280);
	}
	
	/**
	 * 验证字符串长度是否在某区间，汉字当作2个字符
	 * 1个汉字表示两个英文字符
	 * @param s
	 * @param minLen
	 * @param maxLen
	 * @return
	 */
	public static boolean isLengthInRange(String s, int minLen, int maxLen)
	{
	    // Adding the ideograph count to the char count gives each such character a weight of 2,
	    // e.g. "ab汉字" gives 4 + 2 = 6.
	    int len = s.length() + countWideChars(s);
		if (len <= maxLen && len >= minLen)
			return true;
		else
			return false;
	}
	
	/**
	 * 验证字符串长度是否在某区间，汉字当作2个字符
	 * 1个汉字表示两个英文字符
	 * @param s
	 * @param maxLen
	 * @return
	 */
	public static boolean isLengthAtMost(String s, int maxLen)
	{
	    int len = s.length() + countWideChars(s);
        // Unlike isLengthInRange, an empty string (weight 0) is rejected here.
        if (len <= maxLen && len > 0)
            return true;
        else
            return false;
	}
	
	/**
	 * 验证字符串长度是否在指定范围内
	 * @param s
	 * @param minLen
	 * @param maxLen
	 * @return
	 */
	public static boolean isPlainLengthInRange(String s, int minLen, int maxLen)
	{
	    int len = s.length();
        if (len <= maxLen && len >= minLen)
            return true;
        else
            return false;
	}
	
	/**
	 * 验证字符串长度是否在指定范围内
	 * @param s
	 * @param maxLen
	 * @return
	 */
	public static boolean isPlainLengthAtMost(String s, int maxLen)
	{
	    int len = s.length();
        // Zero length is rejected here too; the bound is on raw chars, so ideographs count once.
        if (len <= maxLen && len > 0)
            return true;
        else
            return false;
	}
	
	/**
	 * Matches one character in U+4E00 to U+9FA5; characters outside that range, including
	 * full-width punctuation, weigh 1.
	 */
	private static String chineseCharPattern = "[\\u4e00-\\u9fa5]";
	
	private static int countWideChars(String s)
	{
	    Pattern p = Pattern.compile(chineseCharPattern);
	    Matcher m = p.matcher(s);
	    int cnt = 0;
	    while (m.find())
        {
	        // The pattern has no capturing groups, so groupCount() is 0 and the inner loop adds
	        // exactly 1 per matched ideograph.
	        for (int k = 0; k <= m.groupCount(); k++) 
	            ++cnt;
        }
	    return cnt;
	}
	
	/**
	 * 空字符串验证
	 * @param s
	 * @return
	 */
	public static boolean isBlank(String s)
    {
        // Null, empty and whitespace-only strings all count as blank; String.trim strips chars at
        // or below U+0020.
        return (s == null) || (s.length() == 0) || (s.trim().length() == 0) ? true : false;
    }
	
	/**
	 * QQ号验证
	 * @param qq
	 * @return
	 */
	public static boolean isQqNumber(String qq)
    {
        // One leading digit plus 5 to 14 more gives 6 to 15 digits in total, with a leading zero
        // allowed.
        Pattern p = Pattern.compile("^[0-9]\\d{5,14}$");
        Matcher m = p.matcher(qq);
        return m.matches();
    }
	
	/**
	 * 手机号验证
	 * @param ctx
	 * @param mobile
	 * @return
	 */
	public static boolean isMobileNumber(Context ctx, String mobile)
    {
        // The whole string must match: a three-character prefix from one of the alternatives
        // followed by exactly eight digits, eleven characters in all.
        Pattern p = Pattern.compile("^((1[3,4,5,7,8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobile);
        if (!m.matches())
        {
        }
        return m.matches();
    }
	
	public static boolean isMobileNumberFormat(String mobile)
    {
        Pattern p = Pattern.compile("^((1[3,4,5,7,8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }
	

	/**
	 * 身份证验证，目前只适用中国大陆的身份证验证
	 * 台湾或香港的不能用这个方法
	 * @param aContext
	 * @param cardno
	 * @return
	 */
	public static boolean isIdCardValid(Context aContext, String cardno){
		boolean idCardNoValid = false;
	    
	    // A 15-character number gets "19" inserted and then its own computed check digit appended,
	    // so if its first 17 chars are digits the comparison below cannot fail; if one is not, the
	    // empty check digit leaves 17 chars and the number is rejected.
	    if (cardno.length() == 15)
	    {
	        cardno = expandIdCardYear(cardno);
	        cardno = cardno + computeIdCheckDigit(cardno);
	    }
	    // The comparison ignores case, so a trailing lowercase x is accepted; any length other
	    // than 15 or 18 returns false.
	    if (cardno.length() == 18 && (cardno.substring(17, 18)).equalsIgnoreCase(computeIdCheckDigit(cardno)))
	    {
	        idCardNoValid = true;
	    }
	    
	    return idCardNoValid;
	}
	
	private static String expandIdCardYear(String shortIdCardNo)
	{
	    StringBuffer result_buffer = new StringBuffer(shortIdCardNo);
	    // Index 6 follows the six-digit region code, turning a two-digit year into 19xx.
	    return result_buffer.insert(6, "19").toString();
	}
	
	/**
	 * One weight per position; the sum below uses only the first 17.
	 */
	private static final int[] idCardWeights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };
	/**
	 * Indexed by the weighted sum mod 11; 'X' is stored as its char code and mapped back to the
	 * letter on return.
	 */
	private static final int[] idCardCheckCodes = { 1, 0, 'X', 9, 8, 7, 6, 5, 4, 3, 2 };
	/**
	 * Scratch buffer shared by every call; positions 0 to 16 are overwritten each time.
	 */
	private static int [] idCardDigits = new int [18] ;
	
	/**
	 * Returns "1" (code for mod 0) when the input is neither 17 nor 18 characters long. A
	 * non-digit among the first 17 returns an empty string.
	 */
	private static String computeIdCheckDigit(String StringToCheck)
	{
	    int mod = 0;
	    if (StringToCheck.length() == 18)
	    {
	        StringToCheck = StringToCheck.substring(0, 17);
	    }
	    if (StringToCheck.length() == 17)
	    {
	        int sum = 0;
	        
	        for (int i = 0; i < 17; i++)
	        {
	            int d = Character.digit(StringToCheck.charAt(i), 10);
	            // Character.digit also accepts non-ASCII decimal digits, such as full-width ones.
	            if (d < 0) return "";
	            idCardDigits[i] = d;
	        }
	        
	        for (int i = 0; i < 17; i++)
	        {
	            sum += idCardWeights[i] * idCardDigits[i];
	        }
	        
	        // Example: a weighted sum of 100 gives mod 1, so the check character is "0".
	        mod = sum % 11;
	    }
	    return idCardCheckCodes[mod] == 'X' ? "X" : String.valueOf(idCardCheckCodes[mod]);
	}
	
	/**
	 * 信用卡卡号验证，使用模10算法
	 * @param aContext
	 * @param bankCard
	 * @return
	 */
	public static boolean isLuhnValid(Context aContext, String bankCard){
        // The last character is the check digit and the rest is the payload. An empty string
        // is rejected.
        if (bankCard.length() == 0) return false;
        // Example: "79927398713" splits into payload "7992739871", whose computed digit '3'
        // matches the last character.
        char checksum = computeLuhnCheckDigit(bankCard.substring(0, bankCard.length() - 1));
        return bankCard.charAt(bankCard.length() - 1) == checksum;
	}
	
	private static char computeLuhnCheckDigit(String bankCard)
    {
        // Only the payload is trimmed; the last character of the full input has already been taken
        // as the check digit.
        char[] allCharArr = bankCard.trim().toCharArray();
        int checksum = 0;
        for (int i = allCharArr.length - 1, j = 0; i >= 0; i--, j++)
        {
            int k = allCharArr[i] - '0';
            // Walking from the right, the payload's rightmost digit and every second one leftward
            // are doubled, and a two-digit product is reduced to its digit sum (8 becomes 16, then
            // 7).
            if (j % 2 == 0)
            {
                k *= 2;
                k = k / 10 + k % 10;
            }
            checksum += k;
        }
        // Returns the digit that brings the total to a multiple of 10, so a sum of 67 yields '3'.
        return (checksum % 10 == 0) ? '0' : (char) ((10 - checksum % 10) + '0');
    }
	
	/**
	 * login页面输入校验(手机号格式, 验证码, 密码)
	 * 错误信息显示在输出框中
	 * @param msg
	 * @param phone
	 * @param passwd
	 * @param verifyCode
	 * @return
	 */
	public static boolean validateLoginInputs(TextView msg, String phone, String passwd, String verifyCode)
	{
		boolean isInvalid = false;
		
		// Shown up front so each error branch only sets text; the success branch hides it again.
		msg.setVisibility(View.VISIBLE);
		
		// Checks stop at the first failure: phone, then a code of exactly four chars, then a
		// password of at least six; phone and password failures share one message.
		if ( !(StringUtil.isNotEmpty(phone) && PhoneInfoUtil.isValidString(phone)) )
    	{
    		//手机号或密码错误
    		msg.setText("手机号或密码错误");
    		isInvalid = true;
    	}
		else if ( !(StringUtil.isNotEmpty(verifyCode) && verifyCode.length() == 4) )
	    {
	        msg.setText("验证码不正确");
	        isInvalid = true;
	    }
    	else if ( !(StringUtil.isNotEmpty(passwd) && passwd.length() >= 6) ) { 
    		//手机号或密码错误
        	msg.setText("手机号或密码错误");
        	isInvalid = true;
        }
    	else {
    		msg.setVisibility(View.INVISIBLE);
    	}
		// True means an input was rejected, not that all inputs are valid.
		return isInvalid;
	}
	
	/**
	 * 验证手机号和验证码 
	 * @param msg
	 * @param phone
	 * @param verifyCode
	 * @return
	 */
	public static boolean validatePhoneAndCode(TextView msg, String phone, String verifyCode)
    {
        boolean isInvalid = false;
        
        msg.setVisibility(View.VISIBLE);
        
        // Same phone and code checks as validateLoginInputs, without the password step.
        if (!(StringUtil.isNotEmpty(phone) && PhoneInfoUtil.isValidString(phone)))
        {
            msg.setText("请输入正确的手机号");
            isInvalid = true;
        }
        else if (!(StringUtil.isNotEmpty(verifyCode) && verifyCode.length() == 4))
        {
            msg.setText("验证码不正确");
            isInvalid = true;
        }
        else
        {
            msg.setVisibility(View.INVISIBLE);
        }
        return isInvalid;
    }
	
	/**
	 * register页面输入校验(手机号格式, 验证码, 密码)
	 * 错误信息显示在输出框中
	 * @param msg
	 * @param phone
	 * @param passwd
	 * @param verifyCode
	 * @return
	 */
	public static boolean validateRegisterInputs(TextView msg, String phone, String passwd, String verifyCode)
	{
		boolean isInvalid = false;
		
		msg.setVisibility(View.VISIBLE);
		
		// Same order as login, but each failure gets its own message.
		if ( !(StringUtil.isNotEmpty(phone) && PhoneInfoUtil.isValidString(phone)) )
    	{
    		msg.setText("请输入正确的手机号");
    		isInvalid = true;
    	}
		else if ( !(StringUtil.isNotEmpty(verifyCode) && verifyCode.length() == 4) )
	    {
	        msg.setText("验证码不正确");
	        isInvalid = true;
	    }
    	else if ( !(StringUtil.isNotEmpty(passwd) && passwd.length() >= 6) ) 
        { 
        	msg.setText("密码至少6位");
        	isInvalid = true;
        }
    	else {
    		msg.setVisibility(View.INVISIBLE);
    	}
		return isInvalid;
	}

	/**
	 * 校验手机号有效性(显示在输出框中)
	 * @param msg
	 * @param phone
	 */
	public static boolean validatePhoneField(TextView msg, String phone) {
		boolean isValid = false;

		msg.setVisibility(View.VISIBLE);

		if (StringUtil.isNotEmpty(phone) && PhoneInfoUtil.isValidString(phone)) {
			msg.setVisibility(View.INVISIBLE);
		} else {
			msg.setText("请输入正确的手机号");
			// Returns true when the phone is rejected, matching the other validate* methods.
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 验证密码(字符串长度至少为6位)
	 * @param msg
	 * @param passwd
	 * @return
	 */
	public static boolean validatePasswordField(TextView msg, String passwd) {
		boolean isValid = false;

		msg.setVisibility(View.VISIBLE);

		// isPasswordValid returns true when the password is acceptable, so this method returns
		// false in that case.
		if (isPasswordValid(passwd)) {
			msg.setVisibility(View.INVISIBLE);
		} else {
			msg.setText("密码至少6位");
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 验证密码(字符串长度至少为6位)
	 * @param passwd
	 * @return
	 */
	public static boolean isPasswordValid(String passwd) {
		boolean isValid = false;

		if (StringUtil.isNotEmpty(passwd) && passwd.length() >= 6) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 显示信息
	 * @param message
	 */
	public static void showMessage(TextView msg, String message) {
		// Only shows the view; a later successful validate* call hides it again.
		msg.setVisibility(View.VISIBLE);
		msg.setText(message);
	}
}
