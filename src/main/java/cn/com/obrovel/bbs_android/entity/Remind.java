/*
 * Holds one reminder row, copied from a JSONObject in the constructor and read back only through
 * getters, so it never changes once built. tid and idtype are copied like the other fields, so a
 * reminder with no thread has an empty tid.
 */
package cn.com.obrovel.bbs_android.entity;

import org.json.JSONObject;

/**
 * One reminder of the do=notice list. Absent keys give "", except avatar, which is null when
 * there is none.
 */
public class Remind
{
	private String id;
	private String isnew;
	private String type;
	private String author;
	private String dateline;
	private String idtype;
	private String subject;
	private String actor;
	private String toname;
	private String avatar;
	private String tid;
	public Remind(JSONObject json)
	{
		super();
		// id is kept as text; 42 in the JSON becomes "42".
		this.id = json.optString("id");
		this.isnew = json.optString("isnew");
		this.type = json.optString("type");
		this.author = json.optString("author");
		this.dateline = json.optString("dateline");
		this.idtype = json.optString("idtype");
		this.subject = json.optString("subject");
		this.actor = json.optString("actor");
		this.toname = json.optString("toname");
		// isNull is true both for a missing key and for an explicit JSON null, so either gives a
		// null avatar. Any value that is present, even "", is copied as text.
		this.avatar = json.isNull("avatar") ? null : json.optString("avatar");
		this.tid = json.optString("tid");
	}
	public String getId()
	{
		return id;
	}
	public String getIsnew()
	{
		return isnew;
	}
	public String getType()
	{
		return type;
	}
	public String getAuthor()
	{
		return author;
	}
	public String getDateline()
	{
		return dateline;
	}
	public String getIdtype()
	{
		return idtype;
	}
	public String getSubject()
	{
		return subject;
	}
	public String getActor()
	{
		return actor;
	}
	public String getToname()
	{
		return toname;
	}
	public String getAvatar()
	{
		return avatar;
	}
	public String getTid()
	{
		return tid;
	}
}
