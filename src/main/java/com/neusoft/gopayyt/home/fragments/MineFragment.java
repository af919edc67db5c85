/*
 * Shows the "Mine" tab of the home screen. It inflates the layout, binds its views, and routes
 * every menu tap through one shared click listener. It also switches the header between a
 * logged-in profile and a logged-out prompt. onCreateView must run initView before initEvent,
 * because the listener is attached to fields that initView fills. The header is refreshed by
 * lazyLoad, which reads LoginModel when the view is first created, on each resume and whenever
 * setData is called. The host can show or hide the message-center badge through setMsgBadge.
 */
package com.neusoft.gopayyt.home.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.aboutus.FeedbackActivity;
import com.neusoft.gopayyt.account.AccountSettingActivity;
import com.neusoft.gopayyt.account.RegisterActivity;
import com.neusoft.gopayyt.account.data.ComMemberInfo;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.base.ui.CircleImageView;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.IdcardUtils;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopayyt.coupon.CouponCenterActivity;
import com.neusoft.gopayyt.ebag.EBagMainActivity;
import com.neusoft.gopayyt.favorite.FavoriteActivity;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.InsurancePwdEntryActivity;
import com.neusoft.gopayyt.message.MessageCategoryListActivity;
import com.neusoft.gopayyt.orderscan.ScannerActivity;
import com.neusoft.gopayyt.settings.SettingsActivity;
import com.neusoft.gopayyt.siquery.SiBaseQueryActivity;
import com.neusoft.gopayyt.tel.TelServiceActivity;

/**
 * 主页面Fragment-《我的》页面
 */
public class MineFragment extends SiHomeFragment {
  /**
   * Created fresh by each showShareDialog call; the dismiss handler on the dialog background reads
   * this field.
   */
  private Dialog dialogShare;
  /**
   * Host activity captured in initView; used as the Context for launching screens and for
   * LoginManager calls.
   */
  private Context mActivity;
  /**
   * Root of the inflated layout; lazyLoad and setMsgBadge treat null as "view not created yet" and
   * do nothing.
   */
  private View mView;
  private DrugLoadingDialog loadingDialog;
  private ImageLoader imageLoader;
  private RequestQueue queue;
  private RelativeLayout layoutNameAndScore;
  private CircleImageView imageViewName;
  private TextView textViewName;
  private LinearLayout layoutUserInfo;
  private TextView textViewUserName;
  private TextView textViewNickName;
  private ImageView imageViewLevel;
  private TextView textViewSiType;
  private TextView textViewAccLabel;
  private Button buttonRegister;
  private Button buttonLogin;
  private ImageView buttonShare;
  private RelativeLayout layoutFamilyMember;
  private RelativeLayout layoutSiPwd;
  private RelativeLayout layoutCouponCenter;
  private RelativeLayout layoutAddress;
  private RelativeLayout layoutOrders;
  private RelativeLayout layoutEBag;
  private RelativeLayout layoutMyFavorite;
  private RelativeLayout layoutScan;
  private RelativeLayout layoutBaseQuery;
  private RelativeLayout layoutMsgCenter;
  private RelativeLayout layoutFeedback;
  private RelativeLayout layoutSettings;
  private LinearLayout layoutTel;
  /**
   * Badge on the message-center row, shown or hidden only by setMsgBadge.
   */
  private ImageView imageViewMsgCenterBadge;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    this.mView = inflater.inflate(R.layout.fragment_home_mine, container, false);

    // Views must be bound first, since initEvent registers the listener on these fields and
    // lazyLoad writes into them.
    initView();
    initData();
    initEvent();

    // isInit is set only after the views are bound and listeners registered, then isCanLoadData is
    // called so the first load sees a ready view.
    isInit = true;
    /**初始化的时候去加载数据**/
    isCanLoadData();
    return mView;
  }

  @Override
  protected void initView() {
    layoutNameAndScore = (RelativeLayout) mView.findViewById(R.id.layoutNameAndScore);
    imageViewName = (CircleImageView) mView.findViewById(R.id.imageViewName);
    textViewName = (TextView) mView.findViewById(R.id.textViewName);
    layoutUserInfo = (LinearLayout) mView.findViewById(R.id.layoutUserInfo);
    textViewUserName = (TextView) mView.findViewById(R.id.textViewUserName);
    textViewNickName = (TextView) mView.findViewById(R.id.textViewNickName);
    imageViewLevel = (ImageView) mView.findViewById(R.id.imageViewLevel);
    textViewSiType = (TextView) mView.findViewById(R.id.textViewSiType);
    textViewAccLabel = (TextView) mView.findViewById(R.id.textViewAccLabel);
    this.buttonRegister = (Button) mView.findViewById(R.id.buttonRegister);
    this.buttonLogin = (Button) mView.findViewById(R.id.buttonLogin);
    this.buttonShare = (ImageView) mView.findViewById(R.id.buttonShare);
    this.layoutFamilyMember = (RelativeLayout) mView.findViewById(R.id.layoutFamilyMember);
    this.layoutSiPwd = (RelativeLayout) mView.findViewById(R.id.layoutSiPwd);
    this.layoutCouponCenter = (RelativeLayout) mView.findViewById(R.id.layoutCouponCenter);
    this.layoutAddress = (RelativeLayout) mView.findViewById(R.id.layoutAddress);
    this.layoutOrders = (RelativeLayout) mView.findViewById(R.id.layoutOrders);
    this.layoutEBag = (RelativeLayout) mView.findViewById(R.id.layoutEBag);
    this.layoutMyFavorite = (RelativeLayout) mView.findViewById(R.id.layoutMyFavorite);
    this.layoutScan = (RelativeLayout) mView.findViewById(R.id.layoutScan);
    this.layoutBaseQuery = (RelativeLayout) mView.findViewById(R.id.layoutBaseQuery);
    this.layoutMsgCenter = (RelativeLayout) mView.findViewById(R.id.layoutMsgCenter);
    this.layoutFeedback = (RelativeLayout) mView.findViewById(R.id.layoutFeedback);
    this.layoutSettings = (RelativeLayout) mView.findViewById(R.id.layoutSettings);
    this.layoutTel = (LinearLayout) mView.findViewById(R.id.layoutTel);
    this.imageViewMsgCenterBadge = (ImageView) mView.findViewById(R.id.imageViewMsgCenterBadge);
    // mActivity is set here, so any code path that uses it depends on initView having run.
    this.mActivity = getActivity();
    // A new image loader is built each time the view is created, on the app's shared Volley queue.
    queue = BaseApplication.getRequestQueue(getContext());
    imageLoader = new ImageLoader(queue, new BitmapCache());
    // Removes the ring around the avatar.
    this.imageViewName.setBorderWidth(0);
    // The progress dialog is created with the activity context.
    loadingDialog = DrugLoadingDialog.createProgrssDialog(mActivity);
  }

  @Override
  protected void initData() {
  }

  /**
   * One listener instance serves every clickable view; it tells them apart by view id.
   */
  private View.OnClickListener menuOnClickListener;
  @Override
  protected void initEvent() {
    menuOnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A fresh Intent is built per click; the branches that run inside a LoginAgent build their
        // own Intent instead.
        Intent intent = new Intent();
        // Example: tapping layoutOrders goes to the R.id.layoutOrders case, which hands a
        // LoginAgent to LoginManager.run, and that agent opens OrderManagementActivity.
        switch (v.getId()){
          case R.id.textViewName:
          case R.id.imageViewName: //用户头像
            // Name and avatar share one branch. When logged out, the tap starts the union login
            // and breaks before the account-settings intent is launched.
            if (!LoginModel.hasLogin()) {
              LoginManager.startUnionLogin(mActivity);
              break;
            }
            intent.setClass(mActivity, AccountSettingActivity.class);
            mActivity.startActivity(intent);
            break;
          // Register, login, share, settings, phone service and feedback open directly, with no
          // login check.
          case R.id.buttonRegister: //注册
            intent.setClass(mActivity, RegisterActivity.class);
            startActivity(intent);
            break;
          case R.id.buttonLogin:
            LoginManager.startUnionLogin(mActivity);
            break;
          case R.id.buttonShare:
            showShareDialog();
            break;
          case R.id.layoutAddress:
            // LoginManager.run receives an agent whose execute() opens the target screen; when
            // execute() runs is decided by LoginManager.
            LoginManager.run(mActivity, new LoginAgent() {
              @Override
              public void execute() {
                Intent intent = new Intent();
                intent.setClass(mActivity, AddressManagementActivity.class);
                startActivity(intent);
              }
            });
            break;
          case R.id.layoutFamilyMember:
            LoginManager.run(mActivity, new LoginAgent() {
              @Override
              public void execute() {
                Intent intent = new Intent();
                intent.setClass(mActivity, InsuranceManagementActivity.class);
                // isSelectMode false opens the member list for management rather than for picking
                // a member.
                intent.putExtra("isSelectMode", false);
                mActivity.startActivity(intent);
              }
            });
            break;
          // The account label only reacts when logged in; when logged out the tap does nothing.
          case R.id.textViewAccLabel:
            if (LoginModel.hasLogin()) {
              intent.setClass(mActivity, AccountSettingActivity.class);
              mActivity.startActivity(intent);
            }
            break;
          case R.id.layoutOrders:
            LoginManager.run(mActivity, new LoginAgent() {
              @Override
              public void execute() {
                Intent intent = new Intent();
                intent.setClass(mActivity, OrderManagementActivity.class);
                startActivity(intent);
              }
            });
            break;
          case R.id.layoutEBag:
            LoginManager.run(mActivity, new LoginAgent() {
              @Override
              public void execute() {
                Intent intent = new Intent();
                intent.setClass(mActivity, EBagMainActivity.class);
                startActivity(intent);
              }
            });
            break;
          case R.id.layoutSettings:
            intent.setClass(mActivity, SettingsActivity.class);
            startActivity(intent);
            break;
          case R.id.layoutTel:
            intent.setClass(mActivity, TelServiceActivity.class);
            startActivity(intent);
            break;
          case R.id.layoutSiPwd:
            LoginManager.run(mActivity, new LoginAgent() {
              @Override
              public void execute() {
                Intent intent = new Intent();
                intent.setClass(mActivity, InsurancePwdEntryActivity.class);
                startActivity(intent);
              }
            });
            break;
          case R.id.layoutFeedback:
            intent.setClass(mActivity, FeedbackActivity.class);
            startActivity(intent);
            break;
          case R.id.layoutMsgCenter:
            LoginManager.run(mActivity, new LoginAgent() {
              @Override
              public void execute() {
                Intent intent = new Intent();
                intent.setClass(mActivity, MessageCategoryListActivity.class);
                startActivity(intent);
              }
            });
            break;
          case R.id.layoutBaseQuery:
            LoginManager.run(mActivity, new LoginAgent() {
              @Override
              public void execute() {
                Intent intent = new Intent();
                intent.setClass(mActivity, SiBaseQueryActivity.class);
                startActivity(intent);
              }
            });
            break;
          case R.id.layoutMyFavorite:
            LoginManager.run(mActivity, new LoginAgent() {
              @Override
              public void execute() {
                Intent intent = new Intent();
                intent.setClass(mActivity, FavoriteActivity.class);
                mActivity.startActivity(intent);
              }
            });
            break;
          case R.id.layoutCouponCenter:
            LoginManager.run(mActivity, new LoginAgent() {
              @Override
              public void execute() {
                Intent intent = new Intent();
                intent.setClass(mActivity, CouponCenterActivity.class);
                startActivity(intent);
              }
            });
            break;
          case R.id.layoutScan:
            LoginManager.run(mActivity, new LoginAgent() {
              @Override
              public void execute() {
                Intent intent = new Intent();
                intent.setClass(mActivity, ScannerActivity.class);
                // Started through the host activity with request code 11, so the scan result is
                // delivered to the activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 11);
              }
            });
            break;
        }
      }
    };
    // Every view bound in initView that has a case in the switch gets the same listener.
    this.textViewName.setOnClickListener(menuOnClickListener);
    this.imageViewName.setOnClickListener(menuOnClickListener);
    this.textViewAccLabel.setOnClickListener(menuOnClickListener);
    this.buttonLogin.setOnClickListener(menuOnClickListener);
    this.buttonRegister.setOnClickListener(menuOnClickListener);
    this.layoutFamilyMember.setOnClickListener(menuOnClickListener);
    this.layoutSiPwd.setOnClickListener(menuOnClickListener);
    this.layoutCouponCenter.setOnClickListener(menuOnClickListener);
    this.layoutAddress.setOnClickListener(menuOnClickListener);
    this.layoutOrders.setOnClickListener(menuOnClickListener);
    this.layoutEBag.setOnClickListener(menuOnClickListener);
    this.layoutMyFavorite.setOnClickListener(menuOnClickListener);
    this.layoutScan.setOnClickListener(menuOnClickListener);
    this.layoutBaseQuery.setOnClickListener(menuOnClickListener);
    this.layoutMsgCenter.setOnClickListener(menuOnClickListener);
    this.layoutFeedback.setOnClickListener(menuOnClickListener);
    this.layoutSettings.setOnClickListener(menuOnClickListener);
    this.layoutTel.setOnClickListener(menuOnClickListener);
    this.buttonShare.setOnClickListener(menuOnClickListener);
  }

  /**
   * The header is rebuilt on every resume, so login or logout done on other screens shows up when
   * the user returns.
   */
  @Override
  public void onResume() {
    super.onResume();
    lazyLoad();
    // This cast assumes the host activity is HomeActivity; any other host would throw
    // ClassCastException. Home data reloads only for a logged-in user.
    if (LoginModel.hasLogin()) {
      ((HomeActivity)getActivity()).loadHomeDatas(false);
    }
  }

  /**
   * Public entry point for the host to force a refresh of the header from the current login state.
   */
  public void setData() {
    lazyLoad();
  }

  /**
   * Builds the header entirely from LoginModel; each call overwrites the visibility and content
   * set by the previous one.
   */
  @Override
  protected void lazyLoad() {
    // Returns early when called before onCreateView, for example through setData or onResume.
    if (this.mView == null) {
      return;
    }
    // The login state is read once, so one pass renders a consistent state even if login changes
    // meanwhile.
    boolean isLogin = LoginModel.hasLogin();
    if (isLogin) {
      // Login and register are hidden together, and only when both buttons are bound.
      if (this.buttonLogin != null && this.buttonRegister != null) {
        this.buttonLogin.setVisibility(View.GONE);
        this.buttonRegister.setVisibility(View.GONE);
      }
      if (this.textViewAccLabel != null) {
        this.textViewAccLabel.setVisibility(View.VISIBLE);
      }
      if (this.textViewName != null) {
        this.textViewName.setVisibility(View.GONE);
      }
      if (this.layoutUserInfo != null) {
        this.layoutUserInfo.setVisibility(View.VISIBLE);
        // The login account goes through StringUtil.getMaskedIdNo before display.
        this.textViewUserName.setText(StringUtil.getMaskedIdNo(LoginModel.getLoginAccount()));

        String loginName = LoginModel.getLoginName();
        // The nickname row collapses when the login name is empty, so no blank line is left.
        this.textViewNickName.setVisibility(StrUtil.isEmpty(loginName) ? View.GONE : View.VISIBLE);
        this.textViewNickName.setText(loginName);

        // Only user level l2 gets the level-1 picture; every other value, including an unread
        // level, gets level 0.
        if (LoginModel.UserLevel.l2.equals(LoginModel.readUserLevel())) {
          this.imageViewLevel.setImageResource(R.drawable.pic_user_level_1);
        }
        else {
          this.imageViewLevel.setImageResource(R.drawable.pic_user_level_0);
        }

        // The site-type label is updated only when auth extra data exists; otherwise it keeps its
        // previous text.
        if (LoginModel.readAuthExtra() != null) {
          this.textViewSiType.setText(LoginModel.readAuthExtra().getSiTypeName());
        }
      }
      if (this.imageViewName != null) {
        // The avatar is chosen from the gender derived from the account: "M" gives the male
        // picture, "F" the female one, and any other result the generic user picture.
        String gender = IdcardUtils.getGenderByIdCard(LoginModel.getLoginAccount());
        if ("M".equals(gender)) {
          this.imageViewName.setImageResource(R.drawable.pic_man);
        }
        else if ("F".equals(gender)) {
          this.imageViewName.setImageResource(R.drawable.pic_wman);
        }
        else {
          this.imageViewName.setImageResource(R.drawable.pic_user);
        }
      }

      // This row is hidden on both sides of the isQueryCard check.
      if (this.layoutBaseQuery != null) {
        ComMemberInfo memberInfo = LoginModel.Instance(getContext()).getExtInfo();
        if (memberInfo != null && memberInfo.isQueryCard()) {
          this.layoutBaseQuery.setVisibility(View.GONE); // 不再使用基础信息查询功能
        }
        else {
          this.layoutBaseQuery.setVisibility(View.GONE); //TODO 暂不使用基础信息查询功能
        }
      }
    }
    else {
      // Logging out clears the message badge, so an old count is not shown to a logged-out user.
      setMsgBadge(0);
      if (this.buttonLogin != null && this.buttonRegister != null) {
        this.buttonLogin.setVisibility(View.VISIBLE);
        this.buttonRegister.setVisibility(View.VISIBLE);
      }
      if (this.textViewAccLabel != null) {
        this.textViewAccLabel.setVisibility(View.GONE);
      }
      if (this.textViewName != null) {
        this.textViewName.setVisibility(View.VISIBLE);
        // Instead of a user name, the name field shows the "not logged in" string.
        this.textViewName.setText(R.string.accinfo_not_login);
      }
      if (this.layoutUserInfo != null) {
        this.layoutUserInfo.setVisibility(View.GONE);
      }
      if (this.imageViewName != null) {
        this.imageViewName.setImageResource(R.drawable.pic_user);
      }
      if (this.layoutBaseQuery != null) {
        this.layoutBaseQuery.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Only the sign of the count matters. Example: 3 shows the badge, while 0 or -1 hides it. The
   * call is ignored until the view exists.
   */
  public void setMsgBadge(int badgeAmount) {
    if (this.mView == null){
      return;
    }
    if (this.imageViewMsgCenterBadge == null){
      return;
    }
    if (badgeAmount > 0) {
      this.imageViewMsgCenterBadge.setVisibility(View.VISIBLE);
    } else {
      this.imageViewMsgCenterBadge.setVisibility(View.GONE);
    }
  }

  /**
   * 弹出分享对话框
   */
  private void showShareDialog() {
    // A new dialog is built on each tap, and the field is pointed at it so the background click
    // handler can dismiss it.
    dialogShare = new Dialog(getActivity(), R.style.bottomup_dialog);
    dialogShare.setCanceledOnTouchOutside(true);
    Window window = dialogShare.getWindow();
    // Full-width, content-height and bottom gravity make the dialog sit along the bottom edge of
    // the screen.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.BOTTOM;
    window.setAttributes(params);

    dialogShare.setContentView(R.layout.view_bottomup_dialog_share_now);
    // A tap on the dialog's background view closes it; touches outside the window already cancel
    // it through setCanceledOnTouchOutside.
    dialogShare.findViewById(R.id.layoutBg).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checking isShowing avoids dismissing a dialog that has already closed.
        if (dialogShare != null && dialogShare.isShowing()) {
          dialogShare.dismiss();
        }
      }
    });
    dialogShare.show();
  }
}
