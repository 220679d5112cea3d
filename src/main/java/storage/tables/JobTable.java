/*
 * Maps TaskEntity objects to and from rows of a job table whose name is given at construction, so
 * one mapping can back more than one table. toContentValues writes every entity field under a
 * snake_case column name, fromCursor reads each column back by name through getColumnIndex, and
 * getCreateTableSql builds the matching schema. The column names must stay identical across the
 * three methods.
 */
package storage.tables;

import android.content.ContentValues;
import android.database.Cursor;

import app.sdk.core.domain.db.entities.TaskEntity;
import app.sdk.core.domain.db.tables.DatabaseTable;
import e.d.b.e.schedule.ScheduleType;

public final class JobTable extends DatabaseTable {
   /**
    * Used both as the value of getTableName and inside the generated create statement.
    */
   public final String tableName;

   public JobTable(String tableName) {
      this.tableName = tableName;
   }

   @Override
   public Object fromCursor(Cursor cursor) {
      // Columns are looked up by name, so their order in the table does not matter.
      long id = cursor.getLong(this.getColumnIndex("id", cursor));
      String name = cursor.getString(this.getColumnIndex("name", cursor));
      if (name == null) {
         name = "";
      }

      // Text columns declared NOT NULL fall back to an empty string when the cursor yields null.
      String executeTriggers = cursor.getString(this.getColumnIndex("execute_triggers", cursor));
      if (executeTriggers == null) {
         executeTriggers = "";
      }

      String interruptionTriggers = cursor.getString(this.getColumnIndex("interruption_triggers", cursor));
      if (interruptionTriggers == null) {
         interruptionTriggers = "";
      }

      long initialDelay = cursor.getLong(this.getColumnIndex("initial_delay", cursor));
      long repeatPeriod = cursor.getLong(this.getColumnIndex("repeat_period", cursor));
      int repeatCount = cursor.getInt(this.getColumnIndex("repeat_count", cursor));
      String jobs = cursor.getString(this.getColumnIndex("jobs", cursor));
      if (jobs == null) {
         jobs = "";
      }

      long startingExecuteTime = cursor.getLong(this.getColumnIndex("starting_execute_time", cursor));
      long lastSuccessfulExecuteTime = cursor.getLong(this.getColumnIndex("last_successful_execute_time", cursor));
      long scheduleTime = cursor.getLong(this.getColumnIndex("schedule_time", cursor));
      int currentExecuteCount = cursor.getInt(this.getColumnIndex("current_execute_count", cursor));
      // Flags are read through the base class helper; the schema stores them in INTEGER columns.
      boolean backoffEnabled = this.getBoolean("backoff_enabled", cursor);
      boolean rescheduleForTriggers = this.getBoolean("reschedule_for_triggers", cursor);
      boolean manualExecution = this.getBoolean("manual_execution", cursor);
      boolean consentRequired = this.getBoolean("consent_required", cursor);
      // data_endpoint has no fallback and stays null when the column is null, matching its
      // nullable schema.
      String dataEndpoint = cursor.getString(this.getColumnIndex("data_endpoint", cursor));
      String state = cursor.getString(this.getColumnIndex("state", cursor));
      if (state == null) {
         state = "";
      }

      long addedTime = cursor.getLong(this.getColumnIndex("added_time", cursor));
      boolean isScheduledInPipeline = this.getBoolean("is_scheduled_in_pipeline", cursor);
      boolean isNetworkIntensive = this.getBoolean("is_network_intensive", cursor);
      // Also left nullable, like data_endpoint.
      String rescheduleOnFailFromThisTaskOnwards = cursor.getString(this.getColumnIndex("reschedule_on_fail_from_this_task_onwards", cursor));
      long spacingDelayInMillis = cursor.getLong(this.getColumnIndex("spacing_delay_in_millis", cursor));
      // The stored enum name is turned back into a ScheduleType by fromName; toContentValues
      // writes it with name(), so the two must agree.
      ScheduleType scheduleType = ScheduleType.Companion.fromName(cursor.getString(this.getColumnIndex("schedule_type", cursor)));
      // The constructor takes arguments in its own order, not column order, so each value must be
      // placed by position when fields change.
      return new TaskEntity(id, name, dataEndpoint, executeTriggers, interruptionTriggers, initialDelay, repeatPeriod, spacingDelayInMillis, repeatCount, jobs, scheduleType, addedTime, startingExecuteTime, lastSuccessfulExecuteTime, scheduleTime, currentExecuteCount, state, backoffEnabled, rescheduleForTriggers, manualExecution, consentRequired, isScheduledInPipeline, isNetworkIntensive, rescheduleOnFailFromThisTaskOnwards);
   }

   @Override
   public String getTableName() {
      return this.tableName;
   }

   @Override
   public ContentValues toContentValues(Object item) {
      // item must be a TaskEntity; any other type fails the cast.
      TaskEntity task = (TaskEntity)item;
      ContentValues values = new ContentValues();
      values.put("id", task.id);
      values.put("name", task.name);
      values.put("execute_triggers", task.executeTriggers);
      values.put("interruption_triggers", task.interruptionTriggers);
      values.put("initial_delay", task.initialDelay);
      values.put("repeat_period", task.repeatPeriod);
      values.put("repeat_count", task.repeatCount);
      values.put("jobs", task.jobs);
      values.put("starting_execute_time", task.startingExecuteTime);
      values.put("last_successful_execute_time", task.lastSuccessfulExecuteTime);
      values.put("schedule_time", task.scheduleTime);
      values.put("current_execute_count", task.currentExecuteCount);
      values.put("backoff_enabled", task.backoffEnabled);
      values.put("reschedule_for_triggers", task.rescheduleForTriggers);
      values.put("manual_execution", task.manualExecution);
      values.put("consent_required", task.consentRequired);
      values.put("data_endpoint", task.dataEndpoint);
      values.put("state", task.state);
      values.put("added_time", task.addedTime);
      // scheduleType must be non-null here, since name() is called on it; the column is also NOT
      // NULL in the schema.
      values.put("schedule_type", task.scheduleType.name());
      values.put("is_scheduled_in_pipeline", task.isScheduledInPipeline);
      values.put("is_network_intensive", task.isNetworkIntensive);
      values.put("reschedule_on_fail_from_this_task_onwards", task.rescheduleOnFailFromThisTaskOnwards);
      values.put("spacing_delay_in_millis", task.spacingDelayInMillis);
      return values;
   }

   @Override
   public String getCreateTableSql() {
      // Example: for a table named tasks, the statement begins create table if not exists tasks
      // (id INTEGER PRIMARY KEY, name TEXT NOT NULL, and continues with the columns below.
      String name = this.tableName;
      StringBuilder builder = new StringBuilder();
      builder.append("create table if not exists ");
      builder.append(name);
      builder.append(' ');
      // Only name, execute_triggers, interruption_triggers, jobs and schedule_type are NOT NULL;
      // the other columns accept null.
      builder.append("(id INTEGER PRIMARY KEY, ");
      builder.append("name TEXT NOT NULL, ");
      builder.append("data_endpoint TEXT, ");
      builder.append("execute_triggers TEXT NOT NULL, ");
      builder.append("interruption_triggers TEXT NOT NULL, ");
      builder.append("initial_delay INTEGER, ");
      builder.append("repeat_period INTEGER, ");
      builder.append("repeat_count INTEGER, ");
      builder.append("jobs TEXT NOT NULL, ");
      builder.append("starting_execute_time INTEGER, ");
      builder.append("last_successful_execute_time INTEGER, ");
      builder.append("schedule_time INTEGER, ");
      builder.append("current_execute_count INTEGER, ");
      builder.append("backoff_enabled INTEGER, ");
      builder.append("reschedule_for_triggers INTEGER, ");
      builder.append("manual_execution INTEGER, ");
      builder.append("consent_required INTEGER, ");
      builder.append("state TEXT, ");
      builder.append("added_time INTEGER, ");
      builder.append("schedule_type TEXT NOT NULL, ");
      builder.append("is_scheduled_in_pipeline INTEGER, ");
      builder.append("is_network_intensive INTEGER, ");
      builder.append("reschedule_on_fail_from_this_task_onwards TEXT, ");
      // This last column also closes the list and the statement; a new column goes before it,
      // ending with a comma and space.
      builder.append("spacing_delay_in_millis INTEGER);");
      return builder.toString();
   }
}
