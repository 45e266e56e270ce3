package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solnerix.library.R;
import com.solnerix.library.ui.im.Actor;
import com.solnerix.library.ui.im.ChatMessage;
import com.solnerix.library.ui.im.ChatMessageImage;
import com.solnerix.library.ui.im.ChatMessageText;
import com.solnerix.library.ui.im.ChatSession;
import com.solnerix.library.ui.im.ChatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Example of the chat library com.solnerix.library.ui.im, which the app itself does not use (README):
 * a ChatView from a layout of the library's resources, a session with two actors, and a text, an
 * image and a voice message committed to it; prints each row. Kept out of the plain test run:
 * mvn -B test -Dtest=ChatViewExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChatViewExample {

    @Test
    @Config(shadows = DeviceParts.Microphone.class)
    public void chat() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(R.layout.im_example_chat);
        final ChatView chat = (ChatView) screen.findViewById(R.id.im_example_chat);
        final ChatSession session = chat.chatSession;
        final Actor me = actor(new Actor(screen, session, true), "李业主", Color.BLUE);
        Actor staff = actor(new Actor(screen, session), "物业客服", Color.GRAY);

        // A message joins its actor's session when made: the other actor's arrives (committed by
        // its id), the user's own is committed at once with the time as its id.
        new ChatMessageText(staff, 1, System.currentTimeMillis(), "您好，请问有什么可以帮您？", screen);
        // Text: typed and sent.
        chat.setOnSendBtnClickListener(() -> {
            new ChatMessageText(me, session.requestTempMessageId(), System.currentTimeMillis(), chat.getMessagePause(), screen);
            chat.update();
        });
        ((EditText) screen.findViewById(R.id.chat_input_edit_text)).setText("楼道灯坏了");
        screen.findViewById(R.id.btn_send).performClick();
        // Image: a picture on the phone.
        new ChatMessageImage(me, session.requestTempMessageId(), System.currentTimeMillis(),
                DeviceParts.picture("lamp.png", Color.YELLOW).getAbsolutePath(), screen);
        // Voice: held on the record button for two seconds.
        chat.setOnGetVoiceFinishListener(message -> chat.update());
        screen.findViewById(R.id.chat_switch_input_button).performClick();
        long t = SystemClock.uptimeMillis();
        screen.findViewById(R.id.chat_voice_button).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        screen.findViewById(R.id.chat_voice_button).dispatchTouchEvent(MotionEvent.obtain(t, t + 2050, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = chat.listView;
        for (int i = 0; i < session.getMessageCount(); i++) {
            ChatMessage m = session.getMessage(i);
            System.out.println("MESSAGE " + m.sender.getName() + " type=" + m.getMsgType() + " state=" + m.getState()
                    + " " + texts(rows, i));
        }
        assertEquals(4, session.getMessageCount());
    }

    private static Actor actor(Actor actor, String name, int color) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("headImg", new ColorDrawable(color));
        actor.setMap(map);
        return actor;
    }

    private static java.util.List<String> texts(ListView list, int position) {
        java.util.List<String> out = new java.util.ArrayList<>();
        android.view.View row = list.getAdapter().getView(position, null, list);
        collect(row, out);
        return out;
    }

    private static void collect(android.view.View v, java.util.List<String> out) {
        if (v instanceof android.widget.TextView && v.getVisibility() == android.view.View.VISIBLE
                && ((android.widget.TextView) v).getText().length() > 0) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
