/*
 * Shows and edits body data (gender, age, height and weight) kept in the cached USER_INFO JSON,
 * and from it shows a BMI label and a daily step target. onCreate draws the screen once from the
 * cache. Each choice made in a picker or dialog goes through saveUserInfo, which writes the cache,
 * posts the whole JSON to the server, and redraws on success or restores the old JSON on failure.
 * Gender can be changed only while unset, because initUI makes that row clickable only in the
 * unknown case.
 */
package top.bdz.buduozhuan.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.addapp.pickers.picker.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.zhl.cbdialog.CBDialogBuilder;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.DialogLoadUtils;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;

@ContentView(R.layout.activity_user_data)
public class UserDataActivity extends BaseActivity {
    @ViewInject(R.id.age_tv)
    private TextView ageTv;
    @ViewInject(R.id.bmi_tv)
    private TextView bmiTv;
    @ViewInject(R.id.gender_iv)
    private ImageView genderIv;
    @ViewInject(R.id.gender_rl)
    private RelativeLayout genderRl;
    @ViewInject(R.id.gender_tv)
    private TextView genderTv;
    @ViewInject(R.id.height_tv)
    private TextView heightTv;
    @ViewInject(R.id.target_step_tv)
    private TextView targetStepTv;
    @ViewInject(R.id.weight_tv)
    private TextView weightTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();
        initUI();
    }

    @Event(value = {R.id.back_iv, R.id.age_rl, R.id.gender_rl,R.id.height_rl,R.id.weight_rl})
    private void pageClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.age_rl:
                // The age picker offers 10 to 100 in steps of 1 and starts on 18; non-looping
                // means scrolling stops at the ends.
                NumberPicker picker = new NumberPicker(this);
                picker.setAnimationStyle(R.style.Animation_CustomPopup);
                picker.setTitleText("年龄");
                picker.setCanLoop(false);
                picker.setOffset(1);//偏移量
                picker.setRange(10, 100, 1);//数字范围
                picker.setSelectedItem(18);
                picker.setLabel("岁");
                picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int index, Number item) {
                        // The label is updated at once, without waiting for the server reply that
                        // saveUserInfo starts.
                        saveUserInfo("age",item.intValue());
                        ageTv.setText(item.intValue()+"岁");
                    }
                });
                picker.show();
                break;
            //修改性别，不可以二次修改，只能修改一次，如果不填写则可以在用户中心再次修改
            case R.id.gender_rl:
                String[] sexItems = new String[]{"男", "女"};
                // A choice maps position 0 to gender 1 and position 1 to gender 2, the same codes
                // initUI reads.
                new CBDialogBuilder(UserDataActivity.this)
                        .setTouchOutSideCancelable(false)
                        .showConfirmButton(false)
                        .setTitle("性别选择")
                        .setCancelable(true)
                        .setItems(sexItems, new CBDialogBuilder.onDialogItemClickListener() {
                            @Override
                            public void onDialogItemClick(CBDialogBuilder.DialogItemAdapter itemAdapter, Context mContext, CBDialogBuilder dialogBuilder, Dialog dialog, int position) {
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
                                saveUserInfo("gender", gender);
                            }
                        })
                        .create().show();
                // The warning appears as soon as the dialog opens, before any choice, telling the
                // user the gender cannot be changed later.
                showToast("性别填写后无法修改哦~");
                break;
            case R.id.height_rl:
                NumberPicker heightPicker = new NumberPicker(this);
                heightPicker.setAnimationStyle(R.style.Animation_CustomPopup);
                heightPicker.setTitleText("身高");
                heightPicker.setCanLoop(false);
                heightPicker.setOffset(1);//偏移量
                // With step 10 the height choices are 100, 110, … 220 cm (13 values), starting on
                // 160.
                heightPicker.setRange(100, 220, 10);//数字范围
                heightPicker.setSelectedItem(160);
                heightPicker.setLabel("cm");
                heightPicker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int index, Number item) {
                        saveUserInfo("height",item.intValue());
                        heightTv.setText(item.intValue()+"cm");
                    }
                });
                heightPicker.show();
                break;
            case R.id.weight_rl:
                NumberPicker weightPicker = new NumberPicker(this);
                weightPicker.setAnimationStyle(R.style.Animation_CustomPopup);
                weightPicker.setTitleText("体重");
                weightPicker.setCanLoop(false);
                weightPicker.setOffset(1);//偏移量
                // The weight picker offers 30 to 200 kg in steps of 1 and starts on 50.
                weightPicker.setRange(30, 200, 1);//数字范围
                weightPicker.setSelectedItem(50);
                weightPicker.setLabel("kg");
                weightPicker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int index, Number item) {
                        saveUserInfo("weight",item.intValue());
                        weightTv.setText(item.intValue()+"kg");
                    }
                });
                weightPicker.show();
                break;

        }
    }

    /**
     * The cache is written before the request so the posted "userInfo" body already holds the new
     * value; userInfoStr keeps the old JSON for rollback.
     */
    private void saveUserInfo(String key, Object object) {
        //首先保存本地
        String userInfoStr= PreferenceUtil.getString(PreferenceUtil.USER_INFO,"");
        if(TextUtils.isEmpty(userInfoStr)) return;
        JSONObject userInfo= JSONObject.parseObject(userInfoStr);
        userInfo.put(key,object);
        PreferenceUtil.putString(PreferenceUtil.USER_INFO,userInfo.toString());
        DialogLoadUtils dialogLoadUtils=new DialogLoadUtils();
        // The dialog stays open until one of the callbacks below dismisses it.
        final Dialog dialog=dialogLoadUtils.dialog(this,"用户数据保存");
        dialog.show();
        //更新服务器数据
        RequestParams requestParams=new RequestParams("https://app.api.example//bdz/api/v1/user/update-info");
        requestParams.addBodyParameter("userInfo",PreferenceUtil.getString(PreferenceUtil.USER_INFO,""));
        HttpUtil.get(UserDataActivity.this, requestParams, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                showToast("已保存用户数据");
                // The redraw re-reads the cache, so after a gender save the row is locked and BMI
                // uses the new height or weight.
                initUI();
            }

            @Override
            public void onError(int code, String message) {
                dialog.dismiss();
                // On failure the pre-edit JSON is written back so the cache matches the server
                // again.
                PreferenceUtil.putString(PreferenceUtil.USER_INFO, userInfoStr);
                super.onError(code, message);
            }
        });
    }
    private void initUI() {
        // The row is locked at the start of every redraw and unlocked only in the unknown-gender
        // branch below.
        genderRl.setClickable(false);
        String userInfo = PreferenceUtil.getString(PreferenceUtil.USER_INFO, "");
        if (!TextUtils.isEmpty(userInfo)) {
            JSONObject jsonObject = JSONObject.parseObject(userInfo);
            //身高和体重都已填写时才计算BMI
            boolean hasHeightAndWeight=true;
            //性别
            int gender = jsonObject.getIntValue("gender");
            if (gender == 1) {
                genderIv.setVisibility(View.GONE);
                genderTv.setText("男");
            } else if (gender == 2) {
                genderIv.setVisibility(View.GONE);
                genderTv.setText("女");
            } else {
                genderTv.setText("未知");
                genderRl.setClickable(true);
            }

            //年龄
            int age = jsonObject.getIntValue("age");
            // An age of 0, or a missing age, counts as not filled in and leaves the layout's
            // default text.
            if(age!=0){
                ageTv.setText(age+"岁");
            }

            //身高
            int height = jsonObject.getIntValue("height");
            if(height!=0){
                heightTv.setText(height+"cm");
            }else{
                // Height or weight of 0 counts as missing, which skips the BMI and step target
                // entirely.
                hasHeightAndWeight=false;
            }

            //体重
            int weight = jsonObject.getIntValue("weight");
            if(weight!=0){
                weightTv.setText(weight+"kg");
            }else{
                hasHeightAndWeight=false;
            }
            //根据BMI提供一般活动数据
            if(hasHeightAndWeight){
                // The value comes from UserUtil.getBMI(), not from the height and weight read
                // here; the flag only decides whether it is shown. For example, a BMI of 22.0
                // fails the test against 18.6, passes the one against 23.9, and shows "正常" with
                // 8000 steps.
                double bmi=UserUtil.getBMI();
                if(bmi<18.6){
                    bmiTv.setText(bmi+" 偏瘦");
                    targetStepTv.setText("7000步");
                }else if(bmi<23.9){
                    bmiTv.setText(bmi+" 正常");
                    targetStepTv.setText("8000步");
                }else if(bmi<27.9){
                    bmiTv.setText(bmi+" 过重");
                    targetStepTv.setText("10000步");
                }else{
                    bmiTv.setText(bmi+" 肥胖");
                    targetStepTv.setText("12000步");
                }
            }
        }

    }

}
