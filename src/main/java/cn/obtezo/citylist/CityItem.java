package cn.obtezo.citylist;

import cn.obtezo.citylist.widget.ContactItemInterface;

/** A city with its pinyin; sorted by the pinyin. */
public class CityItem implements ContactItemInterface {
	private final String cityName;
	private final String pinyin;

	public CityItem(String cityName, String pinyin) {
		this.cityName = cityName;
		this.pinyin = pinyin;
	}

	@Override
	public String getItemForIndex() {
		return pinyin;
	}
}
