// Stand-in for the host game's ad plug-in interface: the host is not part of this project.
package com.playrix.lib;

import android.app.Activity;
import android.content.Intent;

public interface IPlayrixAd
{
    void onCreate(Activity act);
    boolean initialized();
    void onStart(Activity act);
    void onStop(Activity act);
    void onResume(Activity act);
    void onPause(Activity act);
    void onDestroy(Activity act);
    boolean onBackPressed();
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    void requestVideo(String placement);
    boolean hasVideo(String placement);
    void display(String placement);
    String name();
    void log(String msg);
    void setListener(IPlayrixAdListener listener);
}
