/*
 * Serializable home-page response holding counts for unread messages and registrations plus lists
 * of banners, dynamic entries and company reminders. Most members are plain accessors, but
 * getBannerList filters before returning.
 */
package com.neusoft.gopayyt.home.data;

import com.neusoft.gopayyt.enterprise.data.CompanyRemind;
import com.neusoft.gopayyt.function.main.ComBannerEntity;

import java.io.Serializable;
import java.util.List;

public class HomePageResponseDto implements Serializable{
	private int unReadMsgCnt;
	private int regedCnt;
	private List<ComBannerEntity> bannerList;
	private List<ComEbDynamicEntity> ebDynamicList;
	private List<CompanyRemind> companyRemind;

	/**
	 * Filters the stored list in place, so the removed banners are gone for every later caller
	 * too. A null or empty list is returned unchanged.
	 */
	public List<ComBannerEntity> getBannerList() {
		if(bannerList!=null && bannerList.size()>0){
			for(int i=0;i<bannerList.size();i++){
				//移除标题为人保V盟、云上工行的banner
				String title = bannerList.get(i).getTitle();
				// A banner with a null title is kept.
				if("人保V盟".equals(title) || "云上工行".equals(title)){
					bannerList.remove(i);
					// Steps back so the element that shifted into slot i is checked; e.g. in [A,
					// X, B] removing X at 1 moves B to 1, which is then checked.
					i--;
				}
			}
		}
		return bannerList;
	}

	public void setBannerList(List<ComBannerEntity> bannerList) {
		this.bannerList = bannerList;
	}

	public List<ComEbDynamicEntity> getEbDynamicList() {
		return ebDynamicList;
	}

	public void setEbDynamicList(List<ComEbDynamicEntity> ebDynamicList) {
		this.ebDynamicList = ebDynamicList;
	}

	public int getRegedCnt() {
		return regedCnt;
	}

	public void setRegedCnt(int regedCnt) {
		this.regedCnt = regedCnt;
	}

	public int getUnReadMsgCnt() {
		return unReadMsgCnt;
	}

	public void setUnReadMsgCnt(int unReadMsgCnt) {
		this.unReadMsgCnt = unReadMsgCnt;
	}

	public List<CompanyRemind> getCompanyRemind() {
		return companyRemind;
	}

	public void setCompanyRemind(List<CompanyRemind> companyRemind) {
		this.companyRemind = companyRemind;
	}
}
