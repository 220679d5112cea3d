/*
 * Maps BroadcastReceiverEntity objects to and from rows of the broadcast_receivers table.
 * toContentValues writes id and name, fromCursor reads them back by column name, and
 * getCreateTableSql gives the schema; all three use the same two column names, so a rename must
 * change all three.
 */
package storage.tables;

import android.content.ContentValues;
import android.database.Cursor;

import app.sdk.core.domain.db.entities.BroadcastReceiverEntity;
import app.sdk.core.domain.db.tables.DatabaseTable;

public final class BroadcastReceiverTable extends DatabaseTable {
   public final String tableName = "broadcast_receivers";

   @Override
   public ContentValues toContentValues(Object item) {
      // item must be a BroadcastReceiverEntity; any other type fails the cast.
      BroadcastReceiverEntity receiver = (BroadcastReceiverEntity)item;
      ContentValues values = new ContentValues();
      values.put("id", receiver.id);
      values.put("name", receiver.name);
      return values;
   }

   @Override
   public String getTableName() {
      return this.tableName;
   }

   @Override
   public Object fromCursor(Cursor cursor) {
      long id = cursor.getLong(this.getColumnIndex("id", cursor));
      String name = cursor.getString(this.getColumnIndex("name", cursor));
      // A null name is read as an empty string, so the entity never holds null.
      if (name == null) {
         name = "";
      }

      return new BroadcastReceiverEntity(id, name);
   }

   @Override
   public String getCreateTableSql() {
      return "create table if not exists broadcast_receivers (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL);";
   }
}
