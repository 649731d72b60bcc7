/*
 * Shows the signed-in user's profile from the JSON string cached under PreferenceUtil.USER_INFO,
 * and lets the user set gender once and bind a WeChat account. onResume redraws the screen from
 * that cache each time and then calls checkWxLogin, which sends a bind request only if a WeChat
 * user record is in preferences and this screen itself started the authorization. Every server
 * change goes through HttpUtil.get, writes into the same cached USER_INFO string, and then calls
 * initUI so the screen re-reads it. With no cached user, initUI opens LoginActivity and closes
 * this screen.
 */
package top.bdz.buduozhuan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhl.cbdialog.CBDialogBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.DialogLoadUtils;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.DateUtil;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.PreferenceUtil;

@ContentView(R.layout.activity_user_center)
public class UserCenterActivity extends BaseActivity {
    @ViewInject(R.id.gender_iv)
    private ImageView genderIv;
    @ViewInject(R.id.gender_tv)
    private TextView genderTv;
    @ViewInject(R.id.head_ii)
    private CircleImageView headIi;
    @ViewInject(R.id.tel_no_iv)
    private ImageView telNoIv;
    @ViewInject(R.id.user_wx_rl)
    private RelativeLayout userWxRl;
    @ViewInject(R.id.weichat_no_iv)
    private ImageView wechatNoIv;
    @ViewInject(R.id.user_tel_rl)
    private RelativeLayout userTelRl;
    @ViewInject(R.id.tel_tv)
    private TextView telTv;

    private int IMAGE_PICKER = 23432;
    private final int MSG_UPLOAD_HEAD_SUCCESS = 99;
    /**
     * True only when the cached gender is neither 1 nor 2; pageClick opens the gender dialog only
     * while this is true, so a saved gender cannot be picked again here.
     */
    private boolean isSetGender = false;
    DialogLoadUtils dialogLoadUtils=new DialogLoadUtils();
    private IWXAPI api;
    /**
     * Set to true only when this screen sends a WeChat auth request; checkWxLogin sends the bind
     * call only while it is true, so a stored WeChat record on its own does not start a bind.
     */
    private boolean bindWx=false;
    @ViewInject(R.id.invitation_tv)
    private TextView invitationTv;
    @ViewInject(R.id.join_time_tv)
    private TextView joinTimeTv;
    @ViewInject(R.id.nike_tv)
    private TextView nikeTv;
    @ViewInject(R.id.weichat_tv)
    private TextView wechatTv;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();

        // The app is registered with the WeChat SDK once per activity, before pageClick can call
        // api.sendReq.
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, true);
        api.registerApp(Constants.WX_APPID);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls run on every resume: the profile is redrawn from the cache, and the WeChat
        // auth result is picked up when the user returns from the WeChat app.
        initUI();
        checkWxLogin();
    }

    /**
     * 初始化UI元素数据（登陆后需要做的一件事就是更新UI数据）
     */
    private void initUI() {
        // The male default is set first, so the avatar has a picture while the async portrait load
        // runs or after it fails; the gender branch below may replace it.
        headIi.setImageResource(R.drawable.default_head_male);
        String userInfo = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (!TextUtils.isEmpty(userInfo)) {
            JSONObject jsonObject = JSONObject.parseObject(userInfo);
            //设置用户头像
            int gender = jsonObject.getIntValue("gender");
            String portrait = jsonObject.getString("portrait");
            if (!TextUtils.isEmpty(portrait)) {
                // The load is asynchronous and only onSuccess changes the view; on error or cancel
                // the default avatar set above stays.
                x.image().loadDrawable(portrait, ImageOptions.DEFAULT, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable drawable) {
                        headIi.setImageDrawable(drawable);
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                if (gender == 1) {
                    headIi.setImageResource(R.drawable.default_head_male);
                } else if (gender == 2) {
                    headIi.setImageResource(R.drawable.default_head_female);
                }
            }

            //昵称
            String nike=jsonObject.getString("nike");
            nikeTv.setText(nike);


            //性别
            if (gender == 1) {
                // Genders 1 and 2 count as already set: the arrow is hidden and isSetGender blocks
                // the dialog.
                isSetGender = false;
                genderIv.setVisibility(View.GONE);
                genderTv.setText("男");
            } else if (gender == 2) {
                isSetGender = false;
                genderIv.setVisibility(View.GONE);
                genderTv.setText("女");
            } else {
                isSetGender = true;
                genderTv.setText("未知");
            }
            //设置邀请码
            String invitationCode=jsonObject.getString("invitationCode");
            invitationTv.setText(invitationCode);

            //设置手机号码，如果为null则未绑定，绑定后禁用此按钮
            String tel=jsonObject.getString("tel");
            // Both an empty value and the literal text "null" count as unbound. For example, tel
            // "null" shows "未绑定" and leaves the row clickable.
            if(!TextUtils.isEmpty(tel)&&!"null".equalsIgnoreCase(tel)){
                telTv.setText(tel);
                telNoIv.setVisibility(View.GONE);
                userTelRl.setClickable(false);
            }else{
                telTv.setText("未绑定");
            }

            //设置微信绑定状态，绑定后禁用此按钮
            boolean wxBind=jsonObject.getBooleanValue("wxBind");
            if(!wxBind){
                wechatTv.setText("未绑定");
            }else{
                wechatTv.setText("已绑定");
                wechatNoIv.setVisibility(View.GONE);
                userWxRl.setClickable(false);
            }
            //注册时间
            Date createdTime=jsonObject.getDate("createdTime");
            String formateDate=DateUtil.getSpecifyDate(createdTime,"yyyy-MM-dd");
            joinTimeTv.setText(formateDate);

        }else{
            // No cached user means nobody is signed in, so the screen hands over to login and
            // removes itself from the back stack.
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }
    }

    /**
     * xUtils routes clicks on these view ids to this method; an id with no case below does
     * nothing.
     */
    @Event(value = {R.id.back_iv, R.id.head_rl, R.id.gender_rl, R.id.user_wx_rl,R.id.user_tel_rl})
    private void pageClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            //修改头像,头像暂不可以修改
            case R.id.head_rl:
                showToast("亲，头像暂不可以修改~");
                break;
            //修改性别，不可以二次修改，只能修改一次，如果不填写则可以在用户中心再次修改
            case R.id.gender_rl:
                if (!isSetGender) return;
                String[] sexItems = new String[]{"男", "女"};
                new CBDialogBuilder(UserCenterActivity.this)
                        .setTouchOutSideCancelable(false)
                        .showConfirmButton(false)
                        .setTitle("性别选择")
                        .setCancelable(true)
                        .setItems(sexItems, new CBDialogBuilder.onDialogItemClickListener() {
                            @Override
                            public void onDialogItemClick(CBDialogBuilder.DialogItemAdapter itemAdapter, Context mContext, CBDialogBuilder dialogBuilder, Dialog dialog, int position) {
                                // List position 0 ("男") maps to gender 1 and position 1 ("女") to
                                // gender 2; the value is saved through saveUserData, which also
                                // posts it to the server.
                                int gender = 0;
                                switch (position) {
                                    case 0:
                                        gender = 1;
                                        break;
                                    case 1:
                                        gender = 2;
                                        break;
                                }
                                dialog.dismiss();
                                saveUserData("gender", gender);
                            }
                        })
                        .create().show();
                break;
            case R.id.user_wx_rl:
                // The loading dialog is opened before branching, so every path must close it: the
                // not-installed branch, the userCenterBindWx callbacks, or the checkWxLogin
                // callbacks after WeChat returns.
                dialogLoadUtils.showDialog(this,"微信绑定中");
                String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
                JSONObject jsonObject = JSON.parseObject(userInfoStr);
                int regType=jsonObject.getIntValue("regType");
                //判断是不是微信登录
                if(regType==2){
                    userCenterBindWx();
                }else{
                    if (isWeChatAppInstalled(this)) {
                        bindWx=true;
                        // The auth result comes back outside this class; setting bindWx first lets
                        // checkWxLogin in the next onResume finish the bind.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        api.sendReq(req);
                    } else {
                        dialogLoadUtils.dissDialog();
                        showToast("你未安装微信，不能使用微信登录");
                    }
                }
                break;
        }
    }

    /**
     * 判断是否安装微信应用
     */
    public boolean isWeChatAppInstalled(Context myActivity) {
        // The SDK check is tried first; as a fallback, the installed package list is scanned for
        // "com.tencent.mm", ignoring case.
        if (api.isWXAppInstalled()) {
            return true;
        } else {
            final PackageManager packageManager = myActivity.getPackageManager();// 获取packagemanager
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    final String thisName = pinfo.get(i).packageName;
                    if (thisName.equalsIgnoreCase("com.tencent.mm")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Sends the stored WeChat info and the cached phone number. On success the whole server
     * response replaces USER_INFO before userCenterBindWx reads "id" from it, so the response must
     * be the user JSON.
     */
    private void checkWxLogin() {
        String wx_user_info = PreferenceUtil.getString(PreferenceUtil.WX_USER_INFO, "");
        if (!TextUtils.isEmpty(wx_user_info)) {
            if (bindWx) {
                String bdz_user_info = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
                RequestParams requestParams = new RequestParams("https://app.api.example//bdz/api/v1/user/bind-wx");
                requestParams.addBodyParameter("wxInfo", wx_user_info);
                requestParams.addBodyParameter("tel", JSONObject.parseObject(bdz_user_info).get("tel"));
                HttpUtil.get(UserCenterActivity.this, requestParams, new HttpListener() {
                    @Override
                    public void onSuccess(String result) {
                        PreferenceUtil.putString(PreferenceUtil.USER_INFO, result);
                        userCenterBindWx();
                    }
                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        dialogLoadUtils.dissDialog();
                    }
                });
            }

        }
    }

//    绑定成功后更新数据
    private void userCenterBindWx() {
        // The user id is taken from the cache at call time, which for the checkWxLogin path is the
        // response it just stored.
        String bdz_user_info = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        RequestParams requestParams = new RequestParams("https://app.api.example//bdz/api/v1/user/wx-bind-user-center");
        requestParams.addBodyParameter("userId", JSONObject.parseObject(bdz_user_info).get("id"));
        HttpUtil.get(UserCenterActivity.this, requestParams, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                String bdz_user_info = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
                JSONObject jsonObject = JSON.parseObject(bdz_user_info);
                // The local cache is marked as bound instead of being parsed from the response;
                // initUI then shows "已绑定" and locks the WeChat row.
                jsonObject.put("wxBind",true);

                PreferenceUtil.putString(PreferenceUtil.USER_INFO, jsonObject.toJSONString());
                //更新数据
                initUI();
                   dialogLoadUtils.dissDialog();
                showToast("绑定成功");
            }
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                dialogLoadUtils.dissDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that may still be open, since a bind can still be pending when
        // the activity is destroyed.
        dialogLoadUtils.dissDialog();
    }

    /**
     * 保存用户数据
     */
    private void saveUserData(String key, Object value) {
        // The cache is updated before the request because the request body is the whole cached
        // JSON with the new value in it. The old string is kept so onError can restore it.
        String user_info = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (TextUtils.isEmpty(user_info)) return;
        JSONObject jsonObject = JSONObject.parseObject(user_info);
        // For example, key "gender" and value 2 put "gender":2 into the cached JSON, replacing any
        // earlier value.
        jsonObject.put(key, value);
        PreferenceUtil.putString(PreferenceUtil.USER_INFO, jsonObject.toString());
        // This is a local helper separate from the field, used only for this save dialog.
        DialogLoadUtils dialogLoadUtils = new DialogLoadUtils();
        final Dialog dialog = dialogLoadUtils.dialog(this, "用户数据保存");
        dialog.show();
        RequestParams requestParams = new RequestParams("https://app.api.example//bdz/api/v1/user/update-info");
        requestParams.addBodyParameter("userInfo", PreferenceUtil.getString(PreferenceUtil.USER_INFO, ""));
        HttpUtil.get(UserCenterActivity.this, requestParams, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                showToast("已保存用户数据");
                // Redrawing from the cache applies the new value; after a gender save, isSetGender
                // becomes false and the row locks.
                initUI();
            }

            @Override
            public void onError(int code, String message) {
                dialog.dismiss();
                // A failed request puts the pre-edit JSON back, so the cache matches the server
                // again.
                PreferenceUtil.putString(PreferenceUtil.USER_INFO, user_info);
                super.onError(code, message);
            }
        });

    }

    /**
     * Multiplies by screen density and adds 0.5 to round before truncating. For example, 15dp at
     * density 1.5 gives 22.5 + 0.5 = 23px. If the density cannot be read, the dp value is returned
     * unchanged.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = 0;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }
        return (int) (dpValue * scale + 0.5f);
    }


}
