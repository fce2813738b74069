/*
 * Stateless static helpers for views. They format text (addresses, dates, prices and time spans),
 * encode images and files as Base64, check phone input and storage state, round decimals and build
 * a cookie string from the shared HttpClient.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.TypedValue;

import com.evlanix.android.net.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class Utility {
    // Drops the leading province part ("省 ") of an address
    public static String getShortAddress(String fullAddress) {
        if (!TextUtils.isEmpty(fullAddress)) {
            int index = fullAddress.indexOf("省 ");
            // A marker at index 0 is left in place. The +2 skips both "省" and the space, so "广东省
            // 深圳市" gives index 2 and returns "深圳市".
            if (index > 0) {
                fullAddress = fullAddress.substring(index + 2);
            }
        }
        return fullAddress;
    }

    public static boolean isExternalFolderPrepared() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getDateTimeOfYYYYMMDD(Date tempDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String ctime = "";
        // Any exception, such as one from a null date, is swallowed and "" is returned.
        try {
            ctime = formatter.format(tempDate);
        } catch (Exception e) {
        }
        return ctime;
    }

    public static String getBase64FromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // Stays null if encoding throws, whereas getBase64FromFile returns "" in that case.
        String avatarString = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            avatarString = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarString;
    }

    public static String getBase64FromFile(File file)
    {
        if (file == null) 
        {
            return null;
        }
        String avatarString = "";
        try 
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of file, which ends the loop. Each chunk of up to 1024 bytes
            // is copied as read.
            for ( int readCount = inputStream.read(buffer); readCount >= 0; 
            readCount = inputStream.read(buffer))
            {
                bos.write(buffer, 0, readCount);
            }
            inputStream.close();
            bos.flush();
            bos.close();
            avatarString = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return avatarString;
    }

    public static SpannableString getPriceSpannableString(String value) 
    {
        SpannableString priceSpannableString = new SpannableString(value);
        // Only the part from the first dot to the end is drawn at 80% size, for example ".50" in
        // "12.50". Text without a dot is left unchanged.
        final int dotIndex = value.indexOf(".");
        if (dotIndex >= 0)
            priceSpannableString.setSpan(new RelativeSizeSpan(0.8f), dotIndex, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceSpannableString;
    }

    public static int dip2Px(int dip, Context context) 
    {
        // The cast truncates the result. For example, 3 dip at density 1.5 gives 4.5, which
        // becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

	/**
	 * Equals the 11 digits that isValidPhoneNumberString requires.
	 */
	public static final int PHONE_NUMBER_MAX_COUNT = 11;
	
	public static String parseTimeSpanString(Calendar startTime, Calendar endTime)
	{
		// Converts to the server text format and back, so both overloads share a single path.
		String startTimeStr = com.evlanix.net.Utility.formatTimeAsServerFormat(startTime);
		String endTimeStr = com.evlanix.net.Utility.formatTimeAsServerFormat(endTime);
		return Utility.parseTimeSpanString(startTimeStr, endTimeStr);
	}
	
	public static String parseTimeSpanString(String startTimeStr, String endTimeStr)
	{
		Calendar startTime = com.evlanix.net.Utility.parseTimeFromServerFormat(startTimeStr);
		Calendar endTime = com.evlanix.net.Utility.parseTimeFromServerFormat(endTimeStr);
		
		StringBuilder builder = new StringBuilder();
		
		builder.append(com.evlanix.net.Utility.getMonthDateString(startTime));
		// The same day requires both the day-of-year and the year to match, so January 1 of two
		// different years takes the else branch. That branch adds " - " and the end date before
		// the end time.
		if (startTime.get(Calendar.DAY_OF_YEAR) == endTime.get(Calendar.DAY_OF_YEAR) && 
				startTime.get(Calendar.YEAR) == endTime.get(Calendar.YEAR))
		{
			builder.append(" ").append(com.evlanix.net.Utility.getHourMinueString(startTime))
			.append("-")
			.append(com.evlanix.net.Utility.getHourMinueString(endTime));
		}
		else
		{
			builder.append(" ").append(com.evlanix.net.Utility.getHourMinueString(startTime))
			.append(" - ")
			.append(com.evlanix.net.Utility.getMonthDateString(endTime))
			.append(" ")
			.append(com.evlanix.net.Utility.getHourMinueString(endTime));
		}
		return builder.toString();
	}
	
	
	public static boolean isValidPhoneNumberString(String phoneNumberString)
	{
		boolean ret = false;
		// Requires a leading 1 followed by exactly ten digits. A leading space, a twelfth digit or
		// any non-digit fails.
		if (!TextUtils.isEmpty(phoneNumberString) && phoneNumberString.matches("^1\\d{10}$"))
		{
			ret = true;
		}
		return ret;
	}
	
	
	public static String getCookieString()
	{
		CookieStore cookieStore = HttpClient.instance().getCookieStore();
		if (cookieStore == null)
		{
			 return "";
		}
		String cookieString = "";
		List<Cookie> litCookie = cookieStore.getCookies();
		for (Cookie cookie: litCookie)
		{
			// Each cookie becomes name=URI-encoded value followed by ";" with no space, for
			// example "a=1;b=2;". An empty store gives "".
			cookieString += cookie.getName() + "=" + Uri.encode(cookie.getValue()) + ";";
		}
		return cookieString;
	}
	
	
	public static String replaceNullString(String str)
	{
		if (TextUtils.isEmpty(str))
		{
			str = "";
		}
		else
		if (str.trim().equalsIgnoreCase("null"))
		{
			str = "";
		}
		
		return str;
	}

	public static Double getDoubleByScale(Double oldNumber, int newScale){
		// new BigDecimal(double) uses the exact binary value, so 2.675, stored slightly below that
		// value, rounds to 2.67 at scale 2. A null argument throws when it is unboxed.
		BigDecimal b = new BigDecimal(oldNumber);
		Double returnValue = b.setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
		return returnValue;
	}
}
