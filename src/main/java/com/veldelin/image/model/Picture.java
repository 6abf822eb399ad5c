/*
 * Models one image from JSON. It parses lists from arrays, survives a Parcel round trip, and is
 * equal to another Picture by id alone. It formats its date with shared static formatters and
 * checks the ImageLoader cache for the downloaded file. isGif is not parsed or parceled. It is
 * derived from the image url's extension each time a Picture is built from JSON or a Parcel.
 */
package com.veldelin.image.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.veldelin.net.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Picture implements Parcelable {

	private static final String TAG = "Picture";

	/**
	 * These formatters, and the format the output one was built for, are static and shared by all
	 * instances; SimpleDateFormat is not thread safe, so calls belong on one thread.
	 */
	private static String mDateFormat;
	private static SimpleDateFormat mInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat mOutputFormat;
	public int id;

	public String biaoti;

	public int dianjishu;

	private String riqi;

	public String leibie;

	public String zuozhe;

	public int leibieid;

	public int xihuan;

	public int width;

	public int height;

	public String imageThumbnailUrl;

	public String imageUrl;
	// 评论数
	public int pinglun;
	
	/**
	 * loadingProgress is neither parsed nor parceled, so each new instance starts at 0.
	 */
	public int loadingProgress = 0;

	private boolean isGif = false;

	public static final Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {

		@Override
		public Picture createFromParcel(Parcel source) {
			// Reads must follow the exact order of writeToParcel's 13 values. Reordering either
			// side shifts every later field.
			Picture image = new Picture();
			image.id = source.readInt();
			image.biaoti = source.readString();
			image.dianjishu = source.readInt();
			image.riqi = source.readString();
			image.leibie = source.readString();
			image.zuozhe = source.readString();
			image.leibieid = source.readInt();
			image.xihuan = source.readInt();
			image.width = source.readInt();
			image.height = source.readInt();
			image.imageThumbnailUrl = source.readString();
			image.imageUrl = source.readString();
			image.pinglun = source.readInt();
			// writeToParcel stores a null url as an empty string, so imageUrl read here is not
			// null, and an empty url gives isGif false.
			image.isGif = image.imageUrl.toLowerCase().endsWith(".gif");
			return image;
		}

		@Override
		public Picture[] newArray(int size) {
			return new Picture[size];
		}
	};

	public static List<Picture> constructPictureList(JSONArray json) throws JSONException {

		List<Picture> pictureList = null;

		if (json != null) {

			int len = json.length();
			// A null array gives a null list.
			pictureList = new ArrayList<Picture>(len);
			// Each element is inserted at the front, so the list reverses the array: ids 1, 2, 3
			// give [3, 2, 1].
			for (int i = 0; i < len; i++) {
				// A missing or mistyped field throws JSONException straight to the caller, and no
				// partial list is returned.
				JSONObject pic = json.getJSONObject(i);
				Picture image = new Picture();
				image.id = pic.getInt("id");
				image.biaoti = pic.getString("biaoti");
				image.dianjishu = pic.getInt("dianjishu");
				image.riqi = pic.getString("riqi");
				image.leibie = pic.getString("leibie");
				image.zuozhe = pic.getString("zuozhe");
				image.leibieid = pic.getInt("leibieid");
				image.xihuan = pic.getInt("xihuan");
				image.width = pic.getInt("width");
				image.height = pic.getInt("height");
				image.imageThumbnailUrl = pic.getString("tupiandizhi2");
				image.imageUrl = pic.getString("tupiandizhi1");
				image.pinglun = pic.getInt("pinglun");
				image.isGif = image.imageUrl.toLowerCase().endsWith(".gif");
				// 倒序插入
				pictureList.add(0, image);
			}
		}

		return pictureList;
	}
	
	@Override
	public boolean equals(Object o){
		// Only ids are compared, so two pictures with the same id but different urls are equal.
		return (this == o)? true:((o instanceof Picture)? (((Picture)o).id == this.id):false);
	}

	@Override
	public String toString() {
		return "Picture: id = " + id + ", tile = " + biaoti + ", zuozhe = " + zuozhe + ", riqi = " + riqi + ", leibie = "
				+ leibie + "\nImageUrl = " + imageUrl + "\nImageThumbnailUrl = " + imageThumbnailUrl;
	}
	
	public void setOriginalDate(String date){
		this.riqi = date;
	}
	
	public String getOriginalDate(){
		return riqi;
	}

	/**
	 * Formats the date with the device date format only, without the time. Strings of 10
	 * characters or fewer, such as a bare yyyy-MM-dd, are returned as they are.
	 */
	public String getDateString(Context context) {
		String dateFormat = Settings.System.getString(context.getContentResolver(),
				android.provider.Settings.System.DATE_FORMAT);
		if (dateFormat == null || dateFormat.equals("")) {
			dateFormat = "yyyy-MM-dd";
		}
		String str = riqi;
		try {
			// A null riqi throws inside the try and is caught, so null is returned.
			if (riqi.length() > 10) {
				Date d = mInputFormat.parse(riqi);
				// The shared output formatter is rebuilt only when the device format changes,
				// compared ignoring case. A switch from yyyy-MM-dd to dd/MM/yyyy creates a new
				// one.
				if (mOutputFormat == null || !dateFormat.equalsIgnoreCase(mDateFormat)) {
					mDateFormat = dateFormat;
					mOutputFormat = new SimpleDateFormat(dateFormat);
				}
				str = mOutputFormat.format(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public String getImageName() {
		// The extension from the last dot, such as ".gif", is appended to the MD5 of the whole
		// url.
		String end = imageUrl.substring(imageUrl.lastIndexOf('.'));
		return ImageLoader.getMD5String(imageUrl) + end;
	}

	public boolean isGif() {
		return isGif;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(id);
		// Null strings are written as "", so a field that was null comes back as an empty string
		// after the round trip.
		dest.writeString(biaoti == null ? "" : biaoti);
		dest.writeInt(dianjishu);
		dest.writeString(riqi == null ? "" : riqi);
		dest.writeString(leibie == null ? "" : leibie);
		dest.writeString(zuozhe == null ? "" : zuozhe);
		dest.writeInt(leibieid);
		dest.writeInt(xihuan);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(imageThumbnailUrl == null ? "" : imageThumbnailUrl);
		dest.writeString(imageUrl == null ? "" : imageUrl);
		dest.writeInt(pinglun);
	}

	public boolean isImageLoaded() {
		// True only when the file named by the url's MD5 exists in the cache directory and a file
		// with that name plus ".info" does not.
		return new File(ImageLoader.getCachePath(), ImageLoader.getMD5String(imageUrl)).exists()
				&& !new File(ImageLoader.getCachePath(), ImageLoader.getMD5String(imageUrl) + ".info").exists();
	}

	public void setGif(boolean isGif) {
		this.isGif = isGif;
	}
	

}
