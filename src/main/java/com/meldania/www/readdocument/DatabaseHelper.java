/*
 * Keeps reader state in SQLite in two tables: a setting table of name/value rows, and a book table
 * that stores a file path, last page read, content hash and public flag for each document. Each
 * public method opens the writable database, runs its statements and closes it before returning,
 * so no connection is held between calls. Settings are read with getSetting and written with
 * updateSetting, which changes an existing name or falls back to the plain insert in saveSetting.
 * Books are matched on any mix of fields through searchBooks or findBooks. saveBook either updates
 * the row with the record's id or inserts a new row and writes the new id back into the record.
 */
package com.meldania.www.readdocument;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static int version = 1;
    private static String databaseName = "read_document.db";
    private static String settingTable = "setting";
    private static String settingIdColumn = "id";
    private static String settingNameColumn = "name";
    private static String settingValueColumn = "setting_value";
    private static String bookTable = "book";
    private static String bookIdColumn = "id";
    private static String bookPathColumn = "path";
    private static String bookLastPageColumn = "last_page_read";
    private static String bookHashColumn = "hash";
    private static String bookPublicColumn = "is_public";

    /**
     * The file name is always read_document.db, whatever name is passed. The caller's version is
     * what SQLiteOpenHelper compares with the stored version to choose between onCreate and
     * onUpgrade.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
    }

    /**
     * Returns the value of the named setting, or an empty string when no row has that name or its
     * value is null. The name is bound as a parameter, and String.valueOf turns a null name into
     * the text "null". When several rows share the name, as repeated saveSetting calls can leave,
     * the loop keeps the last non-null value it visits.
     */
    public String getSetting(String name) {
        SQLiteDatabase database = this.getWritableDatabase();
        String query = "SELECT * FROM " + settingTable + " WHERE " + settingNameColumn + " = ?;";
        Cursor c = database.rawQuery(query, new String[]{String.valueOf(name)});
        String result = "";
        c.moveToFirst();

        while (!c.isAfterLast()) {
            if (c.getString(c.getColumnIndex(settingValueColumn)) != null) {
                result = c.getString(c.getColumnIndex(settingValueColumn));
            }
            c.moveToNext();
        }

        c.close();
        database.close();
        return result;
    }

    /**
     * Builds one condition for each non-null field of the record, joined by joinOperator; with
     * every field null the query returns every book. Example: path "it's" and hash "x" with AND
     * give WHERE path = 'it''s' AND hash = 'x'.
     */
    public ArrayList<DocumentRecord> searchBooks(DocumentRecord document, String joinOperator) {
        ArrayList<DocumentRecord> results = new ArrayList<DocumentRecord>();
        SQLiteDatabase database = this.getWritableDatabase();
        StringBuilder query = new StringBuilder("SELECT * FROM " + bookTable + " ");
        StringBuilder where = new StringBuilder(" WHERE ");
        // whereClauseCount decides whether the join operator goes in front of the next condition,
        // so the first condition never gets one. The id goes in unescaped because it is a number,
        // while each text field has its single quotes doubled. joinOperator itself is inserted
        // exactly as given.
        int whereClauseCount = 0;

        if (document.getId() != null) {
            where.append( bookIdColumn + " = '" + document.getId().toString() + "' ");
            whereClauseCount++;
        }

        if (document.getPath() != null) {
            if (whereClauseCount > 0) {
                where.append(" " + joinOperator + " ");
            }
            String path = document.getPath().toString();
            path = path.replaceAll("'", "''");

            where.append( bookPathColumn + " = '" + path + "' ");
            whereClauseCount++;
        }

        if (document.getPageNumber() != null) {
            if (whereClauseCount > 0) {
                where.append(" " + joinOperator + " ");
            }
            String pageNumber = document.getPageNumber().toString();
            pageNumber = pageNumber.replaceAll("'", "''");

            where.append( bookLastPageColumn + " = '" + pageNumber + "' ");
            whereClauseCount++;
        }

        if (document.getHash() != null) {
            if (whereClauseCount > 0) {
                where.append(" " + joinOperator + " ");
            }
            String hash = document.getHash().toString();
            hash = hash.replaceAll("'", "''");

            where.append( bookHashColumn + " = '" + hash + "' ");
            whereClauseCount++;
        }

        if (document.getPublicFlag() != null) {
            if (whereClauseCount > 0) {
                where.append(" " + joinOperator + " ");
            }
            String publicFlag = document.getPublicFlag().toString();
            publicFlag = publicFlag.replaceAll("'", "''");

            where.append( bookPublicColumn + " = '" + publicFlag + "' ");
            whereClauseCount++;
        }

        // With no conditions the bare " WHERE " is left off, giving SELECT * FROM book ; which
        // returns every row.
        if (whereClauseCount > 0) {
            query.append(where.toString());
        }

        query.append(";");
        /* Cursor point to a location in your results */
        Cursor c = database.rawQuery(query.toString(), null);
        /* Move to the first record in the record set. */
        c.moveToFirst();
        /* Check if the cursor has moved beyond the last record. The loop will exit. */
        while (!c.isAfterLast()) {
            DocumentRecord r = new DocumentRecord();
            // A row whose id reads as 0 still adds a record to the results, but that record has no
            // fields set.
            if (c.getInt(c.getColumnIndex(bookIdColumn)) != 0) {
                r.setPath(c.getString(c.getColumnIndex(bookPathColumn)));
                r.setPageNumber(c.getString(c.getColumnIndex(bookLastPageColumn)));
                r.setHash(c.getString(c.getColumnIndex(bookHashColumn)));
                r.setPublicFlag(c.getString(c.getColumnIndex(bookPublicColumn)));
                r.setId(c.getLong(c.getColumnIndex(bookIdColumn)));
            }
            c.moveToNext();
            results.add(r);

        }

        c.close();
        database.close();
        return results;
    }

    /**
     * Chooses between update and insert by first looking up the record's id. A null or 0 id, or an
     * id with no matching row, leads to an insert, and the generated id (-1 if the insert fails)
     * replaces the record's id. Exceptions are printed, not thrown.
     */
    public void saveBook(DocumentRecord document ) {
        SQLiteDatabase database = this.getWritableDatabase();

        try {
            String selectQuery = null;
            String idValue = null;
            ArrayList<Object> values = new ArrayList<>();
            if ( (document.getId() != null) && (!document.getId().equals(0L))) {

                selectQuery = "SELECT " + bookIdColumn + " FROM " + bookTable + " WHERE " +
                        bookIdColumn + " = ? ;";

                database.beginTransaction();
                SQLiteStatement selectStmt = database.compileStatement(selectQuery);
                selectStmt.bindLong(1, document.getId());

                try {
                    // simpleQueryForString throws when no row matches. The catch leaves idValue
                    // null, which sends the record to the insert branch.
                    idValue = selectStmt.simpleQueryForString();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                selectStmt.close();

                database.setTransactionSuccessful();
                database.endTransaction();
            }

            if ( (document.getId() != null) && (idValue != null)) {
                database.beginTransactionNonExclusive();
                // SET lists only the non-null fields, id first. Example: id 5, page "12" and the
                // other fields null give UPDATE book SET id = ? , last_page_read = ? WHERE id = ?
                // ; with 5, "12", 5 bound in that order.
                StringBuilder query = new StringBuilder("UPDATE " + bookTable + " " );

                if (document.getId() != null) {
                    query.append( ( values.size() == 0 )? " SET " : " , ");
                    query.append( bookIdColumn + " = ? ");
                    values.add(document.getId());

                }

                if (document.getPath() != null) {
                    query.append( ( values.size() == 0 )? " SET " : " , ");
                    query.append( bookPathColumn + " = ? ");
                    values.add(document.getPath());
                }

                if (document.getPageNumber() != null) {
                    query.append( ( values.size() == 0 )? " SET " : " , ");
                    query.append( bookLastPageColumn + " = ? ");
                    values.add(document.getPageNumber());
                }

                if (document.getHash() != null) {
                    query.append( ( values.size() == 0 )? " SET " : " , ");
                    query.append( bookHashColumn + " = ? ");
                    values.add(document.getHash());
                }

                if (document.getPublicFlag() != null) {
                    query.append( ( values.size() == 0 )? " SET " : " , ");
                    query.append( bookPublicColumn + " = ? ");
                    values.add(document.getPublicFlag());
                }



                // for the where clause
                query.append( " WHERE " + bookIdColumn + " = ? ;");
                // The id is added a second time because the WHERE placeholder comes after all the
                // SET placeholders.
                values.add(document.getId());

                SQLiteStatement updateStmt = database.compileStatement(query.toString());

                for (int i = 0; i < values.size(); i++) {
                    Object indexValue = values.get(i);

                    // Each value is bound by its runtime type: a Long with bindLong, a Double with
                    // bindDouble, and anything else cast to String. Placeholders are numbered from
                    // 1, hence i+1.
                    if (indexValue instanceof Long) {
                        updateStmt.bindLong(i+1, (Long) indexValue);
                    } else  if (indexValue instanceof Double) {
                        updateStmt.bindDouble(i+1, (Double) indexValue);
                    } else {
                        updateStmt.bindString(i+1, (String) indexValue);
                    }
                }

                updateStmt.executeUpdateDelete();
                updateStmt.close();
                database.setTransactionSuccessful();
                database.endTransaction();

            } else {
                // The insert writes only path, page, hash and flag, and the id column is left to
                // AUTOINCREMENT. Any id the record carried without a matching row is therefore
                // replaced.
                ContentValues insertValues = new ContentValues();

                insertValues.put(bookPathColumn, document.getPath());
                insertValues.put(bookLastPageColumn, document.getPageNumber());
                insertValues.put(bookHashColumn, document.getHash());
                insertValues.put(bookPublicColumn, document.getPublicFlag());
                document.setId(database.insert(bookTable, null, insertValues));
                database.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        database.close();
    }

    /**
     * Always inserts a new row, even when the name already exists; updateSetting is the call that
     * checks first.
     */
    public void saveSetting(Setting setting) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(settingNameColumn, setting.getName());
        values.put(settingValueColumn, setting.getValue());
        database.insert(settingTable, null, values);
        database.close();
    }

    /**
     * Matches a book only when every non-null field of the record matches.
     */
    public ArrayList<DocumentRecord> findBooks(DocumentRecord document) {
        return searchBooks(document, "AND");
    }


    /**
     * Looks for an existing row with the name first. If one is found, every row with that name
     * gets the new value; otherwise saveSetting inserts one. Name and value both pass through
     * String.valueOf, so null is stored as "null".
     */
    public void updateSetting(Setting setting) {
        SQLiteDatabase database = this.getWritableDatabase();

        String query = "SELECT " + settingIdColumn + " FROM " + settingTable + " WHERE " + settingNameColumn + " = ?;";
        Cursor c = database.rawQuery(query, new String[]{String.valueOf(setting.getName())});

        try {
            if (c.getCount() > 0) {
                database.execSQL("UPDATE " + settingTable + " SET " + settingValueColumn +
                        " = ? WHERE " + settingNameColumn + " = ?;",
                        new Object[]{String.valueOf(setting.getValue()), String.valueOf(setting.getName())});
            } else {
                saveSetting(setting);
            }
        } catch (Exception exception ) {
            exception.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        database.close();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except the auto-increment id is TEXT, so page numbers and flags are stored
        // and compared as strings.
        db.execSQL( "CREATE TABLE " + settingTable +
                " ("  + settingIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + settingNameColumn + " TEXT , " + settingValueColumn + " TEXT );");

        db.execSQL( "CREATE TABLE IF NOT EXISTS " + bookTable +
                " ("  + bookIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + bookPathColumn + " TEXT , " + bookLastPageColumn + " TEXT , "
                + bookHashColumn + " TEXT , " + bookPublicColumn + " TEXT );");

    }

    /**
     * Any version change drops both tables and recreates them empty, discarding all stored
     * settings and books.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + settingTable);
        db.execSQL("DROP TABLE IF EXISTS " + bookTable);

        onCreate(db);
    }
}
