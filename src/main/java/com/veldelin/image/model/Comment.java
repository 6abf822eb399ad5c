/*
 * Models user comments from JSON. Each Comment holds one comment's id, text, floor, user, date,
 * like count and recommend flag. CommentWrapper holds a post's titles, total counts and one page
 * of comments. constructCommentWrapper parses the wrapper, which parses its pinglun array through
 * constructCommentList. A missing or mistyped field anywhere becomes VeldelinException with
 * ERROR_JSON.
 */
package com.veldelin.image.model;

import android.content.Context;
import android.provider.Settings;

import com.veldelin.image.VeldelinException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	private static final String TAG = "Comment";
	
	public int pid;
	
	public String comment;
	
	public String jokeTitle;
	
	public int floor = 0;
	
	public String user;
	
	private String date;
	
	public int likeCount;
	
	public boolean tuijian = false;
	
	public int page;
	
	/**
	 * A missing or mistyped field is rethrown as VeldelinException 5001.
	 */
	Comment(JSONObject cmt) throws VeldelinException{
		try{
			pid = cmt.getInt("plid");
			comment = cmt.getString("pinglun");
			floor = cmt.getInt("louceng");
			user = cmt.getString("yonghu");
			date = cmt.getString("riqi");
			likeCount = cmt.getInt("xihuan");
			// tuijian is true only when the stored value is exactly 1.
			tuijian = cmt.getInt("tuijian") == 1;
		}catch(JSONException e){
			e.printStackTrace();
			throw new VeldelinException(VeldelinException.ERROR_JSON, e);
		}
	}
	
	public String getOriginalDateString(){
		return date;
	}
	
	/**
	 * Parses the stored date as yyyy-MM-dd HH:mm:ss, then formats it with the device date format
	 * plus the time.
	 */
	public String getDateString(Context context){
		String dateFormat = Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
		// A null or empty system setting falls back to yyyy-MM-dd.
		if(dateFormat == null || dateFormat.equals("")){
	       dateFormat = "yyyy-MM-dd";
		}
        // The time part is always appended, so the output keeps hours, minutes and seconds.
        dateFormat += " HH:mm:ss";
        String str = date;
        try{
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	Date d = sdf.parse(date);
        	sdf = new SimpleDateFormat(dateFormat);
        	str = sdf.format(d);
        }catch(Exception e){
        	// If parsing fails, the original date string is returned unchanged.
        	e.printStackTrace();
        }
        return str;
	}
	
	public static List<Comment> constructCommentList(JSONArray obj) throws VeldelinException{
		List<Comment> commentList = null;
		
		if(obj != null){
			int len = obj.length();
			// A null array gives a null list, not an empty one.
			commentList = new ArrayList<Comment>(len);
			for(int i = 0; i < len; i++){
				try {
					JSONObject commentObj = obj.getJSONObject(i);
					// The Comment constructor throws VeldelinException itself. This catch only
					// handles an element that is not a JSON object.
					Comment cmt = new Comment(commentObj);
					commentList.add(cmt);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new VeldelinException(VeldelinException.ERROR_JSON, e);
				} 
			}
		}
		return commentList;
	}
	
	public static class CommentWrapper{
		
		public int id;
		
		public String biaoti;
		
		public String biaoti_en;
		
		/**
		 * The page starts at 1 and is never read from JSON, so getNextPage first returns 2.
		 */
		public int currentPage = 1;
		
		public int zongshu;
		
		public int zongyeshu;
		
		public List<Comment>  commentList;
		
		CommentWrapper(JSONObject obj) throws VeldelinException {
			try{
				id = obj.getInt("id");
				biaoti = obj.getString("biaoti");
				biaoti_en = obj.getString("biaoti_en");
				zongshu = obj.getInt("zongshu");
				zongyeshu = obj.getInt("zongyeshu");
				
				// A missing pinglun array throws JSONException, which is wrapped below like the
				// other fields.
				commentList = Comment.constructCommentList(obj.getJSONArray("pinglun"));
			}catch(JSONException e){
				e.printStackTrace();
				throw new VeldelinException(VeldelinException.ERROR_JSON, e);
			}
		}
		
		public int getNextPage(){
			return this.currentPage + 1;
		}
		
	}
	
	public static CommentWrapper constructCommentWrapper(JSONObject obj) throws VeldelinException{
		return new CommentWrapper(obj);
	}
	
}
