-- A table without a primary key, beside example/schema.sql.
CREATE TABLE NOTE (
    TEXT VARCHAR(200)
);
