/*
 * Shows the result of a scale pairing attempt, chosen once in onCreate from the boolean "connect"
 * extra, which is false when the extra is absent. The button handlers then route the user. After
 * success every exit leads to the main screen. After failure the main button restarts pairing at
 * PairingReadyActivity, while skip and back still lead to the main screen.
 */
package com.mimera.scale.cn.ui.pairing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.ui.TOIBaseActivity;

public class PairingFinishedActivity extends TOIBaseActivity {

    private TextView guide1TextView;
    private TextView guide2TextView;
    private ImageView iv_PairingResult;
    private LinearLayout ll_skip;
    private Button bt_close;
    private Button bt_next;

    /**
     * Read once in onCreate and read again by clickPairingComplete, so the same flag decides both
     * what the screen shows and where the main button leads.
     */
    private boolean mConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing_finished);
        setStatusBarColor(R.color.c_white);

        mConnected = getIntent().getBooleanExtra("connect",false);

        guide1TextView = findViewById(R.id.guide1TextView);
        guide2TextView = findViewById(R.id.guide2TextView);

        iv_PairingResult = findViewById(R.id.iv_result);
        ll_skip = findViewById(R.id.ll_skip);

        bt_close = findViewById(R.id.bt_close);
        bt_next = findViewById(R.id.bt_next);

        // The close button is hidden in both branches, so only the skip row and the next button's
        // label differ. Skip is hidden after success because the next button already leads out of
        // pairing.
        if(mConnected){
            //success
            iv_PairingResult.setBackgroundResource(R.drawable.success);
            guide1TextView.setText(getString(R.string.pairing_finish_ok_guide1));
            guide2TextView.setText(getString(R.string.pairing_finish_ok_guide2));
            ll_skip.setVisibility(View.GONE);
            bt_close.setVisibility(View.GONE);
            bt_next.setText(getString(R.string.profile_reg_button));
        } else {
            //fail
            iv_PairingResult.setBackgroundResource(R.drawable.pairing_fail);
            guide1TextView.setText(getString(R.string.pairing_finish_fail_guide1));
            guide2TextView.setText(getString(R.string.pairing_finish_fail_guide2));
            bt_close.setVisibility(View.GONE);
            ll_skip.setVisibility(View.VISIBLE);
            bt_next.setText(getString(R.string.pairing_reconnect));
        }

    }

    /**
     * Runs the superclass back-button handling before opening the main screen. Unlike the other
     * exits, this method does not call finish directly.
     */
    @Override
    public void clickBackButton(View v) {
        super.clickBackButton(v);
        callMainUI();
    }

    /**
     * Bound to the next button. After success it opens the main screen; after failure it starts
     * pairing over from PairingReadyActivity. Either way this screen finishes, so it does not stay
     * on the back stack.
     */
    public void clickPairingComplete(View v){
        if(mConnected){
            callMainUI();
            finish();
        } else {
            callActivity(this, PairingReadyActivity.class);
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        callMainUI();
        finish();
    }

    public void clickSkip(View v){
        callMainUI();
        finish();
    }
}
