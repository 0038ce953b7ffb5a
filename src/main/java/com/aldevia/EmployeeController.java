/*
 * Stores app-open timestamps in the employee2 table of EmployeeDB2 using the same pattern: one
 * writable database held per instance, saveEmployee inserts a single-value row, and showAll
 * returns every row as an EmployeeBean.
 */
package com.aldevia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class EmployeeController {

    Context context;
    Employee helper;
    SQLiteDatabase db;

    public EmployeeController(Context c) {
        context = c;
         helper = new Employee(c,"EmployeeDB2",null,3);
        db =helper.getWritableDatabase();
    }
    public boolean saveEmployee(EmployeeBean u)
    {
        db.execSQL("insert into 'employee2' values('"+u.getTimestamp()+ "')");
        return true;
    }
    public List<EmployeeBean> showAll() {

        List<EmployeeBean> list = new ArrayList<EmployeeBean>();
        Cursor c = db.rawQuery("select * from 'employee2'", null);
        while (c.moveToNext()) {

            // Only column 0 is read, as text, for each row.
            String timestamp = c.getString(0);

            EmployeeBean ob = new EmployeeBean(timestamp);
            list.add(ob);
        }
        c.close();
        return list;
    }
}
