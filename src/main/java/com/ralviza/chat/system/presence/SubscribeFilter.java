/*
 * Accepts only presence stanzas whose type is subscribe; every other stanza, including other
 * presence types, is rejected.
 */
package com.ralviza.chat.system.presence;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

public class SubscribeFilter implements StanzaFilter{
	@Override
	public boolean accept(Stanza stanza) {	
		if(stanza instanceof Presence){
			Presence packet = (Presence) stanza;
			return packet.getType().equals(Presence.Type.subscribe);
		}
		return false;
	}
}
