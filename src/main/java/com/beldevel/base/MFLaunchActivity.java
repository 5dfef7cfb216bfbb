/*
 * Acts as a pass-through launcher: if UnityPlayer.currentActivity is null, it starts an activity
 * by the given intent action. It then finishes itself every time.
 */
package com.beldevel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class MFLaunchActivity extends Activity{
    
    @Override
    protected void onCreate(Bundle savedinstancestate){
           
           super.onCreate(savedinstancestate);
           
           if (UnityPlayer.currentActivity == null) {
               
               Intent intent = new Intent("com.beldevel.base.UnityPlayerActivity");
               startActivity(intent);
           }
           finish();
           
       }
       
}
