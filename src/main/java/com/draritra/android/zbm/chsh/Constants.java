/*
 * Holds app-wide constants: a default page size, the package name used to look up the installed
 * version, custom network result codes, network state codes, shared-preference keys, role and
 * topic strings, push-related identifiers, and the two waits the adapter's image download loop
 * uses.
 */
package com.draritra.android.zbm.chsh;

public class Constants {
	public static final int PAGE_SIZE_DEFAULT = 10;
	public static final String QH_PACKAGE = "com.draritra.android.zbm.chsh";
	
	/*网络相关状态码，自定义*/
	static public final int NET_REQUEST_CODE_OK 			= 1;
	static public final int NET_REQUEST_CODE_TWO 			= 2;
	static public final int NET_REQUEST_CODE_ERROR 			= 0;
	static public final int NET_REQUEST_CODE_TIMEOUT 		= 500;
	static public final int NET_REQUEST_CODE_COON_EXP 		= 504;
	static public final int NET_REQUEST_CODE_UNKOWN_SERVICE = 502;
	
	/*网络状态*/
	static public final int NETSTATE_ALLCLOSE = 0;
	static public final int NETSTATE_MOBILE = 1;
	static public final int NETSTATE_WIFI = 2;
	static public final int NETSTATE_UNKOWN = 4;
	
	static public final String SHAREP_KEY_TOKEN = "TOKEN";
	static public final String SHAREP_KEY_VERSION = "VERSION";
	final static public String ROLE = "FACTORY";
	final static public String TOPIC_ALL_GROUP = "ZBM_GROUP";
	/*消息推送相关*/
	static public final String WX_BIND_BC_ACTION = "WX_BIND_BC_CHSH_ACTION";
	static public final String WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
	
	//download image
	public final static int  DOWNLOAD_IMAGE_TIMING=100;
	public final static int  DOWNLOAD_IMAGE_SLEEP_TIMING=1000;
}
