/*
 * Announces a coin reward in a dialog and fills it with a banner express ad from the TT ad SDK.
 * showDialog stores the activity, builds the view, starts a five-second countdown that reveals the
 * close icon, and then requests the ad. The loaded ad renders asynchronously, and its view
 * replaces the contents of mExpressContainer. The close icon and the more-coins button both end in
 * dissDialog, which dismisses the dialog, stops the countdown and destroys the ad. When
 * Constants.SHOW_AD is false, a toast replaces the dialog, though the ad is still requested.
 */
package top.bdz.buduozhuan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dyhdyh.support.countdowntimer.CountDownTimerSupport;
import com.dyhdyh.support.countdowntimer.OnCountDownTimerListener;

import java.util.List;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.TTAdManagerHolder;

public class GoldDialog implements View.OnClickListener {
    private Dialog mDialog;
    private FrameLayout mExpressContainer;
    /**
     * Countdown created in timer(); dissDialog stops it along with the dialog.
     */
    private CountDownTimerSupport closeTimer;
    private Activity context;
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    /**
     * Time at which the render request started, used only to log how long rendering took.
     */
    private long startTime = 0;
    private boolean mHasShowDownloadActive = false;

    //显示对话框
    public GoldDialog showDialog(Activity context, GoldType type) {
        // context must be set before dialog() runs, because shake() loads its animation from it.
        this.context = context;
        mDialog = dialog(context,type);
        if(Constants.SHOW_AD){
            mDialog.show();
        }else{
            Toast.makeText(context,"金币领取成功",Toast.LENGTH_SHORT).show();
        }
        // The ad client is created after dialog(), so mExpressContainer already exists when
        // loadExpressAd clears it.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
        loadExpressAd();
        return this;
    }

    //对话框消失
    public void dissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        if(closeTimer != null){
            closeTimer.stop();
        }
        if(mTTAd != null){
            mTTAd.destroy();
        }
    }


    public Dialog dialog(Context context,GoldType type) {

        Dialog  mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setCancelable(false);
        View  v = LayoutInflater.from(context).inflate(R.layout.dialog_gold, null);
        ((TextView) (v.findViewById( R.id.gold_content_tv))).setText("获得"+type.desc+type.count+"个金币");
        ((TextView) (v.findViewById( R.id.gold_count_num_tv))).setText(type.count+"");
        // Container that later receives the rendered ad view; loadExpressAd and its callbacks
        // depend on this being set first.
        mExpressContainer = v.findViewById(R.id.express_container);
        v.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
        ImageView moreBtn = v.findViewById( R.id.more_gold_iv);
        moreBtn.setOnClickListener(this);
        shake(moreBtn);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(v);
        // The countdown starts while the dialog is being built, so it runs even when the dialog is
        // not shown.
        timer(v);
        return mDialog;
    }

    private void shake(View view) {
        ScaleAnimation shake = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.scale_dialog_more_btn);//加载动画资源文件
        view.startAnimation(shake);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views route here; the more-coins button opens the video flow with the
        // MORE_VIDEO code and then tears this dialog down.
        switch (v.getId()) {
            case R.id.dialog_close_iv:
                dissDialog();
                break;
            case R.id.more_gold_iv:
                Constants.goWatchVideo(context,GoldType.MORE_VIDEO.code);
                dissDialog();
                break;
        }
    }

    private void timer(View rootView) {
        TextView timerTv = rootView.findViewById(R.id.dialog_close_time_iv);
        // Five seconds in total with a tick each second; onTick shows the whole seconds left, e.g.
        // 3400 ms remaining displays "3".
        closeTimer = new CountDownTimerSupport(5000, 1000);
        closeTimer.reset();
        closeTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                timerTv.setText((millisUntilFinished / 1000)+"");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the number is hidden and the close icon is shown in its
                // place.
                timerTv.setVisibility(View.GONE);
                rootView.findViewById(R.id.dialog_close_iv).setVisibility(View.VISIBLE);
                Log.d("timer","finish");
            }

        });
        closeTimer.start();
    }

    private void loadExpressAd(){
        // Clears any earlier ad view before a new request.
        mExpressContainer.removeAllViews();

        // Asks for up to two banner ads 260 dp wide; only the first one returned is used.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_DIALOG_BANNER_ID) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(2) //请求广告数量
                .setExpressViewAcceptedSize(260,0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640,320)
                .build();
        //请求广告，结果在回调中返回
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On failure the container is left empty rather than keeping an older ad view.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result leaves the container as it is.
                if (ads == null || ads.size() == 0){
                    return;
                }
                mTTAd = ads.get(0);
                // Listeners are bound before render(), so the render-success callback can place
                // the view.
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });

    }

    private void bindAdListener(TTNativeExpressAd ad) {


        //设置展示监听器，监听广告的展示情况
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail:"+(System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Logs the milliseconds since the load returned, then swaps the container's
                // content for the rendered view.
                Log.e("ExpressView","render suc:"+(System.currentTimeMillis() - startTime));
                //返回view的宽高 单位 dp
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        // Passing false selects the SDK's default dislike popup; choosing a reason there empties
        // the container.
        bindDislike(ad, false);
        int interactionType = ad.getInteractionType();
        // Only download-type ads get a download listener; other ads return here.
        if (interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        //设置下载监听
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                   // The flag turns true on the first active-download report and stays true for
                   // this instance.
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
            public void onInstalled(String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }
        });
    }

    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom branch needs filter words to list; without them, no dislike dialog is
        // attached.
        if (customStyle) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null ||dislikeInfo.getFilterWords().isEmpty()){
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(context, dislikeInfo);
            // Picking any item in the custom dialog removes the ad view.
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //屏蔽广告
                    mExpressContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式

        ad.setDislikeCallback(context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Any selected reason hides the ad by clearing the container; the gold dialog
                // itself stays open.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

}
