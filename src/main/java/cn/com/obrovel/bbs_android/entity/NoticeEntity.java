/*
 * Holds one row of the private-message list, copied from a JSONObject in the constructor and read
 * back only through getters. The string fields come from optString, which gives "" when a key is
 * absent.
 */
package cn.com.obrovel.bbs_android.entity;

import org.json.JSONObject;

/**
 * One private message of the do=pm list. ispublic is true for a public announcement.
 */
public class NoticeEntity
{
	private String isnew;
	private boolean ispublic;
	private String authorid;
	private String author;
	private String dateline;
	private String message;
	public NoticeEntity(JSONObject json)
	{
		super();
		this.isnew = json.optString("isnew");
		// optBoolean gives false when the key is absent and also accepts the strings "true" and
		// "false", so a row without the key counts as private.
		this.ispublic = json.optBoolean("ispublic");
		this.authorid = json.optString("authorid");
		this.author = json.optString("author");
		this.dateline = json.optString("dateline");
		this.message = json.optString("message");
	}
	public String getIsnew()
	{
		return isnew;
	}
	public boolean isIspublic()
	{
		return ispublic;
	}
	public String getAuthorid()
	{
		return authorid;
	}
	public String getAuthor()
	{
		return author;
	}
	public String getDateline()
	{
		return dateline;
	}
	public String getMessage()
	{
		return message;
	}
}
