/*
 * ORMLite SQLite helper for the database file "ummm.db" at schema version 2. It exposes public
 * DAOs for friends, chat messages, recent updates, faculties and majors, plus a few aggregate
 * queries. The constructor builds the DAOs from the helper's connection source; onCreate and
 * onUpgrade create any missing table and build the DAOs again. The query methods catch
 * SQLException, print it and return an empty list or 0, so callers cannot tell an error from no
 * data.
 */
package com.ralviza.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralviza.chat.entity.ChatList;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.entity.RecentUpdate;
import com.ralviza.chat.entity.kampus.Fakultas;
import com.ralviza.chat.entity.kampus.Jurusan;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	public DatabaseHelper(Context context) {
		super(context, "ummm.db", null, 2);
		try {
			friendDao = DaoManager.createDao(getConnectionSource(), Friend.class);
			chatMessageDao = DaoManager.createDao(getConnectionSource(), ChatMessage.class);
			recentUpdateDao = DaoManager.createDao(getConnectionSource(), RecentUpdate.class);
			fakultasDao = DaoManager.createDao(getConnectionSource(), Fakultas.class);
			jurusanDao = DaoManager.createDao(getConnectionSource(), Jurusan.class);
		} catch (SQLException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so these null defaults are overwritten
	 * unless createDao throws.
	 */
	public Dao<Friend, String> friendDao = null;	
	public Dao<ChatMessage, Long> chatMessageDao = null;	
	public Dao<RecentUpdate, Long> recentUpdateDao = null;
	public Dao<Fakultas, Integer> fakultasDao = null;
	public Dao<Jurusan, Integer> jurusanDao = null;
	

	public List<ChatList> getChatList() {
		List<ChatList> items;
		try {
			// Grouping by from_id yields one row per sender; only that row's getFrom() is used.
			List<ChatMessage> chatMsgs = chatMessageDao.queryBuilder().groupBy("from_id").query();
			items = new ArrayList<ChatList>();
			for (ChatMessage msg : chatMsgs) {
				// The sender's username is matched exactly and bound as a parameter.
				ChatMessage lastmsg = chatMessageDao.queryBuilder().orderBy("id", false).where().eq("from_id", new SelectArg(msg.getFrom().getUsername())).queryForFirst();
				// Counts this sender's messages whose event column matches "RU" through LIKE,
				// which has no wildcard here and in SQLite ignores ASCII case. countOf's long
				// result is narrowed to int.
				long newmsg = chatMessageDao.queryBuilder().where().eq("from_id", new SelectArg(msg.getFrom().getUsername())).and().like("event", "RU").countOf();
				items.add(new ChatList(msg.getFrom(), lastmsg, Long.valueOf(newmsg).intValue()));
			}
			// Collections.sort uses ChatList's own compareTo for the order.
			Collections.sort(items);
			return items;
		} catch (SQLException e) {
			e.printStackTrace();
			// A failure discards any rows already collected and yields an empty list.
			items = new ArrayList<ChatList>();
		}	
		return items;
	}
	
	public void deleteMessagesFrom(Friend friend) {
		try {
			// The raw SQL expects the message table to be named chat_message, with a from_id
			// column holding the sender's username. The username is bound to the ? placeholder.
			String q = "DELETE FROM chat_message WHERE from_id = ?";
			chatMessageDao.executeRaw(q, friend.getUsername());
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int countChatPartners() {
		int count = 0;
		try {
			// Fetches one row per distinct sender and counts them in memory; this matches the
			// number of entries getChatList builds.
			count = chatMessageDao.queryBuilder().groupBy("from_id").query().size();
		} catch (SQLException e) {			
			e.printStackTrace();			
		}
		return count;
	}

	public int countBothFriends() {
		int count = 0;
		try {
			// LIKE without wildcards acts as a case-insensitive equality test on the type column.
			count =  Long.valueOf(friendDao.queryBuilder().where().like("type", "both").countOf()).intValue();
		} catch (SQLException e) {			
			e.printStackTrace();			
		}
		return count;
	}

	public int countFromFriends() {
		int count = 0;
		try {
			count = Long.valueOf(friendDao.queryBuilder().where().like("type", "from").countOf()).intValue();
		} catch (SQLException e) {			
			e.printStackTrace();			
		}
		return count;
	}

	public int countUnreadUpdates() {
		int count = 0;
		try {
			// Counts the rows whose read column matches false.
			count =  Long.valueOf(recentUpdateDao.queryBuilder().where().like("read", false).countOf()).intValue();
		} catch (SQLException e) {			
			e.printStackTrace();			
		}
		return count;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
		try {			 
			 // createTableIfNotExists leaves existing tables as they are.
			 TableUtils.createTableIfNotExists(source, Friend.class);			 
			 TableUtils.createTableIfNotExists(source, ChatMessage.class);
			 TableUtils.createTableIfNotExists(source, RecentUpdate.class);
			 TableUtils.createTableIfNotExists(source, Fakultas.class);
			 TableUtils.createTableIfNotExists(source, Jurusan.class);
			 friendDao = DaoManager.createDao(source, Friend.class);
			 chatMessageDao = DaoManager.createDao(source, ChatMessage.class);
			 recentUpdateDao = DaoManager.createDao(source, RecentUpdate.class);
			 fakultasDao = DaoManager.createDao(source, Fakultas.class);
			 jurusanDao = DaoManager.createDao(source, Jurusan.class);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion,	int newVersion) {
		try {			 
			 // An upgrade only adds missing tables. Existing tables keep their old columns and
			 // data, whatever the values of oldVersion and newVersion.
			 TableUtils.createTableIfNotExists(source, Friend.class);			 
			 TableUtils.createTableIfNotExists(source, ChatMessage.class);
			 TableUtils.createTableIfNotExists(source, RecentUpdate.class);
			 TableUtils.createTableIfNotExists(source, Fakultas.class);
			 TableUtils.createTableIfNotExists(source, Jurusan.class);
			 friendDao = DaoManager.createDao(source, Friend.class);
			 chatMessageDao = DaoManager.createDao(source, ChatMessage.class);
			 recentUpdateDao = DaoManager.createDao(source, RecentUpdate.class);
			 fakultasDao = DaoManager.createDao(source, Fakultas.class);
			 jurusanDao = DaoManager.createDao(source, Jurusan.class);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
	}

}
