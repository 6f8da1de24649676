/*
 * Checks that a correct password yields event 131 first, then the onConnected callback within 20
 * seconds and a ready manager. The session must also belong to the expected user, with any
 * resource.
 */
package com.ralviza.chat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class XmppConnectionManagerTest extends ConnectionTestBase {

	@Test
	public void logsInAsTheSessionUserAndPostsConnected() throws Exception {
		XmppConnectionManager manager = connect("rahasia1");

		assertEquals(131, events.next()[0]);
		assertEquals("connected", callbacks.poll(20, TimeUnit.SECONDS));
		assertTrue(manager.isReady());
		assertTrue(manager.getConnection().getUser().startsWith("sesi@messenger.example/"));
	}
}
