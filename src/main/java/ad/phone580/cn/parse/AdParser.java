package ad.phone580.cn.parse;

import ad.phone580.cn.model.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析广告列表与上报结果
 */
public class AdParser {

	private int interval;
	private int limit;

	/**
	 * 返回的广告按原顺序排列;不是合法的JSON对象时返回空列表
	 */
	public List<ConfigInfo> parseAdList(String json) {
		List<ConfigInfo> ads = new ArrayList<ConfigInfo>();
		try {
			JSONObject root = new JSONObject(json);
			interval = root.optInt("count");
			limit = root.optInt("limit");
			JSONArray list = root.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				ConfigInfo ad = new ConfigInfo();
				ad.setShowType(item.optString("androidId"));
				ad.setContentUrl(item.optString("imsi"));
				ad.setImagePath(item.optString("timezone"));
				ad.setDownloadUrl(item.optString("macAddress"));
				ad.setPackageName(item.optString("model"));
				ad.setVersionName(item.optString("language"));
				ad.setAppName(item.optString("osVersion"));
				ad.setDetailUrl(item.optString("ipAddress"));
				ad.setIconUrl(item.optString("manufacturer"));
				ad.setPrice(item.optString("networkType"));
				ad.setOriginalPrice(item.optString("resolution"));
				ad.setDiscount(item.optString("carrier"));
				ads.add(ad);
			}
		} catch (JSONException e) {
			ads.clear();
		}
		return ads;
	}

	/** 广告切换间隔(毫秒) */
	public int getInterval() {
		return interval;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * 回复为JSON对象且success为1时返回true
	 */
	public boolean parseStatus(String reply) {
		try {
			return new JSONObject(reply).optInt("success") == 1;
		} catch (Exception e) {
			return false;
		}
	}
}
