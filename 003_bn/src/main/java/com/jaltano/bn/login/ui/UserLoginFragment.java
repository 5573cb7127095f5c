/*
 * A login screen that lists the accounts saved in the local user store, shows the newest one, and
 * enters the game with the chosen account through the login controller. init decides which screen
 * appears: with no stored accounts, or when the phone login view is already showing, it hands off
 * to showLoginView; otherwise findViews, loadUserList and bindListeners run in that order, since
 * the later two use the views found first. currentUser, listExpanded and userAdapter are shared by
 * the click handlers, the list callbacks selete and close, and the back-key handler.
 * setLoginController must be called before onCreate, because nearly every path goes through that
 * controller.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.adpter.UserLoginAdapter;
import com.jaltano.bn.login.adpter.UserLoginListViewHolder;
import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.bn.login.manager.PhoneLoginManager;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Receives the selete and close callbacks from the list's view holders, and exposes its tag,
 * fragment and back-key handling through BnLoginBaseFragment.
 */
public final class UserLoginFragment extends BaseFragment implements UserLoginListViewHolder.UserLoginVhClickListener, BnLoginBaseFragment {
   ListView userListView;

   ImageView arrowImage;

   LoginControlle loginController;

   /**
    * Holds only 0 (collapsed) or 1 (expanded); the arrow image and the list visibility are
    * switched together with it.
    */
   int listExpanded = 0;

   /**
    * The account that the enter-game button submits. It starts as the first stored entry, and
    * selete and close replace it.
    */
   SqlDataEntity currentUser;

   private Button enterGameButton;
   private TextView accountText;
   private ImageView typeIcon;
   private TextView otherLoginText;
   private UserLoginAdapter userAdapter;
   /**
    * Replaced by the list that loadUserList reads from the store.
    */
   private List<SqlDataEntity> userList = new ArrayList();
   private RelativeLayout userLayout;

   /**
    * The arguments bundle is empty, so the controller has to be supplied through
    * setLoginController.
    */
   public static UserLoginFragment newInstance() {
      Bundle args = new Bundle();
      UserLoginFragment fragment = new UserLoginFragment();
      fragment.setArguments(args);
      return fragment;
   }

   protected final int getLayoutId() {
      return UIManager.getLayout(this.getActivity(), BnR.layout.userLogin);
   }

   /**
    * Without a controller this shows an error toast and tries to take one from the saved state
    * under "controlle", only to close it. Any exception on the way is caught and logged.
    */
   public final void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (this.loginController == null) {
         ToastUtils.show("\u767b\u5f55\u9519\u8bef");

         try {
            this.loginController = (LoginControlle)savedInstanceState.get("controlle");
            this.loginController.close();
         } catch (Throwable e) {
            BnLog.catchLog(e);
         }

      } else {
         // Prepares the controller's user entity before init builds any views.
         this.loginController.initUserSqlEntity();
      }
   }

   protected final void init() {
      super.init();
      this.userLayout = this.mContentView.findViewById(UIManager.getID(this.getActivity(), BnR.id.userLoginLayout));
      if (this.userLayout != null) {
         // The account panel starts hidden and becomes visible only in findViews, so the handoff
         // paths never show it.
         this.userLayout.setVisibility(View.GONE);
      }

      if(UserInfoService.getCount() <= 0) {
         // No stored accounts: go to the login view without closing an earlier one.
         this.showLoginView(true, false);
      } else if(PhoneLoginManager.getInstance().isLoginViewShowing()) {
         // The phone login view is already up, so it is shown again with closeOldLoginView set.
         this.showLoginView(true, true);
      } else {
         this.findViews();
         this.loadUserList();
         this.bindListeners();
      }

   }

   private void findViews() {
      this.accountText = this.mContentView.findViewById(UIManager.getID(this.getActivity(), BnR.id.userLoginAccount));
      this.arrowImage = this.mContentView.findViewById(UIManager.getID(this.getActivity(), BnR.id.userLoginArrow));
      this.typeIcon = this.mContentView.findViewById(UIManager.getID(this.getActivity(), BnR.id.userLoginTypeIcon));
      this.otherLoginText = this.mContentView.findViewById(UIManager.getID(this.getActivity(), BnR.id.userLoginOther));
      this.enterGameButton = this.mContentView.findViewById(UIManager.getID(this.getActivity(), BnR.id.userLoginButton));
      this.userListView = this.mContentView.findViewById(UIManager.getID(this.getActivity(), BnR.id.userLoginList));
      // userLayout is the view looked up in init.
      this.userLayout.setVisibility(View.VISIBLE);
   }

   private void bindListeners() {
      // The arrow and the account text run the same toggle. For example, with listExpanded 0 a
      // click shows the expanded arrow, makes the list visible and sets the flag to 1; the next
      // click reverses all three.
      this.arrowImage.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if(UserLoginFragment.this.listExpanded == 0) {
               UserLoginFragment.this.arrowImage.setImageResource(UIManager.getDrawable(UserLoginFragment.this.getActivity(), BnR.drawable.arrowExpanded));
               UserLoginFragment.this.userListView.setVisibility(View.VISIBLE);
               UserLoginFragment.this.listExpanded = 1;
            } else {
               UserLoginFragment.this.arrowImage.setImageResource(UIManager.getDrawable(UserLoginFragment.this.getActivity(), BnR.drawable.arrowCollapsed));
               UserLoginFragment.this.userListView.setVisibility(View.GONE);
               UserLoginFragment.this.listExpanded = 0;
            }

         }
      });
      this.accountText.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if(UserLoginFragment.this.listExpanded == 0) {
               UserLoginFragment.this.arrowImage.setImageResource(UIManager.getDrawable(UserLoginFragment.this.getActivity(), BnR.drawable.arrowExpanded));
               UserLoginFragment.this.userListView.setVisibility(View.VISIBLE);
               UserLoginFragment.this.listExpanded = 1;
            } else {
               UserLoginFragment.this.arrowImage.setImageResource(UIManager.getDrawable(UserLoginFragment.this.getActivity(), BnR.drawable.arrowCollapsed));
               UserLoginFragment.this.userListView.setVisibility(View.GONE);
               UserLoginFragment.this.listExpanded = 0;
            }

         }
      });
      this.otherLoginText.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // Asks for the other login screens and closes any login view already open.
            UserLoginFragment.this.showLoginView(true, true);
         }
      });
      this.enterGameButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            UserLoginFragment.this.saveCurrentLogin();
         }
      });
   }

   private void loadUserList() {
      // The first entry is logged as the newest stored username and becomes the current account.
      this.userList = UserInfoService.getUserList(-1);
      if(this.userList.size() <= 0) {
         this.showLoginView(true, false);
      } else {
         this.currentUser = this.userList.get(0);
         if(this.currentUser == null) {
            this.showLoginView(true, false);
         } else {
            BnLog.d("UserLoginFragment", "get native newest username: " + this.currentUser.username);
            // Type "1" entries are shown by phone number with the phone icon; every other type is
            // shown by username with the account icon.
            if("1".equals(this.currentUser.type)) {
               this.accountText.setText(this.currentUser.phone);
               this.typeIcon.setImageResource(UIManager.getDrawable(this.getActivity(), BnR.drawable.phoneTypeIcon));
            } else {
               this.accountText.setText(this.currentUser.username);
               this.typeIcon.setImageResource(UIManager.getDrawable(this.getActivity(), BnR.drawable.accountTypeIcon));
            }

            // The adapter gets this fragment as its click listener, which is how selete and close
            // get called back. The list is then sized to its entries.
            this.userAdapter = new UserLoginAdapter(this.getActivity(), this.userList, this.userListView);
            this.userAdapter.setClickListener(this);
            this.userListView.setAdapter(this.userAdapter);
            this.updateListHeight();
         }
      }
   }

   private void saveCurrentLogin() {
      if(this.currentUser != null) {
         this.loginController.saveLogin(this.currentUser);
      } else {
         // With no current account there is nothing to submit, so the user is sent to the login
         // view.
         BnLog.w("UserLoginFragment", "mSqlDataEntity = null , can not save login ");
         this.showLoginView(true, false);
      }

   }

   public final void selete(int position) {
      BnLog.d("UserLoginFragment", "selete username form spinner：" + position);
      // Positions at or past the adapter count are ignored; with 3 entries, position 3 does
      // nothing.
      if(this.userAdapter != null && this.userAdapter.getCount() > position) {
         if(this.userAdapter.getDatas().get(position).type.equals("1")) {
            this.accountText.setText(this.userAdapter.getDatas().get(position).phone);
            this.typeIcon.setImageResource(UIManager.getDrawable(this.getActivity(), BnR.drawable.phoneTypeIcon));
         } else {
            this.accountText.setText(this.userAdapter.getDatas().get(position).username);
            this.typeIcon.setImageResource(UIManager.getDrawable(this.getActivity(), BnR.drawable.accountTypeIcon));
         }

         // Picking an entry also collapses the list and resets the flag, matching the toggle's
         // collapsed state.
         this.arrowImage.setImageResource(UIManager.getDrawable(this.getActivity(), BnR.drawable.arrowCollapsed));
         this.userListView.setVisibility(View.GONE);
         this.listExpanded = 0;
         this.currentUser = this.userAdapter.getDatas().get(position);
      }

   }

   public final void close(int position) {
      BnLog.d("UserLoginFragment", "delete username form spinner：" + position);
      // Whether the removed entry is the current account is decided before removal: the same
      // entry, or one with the same non-empty username.
      if(this.userAdapter != null && this.userAdapter.getDatas().size() > position) {
         // The entry is read before removal, because the store delete and the current-account
         // check both need it.
         SqlDataEntity ud = this.userAdapter.getDatas().get(position);
         boolean isCurrentUser = false;
         if (ud != null && !StringUtils.isEmpty(ud.username) && this.currentUser != null && !StringUtils.isEmpty(this.currentUser.username)) {
            if (this.currentUser.username.equals(ud.username)) {
               isCurrentUser = true;
            }
         }
         if (ud != null && ud == this.currentUser) {
            isCurrentUser = true;
         }
         // Type "0" is deleted by username with kind 0 and type "1" by phone with kind 1. Any
         // other type falls back to whichever of username or phone is non-empty.
         if(ud.type.equals("0")) {
            UserInfoService.delete(this.userAdapter.getDatas().get(position).username, 0);
         } else if(ud.type.equals("1")) {
            UserInfoService.delete(this.userAdapter.getDatas().get(position).phone, 1);
         } else {
            BnLog.d("UserLoginFragment", "close item is no username or phone,the type is " + ud.type);
            if (!StringUtils.isEmpty(ud.username)) {
               UserInfoService.delete(this.userAdapter.getDatas().get(position).username, 0);
            } else if (!StringUtils.isEmpty(ud.phone)) {
               UserInfoService.delete(this.userAdapter.getDatas().get(position).phone, 1);
            } else {
               BnLog.d("UserLoginFragment", "close item is no username or phone,and can not find username and phone ");
            }
         }

         // The list is resized after removing, so its height matches the shorter list.
         this.userAdapter.removeItem(position);
         this.updateListHeight();
         if(this.userAdapter.getDatas().size() <= 0) {
            this.showLoginView(true, false);
         } else {
            // A new current account is picked only when the removed entry was the current one. For
            // example, with [a, b, c] and current b, removing position 1 makes a current; removing
            // a while c is current leaves c.
            if (isCurrentUser) {
               this.currentUser = this.userAdapter.getDatas().get(0);
               if(this.currentUser.type.equals("1")) {
                  this.accountText.setText(this.currentUser.phone);
                  this.typeIcon.setImageResource(UIManager.getDrawable(this.getActivity(), BnR.drawable.phoneTypeIcon));
               } else {
                  this.accountText.setText(this.currentUser.username);
                  this.typeIcon.setImageResource(UIManager.getDrawable(this.getActivity(), BnR.drawable.accountTypeIcon));
               }
            }
         }
      }
   }

   // Sizes the list to its items, capped at 100dp.
   private void updateListHeight() {
      try {
         if (this.userAdapter == null) {
            return;
         }
         int totalHeight = 0;

         int height;
         for (int i = 0; i < this.userAdapter.getCount(); ++i) {
            // Each item view is newly inflated and measured with an unspecified spec (0), so its
            // natural height is read.
            View listItem = this.userAdapter.getView(i, null, this.userListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
         }

         ViewGroup.LayoutParams params = this.userListView.getLayoutParams();

         // One divider sits between each pair of items. For example, 3 items of 40px with a 2px
         // divider give 120 + 2*2 = 124px, which is kept as long as 100dp converts to more than
         // 124px.
         int listHeight = totalHeight + this.userListView.getDividerHeight() * (this.userListView.getCount() - 1);
         if (listHeight > DisplayUtils.dp2px(this.getActivity(), 100.0F)) {
            height = DisplayUtils.dp2px(this.getActivity(), 100.0F);
         } else {
            height = listHeight;
         }

         params.height = height;
         this.userListView.setLayoutParams(params);
         // The adapter is set again after the height change so the list lays itself out with the
         // new height.
         this.userListView.setAdapter(this.userAdapter);
      } catch (Throwable e) {
         // Any measuring or layout error is logged, and the list keeps its previous height.
         BnLog.catchLog(e);
      }

   }

   /**
    * Must be set before the fragment is created; onCreate and showLoginView both depend on it.
    */
   public final void setLoginController(LoginControlle loginController) {
      this.loginController = loginController;
   }

   private void showDefaultLogin() {
      this.showLoginView(true, false);
   }

   /**
    * Does nothing without a controller. With init data available and one-key login allowed, the
    * phone login manager takes over and its callback decides what follows. Otherwise, the
    * phone-only setting or the manifest priority flag selects the phone login fragment. Every
    * other case, including missing init data, shows the main login fragment.
    */
   final void showLoginView(final boolean tryOneKeyLogin, final boolean closeOldLoginView) {
      if(this.loginController != null) {
         if(BnSdkData.getInstance().getInitData() != null) {
            if(tryOneKeyLogin && PhoneLoginManager.getInstance().isOneKeyLoginEnabled()) {
               PhoneLoginManager.getInstance().showLoginView(this.getActivity(),closeOldLoginView, new ICallback() {
                  public void onFinished(int code, JSONObject data) {
                     BnLog.d("UserLoginFragment", "showLoginView, data: " + data.toString());
                     // Codes 1000 and 1001 retry this method with one-key login off, which leads
                     // to the phone or main login fragment.
                     if(code != 1000 && code != 1001) {
                        if(code == 0) {
                           String token = data.optString("token");
                           // Code 0 carries a token for one-key login. On success the phone login
                           // view is closed; on failure only its loading indicator is hidden, so
                           // the user can try again.
                           UserLoginFragment.this.loginController.syOneKeyLogin(token, "", new ICallback() {
                              public void onFinished(int resultCode, JSONObject data) {
                                 if(resultCode == 0) {
                                    PhoneLoginManager.getInstance().closeLoginView();
                                 } else {
                                    PhoneLoginManager.getInstance().hideLoading();
                                 }

                              }
                           });
                        } else if(code == 2) {
                           // Code 2 reruns init, which re-evaluates the stored accounts and the
                           // state of the phone view.
                           UserLoginFragment.this.init();
                        } else {
                           // Any other code shows a failure toast that includes the callback's
                           // "msg" text.
                           ToastUtils.showMix("\u767b\u5f55\u5931\u8d25", data.optString("msg"));
                        }

                     } else {
                        UserLoginFragment.this.showLoginView(false, closeOldLoginView);
                     }
                  }
               });
               return;
            } else if("1".equals(BnSdkData.getInstance().getInitData().only_phone_login) || "true".equals(ManifestUtils.get("BN_PRIORITY_PHONE_LOGIN"))) {
               this.loginController.showFragment("user_login", "phone_login", 0);
               return;
            }
         }

         this.loginController.showFragment("user_login", "main_login", 0);
      }

   }

   public final boolean getInterceptKey(int keyCode, KeyEvent event) {
      // Back first collapses an open list and consumes the key. Otherwise it returns false so the
      // key is handled elsewhere.
      if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
         if(this.listExpanded == 1) {
            this.arrowImage.setImageResource(UIManager.getDrawable(this.getActivity(), BnR.drawable.arrowCollapsed));
            this.userListView.setVisibility(View.GONE);
            this.listExpanded = 0;
            return true;
         }
      }

      return false;
   }

   /**
    * Matches the "user_login" source tag this fragment passes to showFragment.
    */
   public final String getFragmentTag() {
      return "user_login";
   }

   public final Fragment getMyFragment() {
      return this;
   }
}
