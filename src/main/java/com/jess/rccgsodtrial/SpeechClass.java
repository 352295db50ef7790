/*
 * Wraps a TextToSpeech engine that speaks only after its asynchronous initialisation succeeds and
 * a caller has enabled it with allow(true). speech splits long text into chunks cut at spaces and
 * queues them in order, and for short text it replaces any queued speech. speak appends text on
 * the notification audio stream. stop, pause and destroy pass straight to the engine, and destroy
 * shuts it down.
 */
package com.jess.rccgsodtrial;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public  class SpeechClass implements TextToSpeech.OnInitListener
{
    private TextToSpeech tts;
    private boolean ready=false;
    private boolean allowed = false;

public SpeechClass(Context context) {
    tts = new TextToSpeech(context,this);
}

public boolean isAllowed() {
    return allowed;
}

public void allow(boolean allowed) {
    this.allowed = allowed;
}

@Override
public void onInit(int status) {
    if (status==TextToSpeech.SUCCESS) {
        tts.setLanguage(Locale.US);
        ready=true;
    }else{
        ready=false;
    }
}

public boolean talking() {
    return tts.isSpeaking();
}

public void speech(String text) {
    // Like speak, input is dropped until init succeeds and allow(true) has been called.
    if (!ready || !allowed) {
        return;
    }
    int maxLen = 3900;
    if (text.length() >= maxLen)
    {
        int textLen = text.length();
        // Number of chunks is the length divided by maxLen, rounded up: 8000 characters gives 2 +
        // 1 = 3.
        int top = textLen/maxLen + ((textLen % maxLen != 0)?1:0);

        ArrayList<String> compList = new ArrayList<String>();

        // Split into chunks of about maxLen characters, cut at spaces
        int prev = 0;
        // Cuts fall at the first space at or past each 3900 mark, so chunks can run a little over
        // maxLen: with spaces at 3905 and 7810 in 8000 characters, the chunks are 0-3905,
        // 3905-7810 and 7810-8000.
        int next = text.indexOf(" ", maxLen);
        if (next < 0) {
            next = textLen;
        }

        for (int i=1; i<=top; i++)
        {
            compList.add(text.substring(prev, next));
            prev = next;
            next += maxLen;
            if ( next<textLen ) {
                next = text.indexOf(" ", next);
                if (next < 0) {
                    next = textLen;
                }
            } else {
                next = textLen;
            }
        }

        for(int i=0; i<compList.size(); i++)
        {
            tts.speak(compList.get(i), TextToSpeech.QUEUE_ADD, null);
        }
    }
    else
    {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

}
public void stop(){
    tts.stop();
}
    public  void speak(String words) {
        if (ready && allowed) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
            tts.speak(words, TextToSpeech.QUEUE_ADD, params);
        }
    }

    public void pause(int duration){
        tts.playSilence(duration, TextToSpeech.QUEUE_ADD, null);
    }

    // Free up resources
    public void destroy(){
        tts.shutdown();
    }
}
