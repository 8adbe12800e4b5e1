/*
 * Holds numeric page ids and a static table from some of those ids to layout resources, which
 * getLayoutByPageId looks up. The table is filled once when the class loads and is only read
 * afterwards, so its contents stay the same for the whole process. Ids absent from the table, such
 * as PAGE_HOME, resolve to the general settings layout rather than failing.
 */
package cn.obtezo.viewmodel;

import cn.obtezo.carassist.R;

import java.util.HashMap;

public class PageDefine {
    public static final int PAGE_CAR_CONDITION = 1;
    /**
     * Declared as byte, but it widens to int when passed to getLayoutByPageId; 2 has no table
     * entry, so it gets the general settings layout.
     */
    public static final byte PAGE_MY_FAVOR = 2;
    public static final byte PAGE_MY_INFOS = 3;
    /**
     * Shares the value 3 with PAGE_MY_INFOS, so a lookup with either constant returns the meter
     * layout registered under key 3.
     */
    public static final int PAGE_CAR_METER = 3;
    public static final int PAGE_CAR_CONTROL = 4;
    public static final int PAGE_SETTING_NAVI = 5;
    public static final int PAGE_SETTING_GENERAL = 6;
    public static final int PAGE_HUD_SET = 7;
    public static final int PAGE_ABOUT = 8;
    public static final int PAGE_CONTACT_US = 9;
    public static final int PAGE_NAVI_STRATEGY = 11;
    public static final int PAGE_HUD_SET_SCREEN = 12;
    public static final int PAGE_RADAR = 13;
    public static final int PAGE_VOICE_ALARM_SET = 14;
    public static final int PAGE_FAST_DETECT = 17;
    public static final int PAGE_OBD_DISCRIPTION = 32;
    public static final int PAGE_CAR_CONDITION_DETAIL = 33;
    public static final int PAGE_CAR_CONDITION_VIN = 34;
    public static final int PAGE_CAR_ERR_DETECT = 35;
    public static final int PAGE_CAR_TPMS = 36;
    public static final int PAGE_FAST_DECTECT = 37;
   
    public static final int PAGE_PHONE_CALL_LOG = 70;
    public static final int PAGE_PHONE_CONTACT = 71;
    public static final int PAGE_SETTING_QAA = 22;
    public static final int PAGE_SETTING_NAVI_SPEAKER = 60;
    public static final byte PAGE_NAVI_SELECT = 52;
    public static final byte PAGE_NAVI_START = 53;
    public static final byte PAGE_POI_SEARCH = 54;
    public static final byte PAGE_ROUTE_DETAIL = 55;
    public static final byte PAGE_ROUTE_PLAN = 56;
    public static final byte PAGE_SIMPLE_HUD = 57;
    public static final byte PAGE_SIMPLE_NAVI = 58;
    public static final byte PAGE_PLAN_SET = 59;
    
    public static final int PAGE_ROUTE_SET_POINT = 61;
    
    public static final int PAGE_HOME = 128;
    public static final int PAGE_ERR_QUERY = 130;
	
	/**
	 * Keys are page ids and values are layout resource ids, both boxed as Integer; only the ids
	 * put in the static block below have entries.
	 */
	private static HashMap<Integer, Integer> mPageMap;
	static {
		mPageMap = new HashMap<Integer, Integer>();
		mPageMap.put(PageDefine.PAGE_CAR_CONDITION, R.layout.page_car_condition);
		mPageMap.put(PageDefine.PAGE_CAR_METER, R.layout.page_car_meter);
		mPageMap.put(PageDefine.PAGE_SETTING_NAVI, R.layout.page_setting_navi);
		mPageMap.put(PageDefine.PAGE_SETTING_GENERAL, R.layout.page_setting_general);
		mPageMap.put(PageDefine.PAGE_HUD_SET, R.layout.page_setting_hud);;
		mPageMap.put(PageDefine.PAGE_HUD_SET_SCREEN, R.layout.page_setting_hud_screen);
		mPageMap.put(PageDefine.PAGE_OBD_DISCRIPTION, R.layout.page_obd_discription);
		mPageMap.put(PageDefine.PAGE_ABOUT, R.layout.page_about);
		
		mPageMap.put(PageDefine.PAGE_CAR_CONDITION_DETAIL, R.layout.page_car_condition_detail);
		mPageMap.put(PageDefine.PAGE_CAR_CONDITION_VIN, R.layout.page_car_condition_vin);
		mPageMap.put(PageDefine.PAGE_CAR_TPMS, R.layout.page_car_tpms);
		mPageMap.put(PageDefine.PAGE_NAVI_STRATEGY, R.layout.page_navi_strategy);
		mPageMap.put(PageDefine.PAGE_CAR_CONTROL, R.layout.page_car_control);
		mPageMap.put(PageDefine.PAGE_VOICE_ALARM_SET, R.layout.page_setting_voice_alarm);
		mPageMap.put(PageDefine.PAGE_SETTING_NAVI_SPEAKER, R.layout.page_setting_navi_speaker);
		mPageMap.put(PageDefine.PAGE_SETTING_QAA, R.layout.page_setting_fqa);
	}

	/**
	 * @return the layout id for the page, or the general settings layout for unknown pages
	 */
	public static int getLayoutByPageId(int iKey) {
		// The containsKey check keeps get from returning null, which unboxing to int would turn
		// into a NullPointerException; for example 7 yields page_setting_hud, while 128 has no
		// entry and falls through to page_setting_general.
		if(mPageMap.containsKey(iKey)){
			return mPageMap.get(iKey);
		}else{
			return R.layout.page_setting_general;
		}
	}
}
