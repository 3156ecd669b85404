/*
 * Holds the server endpoints, each built by appending a path to DOMAIN, and a helper that turns
 * backslash-u escapes into characters.
 */
package com.calmeto.SendMMS3;

public class NewAlida_Url {

    public static final String DOMAIN = "http://service.example";
    public static final String USERLOGIN = DOMAIN+"/App/Login.ad";
    public static final String DEVICECONFIRM = DOMAIN+"/App/Certify.ad";
    public static final String DEVICEREGISTER = DOMAIN+"/App/Regist.ad";
	public static final String DEVICESETTING = DOMAIN+"/App/SetConfig.ad";
	public static final String DEVICESETTINGGET = DOMAIN+"/App/GetConfig.ad";
	public static final String DEVICESTATE = DOMAIN+"/App/Online.ad";
	public static final String USERGETINFOR = DOMAIN+"/App/Info.ad";
	public static final String USERGETIMAGE = DOMAIN+"/App/GetMemberImage.ad";
	public static final String USERUPIMAGE = DOMAIN+"/App/UploadMemberImage.ad";
	public static final String ADRESSBOOK = DOMAIN+"/App/ContactRegist.ad";
	public static final String MSGRECIVE = DOMAIN+"/App/MsgReceive.ad";
	public static final String MSGRESULT = DOMAIN+"/App/MsgResult2.ad";
    public static final String PUSHGET = DOMAIN+"/App/getPush.ad";
    public static final String MSGLISTGET = DOMAIN+"/App/MsgSend.ad";

	/**
	 * Replaces each backslash-u escape followed by four hex digits with that character and copies
	 * all other text unchanged. For x, then the escape with digits 0041, then y: n is 1, m is 7
	 * and 0041 parses to 65, so x and A are appended and the loop continues on y, which gives xAy.
	 * Fewer than four characters after an escape, or non-hex digits, throw.
	 */
	public static String decode(String message) throws Exception {
		StringBuffer outBuffer = new StringBuffer();
		int n = message.indexOf("\\u");

		while (n > -1) {
			int m = n+6;
			int result = Integer.parseInt(message.substring(n+2, m), 16);
			char character = (char)result;

			outBuffer.append(message.substring(0, n));
			outBuffer.append(String.valueOf(character));

			message = message.substring(m);
			n = message.indexOf("\\u");
		}

		outBuffer.append(message);
		return outBuffer.toString();
	}
}
