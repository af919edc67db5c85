package com.neusoft.gopayyt.base.ui.gridpwdview;

/**
 * 密码框的输入类型
 */
public enum PasswordType {
	/** 数字键盘 */
	NUMBER,
	/** 文字，显示为圆点 */
	TEXT,
	/** 文字，明文可见 */
	TEXTVISIBLE,
	/** 网页密码 */
	TEXTWEB
}
