/*
 * Wraps Android TextToSpeech so text can be spoken once the engine reports successful
 * initialization. Until the asynchronous onInit sets ready, speak only logs.
 */
package ru.altato.mobileDriver.utility;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import ru.altato.mobileDriver.Logger;

final public class TextSpeechWrapper implements TextToSpeech.OnInitListener {
    /**
     * The field is static, so all instances share one engine, and each new wrapper replaces it.
     */
    static public TextToSpeech tts;
    public boolean ready = false;
    public Logger logger = null;

    public TextSpeechWrapper(Context context) {
        logger = Logger.getInstance(context);
        logger.logInfo("TextSpeechWrapper инициализация");
        try {
            tts = new TextToSpeech(context, this);
        } catch (Exception E){
            logger.logInfo("TextSpeechWrapper " + E.toString());
        }
    }

    /**
     * QUEUE_FLUSH drops any utterance still queued. From API 21 (LOLLIPOP) the four-argument
     * overload is used, and the three-argument one before that.
     */
    public void speak(String msg) {
        if (this.ready) {
            int res = TextToSpeech.SUCCESS;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                res = tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null, null);
            else
                res = tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
            String m = ( res == TextToSpeech.ERROR ) ?"ошибка TextToSpeech" :"TextToSpeech выполнено";
            logger.logInfo(m);
        }
        else logger.logInfo("TextToSpeech инициализация не выполнена");
    }

    @Override
    public void onInit(int status) {
        // A failed status leaves ready false, so every later speak call only logs.
        if (status == TextToSpeech.SUCCESS) {
            this.ready = true;
        } else {
            logger.logInfo("TextToSpeech инициализация не выполнена");
        }
    }
}
