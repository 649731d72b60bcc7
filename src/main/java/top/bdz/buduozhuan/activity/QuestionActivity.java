/*
 * Shows a help page of eight questions with answers that can be opened and closed. xUtils injects
 * the layout and the eight answer TextViews, and routes clicks on the back icon and all eight
 * question views to one handler. Each question click flips only its own answer between visible and
 * gone, so several answers can be open at the same time. The back icon finishes the activity.
 */
package top.bdz.buduozhuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;

// 问题界面
@ContentView(R.layout.activity_question)
public class QuestionActivity extends BaseActivity {

    @ViewInject(R.id.answer1_tv)
    private TextView answer1Tv;
    @ViewInject(R.id.answer2_tv)
    private TextView answer2Tv;
    @ViewInject(R.id.answer3_tv)
    private TextView answer3Tv;
    @ViewInject(R.id.answer4_tv)
    private TextView answer4Tv;
    @ViewInject(R.id.answer5_tv)
    private TextView answer5Tv;
    @ViewInject(R.id.answer6_tv)
    private TextView answer6Tv;
    @ViewInject(R.id.answer7_tv)
    private TextView answer7Tv;
    @ViewInject(R.id.answer8_tv)
    private TextView answer8Tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();
    }


    // 点击问题展开或收起答案
    @Event({R.id.back_iv, R.id.question1_tv, R.id.question2_tv, R.id.question3_tv,
            R.id.question4_tv, R.id.question5_tv, R.id.question6_tv, R.id.question7_tv, R.id.question8_tv})
    private void pageClick(View view) {
        // Only ids listed in the @Event annotation reach this switch, so the default branch is
        // never taken by the shown wiring.
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.question1_tv:
                // Any state other than VISIBLE, GONE or INVISIBLE, counts as closed, so the next
                // click shows the answer. Example: a GONE answer becomes VISIBLE on the first tap
                // and GONE again on the second.
                if (answer1Tv.getVisibility() == View.VISIBLE)
                    answer1Tv.setVisibility(View.GONE);
                else
                    answer1Tv.setVisibility(View.VISIBLE);
                break;
            case R.id.question2_tv:
                if (answer2Tv.getVisibility() == View.VISIBLE)
                    answer2Tv.setVisibility(View.GONE);
                else
                    answer2Tv.setVisibility(View.VISIBLE);
                break;
            case R.id.question3_tv:
                if (answer3Tv.getVisibility() == View.VISIBLE)
                    answer3Tv.setVisibility(View.GONE);
                else
                    answer3Tv.setVisibility(View.VISIBLE);
                break;
            case R.id.question4_tv:
                if (answer4Tv.getVisibility() == View.VISIBLE)
                    answer4Tv.setVisibility(View.GONE);
                else
                    answer4Tv.setVisibility(View.VISIBLE);
                break;
            case R.id.question5_tv:
                if (answer5Tv.getVisibility() == View.VISIBLE)
                    answer5Tv.setVisibility(View.GONE);
                else
                    answer5Tv.setVisibility(View.VISIBLE);
                break;
            case R.id.question6_tv:
                if (answer6Tv.getVisibility() == View.VISIBLE)
                    answer6Tv.setVisibility(View.GONE);
                else
                    answer6Tv.setVisibility(View.VISIBLE);
                break;
            case R.id.question7_tv:
                if (answer7Tv.getVisibility() == View.VISIBLE)
                    answer7Tv.setVisibility(View.GONE);
                else
                    answer7Tv.setVisibility(View.VISIBLE);
                break;
            case R.id.question8_tv:
                if (answer8Tv.getVisibility() == View.VISIBLE)
                    answer8Tv.setVisibility(View.GONE);
                else
                    answer8Tv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
