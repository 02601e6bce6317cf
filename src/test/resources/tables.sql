-- Tables of the tests, beside example/schema.sql. NOTE has no primary key.
CREATE TABLE NOTE (
    TEXT VARCHAR(200)
);

-- An ordinary table whose name holds V_ after its start.
CREATE TABLE DEV_LOG (
    GUID BIGINT PRIMARY KEY
);
