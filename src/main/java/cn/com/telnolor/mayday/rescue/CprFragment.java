/*
 * The fragment runs a CPR guidance screen. When its view is created it binds three image views,
 * sets the music stream volume, starts two compression-arrow animations and loads a heartbeat
 * sample. It then starts a background thread that plays the sample in a loop while the heart-lamp
 * animation blinks. A call-state listener sets a flag that mutes the sound during a ringing or
 * active call. The calls must run in order: bindViews before init, which reads the view
 * backgrounds, and init before heartbeat, which starts animHeartLamp.
 */
package cn.com.telnolor.mayday.rescue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.telnolor.mayday.R;

import java.util.HashMap;

public class CprFragment extends Fragment {
    private View mainView;
    //心跳灯闪动图
    private ImageView heartLampView;
    //心脏按压箭头图 下
    private ImageView cprDView;
    //心脏按压箭头图 上
    private ImageView cprCView;

    private AnimationDrawable animHeartLamp;
    private AnimationDrawable animCprD;
    private AnimationDrawable animCprC;


    volatile Thread heartbeatThread; // 心跳声播放线程
    AudioManager aManager; //AudioManager 管理器
    volatile Boolean ifLoop = true;   //线程循环播放心跳声
    /**
     * Allows up to four sounds at once on the music stream.
     */
    SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);  //创建一个同时播放多个声音的播放器
    /**
     * Maps the local sound number (1 for the heartbeat) to the sample ID that SoundPool.load
     * returns, and playSound looks the ID up here.
     */
    HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();//创建一个HashMap数据结构
    /**
     * True while a call is ringing or off-hook, and playSound skips playback while it is set.
     */
    private boolean isOnCallPhone = false;  //电话状态监听

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_cpr, container, false);
        bindViews();
        init();
        heartbeat();
        return mainView;

    }

    //绑定view
    private void bindViews() {
        heartLampView = (ImageView) mainView.findViewById(R.id.heart_lamp);
        cprCView = (ImageView) mainView.findViewById(R.id.cpr_c_image);
        cprDView = (ImageView) mainView.findViewById(R.id.cpr_d_image);

    }


    private void init() {
        //获得系统音量控制
        aManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to volume index 8, and FLAG_PLAY_SOUND makes the system play a
        // feedback tone.
        aManager.setStreamVolume(AudioManager.STREAM_MUSIC, 8, AudioManager.FLAG_PLAY_SOUND);
        // 实例化动画
        animHeartLamp = (AnimationDrawable) heartLampView.getBackground();
        animCprC = (AnimationDrawable) cprCView.getBackground();
        animCprD = (AnimationDrawable) cprDView.getBackground();
        animCprC.start();
        animCprD.start();
        initHeartbeatVoice();
    }


    /**
     * 播放心跳声和 心跳闪光灯的动画效果
     */
    private  void heartbeat(){
        heartbeatThread = new Thread() {
            @Override
            public void run() {
                // A thread started for a newer view ends this one.
                while (ifLoop && heartbeatThread == this) {
                    playSound(1, 0);
                    try {
                        // A 600 ms pause gives about 100 beats a minute, because play returns
                        // without waiting for the sound. An interrupt is only logged, and the loop
                        // goes on.
                        sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        heartbeatThread.start();
        animHeartLamp.start();
        listenerCallService(); //监听电话状态

    }

    /**
     * 心跳声初始化
     */
    private void initHeartbeatVoice() {
        // SoundPool.load works asynchronously, so the one-second sleep on the calling thread gives
        // the sample time to load before the loop first plays it.
        soundPoolMap.put(1, soundPool.load(getActivity(), R.raw.heart_aed_voice, 1));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放声音(统一函数)
     *
     * @param sound 声音编号
     * @param loop  播放次数
     */
    private void playSound(int sound, int loop) {
        if (!isOnCallPhone) {
            float streamVolumeCurrent = aManager.getStreamVolume(AudioManager.STREAM_MUSIC); //实际音量
            float streamVolumeMax = aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);    //设定最大音量
            // The lookup unboxes the map value, so a sound number with no entry throws
            // NullPointerException. Priority is 1, the repeat count is passed through, and the
            // rate is normal.
            soundPool.play(soundPoolMap.get(sound), streamVolumeCurrent, streamVolumeMax, 1, loop, 1f);
        }
    }

    /**
     * 停止整个线程的运行
     */
    @Override
    public void onDestroy() {
        // Clearing ifLoop lets the heartbeat thread exit after its current sleep. The listener is
        // unregistered before the pool is released.
        ifLoop = false;
        ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE))
                .listen(listener, PhoneStateListener.LISTEN_NONE);
        soundPool.release();
        super.onDestroy();
    }


    private void listenerCallService() {

        // 获取电话通讯服务
        TelephonyManager telManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // 创建一个监听对象，监听电话状态改变事件
        telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    PhoneStateListener listener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            // IDLE clears the mute flag, OFFHOOK and RINGING set it, and any other state leaves it
            // unchanged.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isOnCallPhone = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isOnCallPhone = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isOnCallPhone = true;
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
