/*
 * Wraps one SQLite database that holds notification, homework and message tables, and offers
 * insert, delete-all and query operations for the message table only. A caller constructs the
 * adapter, calls open() to get a writable handle, uses the message methods, then calls close().
 * The nested helper creates all three tables the first time the file is opened and recreates them
 * whenever the schema version changes.
 */
package app.bridarix.com.e4e.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import logging.util.Logger;

public class MessageDbAdapter {

    final Context context;

    /**
     * Owns table creation and version upgrades; database holds the writable handle from the last
     * open() and stays null before it.
     */
    private DatabaseHelper dbHelper;

    private SQLiteDatabase database;

    public MessageDbAdapter(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context);
    }

    /**
     * Must run before insertMessage, deleteAllMessages or queryMessages, because those use the
     * database handle set here. It may create or upgrade the schema through the helper, and it
     * throws SQLException when the file cannot be opened for writing.
     */
    public MessageDbAdapter open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the new row's _id, or -1 when SQLite rejects the row; message is declared not null
     * in the schema, so a null message gives -1.
     */
    public long insertMessage(int message_id, String dateTimeSent, String dateTimeRecieved, String dateTimeRead, String message, int senderId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("message_id", message_id);
        initialValues.put("dateTimeSent", dateTimeSent);
        initialValues.put("dateTimeRecieved", dateTimeRecieved);
        initialValues.put("dateTimeRead", dateTimeRead);
        initialValues.put("message", message);
        initialValues.put("senderId", senderId);
        return database.insert("message", null, initialValues);
    }


    /**
     * Deletes every row with no where clause; an already empty table reports false because zero
     * rows were affected.
     */
    public boolean deleteAllMessages() {
        int doneDelete;
        doneDelete = database.delete("message", null, null);
        return doneDelete > 0;
    }

    /**
     * Returns all rows and the seven listed columns with no filter or sort; the caller closes the
     * cursor.
     */
    public Cursor queryMessages() {
        return database.query("message", new String[] {"_id", "message_id", "dateTimeSent", "dateTimeRecieved", "dateTimeRead", "message", "senderId"},
                null, null, null, null, null);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // At version 3, opening a file created at a lower version runs onUpgrade, which drops
            // and recreates every table.
            super(context, "e4e_education", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // The three statements share one try, so a failure in one leaves the following ones
            // unrun; the error is only printed and creation is treated as finished.
            try {
                db.execSQL("create table notification (_id integer primary key autoincrement, notification_id integer not null, dateTime text not null, type text not null, title text not null, body text not null, imageUrl text, imageName text not null, deleted integer not null);");
                db.execSQL("create table homework (_id integer primary key autoincrement, homework_id integer not null, courseName text not null, userName text not null, homeworkBody text null, dateTime text null, dueDate text null, imageUrl text null );");
                db.execSQL("create table message (_id integer primary key autoincrement, message_id integer not null, dateTimeSent text null, dateTimeRecieved text null, dateTimeRead text null, message text not null, senderId integer not null);");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.warn("DBAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Notification and homework are dropped too, even though this adapter never writes
            // them, so any version change loses stored rows of every kind before onCreate rebuilds
            // the tables.
            db.execSQL("DROP TABLE IF EXISTS notification");
            db.execSQL("DROP TABLE IF EXISTS homework");
            db.execSQL("DROP TABLE IF EXISTS message");
            onCreate(db);
        }
    }
}
