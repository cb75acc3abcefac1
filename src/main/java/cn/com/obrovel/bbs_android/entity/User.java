/*
 * Holds a user profile copied from a JSONObject in the constructor. background is the only field
 * that can change afterwards, through setBackground. All other values, including numbers such as
 * uid and oltime, are kept as the strings that optString gives.
 */
package cn.com.obrovel.bbs_android.entity;

import org.json.JSONObject;

/**
 * The logged-in user or a profile, built from the login or do=profile answer. Absent keys give "",
 * and an absent background gives null (no background).
 */
public class User
{
	private String uid;
	private String username;
	private String level;
	private String oltime;
	private String lastactivity;
	private String background;
	private String extgroupids;
	public User(JSONObject json)
	{
		super();
		this.uid = json.optString("uid");
		this.username = json.optString("username");
		this.level = json.optString("level");
		this.oltime = json.optString("oltime");
		this.lastactivity = json.optString("lastactivity");
		// isNull covers both an absent key and an explicit JSON null, so the background is null in
		// both cases and a string otherwise, even an empty one.
		this.background = json.isNull("background") ? null : json.optString("background");
		this.extgroupids = json.optString("extgroupids");
	}
	public String getUid()
	{
		return uid;
	}
	public String getUsername()
	{
		return username;
	}
	public String getLevel()
	{
		return level;
	}
	public String getOltime()
	{
		return oltime;
	}
	public String getLastactivity()
	{
		return lastactivity;
	}
	public String getBackground()
	{
		return background;
	}
	/**
	 * null is accepted here and reads back the same as a profile that has no background.
	 */
	public void setBackground(String background)
	{
		this.background = background;
	}
	public String getExtgroupids()
	{
		return extgroupids;
	}
}
