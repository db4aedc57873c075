/*
 * Shows the latest weigh-in result (change from the previous weight, feedback text and animation,
 * date and time) and can record the screen for a few seconds and share the video. Sharing runs in
 * a fixed order: clickShareMp4 checks storage permission and prepares the MediaRecorder through
 * initRecorder. onActivityResult then turns the granted screen capture into a virtual display that
 * draws into the recorder's surface, and starts recording. A delayed stopRecording stops the
 * projection, and MediaProjectionCallback.onStop finalizes the file and calls showShare.
 * mIsRecording is set at the tap and cleared only when capture is refused, preparing fails, or the
 * callback finishes, so a tap while recording does nothing.
 */
package com.mimera.scale.cn.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.UnitUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ShareActivity extends TOIBaseActivity {

    private LottieAnimationView mLottieAnimationView;
    private TextView tv_result;
    private TextView shareWeightTextView;
    private TextView shareTimeTextView;
    private TextView sharePlusTextView;
    private RelativeLayout mBottomRelativeLayout;
    private RelativeLayout rl_main;
    private Button bt_close;

    /**
     * First entry of the shared profile list, read in onCreate, so onCreate needs at least one
     * profile there.
     */
    private UserProfiles mUserProfiles = null;

    /**
     * Background of the share layout, taken from the "BackgroundColor" extra, white when the extra
     * is missing.
     */
    private int backGroundColor;

    /**
     * Request code that onActivityResult uses to pick out the screen-capture consent result.
     */
    private static final int REQUEST_CAPTURE_CODE = 1001;

    /**
     * Created in onCreate; after the projection callback releases it and sets it to null,
     * initRecorder creates a new one.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Length of one recording in milliseconds; stopRecording is posted this long after the recorder
     * starts.
     */
    private final int RECORDING_TIME = 5000;
    /**
     * Defaults that initRecorder overwrites from the camcorder profile; the same values then size
     * both the recorder and the virtual display, so the captured screen and the video have one
     * size.
     */
    private int mRecordWidth = 720;
    private int mRecordHeight = 1280;
    /**
     * Set at the share tap and cleared by refusal, failed preparing or the end of the projection
     * callback; it blocks a second recording and tells onDestroy whether the recorder is still in
     * use.
     */
    private boolean mIsRecording = false;
    /**
     * Path initRecorder writes the MP4 to; null tells showShare there is nothing to send.
     */
    private String mRecordingFilePath = null;

    /**
     * Gives the consent intent and turns the granted result into a MediaProjection.
     */
    private MediaProjectionManager mProjectionManager;
    /**
     * Non-null from a granted capture until the callback's delayed step clears it; clickShareMp4
     * asks for consent only while it is null.
     */
    private MediaProjection mMediaProjection;
    private MediaProjectionCallback mMediaProjectionCallback;
    /**
     * Renders the screen into the recorder's surface; stopRecording releases it before stopping
     * the projection.
     */
    private VirtualDisplay mVirtualDisplay;

    /**
     * These use the default locale, so the AM/PM marker of timeFormatter follows the device language;
     * minutes are zero padded, so 9:05 shows as "9:05".
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.M.d");
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("a h:mm");

    /**
     * Runs when the projection stops, either from stopRecording or by the system, and finishes the
     * recorder before the file is shared.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        public void onStop() {
            // An onStop that comes while no recording is in progress is ignored.
            if (mIsRecording) {
                {
                    if (mMediaRecorder != null) {
                        try {
                            // Stopping finalizes the MP4 file; if stop throws, the file is
                            // unusable, so it is not shared, and the recorder is still released.
                            mMediaRecorder.stop();
                            mMediaRecorder.release();
                            mMediaRecorder = null;
                            TOILog.d(TAG, "Recording Stopped");
                        } catch(Exception e) {
                            TOILog.d(e.toString());
                            mMediaRecorder.release();
                            mMediaRecorder = null;
                            mRecordingFilePath = null;
                        }

                    }
                    // For one second after the recorder stops, mIsRecording stays true, so a share
                    // tap in that window is ignored; the callback is then unregistered so the next
                    // capture registers a fresh one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                            mMediaProjection = null;
                            mIsRecording = false;
                            showShare();
                        }
                    }, 1000);
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setStatusBarColor(R.color.c_faaa1e);
        // The share screen hides the status bar, so the recorded video shows only the app content.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TOILog.d(TAG, "readl mDisplayWidth=" +mMetrics.widthPixels +" mDisplayHeight="+mMetrics.heightPixels);
        backGroundColor = getIntent().getIntExtra("BackgroundColor", getResources().getColor(R.color.c_white));
        initUI(mMetrics.widthPixels, mMetrics.heightPixels);
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        mMediaRecorder = new MediaRecorder();

        bt_close = findViewById(R.id.bt_close);
        rl_main = findViewById(R.id.rl_main);

        // The main result area is made square, its height set to the screen width.
        ViewGroup.LayoutParams goodLayoutParams = rl_main.getLayoutParams();
        goodLayoutParams.height = mMetrics.widthPixels;
        rl_main.setLayoutParams(goodLayoutParams);

        shareTimeTextView = findViewById(R.id.shareTimeTextView);
        shareWeightTextView = findViewById(R.id.shareWeightTextView);
        sharePlusTextView = findViewById(R.id.sharePlusTextView);
        tv_result = findViewById(R.id.tv_result);
        mUserProfiles = TOIData.getInstance().getProfileList().get(0);
        // The change is shown only when both weights exist; e.g. current 70.3 and previous 71.0
        // format to "-0.7", so the sign view shows "-" and the weight view gets "0.7" in the
        // user's unit.
        if (mUserProfiles.currentWeight != null && mUserProfiles.preWeight != null) {
            String stringWeight = String.format(Locale.US, "%.1f", mUserProfiles.currentWeight.weight - mUserProfiles.preWeight.weight);
            if (stringWeight.startsWith("-")) {
                sharePlusTextView.setText("-");
            } else {
                sharePlusTextView.setText("+");
            }
            //부호는 따로 표시하고 - 를 제거한 숫자를 출력한다.
            shareWeightTextView.setText(UnitUtil.convertWeight(ShareActivity.this, stringWeight.replace("-","")));
        }
        tv_result.setText(TOIData.getInstance().getProfileList().get(0).feedback.message);

        // Both lines show when the screen was opened, not when the weight was measured.
        Calendar cal = Calendar.getInstance();
        shareTimeTextView.setText(dateFormatter.format(cal.getTime()) + "\n" + timeFormatter.format(cal.getTime()));
    }

    /**
     * Returns false when prepare fails; true otherwise, even when no size is available.
     */
    private boolean initRecorder() {

        try {
            if (mMediaRecorder == null){
                mMediaRecorder = new MediaRecorder();
            }
            // The high-quality camcorder profile gives the size and frame rate; with no profile
            // the frame rate falls back to 30.
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            mRecordWidth = profile != null ? profile.videoFrameWidth : -1;
            mRecordHeight = profile != null ? profile.videoFrameHeight : -1;
            int mFrameRate = profile != null ? profile.videoFrameRate : 30;

            // With no profile both sides are -1 and their sum is -2, so nothing is configured and
            // prepare is not called.
            if (mRecordWidth + mRecordHeight > 0) {
                // 세로 방향으로 녹화하도록 폭과 높이를 맞춘다.
                if (mRecordWidth > mRecordHeight) {
                    // Swapped so the video is portrait, e.g. a 1920x1080 profile becomes
                    // 1080x1920.
                    int tmp = mRecordWidth;
                    mRecordWidth = mRecordHeight;
                    mRecordHeight = tmp;
                }
                //video Max 사이즈 설정 합니다.
                if (mRecordWidth > mMetrics.widthPixels && mRecordHeight > mMetrics.heightPixels) {
                    // Clamped only when both sides exceed the screen: 1440x2560 on a 1080x1920
                    // screen becomes 1080x1920, while 1080x1920 on a 1080x2220 screen is kept.
                    mRecordWidth = mMetrics.widthPixels;
                    mRecordHeight = mMetrics.heightPixels;
                }
                // Every recording uses this same path in the public Movies folder.
                mRecordingFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/video.mp4";
                // The setters follow the order MediaRecorder requires: source, then output format,
                // then encoder settings and output file, then prepare.
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setVideoSize(mRecordWidth, mRecordHeight);
                mMediaRecorder.setVideoFrameRate(mFrameRate);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mMediaRecorder.setVideoEncodingBitRate(8000000);
                mMediaRecorder.setAudioSamplingRate(16000);
                mMediaRecorder.setOutputFile(mRecordingFilePath);

                // The recorder's surface, which onActivityResult hands to the virtual display, is
                // available only after a successful prepare.
                mMediaRecorder.prepare();
            }

        } catch (IOException e) {
            TOILog.d(e.toString());
            return false;
        }
        return true;
    }

    private void initUI(int width, int height) {
        RelativeLayout shareBackGroundRelativeLayout = findViewById(R.id.shareRelativeLayout);
        shareBackGroundRelativeLayout.setBackgroundColor(backGroundColor);

        mLottieAnimationView = findViewById(R.id.lottieAnimationView);
        //피드백 애니메이션을 설정한다.
        mLottieAnimationView.setImageAssetsFolder(TOIData.getInstance().getFeedBackFolder());
        // Folder and animation name come from the shared data, so the feedback shown depends on
        // what was stored there earlier.
        mLottieAnimationView.setAnimation(TOIData.getInstance().getFeedBackName());
        mLottieAnimationView.setScale(1.08f);
        mLottieAnimationView.playAnimation();
        mLottieAnimationView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startLottieAnimation();
            }
        });
        mBottomRelativeLayout = findViewById(R.id.bottomRelativeLayout);
    }

    private void startLottieAnimation() {
        // A running animation is paused first, so a tap or a new recording plays it again from a
        // stopped state.
        if(mLottieAnimationView.isAnimating()) {
            mLottieAnimationView.pauseAnimation();
        }
        mLottieAnimationView.playAnimation();
    }

    /**
     * Called from the layout with a view and from onRequestPermissionsResult with null; the view
     * is never read.
     */
    public void clickShareMp4(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1000 is the one onRequestPermissionsResult checks; on grant that method
            // calls this one again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        } else {
            if (!mIsRecording) {
                // Set before any setup, so taps during preparing or while consent is pending are
                // ignored.
                mIsRecording = true;
                mBottomRelativeLayout.setVisibility(View.GONE);
                bt_close.setVisibility(View.GONE);
                if (!initRecorder()) {
                    // Nothing can be recorded, so the buttons come back as when capture is refused.
                    mIsRecording = false;
                    mMediaRecorder.reset();
                    mBottomRelativeLayout.setVisibility(View.VISIBLE);
                    bt_close.setVisibility(View.VISIBLE);
                    return;
                }
                // Only asks for consent here; recording itself starts in onActivityResult.
                if (mMediaProjection == null) {
                    startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE_CODE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, which is READ_EXTERNAL_STORAGE in the order
        // requested.
        if (1000 == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            clickShareMp4(null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAPTURE_CODE) {
            if (resultCode == RESULT_OK) {
                // The registered callback also handles a stop by the system, so the file is
                // finalized and offered for sharing either way.
                mMediaProjectionCallback = new MediaProjectionCallback();
                mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                mMediaProjection.registerCallback(mMediaProjectionCallback, null);
                // The display uses the recorder's surface as output, with the width and height the
                // recorder was set to and the screen density.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay("TOIShare",
                        mRecordWidth, mRecordHeight, mMetrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, mMediaRecorder.getSurface(), null, null);
                mMediaRecorder.start();

                // The animation restarts with the recording, so the video shows it from a stopped
                // state.
                startLottieAnimation();
                mBottomRelativeLayout.setVisibility(View.GONE);

                // After RECORDING_TIME stopRecording begins the stop chain, and the share chooser
                // appears about one second after that.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                    }
                }, RECORDING_TIME);
            } else {
                // 화면 캡처가 거부되면 다시 공유할 수 있도록 녹화 상태를 되돌린다.
                mIsRecording = false;
                if (mMediaRecorder != null) {
                    mMediaRecorder.reset();
                }
                mBottomRelativeLayout.setVisibility(View.VISIBLE);
                bt_close.setVisibility(View.VISIBLE);
            }
        }
    }

    private void stopRecording() {
        // Stopping the projection makes the system call MediaProjectionCallback.onStop, which
        // stops the recorder and shares the file.
        if (mIsRecording){
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
            }
        }
    }

    private void showShare(){
        // A recording whose stop failed left no usable file, so nothing is shared.
        if (mRecordingFilePath != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The file goes out as a content URI of the app's FileProvider, which the receiving
            // app may read.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mRecordingFilePath)));//공유할 파일의 경로를 Uri로 만든다.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");//공유할 파일의 타입을 지정한다.

            startActivity(Intent.createChooser(intent,"TOI 공유"));//사용자가 공유할 앱을 직접 선택하도록 한다.
        }

        // The buttons come back whether or not a file was shared.
        mBottomRelativeLayout.setVisibility(View.VISIBLE);
        bt_close.setVisibility(View.VISIBLE);
    }

    @Override
    public void clickBackButton(View view) {
        // A running recording is stopped before the screen closes.
        if (mIsRecording) {
            stopRecording();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recorder still recording is released when its projection stops.
        if (!mIsRecording && mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
