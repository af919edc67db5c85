/*
 * Holds a member's profile extras as a serializable bean: nickname with its random suffix, email,
 * sex as both a code and a name, birthday, avatar image id and two permission flags. Only
 * setSexName links two fields, because it also sets the sex code.
 */
package com.neusoft.gopayyt.account.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 会员扩展信息（昵称、性别、生日、邮箱、头像等）
 */
public class ComMemberInfo implements Serializable {

	private static final long serialVersionUID = 477207634244541884L;

	/**
	 * 昵称
	 */
	private String userName;

	/**
	 * 用户随机号，显示在昵称之后
	 */
	private String userRandomNo;

	/**
	 * 邮箱
	 */
	private String email;

	/**
	 * 性别代码：1 男，2 女，0 保密
	 */
	private Integer sex;

	/**
	 * 性别名称：男、女、保密
	 */
	private String sexName;

	/**
	 * 生日
	 */
	private Date birthday;

	/**
	 * 头像图片ID
	 */
	private String avatar;

	/**
	 * 是否已做企业授权
	 */
	private boolean entAuth;

	/**
	 * 是否可查询社保卡
	 */
	private boolean queryCard;

	public ComMemberInfo() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserRandomNo() {
		return userRandomNo;
	}

	public void setUserRandomNo(String userRandomNo) {
		this.userRandomNo = userRandomNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getSex() {
		return sex;
	}

	/**
	 * Changes only the code and leaves sexName as it was, so after setSex(1) an earlier "女" is
	 * still returned by getSexName.
	 */
	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getSexName() {
		return sexName;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isEntAuth() {
		return entAuth;
	}

	public void setEntAuth(boolean entAuth) {
		this.entAuth = entAuth;
	}

	public boolean isQueryCard() {
		return queryCard;
	}

	public void setQueryCard(boolean queryCard) {
		this.queryCard = queryCard;
	}

	/**
	 * 设置性别名称，同时设置对应的性别代码（男 1，女 2，保密 0），修改性别时上送的是代码。
	 */
	public void setSexName(String sexName) {
		this.sexName = sexName;
		// The comparison calls equals on the literal, so a null name causes no exception; for
		// example, "女" sets sex to 2. Any other text, null included, keeps the previous code, so
		// sex and sexName can then disagree.
		if ("男".equals(sexName)) {
			this.sex = 1;
		} else if ("女".equals(sexName)) {
			this.sex = 2;
		} else if ("保密".equals(sexName)) {
			this.sex = 0;
		}
	}
}
