/*
 * Base class for the home tab fragments. xUtils builds the view and binds the annotated fields and
 * click handlers. Subclasses override the empty page-refresh and step-change hooks. It also offers
 * a login check that can open the login screen, and a short toast helper.
 */
package top.bdz.buduozhuan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.xutils.x;

import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.util.UserUtil;

/**
 * @Description: 主页各标签的基类：xUtils 注入布局、控件与点击事件
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    /**
     * 刷新页面数据，切换到此标签时调用
     */
    public void initPage() {
    }

    /**
     * 步数变化
     */
    public void updateStepCount(int prevStep, int curStep) {
    }

    /**
     * 是否已登录；未登录且 goLogin 为 true 时打开登录页
     */
    public boolean login(Context context, boolean goLogin) {
        // A user id of 0 means no one is logged in; any other value counts as logged in.
        if (UserUtil.getUserId() != 0) {
            return true;
        }
        if (goLogin) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        return false;
    }

    public void shouToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
