/*
 * A screen with two buttons that start and stop the speech recognition engine, logging every
 * recognition callback under the "asr" tag. The engine is also stopped in onDestroy, so
 * recognition started here does not outlive the screen.
 */
package com.renberia.app.module.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwusession.OnASRListener;
import com.dravavio.qiwusession.QiWuVoice;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;

public class MainActivity2 extends AppCompatActivity {

    @AutoFindViewId(id = R.id.button1)
    Button button1;

    @AutoFindViewId(id = R.id.button2)
    Button button2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The views are looked up after setContentView, because before it findViewById would find
        // no views.
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts the engine with a new listener. Speech begin, volume change
                // and speech end are logged as 1, 2 and 3, and partial text, final text and errors
                // are logged as received.
                QiWuVoice.getInstance().getASREngine().start(new OnASRListener() {
                    @Override
                    public void onSpeechBegin() {
                        LogUtils.dTag("asr", 1);
                    }

                    @Override
                    public void onVolumeChanged(int i) {
                        LogUtils.dTag("asr", 2);
                    }

                    @Override
                    public void onSpeechEnd() {
                        LogUtils.dTag("asr", 3);
                    }

                    @Override
                    public void onRecognizePartial(String s) {
                        LogUtils.dTag("asr", s);
                    }

                    @Override
                    public void onRecognizeResult(String s) {
                        LogUtils.dTag("asr", s);
                    }

                    @Override
                    public void onRecognizeError(ErrorInfo errorInfo) {
                        LogUtils.dTag("asr", errorInfo);
                    }
                });
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops whatever recognition the first button started.
                QiWuVoice.getInstance().getASREngine().stop();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stopping before super.onDestroy ends recognition while the activity still exists.
        QiWuVoice.getInstance().getASREngine().stop();
        super.onDestroy();
    }

}
