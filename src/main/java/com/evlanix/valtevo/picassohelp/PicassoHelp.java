/*
 * Creates Picasso image requests for a URL, Uri or resource id, and decodes every one as an
 * RGB_565 bitmap. Each load overload without a flag passes attchCookies as false. getPicasso then
 * picks one of two instances. One is the default Picasso for the application context. The other is
 * a shared instance whose downloader copies cookies from the HttpClient cookie store into a Cookie
 * header on each connection it opens; it is built on first use and kept in a static field.
 */
package com.evlanix.valtevo.picassohelp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evlanix.android.app.Application;
import com.evlanix.android.net.HttpClient;
import com.squareup.picasso.UrlConnectionDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class PicassoHelp {
	/**
	 * Stays null until the first cookie-bearing request; after that, every such request reuses it.
	 */
	private static Picasso picassoWithCookies = null;
	public static final String COURSE_CELL_PHOTO_TAG = "Course_cell_photo_tag";
	public static RequestCreator load(String url)
	{
		return load(url,false);
	}
	public static RequestCreator load(String url,boolean attchCookies)
	{
		// RGB_565 stores two bytes per pixel and has no alpha channel, so transparent areas of an
		// image are not kept.
		return getPicasso(attchCookies).load(url).config(Bitmap.Config.RGB_565);
	}
	
	public static RequestCreator load(Uri uri)
	{
		return load(uri,false);
	}
	
	public static RequestCreator load(Uri uri,boolean attchCookies)
	{
		return getPicasso(attchCookies).load(uri).config(Bitmap.Config.RGB_565);
	}
	
	public static RequestCreator load(int resourceId)
	{
		return load(resourceId,false);
	}
	
	public static RequestCreator load(int resourceId,boolean attchCookies)
	{
		return getPicasso(attchCookies).load(resourceId).config(Bitmap.Config.RGB_565);
	}
	
	public static Picasso getPicasso(boolean attchCookies)
	{
		Context app = Application.instance().getApplicationContext();
		// This check runs before either branch, so neither Picasso variant is built without a
		// context.
		if(app==null)
			throw new RuntimeException("Application context cannot be null!!!");
		
		return attchCookies?getPicassoWithCookies(app):Picasso.with(app);
	}
	
	  public static Picasso getPicassoWithCookies(Context context) {
	      if (picassoWithCookies == null) {
	        synchronized (PicassoHelp.class) {
	          // If context is null the field stays null and null is returned, so a later call
	          // tries the build again.
	          if (picassoWithCookies == null &&context!=null) {
	        	  picassoWithCookies = new Picasso.Builder(context).downloader(new UrlConnectionDownloader(context) {
	        	        @Override protected HttpURLConnection openConnection(Uri uri) throws IOException {
	        	          HttpURLConnection connection = super.openConnection(uri);
	        	          try {
								CookieStore cookieStore;

								cookieStore = HttpClient.instance().getCookieStore();
	        		        List<Cookie> cookies = cookieStore.getCookies();
	        		        String cookiesString = "";
	        		        for (int i=0; i<cookies.size(); i++) {
	        		            // Secure cookies go only to https URLs; for an http URL they are
	        		            // left out of the header.
	        		            if (cookies.get(i).isSecure() && !"https".equalsIgnoreCase(uri.getScheme())) continue;
	        		            cookiesString+=cookies.get(i).getName()+"="+cookies.get(i).getValue()+";";
	        		        }
	        		        // Drops the final separator, so cookies a=1 and b=2 give "a=1;b=2".
	        		        // With no cookies the header is still added, with an empty value.
	        		        if(cookiesString.endsWith(";"))
	        		        	cookiesString = cookiesString.substring(0,cookiesString.length()-1);
	        		        connection.addRequestProperty("Cookie", cookiesString);
						} catch (Exception e) {
							e.printStackTrace();
						}
	        	          return connection;
	        	        }
	        	      }).build();
	          }
	        }
	      }
	      return picassoWithCookies;
	    }
}
