/*
 * Gives page JavaScript control of recording and playback through one AudioMachine that each
 * instance owns.
 */
package com.evlanix.valtevo.interfaces.js;

import android.webkit.JavascriptInterface;

import com.evlanix.valtevo.view.AudioMachine;

public class AudioPlayControlInterfaces {
    AudioMachine audioMachine = new AudioMachine();

    @JavascriptInterface
    public void startRecord() {
        audioMachine.startRecord();
    }

    @JavascriptInterface
    public void stopRecord() {
        audioMachine.stopRecord();
    }

    @JavascriptInterface
    public void playBack() {
        audioMachine.playBack();
    }

    @JavascriptInterface
    public void stopPlay() {
        audioMachine.stopPlay();
    }

    @JavascriptInterface
    public void delete() {
        // Any playback or recording still running is stopped before disCard, so the discard never
        // runs while the machine is active.
        if (audioMachine.isPlaying())
            audioMachine.stopPlay();
        if (audioMachine.isRecording())
            audioMachine.stopRecord();

        audioMachine.disCard();
    }

    @JavascriptInterface
    public void setMaxLength(int maxMiniSecond) {
        audioMachine.setMaxLength(maxMiniSecond);
    }
}
