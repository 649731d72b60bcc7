/*
 * Shows the user's step record. On creation a progress circle and a counter animate from zero to
 * the steps for day offset 0 and that count's share of the target goal. A bar chart is then filled
 * with step counts and "MM-dd" labels for fifteen days, counting back from that day. Step and goal
 * values come from UserUtil, and labels come from DateUtil. The back icon finishes the screen.
 */
package top.bdz.buduozhuan.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.liulishuo.magicprogresswidget.MagicProgressCircle;
import com.lixs.charts.BarChart.DragInerfaces;
import com.lixs.charts.BarChart.LBarChartView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.util.DateUtil;
import top.bdz.buduozhuan.util.UserUtil;
import top.bdz.buduozhuan.widget.AnimTextView;

// 历史记录界面
@ContentView(R.layout.activity_record)
public class RecordActivity extends BaseActivity {

    @ViewInject(R.id.step_circle)
    private MagicProgressCircle stepCircle;
    @ViewInject(R.id.step_count_tv)
    private AnimTextView stepCountTv;
    @ViewInject(R.id.line_lcv)
    private LBarChartView lineLcv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        setWihteWindowColor();
    }

    @Event(R.id.back_iv)
    private void pageClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    // 初始UI
    private void initUI() {
        // 动画效果
        AnimatorSet animatorSet = new AnimatorSet();
        // 步数
        int mStepCount = UserUtil.getSteps(0);
        // 完成度
        float percent = (float) (mStepCount * 1.0 / UserUtil.getTargetStep());
        // Multiplying by 1.0 forces floating-point division. For example, 5000 steps with a target
        // of 10000 gives 0.5 rather than an integer 0. ObjectAnimator drives the "percent" and
        // "progress" properties through setters of those names on the target views, so renaming
        // those setters stops the animation.
        animatorSet.playTogether(
                // 属性动画效果里的中第一个参数就是要去变化的目标对象
                ObjectAnimator.ofFloat(stepCircle, "percent", 0f, percent),
                ObjectAnimator.ofInt(stepCountTv, "progress", 0, mStepCount)
        );
        // 设置动画执行时间
        animatorSet.setDuration(600);
        // 动画的渐变方式
        animatorSet.setInterpolator(new AccelerateInterpolator());
        // 开始执行
        animatorSet.start();

        // 近15天的步数，从今天往前
        List<Double> stepList = new ArrayList<>();
        List<String> dateList = new ArrayList<>();
        // i takes the values 0, -1, … -14, giving fifteen entries with day offset 0 first. Both
        // lists are filled in the same step, so stepList[k] and dateList[k] always describe the
        // same day. For example, i = -1 adds the steps and the "MM-dd" label for the previous day.
        for (int i = 0; i > -15; i-- ) {
            double steps = UserUtil.getSteps(i);
            stepList.add(steps);
            dateList.add(DateUtil.getSpecifyDate(DateUtil.getPreviousOrNextDaysOfNow(i), "MM-dd"));
        }
        lineLcv.setDatas(stepList, dateList, true);
        lineLcv.setDragInerfaces(new DragInerfaces() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // Only the end of a drag gives feedback. onStart is left empty.
                showToast("这里展示近15天的数据");
            }
        });
    }
}
