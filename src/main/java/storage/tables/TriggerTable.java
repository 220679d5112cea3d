/*
 * Maps TriggerEntity objects to and from rows of the triggers table using an id and a name column;
 * toContentValues, fromCursor and getCreateTableSql share those two names, so a rename must change
 * all three.
 */
package storage.tables;

import android.content.ContentValues;
import android.database.Cursor;

import app.sdk.core.domain.db.entities.TriggerEntity;
import app.sdk.core.domain.db.tables.DatabaseTable;

public final class TriggerTable extends DatabaseTable {
   public final String tableName = "triggers";

   @Override
   public ContentValues toContentValues(Object item) {
      // item must be a TriggerEntity; any other type fails the cast.
      TriggerEntity trigger = (TriggerEntity)item;
      ContentValues values = new ContentValues();
      values.put("id", trigger.id);
      values.put("name", trigger.name);
      return values;
   }

   @Override
   public String getTableName() {
      return this.tableName;
   }

   @Override
   public Object fromCursor(Cursor cursor) {
      long id = cursor.getLong(this.getColumnIndex("id", cursor));
      // Columns are found by name; a null name becomes an empty string, so the entity never holds
      // null.
      String name = cursor.getString(this.getColumnIndex("name", cursor));
      if (name == null) {
         name = "";
      }

      return new TriggerEntity(id, name);
   }

   @Override
   public String getCreateTableSql() {
      return "create table if not exists triggers (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL);";
   }
}
