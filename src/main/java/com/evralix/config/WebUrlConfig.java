/*
 * Holds the app's network settings as static fields: server and file-host addresses, relative API
 * paths, request parameter names and result codes. The fields marked volatile can be reassigned at
 * run time, and a write from one thread is seen by reads in others; the final ones are fixed. Full
 * addresses come from joining a host with a path, so which strings end or begin with '/' matters.
 * No methods are declared, so nothing here joins them or depends on call order.
 */
package com.evralix.config;

/**
 * 网络地址
 */
public class WebUrlConfig {

    /**
     * These codes are bytes while Code_Online is an int, because 100046 is far outside the byte
     * range of -128 to 127.
     */
    public static final byte Code_ConnErr = -1;
    public static final byte Code_Invalid = -2;
    public static final int Code_Online = 100046;
    /**
     * Among the byte codes, success is 0 and both failure codes are negative.
     */
    public static final byte Code_Success = 0;
    /*----------------------- 服务器配置 ---------------------*/
    public static final String FACTORYID = "YOUR_FACTORY_ID";
    public static final String Download7niuFile = "download.vendor.example";
    /**
     * Ends with '/', while the device paths lower down have no leading slash, so UAV_URL +
     * QueryUavRegisterState gives ".../factory/useruav/exist" with a single slash.
     */
    public static volatile String UAV_URL = "https://testfsop.caac.gov.cn/test2/service/test/factory/";
    public static volatile String BASEURL =  "http://203.0.113.10:8088";
    /**
     * Both image hosts currently hold the same value, and each ends with '/' so a file key can be
     * appended. Reassignable and volatile, like BASEURL.
     */
    public static volatile String China_imgURL = "http://cdntest.vendor.example/";
    public static volatile String NoChina_imgURL = "http://cdntest.vendor.example/";
    public static volatile String DOC_EN = "http://download.vendor.example/app/mgp03/file/UserManual_en.pdf";
    public static volatile String DOC_ZH = "http://download.vendor.example/app/mgp03/file/UserManual_cn.pdf";
    /**
     * Unlike the other full addresses above, this one is final and cannot be repointed at run
     * time.
     */
    public static final String DEVICE_PIC = "http://image.vendor.example/app/mgp03/image/id.png";
    /**
     * Ends with '?' and APPID starts with '&', so the query parameters go between them, as in
     * Weather_map + "q=x" + APPID. Reassignable and volatile, like BASEURL.
     */
    public static volatile String Weather_map = "http://api.openweathermap.org/data/2.5/weather?";


    /**
     * This is the value "1" sent for a user type, while member_type further down is the
     * parameter's key.
     */
    public static final String MEMBER_TYPE = "1";//用户类型

    public static final String APPID = "&APPID=YOUR_OPENWEATHERMAP_APPID";//天气地图appid
    public static final String AREA_CODE = "0086";//默认地区码

    /**
     * A key name, not a language value.
     */
    public static final String lang = "lang";

    /*----------------------- 邮箱相关 ---------------------*/

    public static final String EMAIL_REGISTERURL = "/api/user/register";//注册地址

    /**
     * The mobile paths below are these same paths with "/mob" added, e.g. "/api/user/login" versus
     * "/api/user/login/mob".
     */
    public static final String EMAIL_LOGINURL = "/api/user/login";//登录地址
    public static final String EMAIL_RESETPSW = "/api/user/reset_password";//重置地址

    /*----------------------- 手机接口 ---------------------*/
    public static final String MOBILE_REGISTERURL = "/api/user/register/mob";//注册地址
    public static final String MOBILE_LOGINURL = "/api/user/login/mob";//登录地址
    public static final String MOBILE_RESETPSW = "/api/user/reset_password/mob";//重置地址
    public static final String PHONE_VERIFYCODE = "/api/sms/ver_code";//获取手机验证码
    public static final String EMAIL_BIND_PHONE = "/api/user/set_account/mob";//邮箱绑定手机号
    public static final String VERIFY_USER_MOBILE = "/api/user/validate_mobile";//验证手机号是否存在
    public static final String PHONE_BIND_EMAIL = "/api/user/set_account";//手机号邮箱绑定

    /*----------------------- 个人资料 ---------------------*/
    public static final String GetUserInfoURL = "/api/user/profile";//获取个人信息
    public static final String ChangePWDURL = "/api/user/update_password";//修改密码
    public static final String UpdateUserInfoURL = "/api/user/update_profile";//修改个人信息
    public static final String VERIFICATION_CODE_URL = "";//获取验证码地址
    public static final String ValidateEmail = "/api/user/validate_email";//验证邮箱是否存在


    /*----------------------- 设备 ---------------------*/
    public static final String QueryUavRegisterState = "useruav/exist";//查询设备注册状态
    /**
     * Like the other device paths, this one has no leading slash and so fits after UAV_URL rather
     * than BASEURL.
     */
    public static final String QueryUserRegisterDrone = "useruav/list";//查询用户下注册的无人机信息
    public static final String UavInfoRegister = "useruav/reg";//注册设备信息
    public static final String UserInfoRegister = "user/reg";//注冊用户信息

    /*----------------------- 参數名 ---------------------*/
    public static final String UrlTokenLabel = "access_token";

    public static final String UserSendTopics = "/api/topic/published_list";
    public static final String UserCollectToics = "/api/topic/collected_list";

    //话题管理
    public static final String SendTopic = "/api/topic/publish";//发布话题
    public static final String DeleteTopic = "/api/topic/delete";//删除话题
    public static final String LikeTopic = "/api/topic/like";//点赞话题
    public static final String CancelLikeTopic = "/api/topic/unlike";//取消点赞
    public static final String CollectTopic = "/api/topic/collect";//收藏话题
    public static final String CancelCollectTopic = "/api/topic/uncollect";//取消收藏
    public static final String GetTopicList = "/api/topic/tlist";//获取话题列表


    public static final String FeedBack = "/api/other/feedback";//意见反馈
    public static final String SendFlyRecord = "/api/other/mps_send";//飞行记录同步

    public static final String ADBanner = "/api/index/banner";                 //广告轮播地址
    /**
     * Its path is SendFlyRecord's "mps_send" with a "check_" prefix.
     */
    public static final String CheckReportZone = "/api/other/check_mps_send";  //飞行记录同步地址
    public static final String VersionCheck = "/api/other/update_check";//版本更新检测

    //上传文件到服务器
    public static final String UploadFile = "/api/other/file_upload";//文件上传
    public static final String UploadFlightRecord = "/api/other/log_upload";//飞行记录上传
    public static final String GetFlightRecordList = "/api/other/log_list";//获取飞行记录列表
    public static final String GetFlightRecordDetail = "/api/other/log_detail";//获取飞行记录详细信息
    public static final String UpdateVersion = "/api/other/file_update";//版本更新

    //7牛
    /**
     * The upload host. Reassignable and volatile, like BASEURL.
     */
    public static volatile String UpLoad7niu_URL = "http://up.qiniu.com";
    /**
     * This path starts with '/' and so belongs after a base address; the upload itself goes to the
     * separate UpLoad7niu_URL host.
     */
    public static final String Get7NiuTokent = "/api/other/generate_upload_token";//获取上传token
    public static final String GetQiNiuFileInfo = "/api/other/file_stat";//获取文件信息
    /**
     * Holds the same path as GetQiNiuFileInfo, so both names reach the same endpoint.
     */
    public static final String Visit7niuVideo = "/api/other/file_stat";//访问7牛空间下的视频


    /**
     * Ends with "id/", so a topic id is appended directly, e.g. Html5Topic + "42".
     */
    public static final String Html5Topic = "http://apptest.vendor.example/home/topic/view/id/";//话题详细
    /**
     * Like qiNiuBaseUrl below, volatile and reassignable at run time.
     */
    public static volatile String bucket = "gdu-bucket";
    public static volatile String qiNiuBaseUrl = "http://image.vendor.example/";
    /**
     * Ends with '/', so a code can be appended after it.
     */
    public static final String QrcodeLink = "https://uas.caac.gov.cn/public/qrcode/";


    //打开sd卡上的文件时独有hotspot
    public static final String getPicList_usb = "http://127.0.0.1:7068/uav.cgi?op=select&type=pic&startPos=";//获取图片列表
    /**
     * The _usb strings carry the full loopback address with port 7068, and each ends with
     * "startPos=" or "name=", so the start position or file name is appended last, e.g.
     * getPicList_usb + 0 ends in "startPos=0".
     */
    public static final String getVideoList_usb = "http://127.0.0.1:7068/uav.cgi?op=select&type=video&startPos=";//获取视频列表
    public static final String deletePic_usb = "http://127.0.0.1:7068/uav.cgi?op=delete&type=pic&name=";
    public static final String deleteVideo_usb = "http://127.0.0.1:7068/uav.cgi?op=delete&type=video&name=";

    //打开连接wifi后独有hotspot
    /**
     * The drone's HTTP address on its Wi-Fi (uav.cgi, thumbnails, logs); the paths below go after it. Reassignable
     * and volatile, like BASEURL.
     */
    public static volatile String DRONE_URL = "http://192.168.1.1";
    public static final String getPicList = "/uav.cgi?op=select&type=pic&startPos=";//获取图片列表
    public static final String getVideoList = "/uav.cgi?op=select&type=video&startPos=";//获取视频列表
    public static final String deletePic = "/uav.cgi?op=delete&type=pic&name=";
    public static final String deleteVideo = "/uav.cgi?op=delete&type=video&name=";

    /*----------------------- 接口参数名 ---------------------*/

    //上传到服务器操作
    public static final String os = "os";//操作系统
    /**
     * From here on the strings are request parameter keys, not values.
     */
    public static final String ver = "ver";
    public static final String type = "type";
    /**
     * Holds the same text as UrlTokenLabel.
     */
    public static final String access_token = "access_token";
    public static final String sign = "sign";
    public static final String version = "version";
    public static final String member_areaid = "member_areaid";
    public static final String member_cityid = "member_cityid";
    public static final String member_provinceid = "member_provinceid";
    public static final String uav_model = "uav_model";
    public static final String uav_number = "uav_number";
    public static final String uav_own = "uav_own";
    /**
     * The key for the factory id, while FACTORYID holds a value.
     */
    public static final String factoryid = "factoryid";
    public static final String uav_ident = "uav_ident";
    public static final String papers_type = "papers_type";
    public static final String papers_num = "papers_num";
    public static final String uav_purpose = "uav_purpose";
    public static final String uav_purpose_other = "uav_purpose_other";
    public static final String member_sex = "member_sex";
    public static final String member_name = "member_name";
    public static final String member_truename = "member_truename";
    public static final String member_mobile = "member_mobile";
    public static final String member_email = "member_email";
    public static final String member_type = "member_type";
    public static final String ver_code = "ver_code";
    public static final String mobile = "mobile";
    public static final String email = "email";
    public static final String password = "password";
    public static final String uav_qrcode = "uav_qrcode";
    public static final String messageid = "messageid";
    public static final String aircraft_type = "aircraft_type";
    public static final String uploadfile = "uploadfile";
    public static final String log_id = "log_id";

    //第三方平台参数
    public static final String third_pf = "third_pf";
    public static final String third_uid = "third_uid";
    public static final String third_avatar = "avatar";
    /**
     * The field names carry a third_ prefix that their values lack: third_sex holds just "sex".
     */
    public static final String third_sex = "sex";
    public static final String third_nickName = "nickname";

    /**
     * Booleans rather than codes, so they cannot be compared with the Code_ fields.
     */
    public static final boolean Result_Success = true;//访问成功
    public static final boolean Result_Fail = false;//访问失败

    public static final String FIXED = "YOUR_FIXED_KEY";//认证
    /**
     * VER holds the value "1.3", while ver and version above are keys.
     */
    public static final String VER = "1.3";

    /**
     * The field name differs from the key it holds, which is "duration".
     */
    public static final String time_length = "duration";

    //log文件参数
    public static final String installation_id = "installation_id";
    public static final String address = "address";
    public static final String location = "location";
    public static final String started_at = "started_at";
    public static final String height = "height";
    public static final String distance = "distance";
    public static final String flight_path = "flight_path";
    public static final String project = "project";
    public static final String weather = "weather";
    public static final String name = "name";
    public static final String sub_type = "sub_type";
    /**
     * A key separate from access_token above; the two send different parameter names.
     */
    public static final String token = "token";
    /**
     * Like the other keys here, only the parameter's name; the page number is supplied elsewhere.
     */
    public static final String page = "page";
}
