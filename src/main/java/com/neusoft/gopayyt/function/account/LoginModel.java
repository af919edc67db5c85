/*
 * Keeps the login state for the app in a lazily created singleton, whose static fields (account,
 * name, phone, user id, logged-in flag, context) mirror values kept in shared preferences. Most
 * stored values are DES-encrypted with their preference key name and saved under the CRC32 of that
 * name; the AuthDTO, user, and ext-info entries are saved as JSON under the CRC32 key.
 * doLoginBackend calls the server and passes the result to setLoginInfo, which saves each piece
 * and writes token cookies. It then records history, registers push, broadcasts the login, and
 * offers the e-card dialog. At start, refreshLoginForStart either restores the stored state or
 * calls setLoginFailed, which runs logout to clear preferences, caches and token cookies.
 * Instance(context) must run before any static reader, because those readers use the static
 * context that the constructor sets.
 */
package com.neusoft.gopayyt.function.account;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.data.ComMemberInfo;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.net.NoKickCallback;
import com.neusoft.gopayyt.base.push.PushHelper;
import com.neusoft.gopayyt.base.utils.BadgeUtil;
import com.neusoft.gopayyt.base.utils.Crc32Util;
import com.neusoft.gopayyt.base.utils.DesUtil;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.net.helper.HttpCookieHelper;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.account.data.AuthDTO;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.account.data.BaseUserForcz;
import com.neusoft.gopayyt.function.account.data.BaseUserForczPerson;
import com.neusoft.gopayyt.function.account.data.LoginData;
import com.neusoft.gopayyt.function.account.data.LoginResponseData;
import com.neusoft.gopayyt.function.account.data.User;
import com.neusoft.gopayyt.function.address.AddressUtils;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.init.InitialActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.gopayyt.jtcweb.data.PersonInfo;
import com.neusoft.gopayyt.jtjWeb.data.SharedPreferencesUtils;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit.client.Header;

/**
 * 登录模块，保存用户内存状态并提供登录相关方法
 */
public class LoginModel {

    public enum AppType {
        NeuKit, GoPaySY
    }

    /**
     * The constant names are the exact strings stored under PREF_LOGIN_LEVEL: doLoginBackend
     * passes "l2" or "l1", and readUserLevel compares the stored text with l2.toString().
     */
    public enum UserLevel {
        l1, l2
    }

    /**
     * The names are stored as text under PREF_LOGIN_TYPE. readLoginType maps UserName, Email,
     * Mobile and IDNO to the matching LOGIN_TYPE_* codes, and maps Visitor, None or any other text
     * to LOGIN_TYPE_VISITOR.
     */
    public enum LoginType {
        Visitor, UserName, Email, Mobile, IDNO, None
    }

    public enum LoginScope {
        read, write
    }

    public enum GrantType {
        password
    }

    /**
     * Type, level, auto, history and push id are used as plain preference keys; the other names
     * are only passed through Crc32Util.Crc32 to form the key, and also serve as the DES key for
     * their own value.
     */
    public static final String PREF_LOGIN_TYPE = "login_type";
    public static final String PREF_LOGIN_LEVEL = "login_level";
    public static final String PREF_LOGIN_USERACC = "login_useracc";
    public static final String PREF_LOGIN_USERNAME = "login_username";
    public static final String PREF_LOGIN_PHONE = "login_phone";
    public static final String PREF_LOGIN_AUTO = "login_auto";
    public static final String PREF_LOGIN_AUTHDTO = "login_authdto";
    public static final String PREF_LOGIN_AUTHEXTRA_1 = "auth_extra_1";
    public static final String PREF_LOGIN_AUTHEXTRA_2 = "auth_extra_2";
    public static final String PREF_LOGIN_USERGF = "login_usergf";
    public static final String PREF_LOGIN_EXT = "login_ext";
    /**
     * The current static loginAccount is appended to this prefix for both the DES key and the
     * CRC32 key, so each account keeps its own choice; when loginAccount is null, Java
     * concatenation makes the suffix "null".
     */
    public static final String PREF_SELECT_PNUM = "select_pnum_"; //登录后界面用户多个缴费号时 选择的一个缴费号 存储
    public static final String PREF_HISTORY = "pref_history";
    public static final String PREF_JPUSH_ID = "pref_jpush_id";

    /**
     * These are the int codes held in loginType; restoreLoginStatus switches on them, and only the
     * four positive codes count as a logged-in account.
     */
    public static final int LOGIN_TYPE_VISITOR = -1;
    public static final int LOGIN_TYPE_USERNAME = 1;
    public static final int LOGIN_TYPE_EMAIL = 2;
    public static final int LOGIN_TYPE_MOBILE = 3;
    public static final int LOGIN_TYPE_IDNO = 4;

    /**
     * Cookie name under which saveToken stores the access token, and under which logout rebuilds
     * the cookie to remove it.
     */
    public static final String COOKIE_TOKEN = "token";

    /**
     * This is an instance field, unlike the static fields below. Only readLoginType and
     * setLoginFailed change it, and it starts as LOGIN_TYPE_VISITOR.
     */
    private int loginType = -1;
    /**
     * These static copies of the stored values are what the static getters return. They stay null
     * until setLoginInfo or restoreLoginStatus fills them, and they are nulled again by
     * setLoginFailed and the remove* methods.
     */
    private static String loginAccount;
    private static String loginName;
    private static String loginPhone;
    private static boolean hasLoginned = false;
    /**
     * Set by the constructor and replaced by startFirstLoginGuide; every preference read and
     * write, including those in static methods, goes through whichever context is held here.
     */
    private static Context context;
    private static LoginModel instance;
    private static String userId;

    /**
     * The cookie store owned by the singleton; saveToken fills it, and logout removes the token
     * cookies from it.
     */
    private PersistentCookieStore cookieStore;

    /**
     * Private, so the only way to get an instance is Instance, which stores the context statically
     * before building the cookie store from it.
     */
    private LoginModel(Context context) {
        LoginModel.context = context;
        cookieStore = new PersistentCookieStore(context);
    }

    /**
     * Creates the singleton on the first call only; any later call returns that same object and
     * ignores the context it is given.
     */
    public static LoginModel Instance(Context context) {
        if (instance == null) {
            instance = new LoginModel(context);
        }
        return instance;
    }

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * user must be non-null, because its getters are called directly. authDTO is dereferenced
     * inside saveToken, while an exception from a null authExtra is caught and printed inside
     * saveAuthExtra. The logged-in flag is set last, after every value has been saved.
     */
    public void setLoginInfo(String authId, String authLevel, AuthExtra authExtra,
                             String loginAccount, boolean autoLogin, AuthDTO authDTO,
                             User user) {
        saveLoginType(authId); //用户登录类型
        saveUserLevel(authLevel); //用户等级
        saveAuthExtra(authExtra);
        saveLoginAccount(loginAccount); //登录账号
        saveLoginName(user.getUsername()); //用户名
        saveLoginPhone(user.getPhone()); //手机号
        saveLoginAuto(autoLogin); //是否自动登录
        saveLoginAuthDTO(authDTO); //OAuth Token
        // Writes the token cookie after the AuthDTO is saved; saveToken first empties the whole
        // cookie store, so any cookies from an earlier session are dropped.
        saveToken(authDTO);
        saveBaseUserGF(user);
        hasLoginned = true;
    }

    /**
     * Resets the in-memory fields first, then logout clears the matching preferences and cookies,
     * clears caches and broadcasts the logout action.
     */
    public void setLoginFailed() {
        loginType = LOGIN_TYPE_VISITOR;
        hasLoginned = false;
        loginAccount = null;
        loginName = null;
        loginPhone = null;
        userId = null;
        logout();
    }

    /**
     * 存储token到cookie中
     */
    public void saveToken(AuthDTO authDTO) {
        // removeAll clears every cookie in the store, not just the token cookies. The base URL
        // always gets the token cookie. The store URL gets one when it differs from the base, and
        // the passport URL gets one when it differs from the store URL. Example: if all three URLs
        // are equal, only one cookie is added; if base and passport are A and store is B, A gets
        // its cookie twice and B once.
        try {
            cookieStore.removeAll();
            String baseUrl = HttpHelper.loadBaseHttpUrl(context);
            String storeHttpUrl = HttpHelper.loadStoreHttpUrl(context);
            String passportUrl = HttpHelper.loadPassportHttpUrl(context);
            URI baseUri = new URI(baseUrl);
            cookieStore.add(baseUri,
                    HttpCookieHelper.genCookie(baseUri, COOKIE_TOKEN, authDTO.getToken()));
            if (!storeHttpUrl.equals(baseUrl)) {
                URI storeUri = new URI(storeHttpUrl);
                cookieStore.add(storeUri,
                    HttpCookieHelper.genCookie(storeUri, COOKIE_TOKEN, authDTO.getToken()));
            }
            if (!storeHttpUrl.equals(passportUrl)) {
                URI passUri = new URI(passportUrl);
                cookieStore.add(passUri,
                        HttpCookieHelper.genCookie(passUri, COOKIE_TOKEN, authDTO.getToken()));
            }
        } catch (URISyntaxException e) {
            // A malformed URL stops the remaining adds, while cookies already added stay in the
            // store; no exception reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * unbindPhone is sent before logout so that its request still carries the cookie store as it
     * stands before logout removes the token cookies.
     */
    public void clearLoginInfo() {
        unbindPhone();
        logout();
    }

    /**
     * Called from logout. Clearing PREF_JPUSH_ID makes the next initMsgPush fetch the registration
     * ID and set the alias again, and the badge count is reset both in the launcher and in its
     * "BADGE_NUM" preference.
     */
    private void clearCache() {
        AddressUtils.clearAddressCache(context);
        InsuranceUtils.clearInsuranceCache(context);
        AppGlobalHelper.clearSharePref(context, PREF_JPUSH_ID);
        BadgeUtil.resetBadgeCount(context, R.drawable.ico_red_circle);
        AppGlobalHelper.clearSharePref(context, "BADGE_NUM");
    }

    /**
     * Returns the in-memory copy only; it does not read preferences, so it is null until login or
     * restoreLoginStatus has run.
     */
    public static String getLoginAccount() {
        return loginAccount;
    }

    public static String getLoginName() {
        return loginName;
    }

    public static String getLoginPhone() {
        return loginPhone;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Reflects the static flag set by setLoginInfo and restoreLoginStatus and cleared by
     * setLoginFailed and logout; sendIdToServer checks it before binding the push ID.
     */
    public static boolean hasLogin() {
        return hasLoginned;
    }

    /**
     * readLoginType sets the int loginType as a side effect before the switch reads it. A visitor
     * only clears the flag. For the four account types, the account, name and phone are decrypted
     * from preferences, and userId comes from the stored AuthDTO's public id.
     */
    public void restoreLoginStatus() {
        readLoginType();
        switch (loginType) {
        case LOGIN_TYPE_VISITOR:
            hasLoginned = false;
            return;
        case LOGIN_TYPE_USERNAME:
        case LOGIN_TYPE_EMAIL:
        case LOGIN_TYPE_MOBILE:
        case LOGIN_TYPE_IDNO:
            loginAccount = readLoginAccount();
            loginName = readLoginName();
            loginPhone = readLoginPhone();
            userId = readLoginAuthDTO().getPublicid();
            hasLoginned = true;
            // Runs after hasLoginned becomes true, because sendIdToServer returns without binding
            // when no user is logged in.
            initMsgPush();
            break;
        }
    }

    /**
     * check user permission
     */
    public static boolean getUserPermission() {
        return hasLoginned;
    }

    /**
     * Stores the LoginType name as plain text, neither encrypted nor under a CRC32 key, so
     * readLoginType can compare it directly.
     */
    private void saveLoginType(String loginType) {
        AppGlobalHelper.setSharePref(context, PREF_LOGIN_TYPE, loginType);
    }

    /**
     * Returns the raw stored string, which can be null, and updates the int loginType field as a
     * side effect. Example: stored "Mobile" returns "Mobile" and sets loginType to 3; stored
     * "Visitor", "None" or nothing sets it to -1.
     */
    public String readLoginType() {
        String loginType = AppGlobalHelper.getSharePrefStr(context, PREF_LOGIN_TYPE);
        if (loginType != null) {
            if (loginType.equals(LoginType.UserName.toString())) {
                this.loginType = LOGIN_TYPE_USERNAME;
            } else if (loginType.equals(LoginType.Email.toString())) {
                this.loginType = LOGIN_TYPE_EMAIL;
            } else if (loginType.equals(LoginType.Mobile.toString())) {
                this.loginType = LOGIN_TYPE_MOBILE;
            } else if (loginType.equals(LoginType.IDNO.toString())) {
                this.loginType = LOGIN_TYPE_IDNO;
            } else {
                this.loginType = LOGIN_TYPE_VISITOR;
            }
        } else {
            this.loginType = LOGIN_TYPE_VISITOR;
        }

        return loginType;
    }

    /**
     * Stored as plain text under PREF_LOGIN_LEVEL; readUserLevel reads it back.
     */
    public void saveUserLevel(String loginLevel) {
        AppGlobalHelper.setSharePref(context, PREF_LOGIN_LEVEL, loginLevel);
    }

    /**
     * Only the exact text "l2" yields l2. A missing value, "l1" or any other text yields l1.
     */
    public static UserLevel readUserLevel() {
        String loginLevel = AppGlobalHelper.getSharePrefStr(context, PREF_LOGIN_LEVEL);
        if (loginLevel != null) {
            if (UserLevel.l2.toString().equals(loginLevel)) {
                return UserLevel.l2;
            }

            return UserLevel.l1;
        }

        return UserLevel.l1;
    }

    /**
     * readAuthExtra always returns a new object, so the null test passes whenever it returns. The
     * stored level is used only when the stored type code differs from the fixed code compared
     * here; when they are equal, the result is l1.
     */
    public static UserLevel readGFUserLevel() {
        AuthExtra authExtra = readAuthExtra();
        if (null != authExtra && !"999999999".equals(authExtra.getSiTypeCode())) {
            return readUserLevel();
        }
        return UserLevel.l1;
    }

    /**
     * Each field is DES-encrypted with its own preference name as the key and saved under the
     * CRC32 of that name. Any exception, including one from a null authExtra, is printed and the
     * rest is skipped. So if the second encryption fails, only the code is stored.
     */
    public void saveAuthExtra(AuthExtra authExtra) {
        try {
            String encSiTypeCode = DesUtil.encrypt(authExtra.getSiTypeCode(), PREF_LOGIN_AUTHEXTRA_1);
            AppGlobalHelper.setSharePref(context, Crc32Util.Crc32(PREF_LOGIN_AUTHEXTRA_1),
                encSiTypeCode);
            String encSiTypeName = DesUtil.encrypt(authExtra.getSiTypeName(), PREF_LOGIN_AUTHEXTRA_2);
            AppGlobalHelper.setSharePref(context, Crc32Util.Crc32(PREF_LOGIN_AUTHEXTRA_2),
                encSiTypeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses saveAuthExtra. If decryption throws, the field keeps whatever the preference read
     * returned, and a field not yet reached stays null; an AuthExtra is built from whatever the
     * two fields hold at that point.
     */
    public static AuthExtra readAuthExtra() {
        String siTypeCode = null;
        String siTypeName = null;
        try {
            siTypeCode = AppGlobalHelper.getSharePrefStr(context, Crc32Util.Crc32(PREF_LOGIN_AUTHEXTRA_1));
            siTypeCode = DesUtil.decrypt(siTypeCode, PREF_LOGIN_AUTHEXTRA_1);
            siTypeName = AppGlobalHelper.getSharePrefStr(context, Crc32Util.Crc32(PREF_LOGIN_AUTHEXTRA_2));
            siTypeName = DesUtil.decrypt(siTypeName, PREF_LOGIN_AUTHEXTRA_2);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AuthExtra(siTypeCode, siTypeName);
    }

    private void saveLoginAccount(String loginAccount) {
        // The in-memory value is set before encryption, so it changes even if persisting fails.
        LoginModel.loginAccount = loginAccount;

        try {
            String encLoginAccount = DesUtil.encrypt(loginAccount, PREF_LOGIN_USERACC);
            AppGlobalHelper.setSharePref(context, Crc32Util.Crc32(PREF_LOGIN_USERACC),
                encLoginAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the in-memory account and deletes its entry under the CRC32 key; used by logout.
     */
    private void removeLoginAccount() {
        loginAccount = null;

        try {
            AppGlobalHelper.clearSharePref(context, Crc32Util.Crc32(PREF_LOGIN_USERACC));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only decrypts and returns the value; it does not touch the static loginAccount, which
     * restoreLoginStatus assigns from the result. A failure is printed, and the method returns
     * whatever the read step left, or null.
     */
    public String readLoginAccount() {
        String loginAccount = null;
        try {
            loginAccount =
                AppGlobalHelper.getSharePrefStr(context, Crc32Util.Crc32(PREF_LOGIN_USERACC));
            loginAccount = DesUtil.decrypt(loginAccount, PREF_LOGIN_USERACC);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginAccount;
    }

    /**
     * Same pattern as saveLoginAccount: the memory copy is set first, then the value is
     * DES-encrypted under PREF_LOGIN_USERNAME and stored under its CRC32 key.
     */
    public void saveLoginName(String loginName) {
        LoginModel.loginName = loginName;

        try {
            String encLoginName = DesUtil.encrypt(loginName, PREF_LOGIN_USERNAME);
            AppGlobalHelper.setSharePref(context, Crc32Util.Crc32(PREF_LOGIN_USERNAME),
                encLoginName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeLoginName() {
        loginName = null;

        try {
            AppGlobalHelper.clearSharePref(context, Crc32Util.Crc32(PREF_LOGIN_USERNAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted stored name without updating the static loginName.
     */
    public String readLoginName() {
        String loginName = null;
        try {
            loginName =
                AppGlobalHelper.getSharePrefStr(context, Crc32Util.Crc32(PREF_LOGIN_USERNAME));
            loginName = DesUtil.decrypt(loginName, PREF_LOGIN_USERNAME);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginName;
    }

    /**
     * Same pattern as the name and account: the memory copy is set first, then the encrypted value
     * is stored under the CRC32 of PREF_LOGIN_PHONE.
     */
    public void saveLoginPhone(String loginPhone) {
        LoginModel.loginPhone = loginPhone;

        try {
            String encLoginPhone = DesUtil.encrypt(loginPhone, PREF_LOGIN_PHONE);
            AppGlobalHelper.setSharePref(context, Crc32Util.Crc32(PREF_LOGIN_PHONE), encLoginPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeLoginPhone() {
        loginPhone = null;

        try {
            AppGlobalHelper.clearSharePref(context, Crc32Util.Crc32(PREF_LOGIN_PHONE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted stored phone without updating the static loginPhone.
     */
    public String readLoginPhone() {
        String loginPhone = null;
        try {
            loginPhone =
                AppGlobalHelper.getSharePrefStr(context, Crc32Util.Crc32(PREF_LOGIN_PHONE));
            loginPhone = DesUtil.decrypt(loginPhone, PREF_LOGIN_PHONE);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginPhone;
    }

    private boolean readLoginAuto() {
        // Only a stored int of 1 counts as auto-login; any other value gives false.
        return AppGlobalHelper.getSharePrefInt(context, PREF_LOGIN_AUTO) == 1 ? true : false;
    }

    private void saveLoginAuto(boolean autoLogin) {
        // Stores the flag as 1 or 0 so that readLoginAuto can compare it with 1; setLoginInfo
        // passes the caller's flag, and logout stores false.
        AppGlobalHelper.setSharePref(context, PREF_LOGIN_AUTO, autoLogin ? 1 : 0);
    }

    /**
     * The key depends on the static loginAccount at call time, so this must run after the account
     * is set. After logout, the value goes under the key suffixed "null".
     */
    public void saveSelectPnum(String pnum) {
        try {
            String encryptValue = DesUtil.encrypt(pnum, PREF_SELECT_PNUM + loginAccount);
            AppGlobalHelper.setSharePref(context,
                Crc32Util.Crc32(PREF_SELECT_PNUM + loginAccount), encryptValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the key the same way as saveSelectPnum, so it only finds a value saved while the same
     * account was current.
     */
    public String readSelectPnum() {
        String selectPnum = null;
        try {
            selectPnum = AppGlobalHelper.getSharePrefStr(context,
                Crc32Util.Crc32(PREF_SELECT_PNUM + loginAccount));
            selectPnum = DesUtil.decrypt(selectPnum, PREF_SELECT_PNUM + loginAccount);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectPnum;
    }

    /**
     * Restoring needs the stored auto-login flag, a stored login type and a stored AuthDTO.
     * readLoginType runs again inside restoreLoginStatus, which handles a Visitor type by leaving
     * hasLoginned false. If any check fails, setLoginFailed wipes the stored login data.
     */
    public void refreshLoginForStart() {
        // 自动登录:
        // 1. 必须设置自动登录选项为true
        // 2. 有缓存的登录认证信息
        if (readLoginAuto() && readLoginType() != null
                && readLoginType() != LoginType.Visitor.toString() && readLoginAuthDTO() != null) {
            restoreLoginStatus();
        } else {
            setLoginFailed();
        }
    }

    public void saveLoginAuthDTO(AuthDTO authDTO) {
        // logout passes null here, which also clears the static userId; a non-null DTO sets userId
        // to its public id.
        userId = authDTO != null ? authDTO.getPublicid() : null;
        try {
            AppGlobalHelper.setSharePref(context, Crc32Util.Crc32(PREF_LOGIN_AUTHDTO),
                JsonUtil.encode(authDTO));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored under the CRC32 key; a decode failure is printed and
     * also returns null.
     */
    public static AuthDTO readLoginAuthDTO() {
        AuthDTO authDTO = null;
        try {
            String jsonAuthDTO =
                AppGlobalHelper.getSharePrefStr(context, Crc32Util.Crc32(PREF_LOGIN_AUTHDTO));
            if (jsonAuthDTO == null) {
                return null;
            }

            authDTO = JsonUtil.decode(jsonAuthDTO, AuthDTO.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return authDTO;
    }

    /**
     * Stores the whole User as JSON under the CRC32 key. transferUserToPersonInfo reads it back
     * through readBaseUserGF.
     */
    public void saveBaseUserGF(User user) {
        try {
            AppGlobalHelper.setSharePref(context, Crc32Util.Crc32(PREF_LOGIN_USERGF),
                JsonUtil.encode(user));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or when JSON decoding fails.
     */
    public static User readBaseUserGF() {
        User user = null;
        try {
            String jsonBaseUserGF =
                AppGlobalHelper.getSharePrefStr(context, Crc32Util.Crc32(PREF_LOGIN_USERGF));
            if (jsonBaseUserGF == null) {
                return null;
            }
            user = JsonUtil.decode(jsonBaseUserGF, User.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * If the adapter cannot create the interface, the login fails at once without any request. A
     * success with a body builds an AuthDTO and an AuthExtra from the response, then saves them
     * with login type IDNO and auto-login on. A success with an empty body only shows a toast and
     * leaves the state unchanged. A failure shows a toast, logs the error and calls
     * setLoginFailed.
     */
    public void doLoginBackend(final String acc, String password) {
        NRestAdapter<AccountUnify> nRestAdapter =
                new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), AccountUnify.class);
        final AccountUnify accountUnify = nRestAdapter.create();
        if (accountUnify == null) {
            setLoginFailed();
            return;
        }
        accountUnify.login(acc, password,
                new NCallback<LoginResponseData>(context, LoginResponseData.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> header,
                            LoginResponseData responseData) {
                        if (responseData != null) {
                            LoginData loginData = responseData.getLoginData();
                            // The OAuth fields from LoginData become the AuthDTO; the uid becomes
                            // the public id that saveLoginAuthDTO copies into userId.
                            AuthDTO authDTO = new AuthDTO();
                            authDTO.setFine(true);
                            authDTO.setExpires(loginData.getExpires_in());
                            authDTO.setRefreshToken(loginData.getRefresh_token());
                            authDTO.setToken(loginData.getAccess_token());
                            authDTO.setPublicid(responseData.getUid());
                            AuthExtra authExtra = new AuthExtra(
                                    responseData.getSiTypeCode(), responseData.getSiTypeName());

                            // The user level "1" maps to "l2"; any other value, including null,
                            // maps to "l1". initMsgPush runs only after setLoginInfo has set
                            // hasLoginned, so sendIdToServer goes ahead and binds the push ID.
                            LoginModel.Instance(context).setLoginInfo(
                                LoginType.IDNO.toString(), "1".equals(responseData.getUserLevel())?"l2":"l1",
                                authExtra, acc, true, authDTO, loginData.getUser());
                            // 3.存储登录的用户名到preference
                            saveHistory(acc);
                            // 4.消息推送
                            initMsgPush();

                            // Broadcast so that other components listening for this action can
                            // react to the new login.
                            Intent it = new Intent();
                            it.setAction("MAINACTIVITY_LOGIN_ACTION");
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.sendBroadcast(it);

                            // Runs last, after the state is saved and the login is broadcast; it
                            // reassigns the shared context before building the dialog.
                            startFirstLoginGuide();
                        } else {
                            // A success callback without a body leaves the saved state as it was
                            // and only shows the login error text.
                            Toast.makeText(context,
                                    context.getResources().getString(
                                            R.string.activity_login_login_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> header, int errorNum,
                            String errorMsg, Throwable error) {
                        Toast.makeText(context,
                                context.getResources()
                                        .getString(R.string.activity_login_not_success),
                                Toast.LENGTH_LONG).show();
                        LogUtil.e(LoginModel.class, errorMsg);
                        // Clears any state left by an earlier login, so a failed attempt always
                        // ends as a visitor.
                        setLoginFailed();
                    }
                });
    }

	/**
	 * 提示社保登录成功dialog *
	 */
    private void startFirstLoginGuide() {

        // Replaces the shared static context with the home activity instance, because the dialog
        // is built on it. Every later use of context in this class, including preference access,
        // uses that activity.
        context = HomeActivity.instance();
        // The dialog cannot be dismissed by back or an outside tap; the positive button starts
        // getChannel, and the negative button only closes it.
        new MaterialDialog.Builder(context).title(R.string.prompt_alert)
                .content(R.string.ecard_auth_alert)
                .positiveText(R.string.ecard_btn_getcard)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        dialog.dismiss();
                        getChannel();
                    }
                })
                .negativeText(R.string.ecard_btn_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * A cached self record goes straight to goToAuth. Otherwise the record is fetched, and
     * goToAuth runs only if InsuranceUtils.getSelf is non-null once the fetch succeeds; fetch
     * errors are ignored.
     */
    private void getChannel() {

        if (InsuranceUtils.getSelf(context) != null) {
            PersonInfoEntity personInfo = InsuranceUtils.getSelf(context);
            if (personInfo != null) {
                goToAuth(personInfo);
            }
        } else {
            DefaultInsuranceAgent defaultInsurance = new DefaultInsuranceAgent(context) {

                @Override
                protected void onGetDataSuccess(PersonInfoEntity personInfo) {
                    // Tests the cache again after the fetch but passes on the entity delivered to
                    // this callback.
                    if (InsuranceUtils.getSelf(context) != null) {
                        goToAuth(personInfo);
                    }
                }

                @Override
                protected void onGetDataError(int statusCode, List<Header> headers, int falg,
                        String msg, Throwable throwable) {
                }

            };
            defaultInsurance.getData();
        }

    }

    /**
     * 电子卡校验入口
     */
    private void goToAuth(final PersonInfoEntity personInfo) {
        // startCheck chooses the callback. onLocalFlow opens LocalEcardEntryActivity with the
        // person passed as the "personInfo" extra; onApplySuccess goes back to HomeActivity with
        // CLEAR_TOP; errors are ignored.
        new ECardAgent(context,personInfo) {

            @Override
            protected void onLocalFlow() {
                Intent intent = new Intent();
                intent.setClass(context, LocalEcardEntryActivity.class);
                intent.putExtra("personInfo", personInfo);
                context.startActivity(intent);
            }

            @Override
            protected void onApplySuccess(PersonInfoEntity personInfo) {
                Intent intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }

            @Override
            protected void onApplyError(int statusCode, List<Header> headers, int falg, String msg,
                    Throwable throwable) {
            }

        }.startCheck();

    }


    public void getPersonTypeAndNum(String accNo,String idType,String acc){
    }

    /**
     * Keeps a comma-terminated list with the latest account first and no repeats. Example: history
     * "b,a," and acc "a" gives "b," after the replace, then "a,b," after the insert. A missing
     * history starts as "".
     */
    public void saveHistory(String acc) {
        String history = AppGlobalHelper.getSharePrefStr(context, PREF_HISTORY);
        if (null == history) {
            history = "";
        }
        if (history.contains(acc + ",")) {
            history = history.replace(acc + ",", "");
        }
        StringBuilder hisBuilder = new StringBuilder(history);
        hisBuilder.insert(0, acc + ",");
        AppGlobalHelper.setSharePref(context, PREF_HISTORY, hisBuilder.toString());
    }

    /**
     * A null argument is replaced by a ComMemberInfo with entAuth false, so a JSON object is
     * always what gets stored.
     */
    public void saveExtInfo(ComMemberInfo extInfo) {
        try {
            if (null == extInfo) {
                extInfo = new ComMemberInfo();
                extInfo.setEntAuth(false);
            }
            AppGlobalHelper.setSharePref(context, Crc32Util.Crc32(PREF_LOGIN_EXT),
                JsonUtil.encode(extInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: a missing entry, a decode failure or a null decode result all give a new
     * ComMemberInfo with entAuth false.
     */
    public ComMemberInfo getExtInfo() {
        ComMemberInfo extInfo = null;
        try {
            String jsonExtInfo =
                AppGlobalHelper.getSharePrefStr(context, Crc32Util.Crc32(PREF_LOGIN_EXT));
            if (jsonExtInfo == null) {
                extInfo = new ComMemberInfo();
                extInfo.setEntAuth(false);
            } else {
                extInfo = JsonUtil.decode(jsonExtInfo, ComMemberInfo.class);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == extInfo) {
            extInfo = new ComMemberInfo();
            extInfo.setEntAuth(false);
        }

        return extInfo;
    }

    /**
     * Deletes the ext info stored under the CRC32 key; logout calls this.
     */
    private void removeExtInfo() {
        try {
            AppGlobalHelper.clearSharePref(context, Crc32Util.Crc32(PREF_LOGIN_EXT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动登录界面，当前处于InitialActivity时不启动 *
     */
    public void startLoginActivity() {
        if (getRunningActivityName(context).contains("InitialActivity")) {
            return;
        } else {
            LoginManager.startUnionLogin(context);
        }
    }


    /**
     * 消息推送模块初始化 *
     */
    public void initMsgPush() {
        // Does nothing without a network. A cached push ID is sent straight away. Otherwise the
        // JPush registration ID is set as the alias, and the callback caches and sends it
        // regardless of the result code.
        if (NetworkUtil.isOpenNetwork(context)) {
            String id = null;
            id = AppGlobalHelper.getSharePrefStr(context, PREF_JPUSH_ID);

            if (StrUtil.isEmpty(id)) {
                id = JPushInterface.getRegistrationID(context);
                LogUtil.e(InitialActivity.class, "JPushInterface.getRegistrationID = " + id);
                // A final copy, so that the anonymous callback can use the ID.
                final String PUSHID = id;
                JPushInterface.setAlias(context, id, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        //将推送ID保存到本地
                        AppGlobalHelper.setSharePref(context,
                                PREF_JPUSH_ID, PUSHID);
                        sendIdToServer(PUSHID);
                    }
                });
            } else {
                sendIdToServer(id);
            }
        }
    }

    /**
     * 调用后台初始化接口 *
     */
    private void sendIdToServer(String id) {
        // Binding happens only for a logged-in user, which is why initMsgPush runs after
        // hasLoginned is set.
        if (!hasLogin()) {
            return;
        }
        // A new PersistentCookieStore is built from the same context and handed to the adapter.
        // The local variable named Context is assigned context inside the argument list and then
        // used for the base URL lookup.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(context);
        Context Context;
        NRestAdapter<PushHelper.PushInterface> nRestAdapter =
                new NRestAdapter<>(Context = context, HttpHelper.loadBaseHttpUrl(Context),
                        PushHelper.PushInterface.class);
        nRestAdapter.setCookie(persistentCookieStore);
        final PushHelper.PushInterface pushInterface = nRestAdapter.create();
        if (null == pushInterface) {
            return;
        }

        // Binds the device ID (IMEI or UUID) to the push ID; only an "OK" response is logged, and
        // failures are only logged.
        pushInterface.bindPhone(NetworkUtil.getIMEIOrUuid(context), id,
                new NCallback<String>(context, String.class) {
                    @Override
                    public void onSuccess(int arg0, List<Header> arg1, String response) {
                        if (response.equals("OK")) {
                            LogUtil.d(InitialActivity.class, "init PUSH OK");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, List<Header> arg1, int arg2, String arg3,
                            Throwable arg4) {
                        LogUtil.e(InitialActivity.class, arg3);
                    }

                });
    }

    /**
     * 解绑手机接口
     */
    public void unbindPhone() {
        // Builds its adapter the same way as sendIdToServer but does not check the login flag.
        // Both callbacks are empty, so the result is ignored.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(context);
        Context Context;
        NRestAdapter<PushHelper.PushInterface> nRestAdapter =
                new NRestAdapter<>(Context = context, HttpHelper.loadBaseHttpUrl(Context),
                        PushHelper.PushInterface.class);
        nRestAdapter.setCookie(persistentCookieStore);
        final PushHelper.PushInterface pushInterface = nRestAdapter.create();
        if (null == pushInterface) {
            return;
        }
        pushInterface.unbindPhone(new NoKickCallback<String>(context, String.class) {

            @Override
            public void onFailure(int arg0, List<Header> arg1, int arg2, String arg3, Throwable arg4) {

            }

            @Override
            public void onSuccess(int arg0, List<Header> arg1, String arg2) {

            }
        });
    }

    private String getRunningActivityName(Context context) {
        // Reads the class name of the top activity of the most recent running task.
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity =
                activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }

    /**
     * Clears caches and the stored type, account, name, phone, ext info and auto flag, then the
     * AuthDTO and its cookies. Finally it clears the flag and broadcasts the logout action.
     */
    public void logout() {
        // 清空数据
        clearCache();

        saveLoginType(LoginType.Visitor.toString());

        removeLoginAccount();
        removeLoginName();
        removeLoginPhone();
        removeExtInfo();
        saveLoginAuto(false);

        // The DTO is read before saveLoginAuthDTO(null) clears it, because its token is needed to
        // rebuild the cookies that get removed; without a stored DTO the cookie store is left
        // untouched.
        AuthDTO authDTO = readLoginAuthDTO();
        if (null != authDTO) {
            saveLoginAuthDTO(null);
            try {
                // The token cookies that saveToken added for the base, store and passport URLs
                // are removed here.
                String[] urls = {HttpHelper.loadBaseHttpUrl(context),
                        HttpHelper.loadStoreHttpUrl(context), HttpHelper.loadPassportHttpUrl(context)};
                // Walks all three URLs, even when some are equal; a malformed URL stops the rest
                // of the loop.
                for (String url : urls) {
                    URI uri = new URI(url);
                    cookieStore.remove(uri,
                            HttpCookieHelper.genCookie(uri, COOKIE_TOKEN, authDTO.getToken()));
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        hasLoginned = false;

        Intent it = new Intent();
        it.setAction("MAINACTIVITY_LOGOUT_ACTION");
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Broadcast so that listeners for this action can react to the logout.
        context.sendBroadcast(it);
    }


    /**
     * 缓存cookie中心返回的用户信息
     */
    public static void setPersonInfo(PersonInfo personInfo) {
        try {
            String s = Base64.encodeToString(((JsonUtil.encode(personInfo)).toString()).getBytes(),
                    Base64.DEFAULT);
            SharedPreferencesUtils.getInstance().setValue(context, "personInfo", s);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取缓存的cookie中心返回的用户信息
     */
    public static PersonInfo getPersonInfo() {
        String base64edString =
                SharedPreferencesUtils.getInstance().getStringValue(context, "personInfo");
        if (base64edString == null) {
            return null;
        }
        base64edString = new String(Base64.decode(base64edString, Base64.DEFAULT));
        PersonInfo personInfo = null;
        try {
            personInfo = JsonUtil.decode(base64edString, PersonInfo.class);
        } catch (Exception e) {
            LogUtil.w("w", e.getMessage());
        }

        return personInfo;
    }

    /**
     * 转换本地缓存的用户数据到cookie中心的数据
     */
    public PersonInfo transferUserToPersonInfo() {

        User user = readBaseUserGF();
        if (user == null) {
            return null;
        }
        BaseUserForcz czUser = user.getCzUser();
        if (czUser == null) {
            return null;
        }
        PersonInfo personInfo = new PersonInfo();

        personInfo.setAccount(user.getAccount());
        personInfo.setName(user.getUsername());
        personInfo.setEmail(user.getEmail());
        personInfo.setMobile(user.getPhone());
        personInfo.setIdNumber(user.getIdNumber());
        // getShouldBeUser is only reached with a non-empty list, so its get calls have an element
        // to return.
        if ((czUser.getAssociatedPersons() != null) && (czUser.getAssociatedPersons().size() > 0)) {
            BaseUserForczPerson person = getShouldBeUser(czUser.getAssociatedPersons());
            PersonInfo.AssociatedPerson associatedPerson = new PersonInfo.AssociatedPerson();
            associatedPerson.setId(Long.valueOf(person.getId()));
            associatedPerson.setName(person.getName());
            associatedPerson.setPersonNumber(person.getPersonNumber());
            List<PersonInfo.AssociatedPerson> associatedPersons = new ArrayList<>();
            associatedPersons.add(associatedPerson);
            personInfo.setAssociatedPersons(associatedPersons);
        } else {
            personInfo.setAssociatedPersons(null);
        }
        personInfo.setAssociatedCompanys(null);
        personInfo.setApps(null);
        personInfo.setUserType(czUser.getUserType());
        personInfo.setHeadImgUrl(czUser.getHeadImgUrl());
        // The real-name flag is turned into its string form through String.valueOf.
        personInfo.setHasRealNameAuth(String.valueOf(czUser.getHasRealNameAuth()));
        personInfo.setOrganization(czUser.getOrganization());
        personInfo.setMainCompanyNumber(czUser.getMainCompanyNumber());
        personInfo.setToken_type("bearer");

        return personInfo;
    }

    /**
     * 多个社保号时取本人对应的，找不到则取第一个
     */
    private BaseUserForczPerson getShouldBeUser(List<BaseUserForczPerson> shbs) {
        if (shbs.size() == 1) {
            return shbs.get(0);
        }
        // Starts as null, so the cached self record always supplies the number when one exists.
        String selectPersonNo = null;
        if (StrUtil.isEmpty(selectPersonNo)) {
            PersonInfoEntity self = InsuranceUtils.getSelf(context);
            if (self != null)
                selectPersonNo = self.getPersonNo();
        }
        int i;
        for (i = 0; i < shbs.size(); i++) {
            if (shbs.get(i).getPersonNumber().equals(selectPersonNo))
                break;
        }
        // The loop leaves i equal to the size when nothing matched, so the first entry is used
        // then.
        if (i >= shbs.size()) {
            i = 0;
        }
        return shbs.get(i);
    }

}
