/*
 * Checks that broadcasting the opened-message action through InstantBroadcastUtil, with the
 * message id as an extra, removes that message from InstantDatabase. A received message is saved
 * and found first; then the broadcast is sent and the main looper idled so the receiver runs
 * before the final lookup.
 */
package com.sytetec.music.receiver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytetec.music.App;
import com.sytetec.music.Singletons;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.model.MMessage;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The manifest registers InstantChatReceiverUtil: an "opened" push for a received message takes it
 * out of the chat, as the app's permission-guarded broadcast delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantChatReceiverUtilTest {

	/**
	 * Runs both before and after each test, so the database opened here does not reach other
	 * tests.
	 */
	@Before
	@After
	public void reset() throws Exception {
		Singletons.reset();
	}

	@Test
	public void anOpenedMessageLeavesTheChat() {
		InstantDatabase.getInstance().open(App.getApp(), "user1");
		MMessage message = new MMessage();
		message.setMsgId("m9");
		// isSend 2, as for the received messages in the chat tests.
		message.setIsSend(2);
		message.setSender("5");
		message.setReceiver("1");
		InstantDatabase.getInstance().saveMessage(message);
		assertNotNull(InstantDatabase.getInstance().getMessage("m9"));

		HashMap<String, Object> extras = new HashMap<String, Object>();
		extras.put("msgId", "m9");
		InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.wspush.openchatmessage", extras);
		// Idling lets the queued broadcast reach its receiver before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(InstantDatabase.getInstance().getMessage("m9"));
	}
}
