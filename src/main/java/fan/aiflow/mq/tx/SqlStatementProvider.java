/*
 * Supplies three SQL strings: insert, delete and failed-message queries.
 */
package fan.aiflow.mq.tx;

public interface SqlStatementProvider {
    String getInsertSql();
    String getDeleteSql();
    String getFailedSql();
}
