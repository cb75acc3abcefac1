package cn.com.obrovel.bbs_android.entity;

import org.json.JSONObject;

/**
 * One message of a conversation (do=pm&touid=U).
 */
public class NoticeDetailEntity
{
	private String message;
	private String avatar;
	private String toavatar;
	public NoticeDetailEntity(JSONObject json)
	{
		super();
		this.message = json.optString("message");
		this.avatar = json.optString("avatar");
		this.toavatar = json.optString("toavatar");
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
