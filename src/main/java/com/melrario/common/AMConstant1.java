/*
 * Holds a second set of constants with many of the same names as AMConstant, built on a fixed host
 * instead of a system property. Because HOST and WS_PATH are literal concatenations, every URL
 * here is a compile-time constant that the compiler inlines into the code that uses it. The key
 * strings match AMConstant's for the shared names, so preferences or extras written through either
 * class end up under the same keys. TabFragment imports from AMConstant, not from this class.
 */
package com.melrario.common;

public class AMConstant1 {
	
	public final static int AM_TYPE_TITLE = 1;
	public final static int AM_TYPE_BUTTON = 0;
	public final static int AM_TYPE_UNUSE = -1;
	public final static int AM_TYPE_NEW = 2;
	public final static int AM_TYPE_CANCEL = 3;
	public final static String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	public final static String PROTOCOL = "http://";
	// web service URL
	public final static String HOST = "www.hospital-service.example";
	/**
	 * Holds only the scheme and host, so each service path below spells out its own /zhuyi
	 * segment.
	 */
	public final static String WS_PATH = PROTOCOL+HOST;
	/**
	 * Has no /zhuyi segment and needs one String.format argument for the picture name.
	 */
	public final static String BASE_PHOTO_PATH = WS_PATH+"/zywtx/picture/%s"; // 基础头像路径

	// 获取医院列表
	public final static String GET_HOSPITAL_LIST_URL = WS_PATH+"/zhuyi/api/miHospitalList/1/1/%s";

	
	// 获取一级科室列表
	public final static String GET_TOP_DEPTMENT_LIST_URL = "http://203.0.113.50:8080/amwbsrvs/spring3/division2list/toplist";
	/**
	 * Fixed-host URLs that are separate from WS_PATH.
	 */
	public final static String GET_LV2_DEPTMENT_LIST_URL = "http://203.0.113.50:8080/amwbsrvs/spring3/division2list/%d/%s";
	// 获取医生列表url
	public final static String GET_DOCTOR_LIST_URL = "http://203.0.113.50:8080/amwbsrvs/spring3/doctorlist/%d/%s";
	
	
	public final static String GET_DOCTOR_LIST_URL2 = WS_PATH + "/zhuyi/api/miDoctorList/%d/%s";
	
	
	
	public final static String GET_DIVISION_BY_HOSPITALID = WS_PATH+"/zhuyi/api/miDivisionTopList/%d";
	public final static String POST_APPOINTMENT_DETAIL = WS_PATH + "/zhuyi/api/miOrderService";
	/**
	 * Format arguments must be given in the order int, String, int.
	 */
	public final static String GET_DOCTOR_SCHEDULING = WS_PATH+"/zhuyi/api/miDiagnoseDate/%d/%s/%d";
	//登陆
	public final static String AM_USER_LOGIN = WS_PATH+"/zhuyi/api/login";  

	
	public final static String SUBMIT_ADVICE = WS_PATH+"/zhuyi/api/wenzhensubmit";

	/**
	 * Points at a different host from WS_PATH, so changing HOST leaves this URL as it is.
	 */
	public final static String GET_DIVISION_4_ADVISORY = "http://mirror.app-download.example/zhuyi/api/miDivision";

	public final static String AM_CITY_AREA_ID_KEY = "city_area_id";
	public final static String AM_DISTRICT_ID_KEY = "district_id";
	public final static String AM_HOSPITAL_ID_KEY = "hospital_id";
	public final static String AM_LV2_DEPARTMENT_ID_KEY = "lv2_department_id";
	public final static String AM_CITY_AREA_KEY = "city_area_name";
	public final static String AM_NOT_FIRST_VISIT = "not_first_visit";
	// 已选择过医院
	public final static String AM_ALREADY_CHOOSE_HOSPITAL_OK = "choose_hospital_ok";
	// 从选择科室开始预约流程
	public final static String AM_START_WITH_CHOOSE_DEPARTMENT = "start_with_department";
	// 保存用户设置信息
	public final static String AM_SETTING_FILE = "amapp_preference";
	/**
	 * Same values as in AMConstant, so a result tagged through either class matches.
	 */
	public final static int AM_INTENT_PERSONAL = 513;
	public final static int AM_INTENT_ACCOMPANY_SERVICES = 257;
	public final static int AM_INTENT_APPOINTMENT_LOGINED = 1024;
	/**
	 * Evaluates to 1025.
	 */
	public final static int AM_INTENT_APPOINTMENT_SUCCESS = AM_INTENT_APPOINTMENT_LOGINED + 1;

	public final static String AM_INTENT_LOGINED = "redirect_intent_logined";
	
	
	public final static String AM_USERINFO_ACCOUNT = "am_account";
	public final static String AM_USERINFO_ID = "am_userid";
	public final static String AM_USERINFO_FULLNAME = "am_fullname";
	
	public final static String AM_ISLOGINED_PREF_KEY = "islogined";
	public final static String AM_ISCARD_LOGINED_PREF_KEY = "iscard_logined";

	/**
	 * Both placeholders take strings.
	 */
	public final static String AM_ADVISORY_LIST = WS_PATH+"/zhuyi/api/consultList/%s/%s";
	public final static String USER_NAME_TEMPLATE = "";

	// 根据陪护类型查询服务大类
	public final static String AM_ACCOMPANY_SERVICE_CATEG_LIST = WS_PATH+"/zhuyi/api/saiList";

	public final static String AM_ADD_CONTACT = WS_PATH+"/zhuyi/api/addPatient";
	/**
	 * Differs from AMConstant's 1281, so a result sent with one class's code does not match a
	 * check against the other's.
	 */
	public final static int AM_INTENT_ADD_CONTACT = 1026;

	public final static String AM_HOSPITAL_NAME_KEY = "hospital_name";

	public final static String AM_DOCTOR_NAME_KEY = "doctor_name";
	/**
	 * Same string as AM_HOSPITAL_NAME_KEY, so both keys point at one slot when they are used
	 * together.
	 */
	public final static String AM_DOCTOR_HOSPITAL_KEY = "hospital_name";
	public final static String AM_DOCTOR_DEPARTMENT_KEY = "doctor_department";
	public final static String AM_DOCTOR_GOODAT_KEY = "good_at";
	public final static String AM_DEPARTMENT_NAME_KEY = "department_name";

}
