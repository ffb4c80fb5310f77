CREATE TABLE aflow_mq_message (
    id SERIAL PRIMARY KEY,
    content TEXT NOT NULL,
    create_time TIMESTAMP NOT NULL
);
