/*
 * Shows the signed-in user's profile and earnings on the "my" tab, routes taps on its rows to
 * other screens, and shows one banner ad at the bottom. initHead reads the user JSON stored in
 * preferences and fills the nickname, invitation code, avatar, gold and money fields, or guest
 * placeholders when nothing is stored; onResume and EventBus events call it again so the values
 * stay current. The ad path goes loadExpressAd → bindAdListener/bindDislike → render, and the
 * rendered view is put into myExpressContainer. EventBus registration is tied to onStart/onStop,
 * and the ad is destroyed in onDestroyView.
 */
package top.bdz.buduozhuan.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.activity.AppDescActivity;
import top.bdz.buduozhuan.activity.GoldRecordActivity;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.MyInviteCodeActivity;
import top.bdz.buduozhuan.activity.PkActivity;
import top.bdz.buduozhuan.activity.RecordActivity;
import top.bdz.buduozhuan.activity.SetActivity;
import top.bdz.buduozhuan.activity.UserCenterActivity;
import top.bdz.buduozhuan.activity.UserDataActivity;
import top.bdz.buduozhuan.activity.WithdrawActivity;
import top.bdz.buduozhuan.dialog.DislikeDialog;
import top.bdz.buduozhuan.dialog.ShareDialog;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.DensityUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.TTAdManagerHolder;

/**
 * Fragment whose layout and view fields are injected by xUtils from the annotations; the fields
 * are only usable after super.onCreateView has run.
 */
@ContentView(R.layout.fragment_my)
public class MyFragment extends BaseFragment {
    @ViewInject(R.id.head_ii)
    private CircleImageView headIi;
    @ViewInject(R.id.login_tip_tv)
    private TextView loginTipTv;
    @ViewInject(R.id.invitation_tv)
    private TextView invitationTv;
    @ViewInject(R.id.copy_tv)
    private TextView copyTv;
    @ViewInject(R.id.nike_tv)
    private TextView nikeTv;
    @ViewInject(R.id.gold_count_ll)
    private LinearLayout goldCountLl;
    @ViewInject(R.id.gold_count_tv)
    private TextView goldCountTv;
    @ViewInject(R.id.money_tv)
    private TextView moneyTv;

    /**
     * Created in onViewCreated and used only by loadExpressAd, so it must exist before any ad
     * request.
     */
    private TTAdNative mTTAdNative;
    /**
     * First ad from the last successful load; kept so onDestroyView can destroy it.
     */
    private TTNativeExpressAd mTTAd;

    @ViewInject(R.id.my_express_container)
    private FrameLayout myExpressContainer;

    @ViewInject(R.id.share_person_rl)
    private RelativeLayout sharePersonRl;

    /**
     * Built once per fragment instance and reused for every share tap; closed in onDestroyView.
     */
    private ShareDialog shareDialog = new ShareDialog();

    /**
     * Stays null until onCreateView returns; initHead uses it to tell whether the injected views
     * exist yet.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before loadExpressAd, which calls loadBannerExpressAd on this instance.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getActivity());
        if (Constants.SHOW_AD) {

            loadExpressAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so changes made on other screens, such as login, logout or a
        // withdrawal, show when the user comes back.
        initHead();

        if (!Constants.SHOW_AD) {
            sharePersonRl.setVisibility(View.GONE);
        }
    }

    /**
     * Public so events and callers can refresh the header; it rewrites every field in both
     * branches, so calling it repeatedly is harmless.
     */
    public void initHead() {
        // Events can arrive before the view is built; the injected views would still be null then.
        if (rootView == null) {
            return;
        }
        // Reset first so a gender other than 1 or 2, or a failed avatar download, leaves the male
        // default rather than an older image.
        headIi.setImageResource(R.drawable.default_head_male);
        String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (!TextUtils.isEmpty(userInfoStr)) {
            invitationTv.setVisibility(View.VISIBLE);
            copyTv.setVisibility(View.VISIBLE);
            loginTipTv.setText("邀请码:");
            JSONObject json = JSONObject.parseObject(userInfoStr);
            // getIntValue returns 0 for a missing key, so absent gender or gold fields count as 0
            // rather than throwing.
            int gender = json.getIntValue("gender");
            String nikeStr = json.getString("nike");
            nikeTv.setText(nikeStr);
            String code = json.getString("invitationCode");
            invitationTv.setText(code);

            String imageUrlStr = json.getString("portrait");
            if (!TextUtils.isEmpty(imageUrlStr)) {

                // Loads asynchronously; the default avatar stays until onSuccess swaps in the
                // downloaded drawable, and errors or cancels leave it unchanged.
                x.image().loadDrawable(imageUrlStr, ImageOptions.DEFAULT, new Callback.CommonCallback<Drawable>() {

                    @Override
                    public void onSuccess(Drawable result) {
                        headIi.setImageDrawable(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else if (gender == 1) {
                headIi.setImageResource(R.drawable.default_head_male);
            } else if (gender == 2) {
                headIi.setImageResource(R.drawable.default_head_female);
            }

            // Spendable gold is total earned minus gold already withdrawn, e.g. gold 12345 and
            // goldWithdraw 2000 give 10345.
            int availableGold = json.getIntValue("gold") - json.getIntValue("goldWithdraw");
            goldCountTv.setText(availableGold + "");
            // 1000 gold make one unit of money, truncated to two decimals: 10345 / 1000 = 10.345,
            // rounded down to 10.34. Rounding down means the amount shown never exceeds what the
            // gold covers.
            double money = new BigDecimal(availableGold).divide(new BigDecimal(1000), 2, BigDecimal.ROUND_DOWN).doubleValue();
            moneyTv.setText(money + "");

        } else {
            // Guest state: hides the invitation code and copy button and shows zero balances,
            // matching what a fresh install with no stored user would show.
            invitationTv.setVisibility(View.GONE);
            copyTv.setVisibility(View.GONE);
            loginTipTv.setText("点击登录");
            nikeTv.setText("游客");
            goldCountTv.setText("0");
            moneyTv.setText("0.00");
        }
    }

    /**
     * xUtils calls this for each listed view id; an id added here also needs a case below, or the
     * tap does nothing.
     */
    @Event({R.id.login_rl, R.id.how_get_money_rl, R.id.record_rl, R.id.money_ll
            , R.id.user_data_rl, R.id.good_rl, R.id.pk_rl
            , R.id.set_rl, R.id.user_center_rl, R.id.copy_tv
            , R.id.gold_count_ll, R.id.share_person_rl, R.id.my_invite_person_tv})
    private void pageClick(View v) {
        switch (v.getId()) {
            case R.id.login_rl:
            case R.id.user_center_rl:
                // A stored user string means logged in, so the same row leads to the login screen
                // for guests and to the user centre otherwise.
                String userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
                if (TextUtils.isEmpty(userInfoStr)) {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserCenterActivity.class));
                }
                break;
            case R.id.how_get_money_rl:
                startActivity(new Intent(getActivity(), AppDescActivity.class));
                break;
            case R.id.record_rl:
                getActivity().startActivity(new Intent(getActivity(), RecordActivity.class));
                break;
            case R.id.money_ll:
                getActivity().startActivity(new Intent(getActivity(), WithdrawActivity.class));
                break;
            case R.id.user_data_rl:
                userInfoStr = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
                if (TextUtils.isEmpty(userInfoStr)) {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserDataActivity.class));
                }
                break;
            case R.id.good_rl:
                try {
                    // The market: URI asks an installed app store to open this app's page; if no
                    // activity handles it, startActivity throws and the toast tells the user to
                    // search by hand.
                    String str = "market://details?id=" + getActivity().getPackageName();
                    Intent localIntent = new Intent(Intent.ACTION_VIEW);
                    localIntent.setData(Uri.parse(str));
                    getActivity().startActivity(localIntent);
                } catch (Exception e) {
                    shouToast("打开应用市场失败,请收到打开并搜索本应用");
                }
                break;
            case R.id.pk_rl:
                startActivity(new Intent(getActivity(), PkActivity.class));
                break;
            case R.id.set_rl:
                getActivity().startActivity(new Intent(getActivity(), SetActivity.class));
                break;
            case R.id.copy_tv:
                String userInfoStr1 = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
                // Reads the invitation code again from preferences instead of the text view, so
                // the copied value is the stored one.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData mClipData = ClipData.newPlainText("Label", JSONObject.parseObject(userInfoStr1).getString("invitationCode"));
                cm.setPrimaryClip(mClipData);
                shouToast("邀请码已复制到剪切板");
                break;
            case R.id.gold_count_ll:
                startActivity(new Intent(getActivity(), GoldRecordActivity.class));
                break;
            case R.id.share_person_rl:
                shareDialog.showDialog(getContext());
                break;
            case R.id.my_invite_person_tv:
                startActivity(new Intent(getActivity(), MyInviteCodeActivity.class));
                break;
        }
    }

    /**
     * Sticky with MAIN thread mode: the most recent posted event is delivered when the fragment
     * registers in onStart, and handlers may touch views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getType()) {
            case UPDATE_GOLD_COUNT:
                initHead();
                break;
            case INIT:
                initHead();
                break;
            case PERMISSION_NO_AUTH:
                // When permission is not granted the ad area is hidden.
                myExpressContainer.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Time the render was requested; the render callbacks subtract it to log how long rendering
     * took in milliseconds.
     */
    private long startTime = 0;

    /**
     * Requests one banner ad for the configured slot and renders it once it arrives; the view is
     * attached in onRenderSuccess.
     */
    private void loadExpressAd() {
        DensityUtil densityUtil = new DensityUtil(getActivity());
        // The accepted width is the full screen width converted from pixels to dp, since the SDK
        // size parameters are in dp.
        float expressViewWidth = densityUtil.px2dip(densityUtil.getScreenWidth());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_HOME_BOTTOM_BANNER_ID) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(expressViewWidth, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)  //这个参数设置即可，不影响模板广告的size
                .build();

        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result means no ad to show; the container simply stays empty.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                // Listeners are bound before render() so the render callbacks are in place when it
                // finishes.
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                //返回view的宽高 单位 dp
                myExpressContainer.removeView(view);
                myExpressContainer.addView(view);
            }
        });

        //dislike设置
        bindDislike(ad, false);
        // Only download-type ads get a download listener; other interaction types return here.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Set once on the first progress callback and left true after that.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    private boolean mHasShowDownloadActive = false;

    /**
     * With customStyle true it uses the app's own DislikeDialog and gives up silently when the ad
     * has no filter words; with false it uses the SDK's default dislike popup.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(getContext(), dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Once the user picks a dislike reason the ad view is cleared from the container.
                myExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events are handled only while the
        // fragment is started; sticky ones posted meanwhile are delivered on the next start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog and ad are released with the view, since both are tied to this screen.
        shareDialog.dissDialog();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }
}
