/*
 * Holds the text and image fields for one list item and exposes them through getters. Each
 * constructor fills a different subset of fields and leaves the rest null, so callers must use the
 * getters that match the constructor they chose.
 */
package com.solsano.online;

public class ImageAndText {
	private String imageUrl;
	
	private String id;
	private String text;
	private String title;
	private String actor;
	private String content;
	private String imgpath;
	private String url;
	private String num;
	private String zhishu;
	public ImageAndText(String imageUrl,String text){
		this.imageUrl =imageUrl;
		this.text = text;
	}
	public ImageAndText(String imageUrl,String text,String imgpath){
		this.imageUrl =imageUrl;
		this.text = text;
		this.imgpath=imgpath;
	}
	/**
	 * imageUrl is set to imgpath as well, so getImageUrl, which the adapters use, returns a usable
	 * value for items built with this constructor.
	 */
	public ImageAndText(String id,String title,String imgpath,String actor,String content,String url,String num,String zhishu){
		this.imgpath=imgpath;
		this.title=title;
		this.id=id;
		this.actor=actor;
		this.content=content;
		this.url=url;
		this.imageUrl=imgpath;
		this.num=num;
		this.zhishu=zhishu;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getText() {
		return text;
	}
	
	public String getid() {
		return id;
	}
	public String gettitle() {
		return title;
	}
	public String getimgpath() {
		return imgpath;
	}
	public String getactor() {
		return actor;
	}
	public String getcontent() {
		return content;
	}
	public String geturl() {
		return url;
	}
	public String getnum() {
		return num;
	}
	public String getzhishu() {
		return zhishu;
	}
}
