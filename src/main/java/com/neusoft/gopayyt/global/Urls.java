/*
 * Holds the relative server paths used for requests, each a public static final String, many
 * grouped under short Chinese headings. No code here joins a path to a host or fills its
 * placeholders: each {name} in braces is literal text that calling code replaces, one value per
 * path segment, in the order the constant gives. The class keeps no state beyond these constants.
 * Each is a compile-time constant set from a string literal, so Java copies the value into every
 * class that reads it, and an edited path reaches only callers that are recompiled against it.
 */
package com.neusoft.gopayyt.global;

/**
 * Every member is static and read through the class name. No constructor is declared, so Java
 * supplies a public no-argument one, though an instance would hold nothing of its own.
 */
public class Urls {

	// 登录
	public static final String url_account_sms_get_phone = "/login/v1.1/getPhone.action";
	/**
	 * The two SMS paths differ only in their final word, sendSmsByIdNumber versus sendSmsByMobile,
	 * and neither has a placeholder, so the path itself carries no per-user value.
	 */
	public static final String url_account_sms_by_idcard = "/login/v1.1/sendSmsByIdNumber.action";
	public static final String url_account_sms_by_phone = "/login/v1.1/sendSmsByMobile.action";
	/**
	 * The verification code is the only placeholder and fills the last segment: filling {verfCode}
	 * with 123456 gives /login/v1.1/registUser/123456.action.
	 */
	public static final String url_account_regist = "/login/v1.1/registUser/{verfCode}.action";
	/**
	 * Sits under v2.0 while its login neighbours use v1.1 or v1.0; the ID number fills the single
	 * final segment.
	 */
	public static final String url_account_find_name = "/login/v2.0/findName/{idNumber}.action";
	/**
	 * Identity comes first and the code second; swapping the arguments still yields a well-formed
	 * path, with the values in the wrong slots, and nothing here detects it.
	 */
	public static final String url_account_pwd_lost = "/login/v1.1/findPassword/{userIdentity}/{verfCode}.action";
	/**
	 * Lives under /face/ rather than /login/ and has no placeholders, unlike url_account_pwd_lost,
	 * which carries identity and code in the path.
	 */
	public static final String url_account_pwd_lost_face = "/face/v2.0/photo/compareAndResetPass.action";
	/**
	 * Username and password are the two segments before the suffix, in that order; both are plain
	 * segments, so a swap is not caught here.
	 */
	public static final String url_account_login = "/login/v1.0/{username}/{password}.action";
	/**
	 * Takes only the refresh token, placed after the fixed refreshToken segment.
	 */
	public static final String url_account_relogin = "/login/v1.0/refreshToken/{refreshToken}.action";


	/**
	 * The city id fills the last segment: cityid 5 gives /splashscreen/getList/5.action.
	 */
	public static final String url_ad_imagelist = "/splashscreen/getList/{cityid}.action";

	/**
	 * This path and url_addresslist_filtercity share /address/list; the filtered form adds one
	 * segment for the city id, so /address/list/5.do is the filtered path for city 5.
	 */
	public static final String url_addresslist = "/address/list.do";
	public static final String url_addresslist_filtercity = "/address/list/{cityid}.do";

	/**
	 * Takes the appointment id; url_appoint_detail uses the same /register/v1.0/ root with get in
	 * place of cancel.
	 */
	public static final String url_appoint_cancel = "/register/v1.0/cancel/{id}.do";

	public static final String url_appoint_detail = "/register/v1.0/get/{id}.do";

	// 我的 - 预约挂号
	// 预约挂号 - 待看
	public static final String url_appoint_undone_count = "/register/v1.1/regedcount.do";

	/**
	 * Only the page number is in this path, while url_appoint_list, under v1.2, takes the person
	 * id before the page: personid 7 and pageno 2 give /register/v1.2/list/7/2.do.
	 */
	public static final String url_appoint_home_list = "/register/v1.0/getPageList/{pageno}.do";

	// 预约挂号 - 我的预约
	public static final String url_appoint_list = "/register/v1.2/list/{personid}/{pageno}.do";

	// 城市
	public static final String url_city_list = "/city/list.ch";
	/**
	 * Identical text to url_designated_area further down; each is its own constant, so editing one
	 * leaves the other unchanged.
	 */
	public static final String url_city_list_area = "/city/v1.0/list/{cityid}.ch";

	// 科室
	public static final String url_department_division_list = "/division/v1.0/list/{hosid}.action";
	/**
	 * Needs the hospital id and then the division id; url_doctor_schedule_dept reuses
	 * /hisdept/v1.0/list/ with a single doctor-id segment, so the two differ only in segment
	 * count.
	 */
	public static final String url_department_dept_list = "/hisdept/v1.0/list/{hosid}/{divisionid}.action";

	// 医生
	public static final String url_doctor_info = "/doctor/v1.0/get/{doctorid}.action";
	/**
	 * Four values in the order type, deptid, order, pageno: filling 1, 12, 0, 3 gives
	 * /doctor/v1.0/list/1/12/0/3.action.
	 */
	public static final String url_doctor_list = "/doctor/v1.0/list/{type}/{deptid}/{order}/{pageno}.action";
	public static final String url_doctor_isstar = "/favordoctor/v1.0/isfavor/{doctid}.do";
	public static final String url_doctor_star = "/favordoctor/v1.0/add/{doctid}.do";
	/**
	 * Unlike the isfavor and add paths above, which take {doctid}, delete is keyed by {favorid},
	 * so the doctor id does not fill it.
	 */
	public static final String url_doctor_unstar = "/favordoctor/v1.0/delete/{favorid}.do";

	// 排班
	public static final String url_doctor_schedule = "/schedule/v1.1/list/{hosid}/{deptid}/{doctid}/{pageno}.action";
	/**
	 * Although it sits in the schedule group, this path is under /hisdept/ and takes only the
	 * doctor id.
	 */
	public static final String url_doctor_schedule_dept = "/hisdept/v1.0/list/{doctid}.action";
	public static final String url_doctor_schedule_time = "/timeinterval/v1.0/list/{scheduleid}.action";
	/**
	 * Year and month travel as two separate segments after the department id.
	 */
	public static final String url_schedule_days = "/schedule/v1.0/list/month/{deptid}/{year}/{month}.action";
	/**
	 * Differs from url_schedule_days by using a day segment with {type} and a {days} value in
	 * place of a month segment with year and month.
	 */
	public static final String url_schedule_days_pre = "/schedule/v1.0/list/day/{type}/{deptid}/{days}.action";


	public static final String url_favor_check = "/favor/check/{type}.do";

	/**
	 * The three favor list paths differ only in the product, shop or order segment, and each ends
	 * with the page number.
	 */
	public static final String url_favor_list_product = "/favor/list/product/{pageno}.do";

	public static final String url_favor_list_shop = "/favor/list/shop/{pageno}.do";

	public static final String url_favor_list_order = "/favor/list/order/{pageno}.do";

	/**
	 * The first placeholder is spelled {operater} and comes before {type}; code that fills by name
	 * must use that exact spelling.
	 */
	public static final String url_favor_operate = "/favor/operate/{operater}/{type}.do";

	/**
	 * Shares the /favor/operate/ prefix and two-segment shape with url_favor_operate, but its
	 * second segment is the fixed word republish.
	 */
	public static final String url_favor_rebuy = "/favor/operate/{qdid}/republish.do";

	/**
	 * This and url_feedback_logout point at the same /feeback/v1.1/add path and differ only in the
	 * suffix, .do here and .ch there.
	 */
	public static final String url_feedback_login = "/feeback/v1.1/add.do";

	public static final String url_feedback_logout = "/feeback/v1.1/add.ch";

	/**
	 * The city id sits between /cart/ and list, not at the end.
	 */
	public static final String url_fetchdrugcartlist = "/cart/{cityid}/list.do";

	public static final String url_cartpresettle = "/cart/v1.5.0/viewcart/{cityid}/list.do";

	public static final String url_cleardrugcartlist = "/cart/clear.do";

	/**
	 * Same {cityid} position as url_fetchdrugcartlist, ending in finish instead of list.
	 */
	public static final String url_uploaddrugcartlist = "/cart/{cityid}/finish.do";

	/**
	 * The three detail paths take one, two or three ids before list.ch, always in the order
	 * itemid, merchantid, storeid: itemid 9 with merchantid 4 gives
	 * /merchandise/detail/9/4/list.ch.
	 */
	public static final String url_fetchdrugdetail = "/merchandise/detail/{itemid}/{merchantid}/list.ch";

	public static final String url_fetchdrugdetail_fromcart = "/merchandise/detail/{itemid}/list.ch";

	public static final String url_fetchdrugdetail_withstore = "/merchandise/detail/{itemid}/{merchantid}/{storeid}/list.ch";

	public static final String url_fetchdrugsort = "/merchandise/type.ch";

	/**
	 * Region id comes before the page number.
	 */
	public static final String url_fetchhotdruglist = "/merchandise/hot/{regionid}/{pageno}.ch";

	/**
	 * The two search paths differ only in suffix, .do versus .action; order type precedes page
	 * number in both.
	 */
	public static final String url_druglist_unify_login = "/merchandise/searchextend/{ordertype}/{pageno}.do";

	public static final String url_druglist_unify_logout = "/merchandise/searchextend/{ordertype}/{pageno}.action";

	public static final String url_fetchmsglist = "/msgsend/msglist/{pageno}.do";

	/**
	 * Count, list and purchaseagain share the v1.3.2 segment, while cancel and submitorder use
	 * v1.5.0.
	 */
	public static final String url_fetchordercount = "/trade/orders/v1.3.2/count.do";

	/**
	 * Three values in the order order type, status, page.
	 */
	public static final String url_fetchorderlist = "/trade/orders/v1.3.2/list/{ordertype}/{orderstatus}/{pageno}.do";

	public static final String url_order_buynormal = "/trade/orders/v1.3.2/purchaseagain/{orderid}.do";

	public static final String url_order_cancel = "/trade/orders/v1.5.0/{orderid}/cancel.do";

	/**
	 * Grouped with the orders but goes to /personinfo/, and spells its placeholder {personId} with
	 * a capital I, unlike the lower-case {personid} used by many paths here.
	 */
	public static final String url_order_get_chronic_paymethod = "/personinfo/v1.0/getChronicInfo/{personId}.do";

	public static final String url_fetchpaymethod = "/paymethod/list.do";

	/**
	 * The product id sits in the middle of the path, before specification.ch.
	 */
	public static final String url_fetchspecification = "/merchandise/product/{productid}/specification.ch";

	// 周边药店 - 药店详情(含距离)
	public static final String url_fetchstoredetail_withdistance = "/dhgy/storedetail/{storeid}.ch";

	// 周边药店 - 药店详情
	public static final String url_fetchstoredetailinfo = "/store/detail/{storeid}.ch";

	// 周边药店 - 药店距离
	public static final String url_fetchstoredistance = "/dhgy/storedetail/distance/{storeid}.ch";

	public static final String url_fetchstoredruglist = "/merchandise/store/druglist/{storeid}/{pageno}.ch";

	/**
	 * City id before page number, under the same /dhgy/ root as the store detail and distance
	 * paths.
	 */
	public static final String url_fetchstorelist = "/dhgy/storelist/{cityid}/{pageno}.ch";

	// 促销
	public static final String url_promotion_forcart = "/promotion/{productids}/getpromotiontitles.do";
	/**
	 * Unlike url_promotion_forcart, which puts product ids into the path, this one takes only the
	 * city id.
	 */
	public static final String url_promotion_forcart_merge = "/promotion/{cityid}/getcartpromotion.do";
	/**
	 * Ends in .action while the two cart promotion paths end in .do.
	 */
	public static final String url_promotion_fordetail = "/promotion/{storeproductid}/getpromotion.action";

	/**
	 * The gesture paths order their values differently: setup takes deviceId then patternPwd;
	 * url_gesture_login takes username, patternPwd, deviceId; the pattern check takes patternPwd
	 * then deviceId after a fixed patternPwd segment. Each must be filled by its own template.
	 */
	public static final String url_gesture_setup = "/login/v1.1/device/{deviceId}/{patternPwd}.do";

	// 手势密码登录
	public static final String url_gesture_login = "/login/v1.1/device/{username}/{patternPwd}/{deviceId}.action";

	// 手势密码校验支付密码
	public static final String url_gesture_verify_pwd = "/login/v1.1/device/{password}.do";

	// 手势密码校验
	public static final String url_gesture_verify_pattern = "/login/v1.1/device/patternPwd/{patternPwd}/{deviceId}.do";

	/**
	 * Keyed by {aid}, the same placeholder name url_setdefaddress uses.
	 */
	public static final String url_getaddress = "/address/detail/{aid}.do";

	/**
	 * Neither offer path has a placeholder; they differ only in getOfferNoList versus getOfferNo.
	 */
	public static final String url_getoffer_list = "/register/v1.0/getOfferNoList.do";
	public static final String url_getoffer_detail = "/register/v1.0/getOfferNo.do";

	public static final String url_hospital_agreement = "/setting/v1.0/getprotocol/{hosid}.action";

	/**
	 * City id, order, page number in that order.
	 */
	public static final String url_hospital_list = "/hospital/v1.0/list/{cityid}/{order}/{pageno}.action";

	/**
	 * The hotwords pair shares one path, with .ch here and .do in url_hotwordslist_do.
	 */
	public static final String url_hotwordslist = "/hotwords/listhotwords.ch";

	public static final String url_hotwordslist_do = "/hotwords/listhotwords.do";

	// 住院预缴金
	public static final String url_inhos_third_success = "/inPrePay/v1.0/updatePaymentStatus/{id}.do";

	public static final String url_inhos_submit_order = "/inPrePay/v1.0/add.do";

	public static final String url_inhos_cost_detail = "/inPrePay/v1.0/queryInHosDetail.do";

	/**
	 * Hospital id and then in-hospital number, both before the fixed queryInPrePayList segment.
	 */
	public static final String url_inhos_pay_history = "/inPrePay/v1.0/{hosid}/{inHosNo}/queryInPrePayList.do";

	/**
	 * Uses v1.1 while the other prepay paths use v1.0; hospital id comes before person id.
	 */
	public static final String url_inhos_patient_info = "/inPrePay/v1.1/queryInHosPatient/{hosid}/{personid}.do";

	// 社保卡绑定 - 城市开通状态
	public static final String url_insu_cityid_fetch = "/sitype/v1.0/list/{cityid}.action";

	// 社保卡绑定 - 城市开通状态和端口信息获取
	public static final String url_insu_cityid_fetch_2 = "/sitype/v2.0/list/{cityid}/{own}.action";

	/**
	 * getByCode and get differ in the segment name and in what fills it, an org code or an org id.
	 */
	public static final String url_insu_sitype_fetch_code = "/sitype/v1.1/getByCode/{orgcode}.action";

	/**
	 * url_payonline_sitype_fetch_id has this exact path text but names its placeholder {orgcode}.
	 */
	public static final String url_insu_sitype_fetch_id = "/sitype/v1.1/get/{orgid}.action";

	public static final String url_insurance_add = "/bindcard/v1.0/add.do";

	public static final String url_insurance_auth = "/bindcard/v1.0/auth.do";

	public static final String url_insurance_max_num = "/bindcard/v1.0/enableBindNum.action";

	/**
	 * Keyed by person id, as url_setdefinsurance is.
	 */
	public static final String url_insurance_delete = "/bindcard/v1.0/delete/{personid}.do";

	public static final String url_insurance_info_fetch = "/sicard/getsicardmsg.do";

	// 验证码
	public static final String url_insurance_sms = "/sicard/sendsmsvericode/{phonenumber}.do";

	public static final String url_insurance_pic_download = "/sicard/image/download/{linkid}.do";

	public static final String url_insurancelist = "/bindcard/v1.0/list.do";

	public static final String url_insurance_update = "/bindcard/v1.0/update.do";

	public static final String url_insurance_verify_pwd = "/bindcard/v2.0/validatePayPassword/{payPass}.do";

	/**
	 * Phone, account number and SMS code, in that order.
	 */
	public static final String url_insurance_auth_by_bank = "/cup/daifu/v1.0/realAuth/{phone}/{accountNo}/{sms}.do";

	/**
	 * The compare request has no placeholder, while the result path below needs {reqId}, a value
	 * this path does not itself carry.
	 */
	public static final String url_insurance_get_face_token = "/face/v2.0/photo/compare.do";
	public static final String url_insurance_get_face_result = "/face/v2.0/photo/compare/result/{reqId}.do";

	public static final String url_insurance_auth_status = "/bindcard/v1.0/getAuthPerson/{idCardNo}.do";

	/**
	 * ID card number then name; url_insurance_sicard_list_3 takes the same two values under v3.0
	 * with queryPersonCardList.
	 */
	public static final String url_insurance_sicard_list = "/bindcard/v2.0/getPersonCardList/{idCardNo}/{name}.do";

	/**
	 * This path, url_insurance_auth_by_face_own and url_insurance_auth_by_face2 share
	 * /face/v1.0/updateAuthFlag/ and differ only in how many values follow: three here, two and
	 * four in the others. Filling personId 7, faceToken t, payPassword p gives
	 * /face/v1.0/updateAuthFlag/7/t/p.do.
	 */
	public static final String url_insurance_auth_by_face = "/face/v1.0/updateAuthFlag/{personId}/{faceToken}/{payPassword}.do";
	/**
	 * Four values ending with {type}; the ecard authNo16 paths put personId, a code, payPassword
	 * and type in the same positions.
	 */
	public static final String url_insurance_auth_by_offcode = "/face/v1.0/authNo16/{personId}/{passOffLine}/{payPassword}/{type}.do";
	public static final String url_insurance_auth_by_face_own = "/face/v1.0/updateAuthFlag/{personId}/{faceToken}.do";

	public static final String url_insurance_pic_upload = "/sicard/image/upload.do";

	/**
	 * Same compare path as url_insurance_get_face_token, with .action in place of .do.
	 */
	public static final String url_insurance_get_face_token_logout = "/face/v2.0/photo/compare.action";
	public static final String url_insurance_auth_by_face2 = "/face/v1.0/updateAuthFlag/{personId}/{faceToken}/{payPassword}/{siCardNo}.do";

	/**
	 * Change takes old and new pass after the person id; reset puts a face token where the old
	 * pass would be.
	 */
	public static final String url_insurance_pwd_change = "/bindcard/v2.0/updatePass/{personId}/{oldPass}/{payPassword}.do";
	public static final String url_insurance_pwd_reset = "/bindcard/v2.0/resetPass/{personId}/{faceToken}/{payPassword}.do";

	// 检查单
	public static final String url_examine_pic = "/inPrePay/v1.0/getChectPic/{hosId}/{reportId}.do";

	// 医保账户管理
	public static final String url_insurance_sicard_list_3 = "/bindcard/v3.0/queryPersonCardList/{idCardNo}/{name}.do";

	// 检查单
	public static final String url_report_examine = "/inPrePay/v1.0/getExamineResult/{hosId}/{reportId}.do";

	public static final String url_intel_waiting = "/register/v1.0/getSeenNoByPerson/{personid}.do";

	/**
	 * Inserts the hospital id before the person id; url_intel_waiting takes the person id alone.
	 */
	public static final String url_intel_waiting_byhos = "/register/v1.0/getSeenNoByHosAndPerson/{hosid}/{personid}.do";

	/**
	 * Name comes before ID card number, the reverse of url_insurance_sicard_list.
	 */
	public static final String url_insurance_sitype_status = "/bindcard/v1.0/getSiStatus/{name}/{idCardNo}.do";

	// 首页
	public static final String url_main_banner = "/banner/v1.0/list/{cityid}.action";
	/**
	 * The Deprecated annotation makes the compiler warn at each use but leaves the value usable.
	 */
	@Deprecated
	public static final String url_main_storelist = "/drugstore/list.action";
	/**
	 * The home data pair differs only in .do versus .action; both take the city id.
	 */
	public static final String url_home_data = "/page/v1.0/home/{cityid}.do";
	public static final String url_home_data_without_login = "/page/v1.0/home/{cityid}.action";
	public static final String url_home_get_notice = "/notice/v1.0/getNormalNotice.action";

	// 首页入口
	public static final String url_home_get_all_entry = "/homebutton/v1.0/list/{cityId}.action";
	/**
	 * The home entry paths spell {cityId} with a capital I; list and def end in .action, custom
	 * and put in .do.
	 */
	public static final String url_home_get_def_entry = "/homebutton/v1.0/def/{cityId}.action";
	public static final String url_home_get_diy_entry = "/homebutton/v1.0/custom/{cityId}.do";
	public static final String url_home_set_diy_entry = "/homebutton/v1.0/put/{cityId}.do";

	// 我的
	public static final String url_msg_category = "/messagecenter/v1.4/categorylist.do";
	/**
	 * Category id before page number.
	 */
	public static final String url_msg_category_list = "/messagecenter/v1.4/messagelist/{categoryId}/{pageno}.do";
	public static final String url_msg_detail = "/message/v1.0/get/{id}.do";
	// 消息
	public static final String url_msg_list = "/message/v1.0/list/{msgtype}/{pageno}.do";
	public static final String url_msg_set_read = "/message/v1.0/setread/{id}.do";
	public static final String url_msg_get_count = "/messagecenter/v1.4/messageCount.do";
	public static final String url_msg_switch = "/messagecenter/v1.4/getreceiveswitch.do";
	public static final String url_msg_receive = "/messagecenter/v1.4/receive/{flag}.do";

	public static final String url_operaddresslist = "/address/{operater}.do";

	/**
	 * Operate first and city id second; the batch form ends in butchmodify instead of modify.
	 */
	public static final String url_operdrugcartlist = "/cart/{operate}/{cityid}/modify.do";

	public static final String url_operdrugcartlist_batch = "/cart/{operate}/{cityid}/butchmodify.do";

	public static final String url_order_query = "/receipt/v1.0/get/{id}.do";

	// 门诊缴费
	public static final String url_paycost_third_success = "/balanceinfo/v1.2/updatePaymentStatus/{id}.do";

	/**
	 * Person id then hospital id; the list path is under v1.1 and the pay path under v1.2.
	 */
	public static final String url_paycost_clinic_list = "/balanceinfo/v1.1/list/{personid}/{hosid}.do";

	public static final String url_paycost_clinic_pay = "/balanceinfo/v1.2/add/{personid}/{hosid}.do";

	/**
	 * The Alipay, ICBC and WeChat paths all take order type and then order id.
	 */
	public static final String url_payonline_alipay_params = "/alipay/getAlipayPayReq/{orderType}/{orderId}.do";
	public static final String url_payonline_icbc_params = "/icbc/getPayReq/{orderType}/{orderId}.do";
	public static final String url_payonline_wechat_params = "/wxpay/getWxPayForApp/{orderType}/{orderId}.do";

	public static final String url_payonline_verify_jn = "/jnbank/queryPayResult/{orderId}.do";
	public static final String url_payonline_jnali_params = "/jnbank/alipay/v1.0/pay.do";
	public static final String url_payonline_jnwx_params = "/jnbank/wechat/v1.0/pay.do";

	/**
	 * Three values and then a fixed AndroidClient segment; its order placeholder is {orderid} in
	 * lower case, unlike {orderId} in the paths above.
	 */
	public static final String url_payonline_icbc_params2 = "/icbcB2c/getPayReq/{orderType}/{orderid}/{payType}/AndroidClient.do";

	// 添加银联支付入口
	public static final String url_payonline_uppay_params = "/cup/getPayReq/{orderType}/{orderId}.do";

	/**
	 * No placeholder; url_store_payonline_pay2 and url_ecard_bu_payment are the same /wallet/
	 * pay.do path under v1.0 and v3.0.
	 */
	public static final String url_payonline_payment = "/wallet/v1.2/pay.do";

	public static final String url_payonline_paymethod = "/paymethod/v1.2/list/{orderType}/{hosid}.do";

	// 移动社保卡面对面认证-验证手机号
	public static final String url_person_face_validate_phone = "/liaoheyoutian/si/v1.0/validate/phone.do";
	/**
	 * Same phone validation path as the one above, ending in .action instead of .do.
	 */
	public static final String url_person_face_validate_phone2 = "/liaoheyoutian/si/v1.0/validate/phone.action";

	// 个人接口根路径
	public static final String url_mobile_person_api = "/person/mobile/ehrss-si-person/api/";

	// 门诊缴费
	public static final String url_paycost_clinic_info = "/balanceinfo/v1.0/get/{id}.do";
	/**
	 * Keyed by balance id, while url_paycost_clinic_info takes a plain id.
	 */
	public static final String url_paycost_clinic_detail = "/balanceinfo/v1.0/getDetailList/{balanceid}.do";

	/**
	 * Five values in the order datetype, startdate, enddate, personid, pageno; url_receipts_query,
	 * url_expenses_query and url_flexible_query keep that order and change only the jf, hr, zc or
	 * lhjy segment.
	 */
	public static final String url_paycost_query = "/person/v1.2/jf/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do";

	public static final String url_receipts_query = "/person/v1.2/hr/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do";

	// 门诊缴费 预约缴费记录
	public static final String url_home_order_clinic_list = "/balanceinfo/v1.0/getPageList/{pageno}.do";
	public static final String url_home_order_scan_list = "/scan/medicine/v1.0/getPageList/{pageno}.do";


	// 结算选项
	public static final String url_payonline_paymethod_third = "/paymethod/v1.2/thirdList/{hosid}.do";
	/**
	 * Hospital id here, store code in the store variant.
	 */
	public static final String url_payonline_paymethod_third_store = "/paymethod/v1.2/store/thirdList/{storeCode}.do";
	/**
	 * Takes the order id rather than a hospital or store.
	 */
	public static final String url_payonline_paymethod_third_store_medicalnet = "/thirdPayMethod/v1.0/list/{orderId}.do";

	/**
	 * Same shape as url_store_payonline_get_medicare_msg2, differing only in v1.2 versus v1.0.
	 */
	public static final String url_payonline_prepayment = "/wallet/v1.2/presettle/{orderType}/{orderId}.do";
	public static final String url_payonline_query_order_status = "/payQuery/v1.0/payBackQuery/{orderType}/{sn}.do";
	public static final String url_payonline_sitype_fetch_id = "/sitype/v1.1/get/{orgcode}.action";
	public static final String url_payonline_sms_send = "/wallet/v1.2/sendsmsvericode/{phone}.do";

	/**
	 * City id, SI type code and pay method id, in that order.
	 */
	public static final String url_payonline_verify_method = "/paymethod/v1.0/getPayMethodAttributes/{cityid}/{sitypecode}/{paymethodid}.do";

	// 扫码
	public static final String url_qrcode_get = "/qrcode/v1.0/get.do";
	public static final String url_qrcode_info = "/scan/medicine/v1.0/get/{id}.do";
	public static final String url_qrcode_pay_method = "/store/v1.0/getPaymentStatus/{code}.do";
	/**
	 * Order id, person id and payment method, in that order, unlike the single-id scan paths
	 * around it.
	 */
	public static final String url_qrcode_bind_member = "/scan/medicine/v1.2/setMgwCardId/{orderId}/{personid}/{paymentMethod}.do";
	public static final String url_qrcode_third_success = "/scan/v1.2/updatePaymentStatus/{id}.do";

	public static final String url_search_group = "/search/v1.0/search/group.action";
	public static final String url_search_page = "/search/v1.0/search/{pageno}.action";

	public static final String url_setdefaddress = "/address/setdef/{aid}.do";

	public static final String url_setdefinsurance = "/bindcard/v1.0/setDefault/{personid}.do";

	/**
	 * The news list takes city and page; the count path below takes a single news id.
	 */
	public static final String url_si_news = "/page/v1.0/ebDynamicList/{cityid}/{pageno}.action";
	public static final String url_si_news_count = "/page/v1.0/addReadNum/{id}.action";
	/**
	 * Identical text to url_getinsurance.
	 */
	public static final String url_si_query = "/bindcard/v1.0/getById/{personid}.do";
	// 社保详情(已绑定)
	public static final String url_si_query_nobalance = "/person/v1.2/getcardmsg/{personid}.do";
	// 社保账户余额
	public static final String url_si_balance = "/person/v1.3/accountinfo/{personid}.do";

	// 短信验证码
	public static final String url_sms_send = "/smsPush/v1.0/smsCodePush.action";
	public static final String url_sms_code_varify = "/smsPush/v1.0/smsCodeVarify.action";

	public static final String url_store_third_success = "/wallet/v1.0/updatePaymentStatus/{id}.do";

	// 检查、检验报告
	public static final String url_report_list = "/checkresult/v1.2/list/{hosid}/{personid}/{begindate}/{enddate}.do";

	/**
	 * Four values: hosid, lisno, applyno, personid; the list path instead takes hosid, personid,
	 * then begin and end dates.
	 */
	public static final String url_report_detail = "/checkresult/v1.2/get/{hosid}/{lisno}/{applyno}/{personid}.do";

	// 社保卡挂失
	public static final String url_loss_submit = "/person/v1.2/lost/{personid}.do";

	public static final String url_store_get_org_list = "/insu/{cityid}/fetch.action";

	/**
	 * SuppressWarnings with SpellCheckingInspection only silences an IDE spell-check warning; the
	 * value and run-time behaviour are unaffected.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String url_store_payonline_get_medicare_msg = "/wallet/v1.3.2/getmedicaremsg.do";

	@SuppressWarnings("SpellCheckingInspection")
	public static final String url_store_payonline_get_medicare_msg2 = "/wallet/v1.0/presettle/{orderType}/{orderId}.do";

	@SuppressWarnings("SpellCheckingInspection")
	public static final String url_store_payonline_pay = "/wallet/v1.3.2/medicarepayment.do";

	@SuppressWarnings("SpellCheckingInspection")
	public static final String url_store_payonline_pay2 = "/wallet/v1.0/pay.do";

	/**
	 * Under /insu/ with v1.3.2, unlike the /sitype/ lookups.
	 */
	public static final String url_store_payonline_sitype_fetch_id = "/insu/v1.3.2/get/{orgcode}.action";

	/**
	 * Same text as url_si_query.
	 */
	public static final String url_getinsurance = "/bindcard/v1.0/getById/{personid}.do";

	// 提交订单
	public static final String url_submitorder = "/trade/orders/v1.5.0/submit.do";

	// 添加银行卡支付
	public static final String url_unionpay_add_pay = "/acp/token/v1.0/addBankCardPayFront.do";
	// 验证银行卡号
	public static final String url_unionpay_cardinfo = "/acp/token/v1.0/validateCardNo/{accountNo}.action";
	// 银行卡列表
	public static final String url_unionpay_cardlist = "/acp/token/v1.0/getBankCards.do";
	// 短信码获取
	public static final String url_unionpay_sendsms = "/acp/token/v1.0/consumeSMS/{orderType}/{orderId}/{bankCardId}/{phone}.do";
	// 确认支付
	public static final String url_unionpay_token_pay = "/acp/token/v1.0/bankCardPay.do";
	// 支付结果查询
	public static final String url_unionpay_pay_query = "/acp/token/v1.0/paymentQuery/{sn}.do";


	//绑定手机
	public static final String url_bindphone = "/push/{phoneid}/0/{token}/bind.do";
	//解绑手机
	public static final String url_unbindphone = "/push/unbind.do";

	// 指定医院申请信息
	public static final String url_designated_info = "/person/v1.2/queryMzPubApplyInfo/{personid}.do";

	// 指定医院所在区域
	public static final String url_designated_area = "/city/v1.0/list/{cityid}.ch";

	// 指定医院列表
	public static final String url_designated_org_list = "/mzpubhos/getList/{hosarea}/{signtype}.do";

	// 指定医院提交申请
	public static final String url_designated_apply = "/person/v1.2/updateMzPubInfo/{personid}/{hosnum}.do";

	// 挂号缴费
	public static final String url_register_third_success = "/register/v1.2/updatePaymentStatus/{id}.do";

	// 挂号
	public static final String url_register_register_union = "/register/v1.5/regist.do";
	/**
	 * Hospital id then schedule id.
	 */
	public static final String url_register_pay_type = "/paymethod/v1.2/regster/{hosid}/{scheduleid}.do";
	public static final String url_register_medical_type = "/mdicaltype/v1.0/getList/{sitypeCode}.do";

	// 当前人在所有医院就诊记录
	public static final String url_hospital_recent_list = "/hospital/v1.1/getRegedListByOpenType/{openType}/{patientid}.do";

	// 灵活就业缴费查询
	public static final String url_flexible_query = "/person/v1.3/lhjy/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do";
	// 灵活就业缴费统计
	public static final String url_flexible_total = "/person/v1.3/lhjy/total/{personid}.do";

	// 设置用户信息
	public static final String url_account_name_change = "/login/v1.0/changePersonName.do";
	public static final String url_account_phone_change = "/login/v1.0/changePhone.do";
	public static final String url_account_pwd_change = "/login/v1.0/changePassword.do";

	// 电子货币
	// 开通/状态
	public static final String url_ebag_status = "/icbc/eAccount/getStatus/{persionId}.do";
	// 账户管理
	public static final String url_ebag_open_bag = "/icbc/eAccount/manage.do";
	// 免密签约
	public static final String url_ebag_open_npp = "/icbc/passfree/contract/sign.do";
	// 验证码
	public static final String url_ebag_open_npp_sendums = "/icbc/passfree/contract/messagesend.do";

	// 获取分类
	public static final String url_law_type = "/policycategory/v1.0/list.action";
	// 获取全部列表
	public static final String url_law_list_notype = "/policies/v1.0/list/{cityid}/{pageno}.action";
	// 获取某个分类下列表
	public static final String url_law_list_bytype = "/policies/v1.0/list/{cityid}/{categoryid}/{pageno}.action";
	// 获取内容
	public static final String url_law_content = "/policies/v1.0/getcotent/{id}.action";

	// 优惠券
	public static final String url_coupon_display = "/coupon/getmerchantcoupon/{storeid}.action";
	/**
	 * Same coupon path as url_coupon_display, ending in .do instead of .action.
	 */
	public static final String url_coupon_get = "/coupon/getmerchantcoupon/{storeid}.do";
	public static final String url_coupon_bind = "/coupon/bindcoupon/{couponid}.do";
	public static final String url_coupon_center = "/coupon/getcoupon/{status}.do";
	public static final String url_coupon_statuscount = "/coupon/getstatusnum.do";

	// 附近机构
	// 区域检索
	public static final String url_org_nearby_bounds = "/institutionlbs/v1.0/getAreaList/{cityid}/{locate}/{orgtype}/{pageno}.action";
	// 机构检索
	public static final String url_org_nearby_search = "/institutionlbs/v1.0/getKeyWordList/{cityid}/{location}/{orgtype}/{pageno}.action";

	public static final String url_favorite_doc_list = "/favordoctor/v1.0/list.do";
	public static final String url_favorite_hos_list = "/favorhos/v1.0/list.do";

	// 就医指南
	public static final String url_hospital_description = "/hospital/v1.0/get/introduction/{hosid}.action";
	// 专科
	public static final String url_hospital_special = "/hospital/v1.0/get/specialdept/{hosid}.action";
	// 通过ID查询医院信息
	public static final String url_hospital_detail = "/hospital/v1.0/get/{hosid}.action";
	// 医院收藏操作
	public static final String url_hospital_addfavor = "/favorhos/v1.0/add/{hosid}.do";
	/**
	 * Delete and isfavor take the hospital id directly, unlike url_doctor_unstar, which takes a
	 * favor id.
	 */
	public static final String url_hospital_delfavor = "/favorhos/v1.0/delete/{hosid}.do";
	public static final String url_hospital_isfavor = "/favorhos/v1.0/isfavor/{hosid}.do";

	// 支出查询
	public static final String url_expenses_query = "/person/v1.2/zc/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do";

	// 用户信息
	public static final String url_ucoms_userinfo_fetch = "/ohwyaa/v1.0/get.do";
	/**
	 * Field name then value, each filled into one segment, so the value must not itself contain a
	 * slash.
	 */
	public static final String url_ucoms_userinfo_update = "/ohwyaa/v1.0/update/{field}/{value}.do";
	public static final String url_ucoms_msg_count = "/ohwyaa/v1.0/amount.do";
	// 更新姓名和头像
	public static final String url_ucoms_modify_nickname = "/ohwyaa/v1.0/update.do";
	public static final String url_ucoms_userphoto_upload = "/ohwyaa/v1.0/photo/upload.do";
	public static final String url_ucoms_snap_token = "/ohwyaa/v1.0/gettoken.do";

	// 权益
	public static final String url_rights_list = "/interests/1.0/list/{pageno}.do";
	/**
	 * The list and pdf paths use /interests/1.0/, while the work, retirement and consume paths
	 * have no such segment.
	 */
	public static final String url_rights_view = "/interests/1.0/pdf/{code}.do";
	public static final String url_rights_query_onjob = "/interests/work/{personId}.do";
	public static final String url_rights_get_onjob = "/interests/work/produce/{personId}.do";
	/**
	 * The retirement paths put personId before datetype, while the consume paths swap that pair:
	 * datetype, then personId.
	 */
	public static final String url_rights_query_retire = "/interests/retirement/{personId}/{datetype}/{start}/{end}.do";
	public static final String url_rights_get_retire = "/interests/retirement/produce/{personId}/{datetype}/{start}/{end}.do";
	public static final String url_rights_query_consume = "/interests/consume/{datetype}/{personId}/{start}/{end}.do";
	public static final String url_rights_get_consume = "/interests/consume/produce/{datetype}/{personId}/{start}/{end}.do";

	// 企业
	public static final String url_ent_list = "/company/v1.0/list.do";
	public static final String url_ent_auth = "/company/v1.0/loginauth.do";
	public static final String url_ent_delauth = "/company/v1.0/deleteauth/{id}.do";
	public static final String url_ent_check_sendsms = "/company/v1.0/sendSmsVeriCode.do";
	public static final String url_ent_code_to_name = "/company/v1.0/companyinfo/{companycode}/{sitype}.do";
	/**
	 * The basicinfo, apply, arrearage and check paths all take company code, operator id and SI
	 * type, in that order; url_ent_code_to_name takes only company code and SI type.
	 */
	public static final String url_ent_query_info = "/company/v1.0/basicinfo/{companycode}/{operatorid}/{sitype}.do";
	public static final String url_ent_query_apply = "/company/v1.0/apply/{companycode}/{operatorid}/{sitype}.do";
	public static final String url_ent_query_bill = "/company/v1.0/arrearage/{companycode}/{operatorid}/{sitype}.do";
	public static final String url_ent_query_check = "/company/v1.0/check/{companycode}/{operatorid}/{sitype}.do";
	public static final String url_ent_remind = "/company/v1.0/remind.do";

	// 电子健康卡绑定
	public static final String url_ecard_sign_ecard = "/bindecard/v3.0/bindCardTemp/{personId}/{faceToken}/{payPassword}.do";
	/**
	 * As with the face auth paths, the own form drops the pay password and keeps person id and
	 * face token.
	 */
	public static final String url_ecard_sign_ecard_own = "/bindecard/v3.0/bindCardTemp/{personId}/{faceToken}.do";

	public static final String url_ecard_sign_u16 = "/bindecard/v3.0/authNo16/{personId}/{code}/{payPassword}/{type}.do";
	/**
	 * Drops {payPassword} from url_ecard_sign_u16 and keeps person id, code and type.
	 */
	public static final String url_ecard_sign_u16_own = "/bindecard/v3.0/authNo16/{personId}/{code}/{type}.do";

	public static final String url_ecard_pwd_change_new = "/bindecard/v3.0/updatePass/{personId}/{oldPass}/{payPassword}.do";

	public static final String url_ecard_pwd_reset_new = "/bindecard/v3.0/resetPass/{personId}/{faceToken}/{payPassword}.do";

	/**
	 * resetPass16 puts a code where resetPass puts a face token.
	 */
	public static final String url_ecard_pwd_reset_new_u16 = "/bindecard/v3.0/resetPass16/{personId}/{code}/{payPassword}.do";

	public static final String url_ecard_unbind = "/bindecard/v3.0/unbindCardTemp/{personId}/{faceToken}.do";

	/**
	 * The u16 unbind takes a code where url_ecard_unbind takes a face token.
	 */
	public static final String url_ecard_unbind_u16 = "/bindecard/v3.0/unbindCard16/{personId}/{code}.do";

	public static final String url_ecard_generate_qrcode = "/qrpay/v1.1/get/{personid}.do";

	// 查询支付记录
	public static final String url_ecard_query_order = "/qrpay/v2.0/getOrder/{personid}.do";

	// 电子卡状态查询
	public static final String url_ecard_card_info = "/onlinecard/v1.1/get/{personid}.do";

	// 人脸识别后获取电子健康卡
	public static final String url_ecard_other_channel_getcard = "/bindecard/v3.0/getCardTemp/{personId}/{faceToken}.do";

	// 绑卡时校验是否存在其他类型的卡
	public static final String url_ecard_auth_other_channel = "/bindecard/v3.0/isTempCardExist/{idNumber}.do";

	/**
	 * Keyed by {id} rather than a person id.
	 */
	public static final String url_ecard_bu_unbind = "/bindecard/v3.0/unbindCard/{id}.do";

	// 获取签名
	public static final String url_ecard_bu_getsign = "/bindecard/v1.0/bu/getSign/{signType}.do";

	public static final String url_ecard_bu_payment = "/wallet/v3.0/pay.do";

	public static final String url_ecard_bu_channel = "/bindecard/v1.0/isSignable.action";

	public static final String url_ecard_bu_bindcard = "/bindecard/v3.0/bindCardBu.do";

	/**
	 * This path and url_ecard_bu_channel end in .action, while url_ecard_is_sitype, under v3.0,
	 * ends in .do.
	 */
	public static final String url_ecard_local_issitype = "/bindecard/v1.0/isSiType.action";

	public static final String url_ecard_is_sitype = "/bindecard/v3.0/isSiType.do";

	// 上传二维码数据
	public static final String url_ytj_login = "/onlinecard/v1.0/uploadQrData.do";

	public static final String url_account_login_face = "/login/v2.1/login.action";

	/**
	 * App id and version code come before the fixed checkupdate segment.
	 */
	public static final String url_checkupdate = "/app/{appId}/{versionCode}/checkupdate.action";

	//QQ登录
	public static final String url_account_login_qq = "/thirdLogin/qq/login.action";

	//微信登录
	public static final String url_account_login_weixin = "/thirdLogin/wx/login/{code}.action";
}
