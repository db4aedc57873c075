package com.mimera.scale.cn.ui.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.FeedBack;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.UnitUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Page 0 of the main screen: profile 0's latest weight, its change from the previous one, and the
 * feedback message with its animation, on a colour that tells whether a weight was measured.
 */
public class MainFragment extends Fragment {
    /**
     * Feedback animations live in assets as "<name>/<name>.json"; one without its own asset plays
     * this default set.
     */
    private static final String DEFAULT_FEEDBACK = "images";

    private StatusBarListener mStatusBarListener;
    private loadingBarDismiss mLoadingBarDismiss;

    private View mView;
    private RelativeLayout rl_main;
    private LottieAnimationView mLottieAnimationView;
    private TextView tv_name;
    private TextView tv_now_weight;
    private TextView tv_now_unit;
    private TextView tv_plus;
    private TextView tv_change_weight;
    private TextView tv_result;

    private int mBackgroundColor;

    public interface StatusBarListener {
        void onStatusBarListener(int value);
    }

    public interface loadingBarDismiss {
        void onLoadingBarDismissListener();
    }

    /**
     * The main page TOIData holds, the one on screen once the pager has made it.
     */
    public static MainFragment getInstance() {
        // This returns whichever MainFragment attached last, or whatever TOIData holds before any
        // has attached.
        return TOIData.getMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here, before the view exists, means getInstance can return a page whose
        // reloadPage still returns early.
        TOIData.setMainFragment(this);
        // The host activity must implement both listeners, or the casts throw.
        mStatusBarListener = (StatusBarListener) context;
        mLoadingBarDismiss = (loadingBarDismiss) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main, container, false);
        rl_main = mView.findViewById(R.id.rl_main);
        mLottieAnimationView = mView.findViewById(R.id.lottieAnimationView);
        tv_name = mView.findViewById(R.id.tv_name);
        tv_now_weight = mView.findViewById(R.id.tv_now_weight);
        tv_now_unit = mView.findViewById(R.id.tv_now_unit);
        tv_plus = mView.findViewById(R.id.tv_plus);
        tv_change_weight = mView.findViewById(R.id.tv_change_weight);
        tv_result = mView.findViewById(R.id.tv_result);

        mLottieAnimationView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each tap replays the animation from the start.
                mLottieAnimationView.playAnimation();
            }
        });

        // mView is set just above; reloadPage does nothing while it is null.
        reloadPage(true);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Other views stay referenced, but reloadPage and reSetUnit skip while this is null.
        mView = null;
    }

    /**
     * Reads profile 0 again and redraws the page; with isAnimation the feedback animation plays
     * from the start.
     */
    public void reloadPage(boolean isAnimation) {
        // With no profiles the page keeps its last state and the loading bar is not dismissed.
        if (mView == null || TOIData.getInstance().getProfileList().size() == 0) {
            return;
        }
        UserProfiles profile = TOIData.getInstance().getProfileList().get(0);
        tv_name.setText(profile.name);
        setWeightText(profile);

        FeedBack feedback = profile.feedback;
        tv_result.setText(feedback != null ? feedback.message : "");
        // TOIData keeps the name first; the view then reads the folder and name back from TOIData.
        TOIData.getInstance().setFeedBackName(getFeedBackName(feedback));
        mLottieAnimationView.setImageAssetsFolder(TOIData.getInstance().getFeedBackFolder());
        mLottieAnimationView.setAnimation(TOIData.getInstance().getFeedBackName());
        if (isAnimation) {
            mLottieAnimationView.playAnimation();
        }

        // Blue once a weight is measured, orange before the first one.
        int colorRes = profile.currentWeight != null ? R.color.c_5586d3 : R.color.c_faaa1e;
        mBackgroundColor = ContextCompat.getColor(getContext(), colorRes);
        rl_main.setBackgroundColor(mBackgroundColor);
        // The listener gets the colour resource id, while getBackgroundColor returns the resolved
        // colour.
        mStatusBarListener.onStatusBarListener(colorRes);

        // Every completed reload dismisses the loading bar.
        mLoadingBarDismiss.onLoadingBarDismissListener();
    }

    /**
     * The current weight and, the sign apart, its change from the previous weight, in the user's
     * unit.
     */
    private void setWeightText(UserProfiles profile) {
        tv_now_unit.setText(TOIData.getInstance().WeightUnit);
        if (profile.currentWeight == null) {
            tv_now_weight.setText("-");
            tv_plus.setText("");
            tv_change_weight.setText("");
            return;
        }
        tv_now_weight.setText(UnitUtil.convertWeight(getContext(), profile.currentWeight.weight));
        if (profile.preWeight != null) {
            // Same format as the history rows. Rounding to one decimal happens before unit
            // conversion, and the sign goes in tv_plus.
            String stringWeight = String.format(Locale.US, "%.1f", profile.currentWeight.weight - profile.preWeight.weight);
            tv_plus.setText(stringWeight.startsWith("-") ? "-" : "+");
            tv_change_weight.setText(UnitUtil.convertWeight(getContext(), stringWeight.replace("-", "")) + " " + TOIData.getInstance().WeightUnit);
        } else {
            tv_plus.setText("");
            tv_change_weight.setText("");
        }
    }

    /**
     * "feedback<animationId>" when the assets hold that animation, else the default set.
     */
    private String getFeedBackName(FeedBack feedback) {
        if (feedback != null) {
            String name = "feedback" + feedback.animationId;
            try {
                // This lists the assets root on every reload. A listing failure falls back to the
                // default set.
                if (Arrays.asList(getContext().getAssets().list("")).contains(name)) {
                    return name;
                }
            } catch (IOException e) {
                TOILog.d(e.toString());
            }
        }
        return DEFAULT_FEEDBACK;
    }

    /**
     * The page's background as a colour value, for the share screen.
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void pauseAnimation() {
        // This is null until the view has been created.
        if (mLottieAnimationView != null) {
            mLottieAnimationView.pauseAnimation();
        }
    }

    public void startAnimation() {
        if (mLottieAnimationView != null) {
            mLottieAnimationView.resumeAnimation();
        }
    }

    public void reSetUnit() {
        // Only the weight texts are redrawn; the feedback and colour stay as they are.
        if (mView != null && TOIData.getInstance().getProfileList().size() > 0) {
            setWeightText(TOIData.getInstance().getProfileList().get(0));
        }
    }
}
