-- SnapAppDB.db: the catalogue of snap events (empty tables), one file for all events.
-- SnapEvents holds the server's list; MySnapEvents the events the user has downloaded.
-- locales is the JSON array of the event's languages: [{"name":"English","locale":"en_US","default":1}].

CREATE TABLE SnapEvents (
	_id INTEGER PRIMARY KEY,
	appId TEXT,
	name TEXT,
	locales TEXT
);

CREATE TABLE MySnapEvents (
	_id INTEGER PRIMARY KEY,
	appId TEXT,
	name TEXT,
	locales TEXT,
	pushRegistered INTEGER DEFAULT 0
);
