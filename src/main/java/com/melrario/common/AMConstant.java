/*
 * Gathers the app's shared constants: web-service URLs, preference and intent-extra keys, activity
 * request codes and row type codes. Most URLs are built on WS_PATH, which is read once from the
 * system property amapp.ws when the class is first initialized and falls back to the built-in host
 * if the property is unset. Because WS_PATH is not a compile-time constant, every URL derived from
 * it is computed at runtime, and changing the property later has no effect. TabFragment uses
 * AM_SETTING_FILE, AM_ISLOGINED_PREF_KEY, AM_INTENT_LOGINED and AM_INTENT_PERSONAL from here.
 */
package com.melrario.common;

public class AMConstant
{

	/**
	 * Distinct type codes from -1 to 3.
	 */
	public final static int AM_TYPE_UNUSE = -1;
	public final static int AM_TYPE_TITLE = 1;
	public final static int AM_TYPE_BUTTON = 0;
	public final static int AM_TYPE_NEW = 2;
	public final static int AM_TYPE_CANCEL = 3;
	public final static String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Length of the SMS resend wait, in seconds.
	 */
	public final static int AM_SEND_SMS_PERIOD_SECOND = 30;

	public final static String PROTOCOL = "http://";
	// web service URL
	// web service address: system property amapp.ws, e.g. http://127.0.0.1:8080
	public final static String WS_PATH = System.getProperty("amapp.ws", "http://www.hospital-service.example");
	public final static String HOST = WS_PATH.substring(PROTOCOL.length());
	/**
	 * Removes every "/zhuyi" segment from WS_PATH before appending the picture path, so a WS_PATH
	 * that ends in /zhuyi gives the server root; %s is filled through String.format.
	 */
	public final static String BASE_PHOTO_PATH = WS_PATH.replace("/zhuyi","") + "/zywtx/picture/%s"; // 基础头像路径
	/**
	 * Tests the property itself, not WS_PATH: the separate default download location is used only
	 * when amapp.ws is unset, and otherwise the APK path sits under WS_PATH.
	 */
	public final static String AM_DOWN_URL = System.getProperty("amapp.ws") == null ? "http://www.app-download.example/zhuyiapp/zhuyiwang.apk" : WS_PATH + "/zhuyiapp/zhuyiwang.apk";
	/**
	 * Five institution-list endpoints in a fixed order, so any change to the order changes what
	 * each index refers to.
	 */
	public final static String[] AM_MEDCAL_INST_LIST = 
				{WS_PATH+"/api/hospitallist",
				WS_PATH+"/api/dentalclinic",
				WS_PATH+"/api/drugstore",
				WS_PATH+"/api/pension",
				WS_PATH+"/api/surgery"};
	
	public final static String BASE_HOSPITAL_PHOTO_PATH = WS_PATH.replace("/zhuyi","")  + "/zywtx/picture/%s"; // 基础医院照片路径
	// 获取医院列表

	public final static String GET_HOSPITAL_LIST_URL = WS_PATH+"/api/miHospitalList/1/1/%s";
	// 获取一级科室列表
	public final static String GET_TOP_DEPTMENT_LIST_URL = "http://203.0.113.50:8080/amwbsrvs/spring3/division2list/toplist";
	/**
	 * These fixed-host department and doctor URLs do not follow WS_PATH, so setting amapp.ws does
	 * not redirect them.
	 */
	public final static String GET_LV2_DEPTMENT_LIST_URL = "http://203.0.113.50:8080/amwbsrvs/spring3/division2list/%d/%s";
	// 获取医生列表url
	public final static String GET_DOCTOR_LIST_URL = "http://203.0.113.50:8080/amwbsrvs/spring3/doctorlist/%d/%s";
	public final static String GET_DOCTOR_LIST_URL2 = WS_PATH+"/api/miDoctorList/%d/%s";

	public final static String GET_DIVISION_BY_HOSPITALID = WS_PATH+"/api/miDivisionTopList/%d";
	public final static String POST_APPOINTMENT_DETAIL = WS_PATH+"/api/miOrderService";
	/**
	 * Format arguments must be given in the order int, String, int; a %d given a non-integer
	 * argument makes String.format throw IllegalFormatConversionException.
	 */
	public final static String GET_DOCTOR_SCHEDULING = WS_PATH+"/api/miDiagnoseDate/%d/%s/%d";
	// 登录
	public final static String AM_USER_LOGIN = WS_PATH+"/api/login";
	// 注册
	public final static String AM_USER_REGIST = WS_PATH+"/api/registersubmit";
	// 修改密码
	public final static String AM_USER_UPDATEPWD = WS_PATH+"/api/changepassword";
	// 发送手机验证码
	public final static String AM_SMS_SEND = WS_PATH+"/mbSrvMember/smssend";

	public final static String SUBMIT_ADVICE = WS_PATH+"/api/wenzhensubmit";
	public final static String GET_DIVISION_4_ADVISORY = WS_PATH+"/api/miDivision";
	public final static String AM_CITY_AREA_ID_KEY = "city_area_id";
	public final static String AM_DISTRICT_ID_KEY = "district_id";
	public final static String AM_HOSPITAL_ID_KEY = "hospital_id";
	public final static String AM_LV2_DEPARTMENT_ID_KEY = "lv2_department_id";
	public final static String AM_CITY_AREA_KEY = "city_area_name";
	public final static String AM_NOT_FIRST_VISIT = "not_first_visit";
	// 就诊日期
	public final static String AM_APPOINTMENT_DATE = "appointment_date";
	// 患者姓名
	public final static String AM_PATIENT_NAME = "patient_name";
	// 已选择过医院
	public final static String AM_ALREADY_CHOOSE_HOSPITAL_OK = "choose_hospital_ok";
	// 从选择科室开始预约流程
	public final static String AM_START_WITH_CHOOSE_DEPARTMENT = "start_with_department";
	// 保存用户设置信息
	public final static String AM_SETTING_FILE = "amapp_preference";
	/**
	 * Request and redirect codes are kept distinct, so the code returned to an activity identifies
	 * which flow started it.
	 */
	public final static int AM_INTENT_PERSONAL = 513;
	public final static int AM_INTENT_ACCOMPANY_SERVICES = 257;
	public final static int AM_INTENT_APPOINTMENT_LOGINED = 1024;
	/**
	 * Evaluates to 1025, the value between 1024 and the explicit 1026 below.
	 */
	public final static int AM_INTENT_APPOINTMENT_SUCCESS = AM_INTENT_APPOINTMENT_LOGINED + 1;

	public final static String AM_INTENT_LOGINED = "redirect_intent_logined";
	public final static int AM_INTENT_APPOINTMENT_MAIN = 1026;
	public final static int AM_INTENT_APPOINTMENT_SEARCH = 1027;
	
	public final static String AM_USERINFO_ACCOUNT = "am_account";
	public final static String AM_USERINFO_PASSWORD = "am_password";
	public final static String AM_USERINFO_ID = "am_userid";
	public final static String AM_USERINFO_FULLNAME = "am_fullname";
	public final static String AM_DIGNOSE_TYPE = "DIGNOSE_TYPE";
	public final static String AM_USERINFO_HEAD_URL = "am_user_head_url";
	public final static String AM_USERINFO_TYPE = "am_usertype";

	/**
	 * Boolean preference key in AM_SETTING_FILE that TabFragment reads to decide between the
	 * personal tab and the login screen.
	 */
	public final static String AM_ISLOGINED_PREF_KEY = "islogined";
	public final static String AM_ISCARD_LOGINED_PREF_KEY = "iscard_logined";
	public final static int AM_INTENT_BEFORE_ADVISORY_LOGIN = 1028;
	public final static int AM_INTENT_BEFORE_ADVISORY_MAIN = 1029;

	/**
	 * Both placeholders take strings.
	 */
	public final static String AM_ADVISORY_LIST = WS_PATH+"/api/consultList/%s/%s";
	public final static String AM_CHK_VESRION = WS_PATH+"/api/checkAppvers/%d/%d";
	public final static String AM_USER_FORGET_PWD = WS_PATH+"/api/forgetpassword";

	public final static String USER_NAME_TEMPLATE = "";
	public final static String AM_CONSULT_DETAIL = WS_PATH+"/api/consultDetail/%d";

	// 根据陪护类型查询服务大类
	public final static String AM_ACCOMPANY_SERVICE_CATEG_LIST = WS_PATH+"/api/saiList";
	
	// 获取某天陪护预约时间
	public final static String AM_DIAGNOSE_DATE_INFO = WS_PATH+"/api/miDiagnoseDateInfo/%d";

	//查询我的预约
	public final static String AM_MY_APPOINTMENT_LIST = WS_PATH+"/api/aosList/%d";
	//陪护评价
    public final static String AM_SUBMIT_ADVISORY =WS_PATH+"/api/wenzhensubmit";
    //取消陪护预约
    public final static String AM_CANCEL_ORDER =WS_PATH+"/api/cancelOrderService";
    public final static int MAX_CONTENT_COUNT = 300;//评价内容限制字数
    
    
    /**
     * Unlike the other endpoints, this one is grouped with its request code, AM_INTENT_ADD_CONTACT
     * (1281).
     */
    public final static String AM_ADD_CONTACT = WS_PATH+"/api/addPatient";
	public final static int AM_INTENT_ADD_CONTACT = 1281;
	
	public final static String AM_HOSPITAL_NAME_KEY = "hospital_name";
	public final static String AM_HOSPITAL_ADDRESS_KEY = "hospital_address";
	public final static String AM_HOSPITAL_PHONE_KEY = "hospital_phone";
	public final static String AM_HOSPITAL_IMG_KEY = "hospital_img";
	public final static String AM_HOSPITAL_WEBSITE_KEY = "hospital_website";
	
	public final static String AM_DOCTOR_NAME_KEY = "doctor_name";
	/**
	 * Same string as AM_HOSPITAL_NAME_KEY, so both keys point at one slot when they are used in
	 * the same Bundle or preference file.
	 */
	public final static String AM_DOCTOR_HOSPITAL_KEY = "hospital_name";
	public final static String AM_DOCTOR_DEPARTMENT_KEY = "doctor_department";
	public final static String AM_DOCTOR_GOODAT_KEY = "good_at";
	public final static String AM_DEPARTMENT_NAME_KEY = "department_name";
	
	/**
	 * Takes an int, then two strings.
	 */
	public final static String AM_SEARCH_DOCTOR_LIST = WS_PATH + "/api/searchDoctorList/%d/%s/%s";
	public final static String AM_SEARCH_KEYWORD ="keyword";
	public final static String AM_SEARCH_DETAILS = WS_PATH + "/api/searchbyDetails";
	
	
	public final static String AM_SMS_CODE_KEY = "sms_code";
	public final static String AM_TAKENUM_TIME ="take_num_time";
	public final static String AM_TAKENUM_PLACE ="take_num_place";
	
	/**
	 * Keeps any /zhuyi segment, unlike BASE_PHOTO_PATH, and ends in a slash so a file name is
	 * appended directly.
	 */
	public final static String AM_USER_HEAD_PATH = WS_PATH+"/zywtx/picture/usersimg/"; 
}
