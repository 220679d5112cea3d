/*
 * Maps KeyValueEntity pairs to rows of the key_value_data table, keyed by a text id. Unlike the
 * other tables here, both directions tolerate missing data: a null entry writes nulls, and a row
 * with a null id reads back as null.
 */
package storage.tables;

import android.content.ContentValues;
import android.database.Cursor;

import app.sdk.core.domain.db.entities.KeyValueEntity;
import app.sdk.core.domain.db.tables.DatabaseTable;

public final class KeyValueTable extends DatabaseTable {
   public final String tableName = "key_value_data";

   @Override
   public ContentValues toContentValues(Object item) {
      KeyValueEntity entry = (KeyValueEntity)item;
      ContentValues values = new ContentValues();
      String field;
      // A null item yields values with id and value both null rather than an exception.
      if (entry != null) {
         field = entry.id;
      } else {
         field = null;
      }

      values.put("id", field);
      if (entry != null) {
         field = entry.value;
      } else {
         field = null;
      }

      values.put("value", field);
      return values;
   }

   @Override
   public String getTableName() {
      return this.tableName;
   }

   @Override
   public Object fromCursor(Cursor cursor) {
      String id = cursor.getString(this.getColumnIndex("id", cursor));
      Object entry = null;
      // A row with a null id produces no entity; a null value alone becomes an empty string.
      if (id != null) {
         String value = cursor.getString(this.getColumnIndex("value", cursor));
         if (value == null) {
            value = "";
         }

         entry = new KeyValueEntity(id, value);
      }

      return entry;
   }

   @Override
   public String getCreateTableSql() {
      return "create table if not exists key_value_data (id TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL);";
   }
}
