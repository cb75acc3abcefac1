/*
 * Holds one thread of a topic list, copied from a JSONObject in the constructor and read back only
 * through getters, so an instance never changes once built. Numbers such as tid, replies and
 * dateline are kept as the strings that optString gives.
 */
package cn.com.obrovel.bbs_android.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One thread of the posts array of mod=guide and mod=forumdisplay. The badge flags default to "0"
 * (no badge) and coverpic to an empty array when the server leaves them out.
 */
public class HotEntity
{
	private String tid;
	private String ppt;
	private JSONArray coverpic;
	private String digest;
	private String recommend;
	private String top;
	private String hers;
	private String activity;
	private String subject;
	private String fname;
	private String author;
	private String replies;
	private String dateline;
	public HotEntity(JSONObject json)
	{
		super();
		// optString gives "" for an absent key and the text of a number, so a tid of 123 becomes
		// "123".
		this.tid = json.optString("tid");
		this.ppt = json.optString("ppt");
		// optJSONArray gives null when the key is missing or holds something other than an array,
		// such as a string.
		this.coverpic = json.optJSONArray("coverpic");
		if (this.coverpic == null) {
			this.coverpic = new JSONArray();
		}
		// The fallback applies only when the key is absent; a value that is present but empty
		// stays "".
		this.digest = json.optString("digest", "0");
		this.recommend = json.optString("recommend", "0");
		this.top = json.optString("top", "0");
		this.hers = json.optString("hers", "0");
		this.activity = json.optString("activity", "0");
		this.subject = json.optString("subject");
		this.fname = json.optString("fname");
		this.author = json.optString("author");
		this.replies = json.optString("replies");
		this.dateline = json.optString("dateline");
	}
	public String getTid()
	{
		return tid;
	}
	public String getPpt()
	{
		return ppt;
	}
	public JSONArray getCoverpic()
	{
		return coverpic;
	}
	public String getDigest()
	{
		return digest;
	}
	public String getRecommend()
	{
		return recommend;
	}
	public String getTop()
	{
		return top;
	}
	public String getHers()
	{
		return hers;
	}
	public String getActivity()
	{
		return activity;
	}
	public String getSubject()
	{
		return subject;
	}
	public String getFname()
	{
		return fname;
	}
	public String getAuthor()
	{
		return author;
	}
	public String getReplies()
	{
		return replies;
	}
	public String getDateline()
	{
		return dateline;
	}
}
