/*
 * Maps a widget's resource id to a fresh property model whose concrete type matches the kind of
 * widget: toggles, pairing buttons, control actions, the speed meter, the scan view, images and
 * text fields. Ids not listed get a plain PropBase, so the method never returns null. App ids are
 * written fully qualified because the unqualified R imported here is the navigation library's, and
 * its dimension ids appear as further cases.
 */
package cn.obtezo.viewmodel;

import cn.obtezo.sinjetui.data.PropBase;
import cn.obtezo.sinjetui.data.PropControlItem;
import cn.obtezo.sinjetui.data.PropImageView;
import cn.obtezo.sinjetui.data.PropMeterView;
import cn.obtezo.sinjetui.data.PropRadioButton;
import cn.obtezo.sinjetui.data.PropScanCarView;
import cn.obtezo.sinjetui.data.PropTextButton;
import cn.obtezo.sinjetui.data.PropTextView;

import com.amap.api.navi.R;

public class ViewDefine
{
	public static final int VIEW_APPS_LIST = 0x10000;

	/**
	 * Builds a new instance on every call, so callers own the result and repeated calls with one
	 * id give distinct objects. To give a new widget a specific model type, add its id to the
	 * matching case group; Java rejects a case label that duplicates another, so an id can belong
	 * to one group only.
	 */
	public static PropBase newPropById(int id) {
		PropBase model;
		switch (id) {
		// On/off and single-choice settings, such as navigation voice, route strategy, alarm
		// switches, screen and gear options and speaker voices, all become PropRadioButton models.
		case cn.obtezo.carassist.R.id.navi_set_traffic_voice:case cn.obtezo.carassist.R.id.navi_set_navi_voice:case cn.obtezo.carassist.R.id.navi_set_3d_navi:
        case cn.obtezo.carassist.R.id.navi_strategy_avoid_highspeed:case cn.obtezo.carassist.R.id.navi_strategy_congestion:case cn.obtezo.carassist.R.id.navi_strategy_cost:case cn.obtezo.carassist.R.id.navi_strategy_highspeed: 
        case cn.obtezo.carassist.R.id.handbrake_voice_on:case cn.obtezo.carassist.R.id.limit_speed_on:case cn.obtezo.carassist.R.id.temperature_voice_on:case cn.obtezo.carassist.R.id.voltage_voice_on:
        case cn.obtezo.carassist.R.id.seatbelt_voice_on:case cn.obtezo.carassist.R.id.tpms_voice_on:case cn.obtezo.carassist.R.id.doors_voice_on: case cn.obtezo.carassist.R.id.wake_up_on:
        case cn.obtezo.carassist.R.id.speaker_child:case cn.obtezo.carassist.R.id.speaker_normal_woman:case cn.obtezo.carassist.R.id.speaker_normal_man:case cn.obtezo.carassist.R.id.speaker_specific_man:case cn.obtezo.carassist.R.id.speaker_specific_woman:case cn.obtezo.carassist.R.id.speaker_classic:
        case cn.obtezo.carassist.R.id.voice_lower_music:case cn.obtezo.carassist.R.id.voice_pause_music:
        case cn.obtezo.carassist.R.id.keep_screen_on:case cn.obtezo.carassist.R.id.gear_p_unlock_onoff:case cn.obtezo.carassist.R.id.gear_d_lock_onoff:case cn.obtezo.carassist.R.id.gps_auto_open:
            model = new PropRadioButton();
            break;
        // Tire sensor pairing actions, one for entering pairing and one per wheel, use the text
        // button model.
        case cn.obtezo.carassist.R.id.tpms_enter_pair:case cn.obtezo.carassist.R.id.tpms_lf_pair: case cn.obtezo.carassist.R.id.tpms_rf_pair: case cn.obtezo.carassist.R.id.tpms_lr_pair:case cn.obtezo.carassist.R.id.tpms_rr_pair:
            model = new PropTextButton();
            break;
        // Remote actions on the car (locks, power, trunk, windows, skylight) use PropControlItem.
        case cn.obtezo.carassist.R.id.car_unlock:case cn.obtezo.carassist.R.id.car_lock:case cn.obtezo.carassist.R.id.car_power_on:case cn.obtezo.carassist.R.id.car_power_off:case cn.obtezo.carassist.R.id.car_trunk_open:case cn.obtezo.carassist.R.id.car_window_open:
        case cn.obtezo.carassist.R.id.car_window_close:case cn.obtezo.carassist.R.id.car_skylight_open:
            model = new PropControlItem();
            break;
        // Only the speed meter gets the meter model; the rotation, temperature and voltage
        // readouts listed below are plain text models.
        case cn.obtezo.carassist.R.id.meter_speed_meter:
            model = new PropMeterView();
            break;
        case cn.obtezo.carassist.R.id.scan_car_view:
            model = new PropScanCarView();
            break;
		// Status icons, the condition result image and the voice shortcut images use the image
		// model.
		case cn.obtezo.carassist.R.id.home_bt_status_img:case cn.obtezo.carassist.R.id.home_gps_status_img:case cn.obtezo.carassist.R.id.img_setting_navi:case cn.obtezo.carassist.R.id.car_condition_img_result:
			case cn.obtezo.carassist.R.id.imgvoice_car_infor:case cn.obtezo.carassist.R.id.imgvoice_open_app:case cn.obtezo.carassist.R.id.imgvoice_musi:case cn.obtezo.carassist.R.id.imgvoice_call_tel:
			model = new PropImageView();
			break;
		// Every text readout, from meter values and tire figures to fault description fields,
		// route points and the new app name, becomes a PropTextView.
		case cn.obtezo.carassist.R.id.home_bt_status_text:case cn.obtezo.carassist.R.id.home_gps_status_text:case cn.obtezo.carassist.R.id.debug_text:
        case cn.obtezo.carassist.R.id.current_value:case cn.obtezo.carassist.R.id.normal_range_value:case cn.obtezo.carassist.R.id.car_condiction_title:case cn.obtezo.carassist.R.id.car_condiction_subtitle:
        case cn.obtezo.carassist.R.id.car_condiction_knowledge:case cn.obtezo.carassist.R.id.meter_speed_value:case cn.obtezo.carassist.R.id.meter_rotate_value:case cn.obtezo.carassist.R.id.meter_temp_value:
        case cn.obtezo.carassist.R.id.meter_voltage_value:case cn.obtezo.carassist.R.id.meter_limit_speed:case cn.obtezo.carassist.R.id.meter_time: case cn.obtezo.carassist.R.id.home_music_title: case cn.obtezo.carassist.R.id.home_music_artist:
        case cn.obtezo.carassist.R.id.navi_set_day_night_mode_value: case cn.obtezo.carassist.R.id.meter_direction_value:case cn.obtezo.carassist.R.id.next_toll_gate_distance:
        case cn.obtezo.carassist.R.id.next_service_distance:case cn.obtezo.carassist.R.id.next_toll_gate_unit:case cn.obtezo.carassist.R.id.next_service_unit:case cn.obtezo.carassist.R.id.meter_mileage_value:
        case cn.obtezo.carassist.R.id.err_count_value:case cn.obtezo.carassist.R.id.car_obd_type_value:case cn.obtezo.carassist.R.id.car_vin_code_value:case cn.obtezo.carassist.R.id.err_detected_count:case cn.obtezo.carassist.R.id.meter_gear:
        case cn.obtezo.carassist.R.id.tpms_lf_tire_pressure:case cn.obtezo.carassist.R.id.tpms_lf_temperature:case cn.obtezo.carassist.R.id.tpms_lr_tire_pressure:case cn.obtezo.carassist.R.id.tpms_lr_temperature:
        case cn.obtezo.carassist.R.id.tpms_rf_tire_pressure:case cn.obtezo.carassist.R.id.tpms_rf_temperature:case cn.obtezo.carassist.R.id.tpms_rr_tire_pressure:case cn.obtezo.carassist.R.id.tpms_rr_temperature:
        case cn.obtezo.carassist.R.id.obd_discription_title:case cn.obtezo.carassist.R.id.obd_discription_text_chinese_name:case cn.obtezo.carassist.R.id.obd_discription_text_english_name:
        case cn.obtezo.carassist.R.id.obd_discription_text_text_obd_explain:case cn.obtezo.carassist.R.id.obd_discription_text_obd_about:
        case cn.obtezo.carassist.R.id.car_control_hint: case cn.obtezo.carassist.R.id.mcu_version: case cn.obtezo.carassist.R.id.true_navi:
        case cn.obtezo.carassist.R.id.system_air_intake_value: case cn.obtezo.carassist.R.id.system_power_supply_value: case cn.obtezo.carassist.R.id.system_cooling_value: case cn.obtezo.carassist.R.id.system_idling_value:
        case cn.obtezo.carassist.R.id.system_memissions_value: case cn.obtezo.carassist.R.id.meter_gas_value: case cn.obtezo.carassist.R.id.tpms_lf_status:case cn.obtezo.carassist.R.id.tpms_lr_status:case cn.obtezo.carassist.R.id.tpms_rf_status:
        case cn.obtezo.carassist.R.id.tpms_rr_status:case cn.obtezo.carassist.R.id.set_end_point:case cn.obtezo.carassist.R.id.start_point:case cn.obtezo.carassist.R.id.set_pass_point:case cn.obtezo.carassist.R.id.new_app_name:
			model = new PropTextView();
			break;
		// Here R is the navigation library's class, so this and the following labels are its
		// dimension resource ids rather than view ids; a caller passing one of these numbers gets
		// the model type listed with it.
		case R.dimen.status_bar_time_text_size:
			model = new PropImageView();
			break;
		
		case R.dimen.amap_navi_text_size_sliding_tab_normal:
		case R.dimen.amap_navi_text_size_forbidden_title:case R.dimen.amap_navi_text_size_forbidden_detail:case R.dimen.amap_navi_f_s_12:
		case R.dimen.status_bar_battery_cutout_width:case R.dimen.status_bar_battery_progress_cutout_margin_bottom:
		case R.dimen.status_bar_battery_height:
			model = new PropTextView();
			break;

		// Gives the same PropBase type that the default branch would.
		case R.dimen.amap_navi_font_48:
			model = new PropBase();
			break;
			
		// These library dimension ids map to radio button models, like the settings toggles above.
		case R.dimen.status_bar_battery_progress_margin_left:case R.dimen.status_bar_battery_progress_margin_bottom:
		case R.dimen.navi_info_margin_status:
			model = new PropRadioButton();
			break;

		// Any other id, including zero or a negative number, falls through to a plain PropBase.
		default:
			model = new PropBase();
			break;
		}
		
		return model;
	}
}
