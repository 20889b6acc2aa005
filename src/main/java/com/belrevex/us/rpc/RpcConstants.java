/*
 * Holds the string keys used to report user actions and page appearances, grouped by screen. Keys
 * beginning with "click_" name taps on buttons or list cells, while keys beginning with "appear_"
 * name pages being shown. The fields are static strings read directly by name.
 */
package com.belrevex.us.rpc;

/**
 * 客户返回上传协议常量类
 *
 */
public class RpcConstants {
	
	
	public static String MCMain_Active = "main_active";             //主页出现
	public static String MCClick_Msg = "click_message";            //主页消息点击
	public static String MCClick_Me = "click_me";	             	//主页 我
	public static String MCClick_Logout = "click_logout";          //我-退出登录点击
	public static String MCClick_Encounter_Publish = "click_encounter_publish";   //与她偶遇-发布按钮点击
	public static String MCClick_Encounter_Cell = "click_encounter_cell"; 	//与她偶遇 cell点击
	                           
	/**
	 * The authorisation keys cover phone authorisation, cancelling, and the third-party login
	 * options.
	 */
	public static String MCClick_Auth_Phone = "click_auth_phone";  //授权登录手机授权
	public static String MCClick_Auth_Cancel = "click_auth_cancel"; 	//授权登录取消
	public static String MCClick_Auth_Sina = "click_auth_sina";  //授权登录新浪微博
	public static String MCClick_Auth_QQ = "click_auth_qq";  //授权登录qq
	
	
	public static String MCClick_Login_Login= "click_login_login";   //登陆-登陆点击 
	public static String MCClick_Login_Register = "click_login_register";  //登陆- 注册进入
	public static String MCClick_Register_Captcha = "click_register_captcha";  // 注册- 获取验证码
	public static String MCClick_Register_Next = "click_register_next";    //注册点击下一步
	public static String MCClick_Register_Finish="click_register_finish";   //点击完成注册
	
	
	/**
	 * Page-appearance keys for the authorisation and login screens; a new login page adds a
	 * matching "appear_" entry here.
	 */
	public static String MCAppear_Auth_Main = "appear_auth_main";  //授权登录手机授权
	public static String MCAppear_Login_Phone = "appear_login_phone"; 	//登陆页
	public static String MCAppear_Login_Captcha = "appear_login_captcha";   //登陆-新用户登陆
	
	public static String MCClick_Nearby_User = "click_nearby_user_cell";  //搜索用户Cell点击
	public static String MCClick_Nearby_Search = "click_nearby_search"; //“搜一下”按钮点击 
	public static String MCClick_Nearby_Group = "click_nearby_group_cell";   //故事板点击 
	
	public static String MCAppear_Login_Binding = "appear_login_binding";   //登陆-填手机号
	public static String MCAppear_Register_Mobile  = "appear_register_mobile";   //-注册-填手机号
	public static String MCAppear_Register_Info= "appear_register_info";  // -注册-填写资料

	public static String MCAppear_Feedback = "appear_feedback";  //反馈页 
	public static String MCAppear_Retrieve = "appear_retrieve";  //找回密码页  	
}
