/*
 * Persists outgoing messages through JDBC. insertNew stores the message base as JSON with a
 * creation timestamp and returns the generated row id. finish removes a row by the message's
 * sequence, and loadFailedMessages reads rows older than five minutes back into Message objects
 * keyed by id. All SQL text comes from the SqlStatementProvider. The insert statement factory is
 * built once from that provider in the constructor.
 */
package fan.aiflow.boot.spring.boot.starter.mq;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import fan.aiflow.mq.json.JsonUtil;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.producer.ProduceMessage;
import fan.aiflow.mq.tx.DefaultSqlStatementProvider;
import fan.aiflow.mq.tx.MessageStore;
import fan.aiflow.mq.tx.SqlStatementProvider;
import fan.aiflow.mq.util.Safes;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreatorFactory;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class DefaultMessageStore implements MessageStore {

    private final JdbcTemplate jdbcTemplate;

    private SqlStatementProvider sqlStatementProvider;

    private final PreparedStatementCreatorFactory insertStatementFactory;


    /**
     * Create a store with the default SQL statements.
     *
     * @param datasource The datasource.
     */
    DefaultMessageStore(DataSource datasource) {
        this(datasource, new DefaultSqlStatementProvider());
    }


    /**
     * Create a store with the SQL statements provided.
     *
     * @param datasource The datasource.
     */
    DefaultMessageStore(DataSource datasource, SqlStatementProvider sqlStatementProvider) {
        this.sqlStatementProvider = sqlStatementProvider;
        this.jdbcTemplate = new JdbcTemplate(datasource);
        // The factory reads the insert SQL now, so a later change to sqlStatementProvider does not
        // affect inserts.
        this.insertStatementFactory = this.createFactory();
    }


    @Override
    public long insertNew(ProduceMessage message) {
        KeyHolder holder = new GeneratedKeyHolder();
        String json = JsonUtil.toJson(message.getBase());

        // Values are bound in the order the factory declared them, content then create_time, so
        // the insert SQL needs exactly those two placeholders in that order.
        this.jdbcTemplate.update(insertStatementFactory.newPreparedStatementCreator(new Object[]{json, new Timestamp(System.currentTimeMillis())}), holder);
        // Some drivers return every column of the new row as generated keys. In that case the "id"
        // entry is taken; otherwise the single key is used. Calling getKey with several keys would
        // throw.
        return holder.getKeys().size() > 1
                ? ((Number) holder.getKeys().get("id")).longValue()
                : holder.getKey().longValue();
    }

    @Override
    public void finish(ProduceMessage message) {
        // The message sequence is bound as the only parameter of the delete statement.
        this.jdbcTemplate.update(this.sqlStatementProvider.getDeleteSql(), message.getSequence());
    }

    @Override
    public Map<Long, Message> loadFailedMessages() {
        // The cutoff is now minus 300,000 ms, which is five minutes. For example, at 12:10:00 rows
        // are compared against 12:05:00.
        List<Map<String, Object>> failedData = this.jdbcTemplate.queryForList(this.sqlStatementProvider.getFailedSql(), new Timestamp(System.currentTimeMillis() - 5 * 60 * 1000L));
        Map<Long, Message> result = Maps.newHashMap();
        Safes.of(failedData).forEach(item -> {
            Message message = JsonUtil.of(item.get("content").toString(), Message.class);
            // NumberUtils.toLong yields 0 for text that is not a number. A duplicate id overwrites
            // the earlier entry in the HashMap.
            result.put(NumberUtils.toLong(item.get("id").toString()), message);
        });
        return result;
    }

    @Override
    public void beginTransaction() {
    }

    @Override
    public void endTransaction() {
    }

    /**
     * The parameter list fixes both the order and the SQL types of the insert bind values:
     * LONGVARCHAR for the JSON and TIMESTAMP for the time.
     */
    private PreparedStatementCreatorFactory createFactory() {
        List<SqlParameter> parameters = Lists.newArrayList();
        parameters.add(new SqlParameter("content", Types.LONGVARCHAR));
        parameters.add(new SqlParameter("create_time", Types.TIMESTAMP));
        PreparedStatementCreatorFactory factory = new PreparedStatementCreatorFactory(sqlStatementProvider.getInsertSql(), parameters);
        // Generated keys must be requested here, or insertNew's KeyHolder would receive no id.
        factory.setReturnGeneratedKeys(true);
        return factory;
    }



}
