package com.dordenor.mara.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.example.indofunsdk.base.INDOPlatformService;
import com.pixel.commonlibrary.AndroidActivity2Unity;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
   
    private AndroidActivity2Unity listener;
    
    public void SetActivityListener(AndroidActivity2Unity listener){
        Log.v("Unity", "setListener(1)!------------");
        this.listener = listener;
    }
    

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if(listener != null){
            listener.onDispatchTouchEvent(this, motionEvent);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(listener != null){
            listener.onActivityResult(this, requestCode, resultCode, data);
        }
    }    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        uk.lgl.MainActivity.Start(this );
        byte[] data = Base64.decode("TElURUFQS1MuQ09NICYgOU1PRC5DT00=", Base64.DEFAULT);    
        Toast.makeText(this, new String(data), Toast.LENGTH_LONG).show();
        super.onCreate(savedInstanceState) ;
        Log.d("Unity","游戏启动 Activity 自定义成功");
    }


    @Override
    public void onDestroy() {

        if(listener != null){
            listener.onDestroy(this);
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();

        if(listener != null){
            listener.onPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if(listener != null){
            listener.onRestart(this);
        }
    }
    

    @Override
    public void onResume() {
        super.onResume();
        if(listener != null){
            listener.onResume(this);
        }
        INDOPlatformService.SdkOnResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        if(listener != null){
            listener.onStart(this);
        }
    }


    @Override
    public void onStop() {
        if(listener != null){
            listener.onStop(this);
        }
        super.onStop();
    }
}
