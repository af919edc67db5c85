/*
 * Lets a user view and change the six server base addresses that the app reads through HttpHelper,
 * and opens two test entry points. On creation the views are bound, the stored addresses are
 * copied into the origin fields and shown, and each input box gets a fixed list of candidate
 * addresses. A row's button trims its input, stores it, shows the stored value, clears the box
 * and, if a user is logged in, logs them out and broadcasts that. The reset button writes the
 * copied values back without logging out, and the second test button runs a scan whose returned
 * address opens in a web page.
 */
package com.neusoft.gopayyt.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopayyt.orderscan.ScannerActivity;

/**
 * 设置服务器地址、端口号等
 */
public class ServerSettingActivity extends SiActivity {

    // 保存设置界面的按钮
    private Button buttonServerCore;
    private Button buttonServerDrug;
    private Button buttonServerLogin;
    private Button buttonServerSms;
    private Button buttonServerImage;
    private Button buttonServerCmcl;
    private Button buttonReset;

    // 人社测试权限按钮
    private Button buttonDoor1;
    private Button buttonDoor2;
    // 显示当前设置值的TextView
    private TextView textViewServerCore;
    private TextView textViewServerDrug;
    private TextView textViewServerLogin;
    private TextView textViewServerSms;
    private TextView textViewServerImage;
    private TextView textViewServerCmcl;

    // 设置项的输入框
    private AutoCompleteTextView autoCompleteTextViewCore;
    private AutoCompleteTextView autoCompleteTextViewDrug;
    private AutoCompleteTextView autoCompleteTextViewLogin;
    private AutoCompleteTextView autoCompleteTextViewSms;
    private AutoCompleteTextView autoCompleteTextViewImage;
    private AutoCompleteTextView autoCompleteTextViewCmcl;

    // 服务器设置项的自动补全候选列表
    private String[] serverListCore = {"http://test.example/t-core-k1", "http://www.prod.example/t-core"};
    private String[] serverListDrug = {"http://test.example/ec-mshop-y", "http://203.0.113.10:10086/mshop"};
    private String[] serverListLogin = {"http://203.0.113.11:8086/auth", "http://www.pay.example:8091"};
    private String[] serverListSms = {"http://203.0.113.11:8086/push", "http://www.pay.example:8092"};
    private String[] serverListImage = {"http://www.image.example:7070/resource/r/image.action?id=", "http://203.0.113.10:10086/resource/r/image.action?id="};
    private String[] serverListCmcl = {"http://203.0.113.12:8081/static/html", "http://203.0.113.10:10086/static/html"};

    // 保存原来的设置
    private String originServerCore;
    private String originServerDrug;
    private String originServerLogin;
    private String originServerSms;
    private String originServerImage;
    private String originServerCmcl;

    /**
     * Order matters here: initView must run first because initData writes into the text views and
     * input boxes it finds, and initEvent attaches listeners to the same buttons. Running either
     * one earlier would dereference fields that are still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_setting);

        initView();
        initData();
        initEvent();
    }


    /**
     * Binds every field to its view in the layout set in onCreate. Each server row is a button, a
     * text view showing the stored value and an input box, matched by id. A missing id leaves that
     * field null, and the failure only shows later, when initData or initEvent uses the field.
     */
    @Override
    protected void initView() {

        buttonServerCore = (Button) findViewById(R.id.buttonServerCore);
        textViewServerCore = (TextView) findViewById(R.id.textViewServerCore);
        autoCompleteTextViewCore = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewCore);

        buttonServerDrug = (Button) findViewById(R.id.buttonServerDrug);
        textViewServerDrug = (TextView) findViewById(R.id.textViewServerDrug);
        autoCompleteTextViewDrug = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewDrug);

        buttonServerLogin = (Button) findViewById(R.id.buttonServerLogin);
        textViewServerLogin = (TextView) findViewById(R.id.textViewServerLogin);
        autoCompleteTextViewLogin = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewLogin);

        buttonServerSms = (Button) findViewById(R.id.buttonServerSms);
        textViewServerSms = (TextView) findViewById(R.id.textViewServerSms);
        autoCompleteTextViewSms = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewSms);

        buttonServerImage = (Button) findViewById(R.id.buttonServerImage);
        textViewServerImage = (TextView) findViewById(R.id.textViewServerImage);
        autoCompleteTextViewImage = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewImage);

        buttonServerCmcl = (Button) findViewById(R.id.buttonServerCmcl);
        textViewServerCmcl = (TextView) findViewById(R.id.textViewServerCmcl);
        autoCompleteTextViewCmcl = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewCmcl);

        buttonReset = (Button) findViewById(R.id.buttonReset);

        // 人社测试权限按钮
        buttonDoor1 = (Button) findViewById(R.id.buttonDoor1);
        buttonDoor2 = (Button) findViewById(R.id.buttonDoor2);

    }

    @Override
    protected void initData() {

        // The snapshot is taken here, once per creation of this screen, so the reset button
        // restores the addresses as they were when the screen opened.
        getOriginSettings();

        // actionbar
        PackageInfo packageInfo = null;
        // Only versionCode is read from this lookup. It is appended to the title after " b", so
        // version code 42 gives a title that ends in " b42".
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Builds an action bar with a title and a back button. The back click goes through
        // onBackPressed, so the keyboard is hidden there too.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_server_settings_title) + " b" + packageInfo.versionCode);

        // Sets up the dropdowns for the six input boxes. Each one follows the pattern shown in
        // initAutoCompleteCore.
        initAutoComplete();
    }

    /**
     * The six save handlers share one pattern and differ only in their HttpHelper save and load
     * pair and their views. At the end the reset button requests focus. If it gets focus, no input
     * box starts out focused, so no focus listener opens a dropdown when the screen opens.
     */
    @Override
    protected void initEvent() {

        buttonServerCore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newServerCore = autoCompleteTextViewCore.getText().toString().trim();

                // 如果内容为空，则直接返回，不进行任何操作
                if (newServerCore.isEmpty()) {
                    return;
                }

                // 保存当前值
                HttpHelper.saveBaseHttpUrl(ServerSettingActivity.this, newServerCore);

                // 显示当前值
                textViewServerCore.setText(HttpHelper.loadBaseHttpUrl(ServerSettingActivity.this));

                // 清空输入框
                autoCompleteTextViewCore.setText("");

                // The text view above is filled by loading the value again rather than from
                // newServerCore, so it shows whatever HttpHelper now returns. This call runs only
                // after a non-empty value has been written.
                settingsChangeSuccess();

            }
        });

        buttonServerDrug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the Core handler, using the store address pair of HttpHelper.
                String newServerDrug = autoCompleteTextViewDrug.getText().toString().trim();

                // 如果内容为空，则直接返回，不进行任何操作
                if (newServerDrug.isEmpty()) {
                    return;
                }

                // 保存当前值
                HttpHelper.saveStoreHttpUrl(ServerSettingActivity.this, newServerDrug);

                // 显示当前值
                textViewServerDrug.setText(HttpHelper.loadStoreHttpUrl(ServerSettingActivity.this));

                // 清空输入框
                autoCompleteTextViewDrug.setText("");

                settingsChangeSuccess();
            }
        });

        buttonServerLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the Core handler, using the passport address pair.
                String newServerLogin = autoCompleteTextViewLogin.getText().toString().trim();
                // 如果内容为空，则直接返回，不进行任何操作
                if (newServerLogin.isEmpty()) {
                    return;
                }

                // 保存当前值
                HttpHelper.savePassportHttpUrl(ServerSettingActivity.this, newServerLogin);

                // 显示当前值
                textViewServerLogin.setText(HttpHelper.loadPassportHttpUrl(ServerSettingActivity.this));

                // 清空输入框
                autoCompleteTextViewLogin.setText("");

                settingsChangeSuccess();
            }
        });

        buttonServerSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the Core handler, using the Sms address pair.
                String newServerSms = autoCompleteTextViewSms.getText().toString().trim();
                // 如果内容为空，则直接返回，不进行任何操作
                if (newServerSms.isEmpty()) {
                    return;
                }
                // 保存当前值
                HttpHelper.saveSmsHttpUrl(ServerSettingActivity.this, newServerSms);
                // 显示当前值
                textViewServerSms.setText(HttpHelper.loadSmsHttpUrl(ServerSettingActivity.this));
                // 清空输入框
                autoCompleteTextViewSms.setText("");
                settingsChangeSuccess();
            }
        });

        buttonServerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the Core handler, using the image address pair.
                String newServerImage = autoCompleteTextViewImage.getText().toString().trim();
                // 如果内容为空，则直接返回，不进行任何操作
                if (newServerImage.isEmpty()) {
                    return;
                }

                // 保存当前值
                HttpHelper.saveImageHttpUrl(ServerSettingActivity.this, newServerImage);

                // 显示当前值
                textViewServerImage.setText(HttpHelper.loadImageHttpUrl(ServerSettingActivity.this));

                // 清空输入框
                autoCompleteTextViewImage.setText("");

                settingsChangeSuccess();
            }
        });

        buttonServerCmcl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the Core handler, using the Cmcl address pair.
                String newServerCmcl = autoCompleteTextViewCmcl.getText().toString().trim();
                // 如果内容为空，则直接返回，不进行任何操作
                if (newServerCmcl.isEmpty()) {
                    return;
                }

                // 保存当前值
                HttpHelper.saveCmclHttpUrl(ServerSettingActivity.this, newServerCmcl);

                // 显示当前值
                textViewServerCmcl.setText(HttpHelper.loadCmclHttpUrl(ServerSettingActivity.this));

                // 清空输入框
                autoCompleteTextViewCmcl.setText("");

                settingsChangeSuccess();
            }
        });

        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset writes back the snapshot but does not call settingsChangeSuccess. It shows
                // the same success toast without logging the user out or sending the logout
                // broadcast.
                ServerSettingActivity.this.resetOriginSettings();
                Toast.makeText(ServerSettingActivity.this, getResources().getString(R.string.activity_server_settings_set_ok), Toast.LENGTH_LONG).show();
            }
        });

        // 人社测试权限按钮
        buttonDoor1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a fixed test page in the app's web view activity with a fixed title. It
                // passes false as the last argument, as the scan result handler does.
                AppSiWebViewActivity.startJ2CActivity(ServerSettingActivity.this,
                        "http://192.168.201.30:8476/youtian-H5/html/view/commonBusView/view/yanglaozgrz.html",
                        "人社测试1",
                        false);
            }
        });

        buttonDoor2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ServerSettingActivity.this, ScannerActivity.class);
                // Request code 22 must match the value that onActivityResult checks. If one is
                // changed without the other, the scan result is ignored.
                ServerSettingActivity.this.startActivityForResult(intent, 22);
            }
        });

        // 让重置按钮获取焦点
        buttonReset.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // 关闭输入法edittext
        hideInputMethod();
        // The keyboard is hidden first, then the default back handling runs. The action bar's back
        // click also arrives here.
        super.onBackPressed();
    }

    /**
     * 服务器设置变化的后续操作
     */
    private void settingsChangeSuccess() {
        // Every save handler calls this after a non-empty value is stored. The toast always shows,
        // but the logout steps run only when LoginModel reports a login. With no user logged in, a
        // change only shows the toast.
        Toast.makeText(ServerSettingActivity.this, getResources().getString(R.string.activity_server_settings_set_ok), Toast.LENGTH_LONG).show();
        if (LoginModel.hasLogin()) {
            LoginModel.Instance(this).clearLoginInfo();//退出登录
            // Removes the shared preference entry stored under "pref_jpush_id" along with the
            // login info, so both are cleared before the broadcast goes out.
            AppGlobalHelper.clearSharePref(this, "pref_jpush_id");
            // 通过广播通知主页面已退出登录
            Intent intent = new Intent();
            intent.setAction("MAINACTIVITY_LOGOUT_ACTION");
            // Only receivers registered for this exact action string get the broadcast. Changing
            // the string here without changing the receiving side means the logout goes unnoticed
            // there.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(intent);
        }
    }

    /**
     * 获取并显示原来的配置
     */
    private void getOriginSettings() {
        // Reads all six addresses into the origin fields and shows them. initData calls this to
        // take the snapshot, and resetOriginSettings calls it to refresh the text views after
        // writing back. In the second call the fields are overwritten by freshly loaded values,
        // which match the restored ones as long as HttpHelper returns what it stored.
        originServerCore = HttpHelper.loadBaseHttpUrl(ServerSettingActivity.this);
        originServerDrug = HttpHelper.loadStoreHttpUrl(ServerSettingActivity.this);
        originServerLogin = HttpHelper.loadPassportHttpUrl(ServerSettingActivity.this);
        originServerSms = HttpHelper.loadSmsHttpUrl(ServerSettingActivity.this);
        originServerImage = HttpHelper.loadImageHttpUrl(ServerSettingActivity.this);
        originServerCmcl = HttpHelper.loadCmclHttpUrl(ServerSettingActivity.this);

        textViewServerCore.setText(originServerCore);
        textViewServerDrug.setText(originServerDrug);
        textViewServerLogin.setText(originServerLogin);
        textViewServerSms.setText(originServerSms);
        textViewServerImage.setText(originServerImage);
        textViewServerCmcl.setText(originServerCmcl);
    }

    /**
     * 重置原来的配置
     */
    private void resetOriginSettings() {
        // Writes the six snapshot values back, empties every input box and then reloads. The
        // reload must come after the saves, or the text views would show the values from before
        // the reset.
        HttpHelper.saveBaseHttpUrl(ServerSettingActivity.this, originServerCore);
        HttpHelper.saveStoreHttpUrl(ServerSettingActivity.this, originServerDrug);
        HttpHelper.savePassportHttpUrl(ServerSettingActivity.this, originServerLogin);
        HttpHelper.saveSmsHttpUrl(ServerSettingActivity.this, originServerSms);
        HttpHelper.saveImageHttpUrl(ServerSettingActivity.this, originServerImage);
        HttpHelper.saveCmclHttpUrl(ServerSettingActivity.this, originServerCmcl);

        // The boxes are emptied so that no typed address remains after a reset. Nothing is saved
        // from them here.
        autoCompleteTextViewCore.setText("");
        autoCompleteTextViewDrug.setText("");
        autoCompleteTextViewLogin.setText("");
        autoCompleteTextViewSms.setText("");
        autoCompleteTextViewImage.setText("");
        autoCompleteTextViewCmcl.setText("");

        getOriginSettings();
    }

    /**
     * Each call below touches only its own input box and candidate array, so their order has no
     * effect.
     */
    private void initAutoComplete() {
        initAutoCompleteCore();
        initAutoCompleteDrug();
        initAutoCompleteLogin();
        initAutoCompleteSms();
        initAutoCompleteImage();
        initAutoCompleteCmcl();
    }

    /**
     * Core 设置
     */
    private void initAutoCompleteCore() {
        // The item layout view_server_setting_item renders each candidate. A threshold of 1 means
        // typing one character already filters the list. The drop-down width comes from a
        // dimension resource, and its height wraps its content, so both entries of the array show.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ServerSettingActivity.this, R.layout.view_server_setting_item, serverListCore);
        autoCompleteTextViewCore.setAdapter(adapter);
        autoCompleteTextViewCore.setThreshold(1); // 1个字母有弹框
        autoCompleteTextViewCore.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        autoCompleteTextViewCore.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A picked entry is handed to putSelectedIntoCore by its position, which is used to index
        // serverListCore directly. Picking the second entry (position 1) puts serverListCore[1]
        // into the box.
        autoCompleteTextViewCore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerSettingActivity.this.putSelectedIntoCore(position);
            }
        });
        // Opens the dropdown as soon as the box gains focus, even while it is empty and the
        // threshold has not been reached. The dropdown is closed when focus leaves.
        autoCompleteTextViewCore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    autoCompleteTextViewCore.showDropDown();
                } else {
                    autoCompleteTextViewCore.dismissDropDown();
                }
            }
        });
    }

    /**
     * Drug 设置
     */
    private void initAutoCompleteDrug() {
        // Same setup as initAutoCompleteCore, with serverListDrug and the Drug box. Its item
        // clicks go to putSelectedIntoDrug.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ServerSettingActivity.this, R.layout.view_server_setting_item, serverListDrug);
        autoCompleteTextViewDrug.setAdapter(adapter);
        autoCompleteTextViewDrug.setThreshold(1); // 1个字母有弹框
        autoCompleteTextViewDrug.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        autoCompleteTextViewDrug.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        autoCompleteTextViewDrug.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerSettingActivity.this.putSelectedIntoDrug(position);
            }
        });
        autoCompleteTextViewDrug.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    autoCompleteTextViewDrug.showDropDown();
                } else {
                    autoCompleteTextViewDrug.dismissDropDown();
                }
            }
        });
    }

    /**
     * Login 设置
     */
    private void initAutoCompleteLogin() {
        // Same setup as initAutoCompleteCore, with serverListLogin. Its item clicks go to
        // putSelectedIntoLogin.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ServerSettingActivity.this, R.layout.view_server_setting_item, serverListLogin);
        autoCompleteTextViewLogin.setAdapter(adapter);
        autoCompleteTextViewLogin.setThreshold(1); // 1个字母有弹框
        autoCompleteTextViewLogin.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        autoCompleteTextViewLogin.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        autoCompleteTextViewLogin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerSettingActivity.this.putSelectedIntoLogin(position);
            }
        });
        autoCompleteTextViewLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    autoCompleteTextViewLogin.showDropDown();
                } else {
                    autoCompleteTextViewLogin.dismissDropDown();
                }
            }
        });
    }

    /**
     * Sms 设置
     */
    private void initAutoCompleteSms() {
        // Same setup as initAutoCompleteCore, with serverListSms. Its item clicks go to
        // putSelectedIntoSms.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ServerSettingActivity.this, R.layout.view_server_setting_item, serverListSms);
        autoCompleteTextViewSms.setAdapter(adapter);
        autoCompleteTextViewSms.setThreshold(1); // 1个字母有弹框
        autoCompleteTextViewSms.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        autoCompleteTextViewSms.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        autoCompleteTextViewSms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerSettingActivity.this.putSelectedIntoSms(position);
            }
        });
        autoCompleteTextViewSms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    autoCompleteTextViewSms.showDropDown();
                } else {
                    autoCompleteTextViewSms.dismissDropDown();
                }
            }
        });
    }

    /**
     * Image 设置
     */
    private void initAutoCompleteImage() {
        // Same setup as initAutoCompleteCore, with serverListImage. Its item clicks go to
        // putSelectedIntoImage.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ServerSettingActivity.this, R.layout.view_server_setting_item, serverListImage);
        autoCompleteTextViewImage.setAdapter(adapter);
        autoCompleteTextViewImage.setThreshold(1); // 1个字母有弹框
        autoCompleteTextViewImage.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        autoCompleteTextViewImage.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        autoCompleteTextViewImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerSettingActivity.this.putSelectedIntoImage(position);
            }
        });
        autoCompleteTextViewImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    autoCompleteTextViewImage.showDropDown();
                } else {
                    autoCompleteTextViewImage.dismissDropDown();
                }
            }
        });
    }

    /**
     * Cmcl 设置
     */
    private void initAutoCompleteCmcl() {
        // Same setup as initAutoCompleteCore, with serverListCmcl. Its item clicks go to
        // putSelectedIntoCmcl.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ServerSettingActivity.this, R.layout.view_server_setting_item, serverListCmcl);
        autoCompleteTextViewCmcl.setAdapter(adapter);
        autoCompleteTextViewCmcl.setThreshold(1); // 1个字母有弹框
        autoCompleteTextViewCmcl.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        autoCompleteTextViewCmcl.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        autoCompleteTextViewCmcl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerSettingActivity.this.putSelectedIntoCmcl(position);
            }
        });
        autoCompleteTextViewCmcl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    autoCompleteTextViewCmcl.showDropDown();
                } else {
                    autoCompleteTextViewCmcl.dismissDropDown();
                }
            }
        });
    }

    /**
     * Copies the chosen candidate into the box and moves the cursor to its end, so a 30-character
     * entry puts the cursor at 30. The dropdown is closed after setText, since setting text can
     * start filtering again. position must be 0 or 1, the indexes of serverListCore; any other
     * value throws ArrayIndexOutOfBoundsException.
     */
    public void putSelectedIntoCore(int position) {
        autoCompleteTextViewCore.setText(serverListCore[position]);
        autoCompleteTextViewCore.setSelection(serverListCore[position].length());
        autoCompleteTextViewCore.dismissDropDown();
        // 隐藏键盘
        hideInputMethod();
    }

    /**
     * Same steps as putSelectedIntoCore, indexing serverListDrug, which has two entries.
     */
    public void putSelectedIntoDrug(int position) {
        autoCompleteTextViewDrug.setText(serverListDrug[position]);
        autoCompleteTextViewDrug.setSelection(serverListDrug[position].length());
        autoCompleteTextViewDrug.dismissDropDown();
        // 隐藏键盘
        hideInputMethod();
    }

    /**
     * Same steps as putSelectedIntoCore, indexing serverListLogin.
     */
    public void putSelectedIntoLogin(int position) {
        autoCompleteTextViewLogin.setText(serverListLogin[position]);
        autoCompleteTextViewLogin.setSelection(serverListLogin[position].length());
        autoCompleteTextViewLogin.dismissDropDown();
        // 隐藏键盘
        hideInputMethod();
    }

    /**
     * Same steps as putSelectedIntoCore, indexing serverListSms.
     */
    public void putSelectedIntoSms(int position) {
        autoCompleteTextViewSms.setText(serverListSms[position]);
        autoCompleteTextViewSms.setSelection(serverListSms[position].length());
        autoCompleteTextViewSms.dismissDropDown();
        // 隐藏键盘
        hideInputMethod();
    }

    /**
     * Same steps as putSelectedIntoCore, indexing serverListImage.
     */
    public void putSelectedIntoImage(int position) {
        autoCompleteTextViewImage.setText(serverListImage[position]);
        autoCompleteTextViewImage.setSelection(serverListImage[position].length());
        autoCompleteTextViewImage.dismissDropDown();
        // 隐藏键盘
        hideInputMethod();
    }

    /**
     * Same steps as putSelectedIntoCore, indexing serverListCmcl.
     */
    public void putSelectedIntoCmcl(int position) {
        autoCompleteTextViewCmcl.setText(serverListCmcl[position]);
        autoCompleteTextViewCmcl.setSelection(serverListCmcl[position].length());
        autoCompleteTextViewCmcl.dismissDropDown();
        // 隐藏键盘
        hideInputMethod();
    }

    // 处理人社测试扫码返回的地址
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 22, sent by the second test button, is handled here. Any result other
        // than RESULT_OK does nothing.
        if (requestCode == 22) {

            if (resultCode != RESULT_OK) {
                return;
            }

            // A result without a "value" string extra is ignored. Otherwise the string is opened
            // as the page address in the web view activity, with a fixed title.
            String webView = intent.getStringExtra("value");
            if (webView != null) {
                AppSiWebViewActivity.startJ2CActivity(this,
                        webView,
                        "人社测试scan",
                        false);
            }
        }
    }

}
