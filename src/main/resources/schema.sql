CREATE TABLE IF NOT EXISTS healthcheck (id INTEGER PRIMARY KEY);

CREATE TABLE IF NOT EXISTS ematerai (
    reference_id TEXT,
    name TEXT,
    email TEXT,
    filename TEXT,
    fileout TEXT,
    sync INTEGER,
    template TEXT,
    dateinsert TEXT,
    doctype TEXT,
    serialnumber TEXT,
    code INTEGER,
    datesync TEXT,
    message TEXT
);

CREATE TABLE IF NOT EXISTS async (
    reference_id TEXT,
    output_location TEXT,
    sync INTEGER,
    filename TEXT,
    fileout TEXT,
    status TEXT,
    dateinsert TEXT,
    posx INTEGER,
    posy INTEGER,
    page INTEGER,
    upload INTEGER,
    message TEXT,
    doctype TEXT,
    code INTEGER
);

CREATE TABLE IF NOT EXISTS emeteraitpl (
    name TEXT,
    posx INTEGER,
    posy INTEGER,
    doc TEXT,
    page INTEGER,
    height INTEGER
);
