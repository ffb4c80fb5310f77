package fan.aiflow.mq.tx;

/**
 * SQL for the aflow_mq_message table, whose schema ships as aflow-mq-message.sql. Values are
 * bound as parameters: insert (content, create_time), delete (id), failed (create_time cutoff).
 */
public class DefaultSqlStatementProvider implements SqlStatementProvider {

    @Override
    public String getInsertSql() {
        return "INSERT INTO aflow_mq_message (content, create_time) VALUES (?, ?)";
    }

    @Override
    public String getDeleteSql() {
        return "DELETE FROM aflow_mq_message WHERE id = ?";
    }

    @Override
    public String getFailedSql() {
        return "SELECT id, content FROM aflow_mq_message WHERE create_time < ?";
    }
}
