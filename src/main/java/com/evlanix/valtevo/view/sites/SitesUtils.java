/*
 * Static helpers for site addresses and map points. They handle three formats. The first is a
 * trailing bracketed affix such as "Road[Gate 2]", which the encode, decode, remove and update
 * methods find with AFFIX_ADDRESS_FORMAT_REG. The second is a display string "name - address",
 * built by getDisplayedAddress and split back by the two get…FromDisplayedAddress methods. The
 * third is conversion between SiteInformation, BDLocation and PoiInfo. No state is kept, and each
 * regex is compiled again on every call.
 */
package com.evlanix.valtevo.view.sites;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.evlanix.district.Utils;
import com.evlanix.valtevo.model.beans.SiteInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SitesUtils {

	public static final String STRING_ADDR_NAME_MATCHER_REGEX = "(.*) - (.*)";
	public static final String STRING_ADDR_NAME_SEPERATOR = " - ";

	public static final String AFFIX_ADDRESS_FORMAT = "[%s]";
	/**
	 * Matches a '[' followed by anything up to a ']' that ends the string, so only a bracket pair
	 * closing the address counts: "Road[1]" matches, while "Road[1] " with a trailing space does
	 * not.
	 */
	public static final String AFFIX_ADDRESS_FORMAT_REG = "\\["  + ".*" + "\\]" + "$";

	private SitesUtils() {
	}

	/**
	 * 将地址封装附加地址格式输出
	 */
	public static String encodeAffixAddress(String address){
		Pattern pattern =  Pattern.compile(AFFIX_ADDRESS_FORMAT_REG);
		Matcher matcher = pattern.matcher(address);
		// Input that already ends in a bracket pair is returned as is: "Road" becomes "[Road]",
		// but "Road[1]" stays "Road[1]".
		return matcher.find() ? address : String.format(Locale.getDefault(), AFFIX_ADDRESS_FORMAT, address);
	}

	/**
	 * 解析参数地址的附加地址 注:如果无或字符串为空 则返回""
	 */
	public static String decodeAffixAddress(String address){
		Pattern pattern =  Pattern.compile(AFFIX_ADDRESS_FORMAT_REG);
		Matcher matcher = pattern.matcher(address);
		// Every '[' and ']' is stripped from the whole match, so "Road[Gate 2]" yields "Gate 2"
		// and an empty pair, as in "Road[]", yields "".
		return matcher.find() ? matcher.group().replace("[", "").replace("]", "") : "";
	}

	/**
	 * 移除封装在[]中附加地址
	 */
	public static String removeAffixAddress(String address){
		return address.replaceAll(AFFIX_ADDRESS_FORMAT_REG, "");
	}

	/**
	 * 移除带有空的附加地址标记
	 */
	public static String removeEmptyAffixMark(String address){
		// The trimmed copy is used only for the test, and the substring is cut from the untrimmed
		// input. So "Road[] " returns "Road", and an address with a filled affix comes back
		// unchanged.
		String addr = address.trim();
		//非空且带有空的附加地址标识
		if (!TextUtils.isEmpty(addr) 
				&& TextUtils.isEmpty(decodeAffixAddress(addr)) 
				&& addr.endsWith("[]")){
			return address.substring(0, address.lastIndexOf("[]"));
		}
		return address;
	}

	/**
	 * 更新[]内附加地址
	 */
	public static String updateAffixAddress(String address, String affixAddress){		
		Pattern pattern =  Pattern.compile(AFFIX_ADDRESS_FORMAT_REG);
		Matcher matcher = pattern.matcher(address);
		// An existing trailing affix is swapped for the new one; otherwise one is appended. Both
		// ("Road[1]", "2") and ("Road", "2") give "Road[2]".
		return matcher.find() 
				? address.replace(matcher.group(), encodeAffixAddress(affixAddress)) 	//更新或替换
				: address + encodeAffixAddress(affixAddress);								//追加
	}

	/**
	 * Returns null for null input. The city is derived from the address text, and the numeric id
	 * becomes the uid string that poiInfo2SiteInfomation parses back.
	 */
	public static PoiInfo siteInfomation2PoiInfo(SiteInformation siteinformation){
		PoiInfo poiInfo = null;
		if (siteinformation != null){
			poiInfo = new PoiInfo();
			poiInfo.address = siteinformation.getAddress(); //地址
			poiInfo.name = siteinformation.getName(); //名称
			poiInfo.city = Utils.getCityName(siteinformation.getAddress());
			poiInfo.location = siteinformation.getLatLng(); //Geo地址
			poiInfo.uid = String.valueOf(siteinformation.getId());
		}
		return poiInfo;
	}

	/**
	 * 将集合中的站点信息类型转换为POI信息类型
	 */
	public static List<PoiInfo> siteInfomation2PoiInfo(List<SiteInformation> siteinformations){
		// A null list gives an empty list. Null elements are kept as null entries, because the
		// single-item overload returns null for them.
		List<PoiInfo> poiInfoList = new ArrayList<>();
		if (siteinformations != null){
			for (SiteInformation siteInformation : siteinformations) {
				poiInfoList.add(siteInfomation2PoiInfo(siteInformation));
			}
		}
		return poiInfoList;
	}

	/**
	 * BDLocation 转换PoiInfo
	 */
	public static PoiInfo bdLocation2PoiInfo(BDLocation bdLocation){
		// Only address, city and location are filled, so name and uid stay unset.
		PoiInfo poiInfo = null;
		if (bdLocation != null){
			poiInfo = new PoiInfo();
			poiInfo.address = bdLocation.getAddrStr(); //地址
			poiInfo.city = bdLocation.getCity();
			poiInfo.location = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
		}
		return poiInfo;
	}

	public static SiteInformation poiInfo2SiteInfomation(PoiInfo poiInfo){
		SiteInformation siteinformation = null;
		if (poiInfo != null){
			siteinformation = new SiteInformation();
			siteinformation.setName(poiInfo.name);
			siteinformation.setAddress(poiInfo.address);
			siteinformation.setLatitude(poiInfo.location.latitude);
			siteinformation.setLongitude(poiInfo.location.longitude);
			try {
				// A missing or non-numeric uid, such as one from bdLocation2PoiInfo, makes
				// parseInt throw, and the id falls back to -1.
				siteinformation.setId(Integer.parseInt(poiInfo.uid));
			} catch (Exception e) {
				siteinformation.setId(-1);
			}
		}
		return siteinformation;
	}

	/**
	 * 是否是同一个站点信息
	 */
	public static boolean isSameSiteInfomation(SiteInformation s1, SiteInformation s2){
		//一个为空,一个非空
		if ((s1 != null && s2 == null) || (s1 == null && s2 != null))
			return false;

		//都为空
		if (s1 == null && s2 == null)
			return true;

		// Two sites match only when their addresses are equal as text and their coordinates are
		// exactly equal. Two sites with null LatLng never match, because isSameGeoPoi returns
		// false for null.
		if (TextUtils.equals(s1.getAddress(), s2.getAddress()) 
				&& isSameGeoPoi(s1.getLatLng(), s2.getLatLng()))
			return true;

		return false;
	}

	/**
	 * 是否是同一个地址
	 */
	public static boolean isSameGeoPoi(LatLng add1, LatLng add2){
		// Doubles are compared with ==, so any rounding difference in latitude or longitude gives
		// false.
		return add1 != null && add2 != null && add1.latitude == add2.latitude && add1.longitude == add2.longitude;
	}

	/**
	 * 克隆一个PoiInfo
	 */
	public static PoiInfo clonePoiInfo(PoiInfo info){
		PoiInfo poiInfo = null;
		if (info != null){
			poiInfo = new PoiInfo();
			poiInfo.address = info.address;
			poiInfo.name = info.name;
			// This is a shallow copy: the clone holds the same LatLng object as the source.
			poiInfo.location = info.location;
			poiInfo.uid = info.uid;
			poiInfo.city = info.city;
			poiInfo.isPano = info.isPano;
			poiInfo.type = info.type;
			poiInfo.hasCaterDetails = info.hasCaterDetails;
			poiInfo.phoneNum = info.phoneNum;
			poiInfo.postCode = info.postCode;
		} 
		return poiInfo;
	}


	/**
	 * 获取用以显示的站点地址
	 * @param siteName	－　站点名称
	 * @param address	- 	站点地址
	 * @return	eg:站点名称 - 站点地址
	 */
	public static String getDisplayedAddress(String siteName, String address){
		// The separator is added only when both pieces are non-empty: ("Depot", "1 Road") gives
		// "Depot - 1 Road", ("Depot", "") gives "Depot", and two empty inputs give "".
		StringBuilder displayedAddress = new StringBuilder("");
		boolean hasName = false;
		if (!TextUtils.isEmpty(siteName)){
			displayedAddress.append(siteName);
			hasName = true;
		}
		if (!TextUtils.isEmpty(address)){
			if (hasName)
				displayedAddress.append(STRING_ADDR_NAME_SEPERATOR);
			displayedAddress.append(address);
		}
		return displayedAddress.toString();
	}

	/**
	 * 获取显示的站点地址中的地址名
	 */
	public static String getNameFromDisplayedAddress(String displayedAddress){
		if(!TextUtils.isEmpty(displayedAddress)){

			Pattern pattern =  Pattern.compile(STRING_ADDR_NAME_MATCHER_REGEX);
			Matcher matcher = pattern.matcher(displayedAddress);

			if (matcher.find()){
				try {
					// Cuts at the first separator, so "A - B - C" yields "A". With no separator,
					// or if an exception is thrown, the input is returned unchanged.
					displayedAddress = matcher.group().substring(0, displayedAddress.indexOf(STRING_ADDR_NAME_SEPERATOR));
				} catch (Exception e) {

				}
			}		
		}
		return displayedAddress;
	}

	/**
	 * 获取显示的站点地址中的地址
	 */
	public static String getAddressFromDisplayedAddress(String displayedAddress){
		if(!TextUtils.isEmpty(displayedAddress)){

			Pattern pattern =  Pattern.compile(STRING_ADDR_NAME_MATCHER_REGEX);
			Matcher matcher = pattern.matcher(displayedAddress);

			if (matcher.find()){
				try {
					// Skips past the first separator, that is its index plus its three characters.
					// In "Depot - 1 Road" the separator is at 5, so the result starts at 8 and
					// gives "1 Road"; "A - B - C" gives "B - C".
					displayedAddress = matcher.group().substring(displayedAddress.indexOf(STRING_ADDR_NAME_SEPERATOR) + STRING_ADDR_NAME_SEPERATOR.length());
				} catch (Exception e) {

				}
			}
		}
		return displayedAddress;
	}

}
