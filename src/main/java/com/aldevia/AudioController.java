/*
 * Stores play timestamps in the audio2 table of AudioDB2. The constructor opens a writable
 * database that stays open for the object's lifetime; saveAudio inserts one timestamp row, and
 * showAll reads every row back as EmployeeBean objects.
 */
package com.aldevia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AudioController {

    Context con;
    Audio audio;
    SQLiteDatabase db;

    public AudioController(Context c) {
        con = c;
        audio = new Audio(c, "AudioDB2", null, 3);
        db = audio.getWritableDatabase();
    }

    public boolean saveAudio(EmployeeBean u) {
        // Always returns true; a failing insert surfaces as an exception from execSQL instead.
        db.execSQL("insert into 'audio2' values('" + u.getTimestamp() + "')");
        return true;
    }

    public List<EmployeeBean> showAll() {

        List<EmployeeBean> list = new ArrayList<EmployeeBean>();
        Cursor c = db.rawQuery("select * from audio2", null);
        while (c.moveToNext()) {
            String timestamp = c.getString(0);
            EmployeeBean ob = new EmployeeBean(timestamp);
            list.add(ob);
        }
        c.close();
        return list;
    }

}
