// Stand-in for the square library's upload description: the fields shareActivity sets.
package com.uploadimg;

public class SquareObj {
	private String userName, tabName, shareValue, downLoadUrl;
	private int productSrc;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getTabName() {
		return tabName;
	}

	public void setShareValue(String shareValue) {
		this.shareValue = shareValue;
	}

	public String getShareValue() {
		return shareValue;
	}

	public void setProductSrc(int productSrc) {
		this.productSrc = productSrc;
	}

	public int getProductSrc() {
		return productSrc;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}
}
