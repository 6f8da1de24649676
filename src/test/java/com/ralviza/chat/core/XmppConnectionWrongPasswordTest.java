/*
 * Checks that a rejected password yields event 132 first, then the onError callback within 20
 * seconds and a manager that is not ready.
 */
package com.ralviza.chat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class XmppConnectionWrongPasswordTest extends ConnectionTestBase {

	@Test
	public void wrongPasswordPostsDisconnectedAndReachesOnError() throws Exception {
		XmppConnectionManager manager = connect("salah");

		assertEquals(132, events.next()[0]);
		assertEquals("error", callbacks.poll(20, TimeUnit.SECONDS));
		assertFalse(manager.isReady());
	}
}
