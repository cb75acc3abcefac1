/*
 * Holds one post entry as four strings: forum name, subject, favid and tid. They are set together
 * by the constructor and can be changed singly through setters.
 */
package cn.com.obrovel.bbs_android.entity;

public class HomePostEntity
{
	private String forumname;
	private String subject;
	private String favid;
	private String tid;
	/**
	 * Parameters are taken in the order forumname, subject, favid, tid.
	 */
	public HomePostEntity(String forumname, String subject, String favid, String tid)
	{
		super();
		this.favid = favid;
		this.forumname = forumname;
		this.subject = subject;
		this.tid = tid;
	}
	public String getForumname()
	{
		return forumname;
	}
	public void setForumname(String forumname)
	{
		this.forumname = forumname;
	}
	public String getSubject()
	{
		return subject;
	}
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	public String getFavid()
	{
		return favid;
	}
	public void setFavid(String favid)
	{
		this.favid = favid;
	}
	public String getTid()
	{
		return tid;
	}
	public void setTid(String tid)
	{
		this.tid = tid;
	}
}
