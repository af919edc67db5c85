package com.neusoft.gopayyt.insurance;

/**
 * 参保人基本信息（添加、修改）。
 * 调用方以 "OperaterType" 与 "PersonInfoEntity" 启动本页面，其处理与 InsuranceAddModActivity 相同，
 * 故沿用该页面的全部实现。
 */
public class InsuranceBaseInfoActivity extends InsuranceAddModActivity {
}
