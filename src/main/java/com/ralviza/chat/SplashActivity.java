/*
 * Shows the splash layout, prepares app-wide state and seeds the campus reference tables, then
 * hands control to SplashNavigator after a 200 ms delay. onCreate fills the context, handler and
 * database fields first, because the helper methods and the navigator read them. It then sets the
 * avatar directory, initializes emoji and runs the seed synchronously on the main thread, all
 * before the delayed post. Seeding inserts twelve Fakultas rows and 47 Jurusan rows linked to
 * them, but only when the Fakultas table is empty. onDestroy empties the handler's queue.
 */
package com.ralviza.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.android.Emoji;
import com.ralviza.chat.entity.kampus.Fakultas;
import com.ralviza.chat.entity.kampus.Jurusan;
import com.ralviza.chat.system.AvatarStore;

import java.sql.SQLException;

public class SplashActivity extends AppCompatActivity {
	/**
	 * Base context, read by SplashNavigator to look up the account and to build its intents.
	 */
	Context context;
	/**
	 * Created on the main thread in onCreate, so runnables posted to it run on the main looper.
	 */
	Handler handler;
	/**
	 * A new helper is built on each onCreate; seedCampusData uses its faculty and major DAOs.
	 */
	DatabaseHelper database;

	private void initAvatarDir() {		
		// Stores the app-private "avatar" directory in a static field shared through AvatarStore;
		// getDir creates the directory if it is absent.
		AvatarStore.avatarDir = context.getDir("avatar", Context.MODE_PRIVATE);	
	}
	
	private void seedCampusData() {
		try {
			// Seeding runs only when the faculty table is empty, so a single existing faculty row
			// skips all of it. There is no transaction: if a create fails midway, the exception is
			// printed, the partly filled tables stay, and later launches find faculties and skip
			// the seed.
			if (database.fakultasDao.queryForAll().size()==0) {
				database.fakultasDao.create(new Fakultas("Agama islam"));
				database.fakultasDao.create(new Fakultas("Ekonomi dan bisnis"));
				database.fakultasDao.create(new Fakultas("Hukum"));
				database.fakultasDao.create(new Fakultas("Ilmu kesehatan"));
				database.fakultasDao.create(new Fakultas("Ilmu sosial dan politik"));
				database.fakultasDao.create(new Fakultas("Kedokteran"));
				database.fakultasDao.create(new Fakultas("Keguruan dan pendidikan"));
				database.fakultasDao.create(new Fakultas("Pertanian dan peternakan"));
				database.fakultasDao.create(new Fakultas("Psikologi"));
				database.fakultasDao.create(new Fakultas("Teknik"));
				database.fakultasDao.create(new Fakultas("Pascasarjana"));
				database.fakultasDao.create(new Fakultas("Program Doktor"));
				
				// Majors are attached by looking up faculties by fixed ids. This assumes the Nth
				// faculty created above received id N; for example, id 10 is expected to be
				// "Teknik", the parent of "Sipil" through "D3 Elektro".
				Fakultas f1 = database.fakultasDao.queryForId(1);				
				database.jurusanDao.create(new Jurusan("Syari'ah", f1));
				database.jurusanDao.create(new Jurusan("Tarbiyah", f1));
				database.jurusanDao.create(new Jurusan("Ekonomi syari'ah", f1));

				Fakultas f2 = database.fakultasDao.queryForId(2);				
				database.jurusanDao.create(new Jurusan("Manajemen", f2));
				database.jurusanDao.create(new Jurusan("Akutansi", f2));
				database.jurusanDao.create(new Jurusan("Ilmu ekonomi dan studi pembangunan", f2));
				database.jurusanDao.create(new Jurusan("D3 Keu dan bank", f2));

				Fakultas f3 = database.fakultasDao.queryForId(3);				
				database.jurusanDao.create(new Jurusan("Hukum", f3));

				Fakultas f4 = database.fakultasDao.queryForId(4);				
				database.jurusanDao.create(new Jurusan("Ilmu keperawatan", f4));
				database.jurusanDao.create(new Jurusan("Farmasi", f4));
				database.jurusanDao.create(new Jurusan("S1 Fisioterapi", f4));
				database.jurusanDao.create(new Jurusan("D3 Keperawatan", f4));

				Fakultas f5 = database.fakultasDao.queryForId(5);				
				database.jurusanDao.create(new Jurusan("Ilmu kesejahteraan sosial", f5));
				database.jurusanDao.create(new Jurusan("Ilmu pemerintahan", f5));
				database.jurusanDao.create(new Jurusan("Ilmu komunikasi", f5));
				database.jurusanDao.create(new Jurusan("Sosiologi", f5));
				database.jurusanDao.create(new Jurusan("Hubungan internasional", f5));

				Fakultas f6 = database.fakultasDao.queryForId(6);				
				database.jurusanDao.create(new Jurusan("Pendidikan dokter", f6));
				
				Fakultas f7 = database.fakultasDao.queryForId(7);				
				database.jurusanDao.create(new Jurusan("Bhs. Indonesia", f7));
				database.jurusanDao.create(new Jurusan("Bhs. Inggris", f7));
				database.jurusanDao.create(new Jurusan("Pend. Biologi", f7));
				database.jurusanDao.create(new Jurusan("Pend. Matematika", f7));
				database.jurusanDao.create(new Jurusan("PPKN(Civic hukum)", f7));
				database.jurusanDao.create(new Jurusan("Pendidikan guru SD", f7));

				Fakultas f8 = database.fakultasDao.queryForId(8);				
				database.jurusanDao.create(new Jurusan("Agroteknologi", f8));
				database.jurusanDao.create(new Jurusan("Agribisnis", f8));
				database.jurusanDao.create(new Jurusan("Ilmu dan teknologi pangan", f8));
				database.jurusanDao.create(new Jurusan("Kehutanan", f8));
				database.jurusanDao.create(new Jurusan("Peternakan", f8));
				database.jurusanDao.create(new Jurusan("Perikanan", f8));

				Fakultas f9 = database.fakultasDao.queryForId(9);				
				database.jurusanDao.create(new Jurusan("Psikologi", f9));
				
				Fakultas f10 = database.fakultasDao.queryForId(10);				
				database.jurusanDao.create(new Jurusan("Sipil", f10));
				database.jurusanDao.create(new Jurusan("Mesin", f10));
				database.jurusanDao.create(new Jurusan("Elektro", f10));
				database.jurusanDao.create(new Jurusan("Informatika", f10));
				database.jurusanDao.create(new Jurusan("Industri", f10));
				database.jurusanDao.create(new Jurusan("D3 Elektro", f10));
				
				Fakultas f11 = database.fakultasDao.queryForId(11);				
				database.jurusanDao.create(new Jurusan("Magister Manajemen", f11));
				database.jurusanDao.create(new Jurusan("Magister Sosiologi", f11));
				database.jurusanDao.create(new Jurusan("Magister Agama Islam", f11));
				database.jurusanDao.create(new Jurusan("Magister Kebijakan Pendidikan", f11));
				database.jurusanDao.create(new Jurusan("Magister Ilmu Hukum", f11));
				database.jurusanDao.create(new Jurusan("Magister Agribisnis", f11));
				database.jurusanDao.create(new Jurusan("Magister Psikologi", f11));
				database.jurusanDao.create(new Jurusan("Magister Pendidikan Bahasa dan Satra Indonesia", f11));
				database.jurusanDao.create(new Jurusan("Magister Pendidikan Matematika", f11));

				Fakultas f12 = database.fakultasDao.queryForId(12);				
				// The last faculty gets a single major named "-".
				database.jurusanDao.create(new Jurusan("-", f12));
				
			}
		} catch (SQLException e) {
			// Errors are only logged; onCreate goes on, and navigation is still posted.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);		
		// Assigned before the helper methods run, because initAvatarDir and the navigator read
		// this field.
		context = getBaseContext();
		handler = new Handler();
		database = new DatabaseHelper(context);
		
		initAvatarDir();
		Emoji.initialize();			
		// Runs on the main thread and finishes before the 200 ms navigation delay starts counting.
		seedCampusData();

		//postpone navigation for 200ms
	
		handler.postDelayed(new SplashNavigator(this), 200);
	}

	@Override
	protected void onDestroy() {
		// A splash recreated (turned) within the delay posts its own navigator; this one's is dropped.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
}
