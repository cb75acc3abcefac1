/*
 * Holds one message of a private conversation, copied from a JSONObject in the constructor and
 * read back only through getters. Every absent key gives "", and authorid is kept as text, so a
 * comparison with a user id is a string comparison.
 */
package cn.com.obrovel.bbs_android.entity;

import org.json.JSONObject;

/**
 * One message of a conversation (do=pm&touid=U); authorid tells whose it is.
 */
public class NoticeDetailEntity
{
	private String authorid;
	private String author;
	private String message;
	private String avatar;
	private String toavatar;
	public NoticeDetailEntity(JSONObject json)
	{
		super();
		this.authorid = json.optString("authorid");
		this.author = json.optString("author");
		this.message = json.optString("message");
		this.avatar = json.optString("avatar");
		this.toavatar = json.optString("toavatar");
	}
	public String getAuthorid()
	{
		return authorid;
	}
	public String getAuthor()
	{
		return author;
	}
	public String getMessage()
	{
		return message;
	}
	public String getAvatar()
	{
		return avatar;
	}
	public String getToavatar()
	{
		return toavatar;
	}
}
