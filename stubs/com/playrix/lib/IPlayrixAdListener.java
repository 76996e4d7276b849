// Stand-in for the host game's listener of its ad plug-ins: the host is not part of this project.
package com.playrix.lib;

public interface IPlayrixAdListener
{
    void log(String msg, String name);
    void onVideoAdWatch(String name);
    void onVideoAdReward(String name);
    void onVideoAdFinishPlay(String name);
}
