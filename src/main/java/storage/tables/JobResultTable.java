/*
 * Maps JobResultEntity objects to and from rows of the job_results table, with one column per
 * entity field. toContentValues and fromCursor use the same six column names as the schema in
 * getCreateTableSql, so a renamed or added column has to change in all three.
 */
package storage.tables;

import android.content.ContentValues;
import android.database.Cursor;

import app.sdk.core.domain.db.entities.JobResultEntity;
import app.sdk.core.domain.db.tables.DatabaseTable;

public final class JobResultTable extends DatabaseTable {
   public final String tableName = "job_results";

   @Override
   public ContentValues toContentValues(Object item) {
      JobResultEntity result = (JobResultEntity)item;
      ContentValues values = new ContentValues();
      values.put("id", result.id);
      values.put("task_id", result.taskId);
      values.put("task_name", result.taskName);
      values.put("job_type", result.jobType);
      values.put("time_in_millis", result.timeInMillis);
      values.put("data", result.data);
      return values;
   }

   @Override
   public String getTableName() {
      return this.tableName;
   }

   @Override
   public Object fromCursor(Cursor cursor) {
      long id = cursor.getLong(this.getColumnIndex("id", cursor));
      long taskId = cursor.getLong(this.getColumnIndex("task_id", cursor));
      String taskName = cursor.getString(this.getColumnIndex("task_name", cursor));
      // Null text columns (task_name, job_type, data) become empty strings; numeric columns are
      // taken as the cursor returns them.
      if (taskName == null) {
         taskName = "";
      }

      String jobType = cursor.getString(this.getColumnIndex("job_type", cursor));
      if (jobType == null) {
         jobType = "";
      }

      long timeInMillis = cursor.getLong(this.getColumnIndex("time_in_millis", cursor));
      String data = cursor.getString(this.getColumnIndex("data", cursor));
      if (data == null) {
         data = "";
      }

      return new JobResultEntity(id, taskId, taskName, jobType, timeInMillis, data);
   }

   @Override
   public String getCreateTableSql() {
      // id INTEGER PRIMARY KEY makes id the SQLite rowid; apart from id, time_in_millis is the
      // only column without NOT NULL.
      return "create table if not exists job_results (id INTEGER PRIMARY KEY, task_id INTEGER NOT NULL, task_name TEXT NOT NULL, job_type TEXT NOT NULL, time_in_millis INTEGER, data TEXT NOT NULL);";
   }
}
