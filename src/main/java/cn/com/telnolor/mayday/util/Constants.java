/*
 * Holds the app's fixed values as public static final fields with no instance state: Chinese
 * display texts for titles, menus, prompts and dialogs, search radii, request parameter values,
 * rescue status names, and relative API and guide-page paths. The base addresses end with a slash
 * and the path fragments begin without one, so plain concatenation such as base plus
 * mayday/maydayId gives a single separator. Several texts carry uppercase tokens such as NUMBER,
 * DISTANCE, TIME and MESSAGE written literally; nothing in this class fills them in. The String
 * fields are compile-time constants and are copied into the classes that read them, so changing
 * one needs those classes recompiled; the Integer and Double fields are boxed objects read at run
 * time.
 */
package cn.com.telnolor.mayday.util;

public class Constants {
    /**
     * 紧急救援
     */
    public static final String RESCUE_TEL = "120";
    /**
     * 建筑物中的管理中心
     */
    public static final String RESCUE_CENTER_TEL = "12345678";

    /**
     * Labels for day ranges: 工作日 means workdays, 周末 weekend, 周一至周六 Monday to Saturday, and 周一至周日
     * every day; 最近 means nearest. They are display text, so any logic that matches against them
     * depends on the Chinese wording.
     */
    public static final String MONDAY_TO_FRIDAY = "工作日";
    public static final String SATURDAY_TO_SUNDAY = "周末";
    public static final String MONDAY_TO_SATURDAY = "周一至周六";
    public static final String MONDAY_TO_SUNDAY = "周一至周日";
    public static final String NEAREST = "最近";
    /**
     * 周一 through 周日 are Monday through Sunday, one constant each.
     */
    public static final String MONDAY = "周一";
    public static final String TUESDAY = "周二";
    public static final String WEDNESDAY = "周三";
    public static final String THURSDAY = "周四";
    public static final String FRIDAY = "周五";
    public static final String SATURDAY = "周六";
    public static final String SUNDAY = "周日";
    
    /**
     * Fixed city value, the Chinese name of Dalian.
     */
    public static final String REQUEST_PARAMETER_CITY = "大连"; 
    /**
     * The type values are uppercase AED and HOSPITAL, while RescueStatusBarAdapter checks row
     * types against lowercase aed and volunteer with case-sensitive equals, so these constants do
     * not match there.
     */
    public static final String REQUEST_PARAMETER_TYPE_AED = "AED";
    public static final String REQUEST_PARAMETER_TYPE_HOSPITAL = "HOSPITAL";

    /**
     * Rescue status names as exact uppercase strings; a value with different casing or spacing
     * matches none of them.
     */
    public static final String MAYDAY_STATUS_CREATED = "CREATED";
    public static final String MAYDAY_STATUS_PROCESSING = "PROCESSING";
    public static final String MAYDAY_STATUS_WAITING_FOR_CONFIRMATION_TO_COMPLETE = "WAITING_FOR_CONFIRMATION_TO_COMPLETE";
    public static final String MAYDAY_STATUS_COMPLETED = "COMPLETED";

    /**
     * Radius in metres: 4000 agrees with the 4 km circle described in DynamicAedMarker. Like the
     * other Integer fields it is boxed, so two separately boxed 4000 values compared with == are
     * different objects; compare them with equals or unbox them.
     */
    public static final Integer GET_AED_LOCATION_AROUND_RADIUS = 4000;

    /**
     * 1000 metres, matching the 1 km named in the SEARCFHING_ONE_KILOMETER prompt.
     */
    public static final Integer SEARCFHING_ONE_KILOMETER_ROUND = 1000;

    /**
     * 10000 metres, matching the 10 km in the hospital search prompt.
     */
    public static final Integer GET_HOSPITAL_LOCATION_AROUND_RADIUS = 10000;

    /**
     * Shares the value 1000 with SEARCFHING_ONE_KILOMETER_ROUND but is a separate field, so
     * changing one leaves the other as it is.
     */
    public static final Integer GET_VOLUNTEER_LOCATION_AROUND_RADIUS = 1000;

    /**
     * Navigation address joined at compile time; LatFrom, LonFrom, LatTo and LonTo are literal
     * tokens in the query that name the start and end coordinates.
     */
    public static final String NAVIGATION_URL = "http://m.amap.com/?from=LatFrom,LonFrom"
            + "&to=LatTo,LonTo&type=0&opt=0";
    /** 默认纬度 */
    public static final Double DEFAULT_LATITUDE = 90.00;
    /** 默认经度 */
    public static final Double DEFAULT_LONGITUDE = 180.00;
    /**
     * 救援状态咚栏
     */
    public static final String RESCUE_STATE = "救援状态";
    /**
     * 救援导航咚栏
     */
    public static final String RESCUE_DIRECTION = "急救指南";
    /**
     * AED介绍下拉框文字
     */
    public static final String RESCUE_AED_INTRODUCE = "AED介绍";
    /**
     * AED使用下拉框文字
     */
    public static final String RESCUE_AED_USING = "AED使用";
    /**
     * AED注意事项下拉框文字
     */
    public static final String RESCUE_AED_NOTE = "AED注意事项";
    /** AED介绍 */
    public static final String NETWORKINGAPI_WEBVIEW_AED_INTRODUCE = "guide/AedIntroduction.html";
    /** AED使用 */
    public static final String NETWORKINGAPI_WEBVIEW_AED_USE = "guide/AedUse.html";
    /** AED注意事项 */
    public static final String NETWORKINGAPI_WEBVIEW_AED_NOTE = "guide/AedNote.html";
    /** 成为志愿者 */
    public static final String NETWORKINGAPI_WEBVIEW_BECOME_VOLUNTEER = "guide/becomeVolunteer.html";

    /**
     * CPR介绍下拉框文字
     */
    public static final String RESCUE_CPR_INTRODUCE = "CPR介绍";
    /**
     * CPR使用下拉框文字
     */
    public static final String RESCUE_CPR_USING = "CPR使用";
    /**
     * CPR注意事项下拉框文字
     */
    public static final String RESCUE_CPR_NOTE = "CPR注意事项";
    /**
     * 胸外按压下拉框文字
     */
    public static final String RESCUE_CPR_CC = "胸外按压";
    /**
     * 人工呼吸下拉框文字
     */
    public static final String RESCUE_CPR_AR = "人工呼吸";

    /** CPR介绍 */
    public static final String NETWORKINGAPI_WEBVIEW_CPR_INTRODUCTION = "guide/CprIntroduction.html";
    /** 胸外按压 */
    public static final String NETWORKINGAPI_WEBVIEW_CPR_CC = "guide/ChestCompression.html";
    /** 人工呼吸 */
    public static final String NETWORKINGAPI_WEBVIEW_CPR_AR = "guide/ArtificialRespiration.html";
    /** CPR注意事项 */
    public static final String NETWORKINGAPI_WEBVIEW_CPR_NOTE = "guide/CprNote.html";

    /**
     * AED
     */
    public static final String RESCUE_AED = "AED";
    /**
     * CPR
     */
    public static final String RESCUE_CPR = "CPR";
    /**
     * 寻找Aed
     */
    public static final String SEARCH_AED = "寻找AED";
    /**
     * 资源加载中
     */
    public static final String LOADING = "加载中...";
    /**
     * 开始CPR
     */
    public static final String START_CPR = "开始CPR";

    
    /**
     * 培训报名
     */
    public static final String TRAIN_ENLIST = "培训报名";    
    /**
     * 志愿者
     */
    public static final String VOLUNTEER = "志愿者";

    /**
     * 根据经纬度获取地址成功key值
     */
    public static final Integer RESULT_CODE_SUCCESE = 0;

    /**
     * aed详情页面标题
     */
    public static final String AED_DETAILS = "AED详情";
    /**
     * AED设备
     */
    public static final String AED_EQUIPMENT = "AED设备";
    /**
     * AED导航
     */
    public static final String AED_NAVIGATION = "AED导航";
    /**
     * 急救知识/百科详情页面标题
     */
    public static final String KNOWLEDGE_ENCYCLOPEDIA = "急救知识/百科";
    /**
     * 计算中提示
     */
    public static final String ON_CALCULATION = "计算中....";
    /**
     * 搜索当前位置1公里内aed提示
     */
    public static final String SEARCFHING_ONE_KILOMETER = "正在搜索当前位置1公里内AED";
    /**
     * 搜索当前位置10公里内医院提示
     */
    public static final String SEARCFHING_ONE_KILOMETER_HOSPITAL = "正在搜索当前位置10公里内医院";
    /**
     * aed详情页面距离和预计行走时间
     */
    public static final String DISTANCE_AND_WALKING_TIME = "DISTANCE米    约TIME分钟";
    /**
     * 标题
     */
    public static final String TITLE = "标题xxx";
    /**
     * 网络msg未连接错误
     */
    public static final String CONNECTION_FAILD = "暂时无法接通,请重试!";
    /**
     * 确定
     */
    public static final String DETERMINE = "确定";
    /**
     * 程序中网络请求获取位置前的提示
     */
    public static final String SEND_REQUEST = "发送请求...";
    /**
     * 程序中位置搜索结束后搜索数据前的提示
     */
    public static final String PERFECT_DATA = "数据完善中";
    /**
     * 程序中位置搜索aed后路径规划前的提示
     */
    public static final String PATH_PLANNING = "路径规划中...";
    /**
     * 提示用户正在搜索当前位置NUMBER公里内AED
     */
    public static final String SEARCHING_AED_MESSAGE = "正在搜索附近NUMBER公里以内的AED...";
    /**
     * 提示用户正在搜索当前位置NUMBER公里内医院
     */
    public static final String SEARCHING_HOSPITAL_MESSAGE = "正在搜索附近NUMBER公里以内的医院...";
    /**
     * 提示用户正在搜索当前AED
     */
    public static final String SEARCHING_CURRENT_AED = "正在搜索当前AED";
    /**
     * 提示用户正在搜索当前医院
     */
    public static final String SEARCHING_CURRENT_HOSPITAL = "正在搜索当前医院";
    /**
     * 当前user在NUMBER的范围内没有搜索到AED
     */
    public static final String FAILED_TO_SEARCH_FOR_AED = "当前NUMBER公里内没有AED";
    /**
     * As in FAILED_TO_SEARCH_FOR_AED, the NUMBER token comes before 公里 (kilometres), so a radius
     * of 10000 metres corresponds to 10 in this text.
     */
    public static final String FAILED_TO_SEARCH_FOR_HOSPITAL = "当前NUMBER公里内没有医院";
    /**
     * Counterpart for volunteers: GET_VOLUNTEER_LOCATION_AROUND_RADIUS is 1000 metres, which is 1
     * in this kilometre wording.
     */
    public static final String FAILED_TO_SEARCH_FOR_VOLUNTEER = "当前NUMBER公里内没有志愿者";

    /** 步行速度 */
    public static final Integer WALKING_SPEED = 150;

    /**
     * 判断距离是否开车距离
     */
    public static final Integer JUDGE_WHETHER_THE_DISTANCE_TO_DRIVE = 2000;
    /**
     * 是否结束救援
     */
    public static final String WHETHER_THE_END_OF_THE_RESCUE = "是否结束救援";
    /**
     * 正在结束
     */
    public static final String IS_ENDING = "正在结束";
    /**
     * 继续
     */
    public static final String CONTINUE = "继续";
    /**
     * 结束
     */
    public static final String END = "结束";
    /**
     * 救援中不可直接退出
     */
    public static final String CAN_NOT_EXIT = "救援中,不可直接退出\n请等待志愿者或急救中心结束救援!";
    /**
     * 定位失败原因dialog
     */
    public static final String LOCATION_FAILURE_MESSAGE = "定位失败原因:MESSAGE \n\n"
            + "请确保当前网络可用，飞行模式没有开启";
    /**
     * 搜索热点个数
     */
    public static final Integer HOT_SEARCH_NUMBER = 9;
    /**
     * 每行显示个数
     */
    public static final Integer NUMBER_OF_ITEMS_PER_ROW_FOR_HOT_SEARCH = 3;
    /** 现网请求基本网址 */
     public static final String NETWORKINGAPI_BASIC = "https://api.example/";
    /** 用户个人中心基本网址 */
    public static final String NETWORKING_WEB_BASIC = "http://web.example/";

    /** 获取AED-基本信息 */
    public static final String NETWORKINGAPI_PARAMETER_COUNTFUZZY_SEARCH = "aed/countFuzzySearch";
    /** 获取AED-id */
    public static final String NETWORKINGAPI_PARAMETER_GET_AED_BY_ID = "aed/id";
    /** 获取AED-poiId */
    public static final String NETWORKINGAPI_PARAMETER_GET_AED_BY_POIID = "aed/aMapPoiId/poiId";
    /** 获取AED-以坐标为中心搜索周围的AED并返回 */
    public static final String NETWORKINGAPI_PARAMETER_GET_AED_LOCATION_AROUND = "aed/location/around";
    /** 获取AED-热点搜索 */
    public static final String NETWORKINGAPI_PARAMETER_GETPOPULAR_SEARCH = "aed/getPopularSearch";
    /** 获取医院详细信息-热点搜索 */
    public static final String NETWORKINGAPI_PARAMETER_GETPOPULAR_SEARCH_HOSPITAL = "hospital/getPopularSearch";
    /** 获取医院详细信息-以坐标为中心搜索周围的医院并返回 */
    public static final String NETWORKINGAPI_PARAMETER_GET_HOSPITAL_LOCATION_AROUND = "hospital/around";
    /** 获取志愿者List-以坐标为中心搜索周围的志愿者并返回 */
    public static final String NETWORKINGAPI_PARAMETER_GET_VOLUNTEER_LOCATION = "volunteer/location/around";
    /** 获取志愿者,培训情况 */
    public static final String NETWORKINGAPI_PARAMETER_GET_VOLUNTEER_GETTRAINGTYPE = "volunteer/getTrainingType";
    /** 获取用户状态 */
    public static final String NETWORKINGAPI_PARAMETER_GET_MAYDAY_STATUS = "mayday/maydayId";
    /** 创建救援 */
    public static final String NETWORKINGAPI_PARAMETER_CREATE_MAYDAY = "mayday";
    /** 完成救援 */
    public static final String NETWORKINGAPI_PARAMETER_COMPLETE_MAYDAY = "mayday/complete/confirm";
    /** 继续完成救援 */
    public static final String NETWORKINGAPI_PARAMETER_CONTINUE_MAYDAY = "mayday/continueMayday";

    /**
     * One literal string in bracketed, single-quoted text, not a map. It lists response-style
     * header fields such as CORS permissions, a JSON UTF-8 content type and a close connection,
     * and nothing in this class parses it.
     */
    public static final String NETWORKINGAPI_HEADER_AEDCONTROLLER = "['access-control-max-age': '3600',"
            + "'connection': 'close','access-control-allow-methods': 'POST, GET, PUT, OPTIONS, "
            + "DELETE','transfer-encoding': 'Identity','access-control-allow-origin': '*',"
            + "'date': 'Fri, 27 Nov 2015 15:21:49 GMT','content-type': 'application/json;charset=UTF-8',"
            + "'server': 'Apache-Coyote/1.1','access-control-allow-headers': 'Origin, X-Requested-With, Content-Type, Accept',"
            + "'x-application-context': 'application:9000']";

    /**
     * Same form as NETWORKINGAPI_HEADER_AEDCONTROLLER but without the connection field. Using
     * either as real headers would require splitting the text into name and value pairs.
     */
    public static final String NETWORKINGAPI_HEADER_MAYDAYCONTROLLER = "['access-control-max-age': '3600',"
            + "'access-control-allow-methods': 'POST, GET, PUT, OPTIONS, DELETE',"
            + "'transfer-encoding': 'Identity','access-control-allow-origin': '*',"
            + "'date': 'Fri, 27 Nov 2015 15:11:05 GMT',"
            + "'content-type': 'application/json;charset=UTF-8',"
            + "'server': 'Apache-Coyote/1.1','access-control-allow-headers': 'Origin, X-Requested-With, Content-Type, Accept',"
            + "'x-application-context': 'application:9000']";

    /** 定位权限请求码 */
    public static final Integer REQUEST_LOCATION_PERMISSION = 1001;

}
