/*
 * Pairs a scale over Wi-Fi. The phone joins the scale's own access point, sends the home network
 * credentials, server settings and user credentials in a TCP session, then leaves the access point
 * and polls the server until the scale is registered. connectWifi, allowed five attempts, leads to
 * startPairing once the expected SSID is reported, and the TCP callback walks the command list by
 * acknowledgement index. doPairingSuccess then hands over to PairingCheckHandler, which runs the
 * server check and ends by opening PairingFinishedActivity with the result. A two-minute timer
 * only animates the progress bar, and back navigation is blocked throughout.
 */
package com.mimera.scale.cn.ui.pairing;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.DeviceData;
import com.mimera.scale.cn.data.TOIWifiInfo;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsDevice;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;

import java.util.ArrayList;

public class PairingProcessActivity extends TOIBaseActivity {
    private ProgressBar pb_progress;
    private CountDownTimer mCountDownTimer;
    /**
     * Length of the progress animation. With one tick per second this gives 120 ticks, and the
     * timer ending does not itself end pairing.
     */
    private int processTime = 120000; //2분
    private int oneSecond = 1000;
    private int oneHundred = 100;
    private TextView tv_wifi;
    /**
     * Last decoded TCP reply. It is written in the TCP callback and read by handler when that
     * handler runs, not copied into the message.
     */
    private String decodeContent;

    /**
     * Commands sent to the scale in order, each a four-character code followed by its value. The
     * index into this list is driven by the scale's acknowledgements.
     */
    private ArrayList<String> mPairingArrayList = new ArrayList<String>();
    /**
     * Network whose SSID and password are sent to the scale as A001 and A002. It is later passed
     * to the server check, with its BSSID possibly rewritten.
     */
    private TOIWifiInfo mSelectWifiInfo = null;
    /**
     * The scale's access point. Its SSID and password are used to join it, and its BSSID and SSID
     * feed the identifier built in PAIRING_CHECK_API.
     */
    private TOIWifiInfo mDeviceWifiInfo = null;
    /**
     * Optional. Only its network id is used, passed to PairingUtil.setNowWifi on each connection
     * attempt.
     */
    private TOIWifiInfo mReconnectWifiInfo = null;

    private PairingUtil mPairingUtil = null;
    private PairingCheckHandler mPairingCheckHandler = null;

    private TOIHttpsDevice mTOIHttpsDevice = null;

    /**
     * Set once the reported SSID matches the scale's access point. The connection time check
     * retries only while this is still false.
     */
    private boolean sidCheck = false;

    private int mProgress = 0;
    /**
     * Counts connectWifi calls, including those started by both time checks. It is never reset, so
     * at most five connection attempts happen per activity instance.
     */
    private int mWifiTryCount = 0;
    private int mWifiTryMaxCount = 5;
    /**
     * Filled in PAIRING_CHECK_END from msg.obj; an end message without an object counts as
     * failure.
     */
    private boolean mSuccess = false;
    /**
     * Set after the TCP session closes at index 8. It stops the startPairing time check from
     * restarting the Wi-Fi connection.
     */
    private boolean SuccessConnect = false;
    /**
     * Keeps startPairing from being scheduled twice while the SSID callback fires repeatedly. It
     * is cleared when a start is scheduled, and set again when startTCPClient returns without
     * throwing or when a different SSID is reported.
     */
    private boolean mDelays = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing_process);
        setStatusBarColor(R.color.c_white);
        pb_progress = findViewById(R.id.pb_progress);
        pb_progress.setProgress(0);

        tv_wifi = findViewById(R.id.tv_wifi);
        tv_wifi.setVisibility(View.INVISIBLE);

        mTOIHttpsDevice = new TOIHttpsDevice(this);

        // Each extra is read in its own try block, so a failure leaves only that field null.
        // mDeviceWifiInfo is dereferenced in connectWifi without a check, so that extra must be
        // present.
        if(getIntent().hasExtra("SelectTOIWifiInfo")){
            //페어링할 정보
            try {
                mSelectWifiInfo = getIntent().getParcelableExtra("SelectTOIWifiInfo");
                TOILog.d("mSelectWifiInfo SSID = " + (mSelectWifiInfo != null ? mSelectWifiInfo.getSSID() : null));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if(getIntent().hasExtra("DeviceWifiInfo")){
            //체중계 ap 정보
            try {
                mDeviceWifiInfo = getIntent().getParcelableExtra("DeviceWifiInfo");
                TOILog.d("mDeviceWifiInfo = " + new Gson().toJson(mDeviceWifiInfo));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if(getIntent().hasExtra("ReconnectWifiInfo")){
            //재접속할 정보
            try {
                mReconnectWifiInfo = getIntent().getParcelableExtra("ReconnectWifiInfo");
                TOILog.d("mReconnectWifiInfo = " + new Gson().toJson(mReconnectWifiInfo));
            } catch (Exception e){
                e.printStackTrace();
            }
        }


        mCountDownTimer = new CountDownTimer(processTime, oneSecond){

            @Override
            public void onTick(long millisUntilFinished) {
                mProgress++;
                // Maps ticks onto 0 to 100 with integer math over 120 ticks. For example, after 60
                // ticks the bar shows 60 * 100 / 120 = 50.
                pb_progress.setProgress(mProgress * oneHundred / (processTime / oneSecond));
            }

            @Override
            public void onFinish() {
                // The tick count may not reach 120, so the bar is forced to full when the timer
                // ends.
                pb_progress.setProgress(oneHundred);
            }
        };

        mCountDownTimer.start();

        mPairingCheckHandler = new PairingCheckHandler();
        connectWifi();

        ImageView tran_bg = findViewById(R.id.iv_p);
        // The view's background must be an AnimationDrawable. Starting it in a posted runnable
        // lets the animation begin once the view is attached rather than inside onCreate.
        final AnimationDrawable frameAnimation = (AnimationDrawable) tran_bg.getBackground();
        tran_bg.post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //백키 사용 금지
        TOILog.d("백키 불가 시킴");
    }


    /**
     * Each call unregisters the previous PairingUtil receiver and builds a fresh PairingUtil, so
     * only the latest attempt's receiver stays registered. It is re-entered from both time checks
     * as well as from onCreate.
     */
    public void connectWifi(){
        //디바이스 접속
        TOILog.d("mWifiTryCount = " + mWifiTryCount);
            // With a limit of five, the sixth call ends pairing as a failure through
            // PAIRING_CHECK_END, with no result object.
            if(mWifiTryCount < mWifiTryMaxCount){
                mWifiTryCount++;
                sidCheck = false;

                if(mPairingUtil != null){
                    mPairingUtil.unregisterReceiver();
                }
                mPairingUtil = new PairingUtil(PairingProcessActivity.this);
                // Drops the current network without auto-reconnect before joining the scale's
                // access point.
                mPairingUtil.disConnectWifi_noReconnect();
                mPairingUtil.setProcess(true);
                if(mReconnectWifiInfo != null){
                    mPairingUtil.setNowWifi(mReconnectWifiInfo.getNetworkId());
                }
                mPairingUtil.registerReceiver();

                //페어링 등록

                TOILog.d("접속 시도 = " + mDeviceWifiInfo.getSSID());
                TOILog.d("mDeviceWifiInfo = " + new Gson().toJson(mDeviceWifiInfo));
                mPairingUtil.connectWifi(mDeviceWifiInfo.getSSID(), mDeviceWifiInfo.getPassword());

                mPairingUtil.setWIFIConnectInterface(new PairingUtil.WIFIConnectInterface() {
                    @Override
                    public void onWifiConnectSSID(String ssid) {
                        tv_wifi.setVisibility(View.GONE);

                        // Every reported SSID starts the time check again. If it times out before
                        // the scale's SSID has been seen, connectWifi runs again and uses up
                        // another attempt.
                        PairingUtil.startTimeCheck(PairingProcessActivity.this, new PairingUtil.TimeCheckInterface() {
                            @Override
                            public void onTimeOut(boolean timeOut) {
                                TOILog.d("onTimeOut = " + timeOut);
                                if(timeOut && !sidCheck){
                                    //재접속을 시도
                                    connectWifi();
                                }
                            }
                        });

                        TOILog.d("mDeviceWifiInfo = " + new Gson().toJson(mDeviceWifiInfo));

                        // Case-insensitive match against the scale's SSID. On a match the listener
                        // is removed, so later network changes cannot reset sidCheck or mDelays.
                        if(mDeviceWifiInfo.getSSID().equalsIgnoreCase(ssid)){
                            sidCheck = true;
                            mPairingUtil.setWIFIConnectInterface(null);

                            if(mDelays){
                                mDelays = false;
                                // Waits 10 seconds after joining before opening the TCP session;
                                // mDelays ensures only one such start is pending.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startPairing();
                                    }
                                },10000);
                            }


                        } else {
                            // A different network came up, so a later match against the scale's
                            // SSID may schedule startPairing again.
                            mDelays = true;
                            sidCheck = false;
                        }

                    }
                });

            } else {
            TOILog.d("3번 시도 아웃 ");
                //리미트 초과
                mPairingCheckHandler.sendEmptyMessage(mPairingCheckHandler.PAIRING_CHECK_END);
            }
    }




    private void startPairing(){

        TOILog.d("startPairing");

        // Unit code sent as A006: "kg" gives 0, "lb" gives 1, and any other value gives 2.
        String unit_type = "2";
        if(TOIData.getInstance().WeightUnit.equals("kg")){
            unit_type = "0";
        } else if(TOIData.getInstance().WeightUnit.equals("lb")){
            unit_type = "1";
        }

        // Rebuilt on every call, so a retried session sends the same eight commands from the
        // start. Every value except the user id is trimmed.
        mPairingArrayList.clear();
        mPairingArrayList.add("A001" + mSelectWifiInfo.getSSID().trim());
        mPairingArrayList.add("A002" + mSelectWifiInfo.getPassword().trim());
        mPairingArrayList.add("A003socket.scale.example");
        mPairingArrayList.add("A00430002");
        mPairingArrayList.add("A005http://static.scale.example/fota/ixhk");
        mPairingArrayList.add("A006" + unit_type);
        mPairingArrayList.add("A007" + TOIData.getInstance().ServerUserId);
        mPairingArrayList.add("A008" + TOIData.getInstance().ServerUserToken.trim());

        // Watches the TCP phase. If it times out before the session has closed successfully,
        // connectWifi is retried after 2 seconds, consuming one of the five attempts.
        PairingUtil.startTimeCheck(PairingProcessActivity.this, new PairingUtil.TimeCheckInterface() {
            @Override
            public void onTimeOut(boolean timeOut) {
                TOILog.d("onTimeOut = " + timeOut);
                if (timeOut && !SuccessConnect) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TOILog.d("재접속을 시도");
                            connectWifi();
                        }
                    }, 2000);

                }
            }
        });



        final TCPClient tcpClient = TCPClient.getInstance();
        try {

            // Host and port come from the scale.host and scale.port system properties, falling
            // back to built-in defaults.
            tcpClient.startTCPClient(System.getProperty("scale.host", "192.168.4.1"), Integer.getInteger("scale.port", 60000), new TCPClient.TCPClientInterface() {
                // Index of the next command to send. It persists across this session's callbacks,
                // and its final value decides success when the connection closes.
                int currentIndex = 0;

                @Override
                public void onTCPConnector(int state, String content) {
                    if(state == TCPClient.TCPClientInterface.CLIENT_START_SUCCESS){
                        //TCP 접속 성공
                        TOILog.d("CLIENT_START_SUCCESS");


                    }

                    if(content != null && state == TCPClient.TCPClientInterface.CLIENT_DATA_RECEIVE){
                        //데이터 수신
                        decodeContent = getBase64decode(content);

                        TOILog.d("CLIENT_DATA_RECEIVE = " + decodeContent);

                        // Hands the display update to handler, which belongs to the main thread,
                        // so the TextView is changed there.
                        new Thread(){
                            public void run() {
                                Message msg = handler.obtainMessage();
                                handler.sendMessage(msg);
                            }
                        }.start();


                            // Acknowledgements look like D00nOK, and the digit n becomes the next
                            // index. D001OK sends entry 1, the A002 command. D008OK sends nothing,
                            // because 8 equals the list size.
                            if(decodeContent.startsWith("D00") && decodeContent.length() == 6 && decodeContent.endsWith("OK")) {
                                currentIndex = Integer.parseInt(decodeContent.substring(3, 4));
                                if (currentIndex < mPairingArrayList.size()) {
                                    sendTCPMessage(mPairingArrayList.get(currentIndex));
                                }
                            }

                    } else {
                        // Reached by every callback that is not a data receipt with content. A
                        // start sends entry currentIndex, which is 0 (A001) on a fresh session;
                        // every other state is treated as the connection closing.
                        if(state == TCPClient.TCPClientInterface.CLIENT_START_SUCCESS) {
                            sendTCPMessage(mPairingArrayList.get(currentIndex));
                        } else {
                            //TCP 접속 종료
                            TOILog.d("CLIENT_CONNECT_CLOSE");
                            TOILog.d("TCP End 종료된 인덱스 = " +  currentIndex);

                            boolean isSuccess = false;

                            // Only a close after the scale acknowledged index 8, meaning all eight
                            // commands, counts as success. A close at any lower index leaves
                            // recovery to the time check.
                            if(currentIndex == 8){
                                isSuccess = true;
                            }

                            doPairingSuccess(isSuccess);

                            if(isSuccess){
                                tcpClient.closeTCPClient();
                                SuccessConnect = true;
                            }
                        }
                    }
                }
            }, mPairingUtil.getWifiManager(), this);
            // Reached only when the client start did not throw, allowing a later SSID match to
            // schedule another start.
            mDelays = true;
        } catch (Exception e){
            // A failure to start the client ends pairing at once as a failure instead of retrying.
            e.printStackTrace();
            //리미트 초과
            mPairingCheckHandler.sendEmptyMessage(mPairingCheckHandler.PAIRING_CHECK_END);
        }

    }

    /**
     * Created during construction on the main thread. It appends the latest decoded reply to
     * tv_wifi, which onCreate hides and the SSID callback sets to GONE.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            tv_wifi.setText(tv_wifi.getText().toString()+ "\n" + decodeContent);

        }
    };

    private void sendTCPMessage(String s) {
        // only the command code is logged; the payload may hold a password or token
        TOILog.d(TAG, "sendMessage = " + (s.length() > 4 ? s.substring(0, 4) : s));
        // Commands are Base64-encoded before sending, matching the decoding applied to replies.
        TCPClient.getInstance().send(getBase64encode(s));
    }

    /**
     * Only success acts here: the time check is stopped so it cannot restart Wi-Fi, and
     * PAIRING_SUCCESS begins the server-side check.
     */
    private void doPairingSuccess(boolean isSuccess){
        TOILog.d("isSuccess = " + isSuccess);


        if(isSuccess)  {
            //페어링 성공
            //다시 와이파이 접속
            PairingUtil.stopTimeCheck();
            mPairingCheckHandler.sendEmptyMessage(mPairingCheckHandler.PAIRING_SUCCESS);
        }

    }


    public String getBase64decode(String s) {
        // Both helpers use NO_WRAP, so no line breaks are added, and convert between text and
        // bytes with the platform default charset.
        byte[] decodeByte = Base64.decode(s, Base64.NO_WRAP);
        return new String(decodeByte);
    }

    public String getBase64encode(String s) {
        // Turning the Base64 text into bytes and back leaves it unchanged, since Base64 output is
        // ASCII.
        byte[] encodeByte = Base64.encodeToString(s.getBytes(), Base64.NO_WRAP).getBytes();
        return new String(encodeByte);
    }


/**
 * Runs the server-side phase on the main thread. PAIRING_SUCCESS disconnects and waits 6 seconds,
 * then PAIRING_CHECK_START triggers PAIRING_CHECK_API. That step calls the server up to MAX_COUNT
 * times, 10 seconds apart, and PAIRING_CHECK_END shows the result.
 */
private class PairingCheckHandler extends Handler{
        final int MAX_COUNT = 5;
        public int PAIRING_CHECK_START = 100;
        public int PAIRING_CHECK_API = 101;
        public int PAIRING_CHECK_END = 102;
        public int PAIRING_SUCCESS = 103;
        /**
         * Counts API attempts and is never reset, so the sixth PAIRING_CHECK_API message ends
         * pairing as a failure.
         */
        public int count = 0;

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == PAIRING_CHECK_START){
                //페이링 데이터 전송 끝남. API기기등록 호출
                TOILog.d(TAG,"PAIRING_CHECK_START");
                sendEmptyMessage(PAIRING_CHECK_API);
            } else if(msg.what == PAIRING_CHECK_API){
               //API 서버 호출해서 기기등록 확인
                TOILog.d(TAG,"PAIRING_CHECK_API");
                count++;

                if(count <= MAX_COUNT){
                    //최대 5번 반복하여 API 서버를 호출하여 기기등록을 확인한다.
                    TOILog.d("mDeviceWifiInfo = " + new Gson().toJson(mDeviceWifiInfo));
                    TOILog.d("mSelectWifiInfo SSID = " + (mSelectWifiInfo != null ? mSelectWifiInfo.getSSID() : null));
                    TOILog.d("mReconnectWifiInfo = " + new Gson().toJson(mReconnectWifiInfo));
                    TOILog.d("mDeviceWifiInfo = " + new Gson().toJson(mDeviceWifiInfo));
                    String changeSSID1 = mDeviceWifiInfo.getBSSID();
                    String changeSSID2 = mDeviceWifiInfo.getSSID();
                    TOILog.d("mDeviceWifiInfo = " + new Gson().toJson(mDeviceWifiInfo));
                    TOILog.d("changeSSID1 = " + changeSSID1);
                    TOILog.d("changeSSID2 = " + changeSSID2);
                    // A colon-separated BSSID is longer than 16 characters. It becomes its first
                    // eight hex digits plus the last four SSID characters. For example,
                    // aa:bb:cc:dd:ee:ff with SSID SCALE_1A2B gives aabbccdd1A2B, which is stored
                    // as the selected network's BSSID for the server call.
                    if(changeSSID1.length() > 16){
                        changeSSID1 = changeSSID1.replace(":","").substring(0,8) + changeSSID2.substring(changeSSID2.length() - 4);
                        TOILog.d("changeSSID1 = " + changeSSID1);
                        mSelectWifiInfo.setBSSID(changeSSID1);
                    }

                    TOILog.d("sednInfo getBSSID = " + mSelectWifiInfo.getBSSID());
                    TOILog.d("sednInfo getSSID = " + mSelectWifiInfo.getSSID());

                    // The device counts as registered when the returned data has a non-null
                    // macAddress. A failed call or a null macAddress schedules another attempt
                    // through retryConnectCheck.
                    mTOIHttpsDevice.requestCheckDevice(mSelectWifiInfo, new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean isSuccess, TOIHttpResult result) {
                            TOILog.d(TAG,"PAIRING_CHECK_API isSuccess" + isSuccess);
                            boolean retry = false;
                            if(isSuccess){
                                DeviceData deviceData = new Gson().fromJson(result.getData().toString(), DeviceData.class);
                                if(deviceData.macAddress != null){
                                    //페어링 성공
                                    Message msg = new Message();
                                    msg.what = mPairingCheckHandler.PAIRING_CHECK_END;
                                    // Must be a Boolean object, because PAIRING_CHECK_END casts
                                    // msg.obj and treats a missing object as failure.
                                    msg.obj = true;
                                    mPairingCheckHandler.sendMessage(msg);
                                    TOILog.d(TAG,"PAIRING_CHECK_API PAIRING_CHECK_END isSuccess");
                                } else {
                                    //실패 -> retry
                                    retry = true;
                                }
                            } else {
                                //실패 -> retry
                                retry = true;
                            }

                            if(retry) {
                                TOILog.d(TAG, "실패 리트라이  = " + count);
                                retryConnectCheck();
                            }
                        }
                    });
                } else {
                    //페어링 확인 횟수 초과
                    TOILog.d("");
                    mPairingCheckHandler.sendEmptyMessage(mPairingCheckHandler.PAIRING_CHECK_END);
                }

            } else if(msg.what == PAIRING_CHECK_END){
                //페어링 확인하고 종료
                TOILog.d("");
                // Stops the progress animation and fills the bar, then waits one second before
                // switching screens.
                mCountDownTimer.cancel();
                pb_progress.setProgress(oneHundred);

                if(msg.obj != null){
                    mSuccess = (boolean) msg.obj;
                } else {
                    mSuccess = false;
                }

                TOILog.d("성공여부 = " + mSuccess);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PairingProcessActivity.this, PairingFinishedActivity.class);
                        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is
                        // brought to the top instead of another being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        if(mSuccess){
                            //페이링 성공
                            TOILog.d(TAG,"PAIRING_CHECK_END isSuccess");
                            intent.putExtra("connect",true);
                        } else {
                            //페이링 실패
                            TOILog.d(TAG,"PAIRING_CHECK_END fail");
                            intent.putExtra("connect",false);
                            // On failure the phone leaves the scale's access point here. On
                            // success it already left in PAIRING_SUCCESS.
                            mPairingUtil.disConnectWifi();
                        }

                        startActivity(intent);
                        finish();
                    }
                },1000);

            } else if(msg.what == PAIRING_SUCCESS){
                //페어링 성공
                TOILog.d("");
                // Leaves the scale's access point and waits 6 seconds before the server check
                // starts.
                mPairingUtil.disConnectWifi();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPairingCheckHandler.sendEmptyMessage(mPairingCheckHandler.PAIRING_CHECK_START);
                    }
                },6000);
            }
        }
    }

    /**
     * Waits 10 seconds before the next server check, so five attempts include about 40 seconds of
     * waiting between calls.
     */
    private void retryConnectCheck(){
        mPairingCheckHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPairingCheckHandler.sendEmptyMessage(mPairingCheckHandler.PAIRING_CHECK_API);
            }
        },10000);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered by the latest connectWifi attempt.
        mPairingUtil.unregisterReceiver();
        super.onDestroy();
    }
}
