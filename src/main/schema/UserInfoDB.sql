-- UserInfoDB.db: the user's own data for one event (empty tables). It is attached to the
-- conference database as "UserInfoDB" (and the conference database to it as "ConferenceDB").

CREATE TABLE Meetings (
	_id INTEGER PRIMARY KEY,
	meetingId TEXT,
	name TEXT,
	email TEXT,
	title TEXT,
	company TEXT,
	status TEXT,
	description TEXT,
	location TEXT,
	attendeeId TEXT,
	meetingDate TEXT,
	startTime INTEGER,
	endTime INTEGER,
	ownerType TEXT,
	additional1 TEXT,
	sortOrder INTEGER,
	slotId TEXT,
	ownerId TEXT,
	userId TEXT,
	typeId TEXT,
	typeName TEXT,
	activityType TEXT,
	activityInfo TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE AttendeeMeetingLinks (
	_id INTEGER PRIMARY KEY,
	attendeeMeetingLinkId TEXT,
	meetingId TEXT,
	attendeeId TEXT,
	status TEXT,
	ownerHasViewedResponse INTEGER DEFAULT 0,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE AppointmentRequests (
	_id INTEGER PRIMARY KEY,
	appointmentRequestId TEXT,
	attendeeId TEXT,
	requestId TEXT,
	slotId TEXT,
	timeSlot TEXT,
	name TEXT,
	company TEXT,
	email TEXT
);

CREATE TABLE CompletedPolls (
	_id INTEGER PRIMARY KEY,
	completedPollId TEXT,
	surveySessionId TEXT,
	surveyQuestionId TEXT,
	attendeeId TEXT,
	state TEXT
);

CREATE TABLE CompletedSurveys (
	_id INTEGER PRIMARY KEY,
	completedSurveyId TEXT,
	surveySessionId TEXT,
	attendeeId TEXT,
	state TEXT
);

CREATE TABLE LastServerUpdates (
	_id INTEGER PRIMARY KEY,
	lastServerUpdateId TEXT,
	snapEventId TEXT,
	attendeeId TEXT,
	type TEXT,
	lastServerUpdateTimestamp TEXT,
	qmActive INTEGER DEFAULT 1
);

-- One row per Context (app id + locale): Database writes it with replace and reads it with max().
CREATE TABLE LastServerUpdate (
	_id INTEGER PRIMARY KEY,
	LastServerUpdate INTEGER,
	Context TEXT UNIQUE
);

CREATE TABLE LastProjectModTime (
	_id INTEGER PRIMARY KEY,
	lastProjectModTime INTEGER,
	appId TEXT UNIQUE
);

-- objectType is the object name of the scheduled row ('Event', 'Meeting').
CREATE TABLE MySchedules (
	_id INTEGER PRIMARY KEY,
	myScheduleId TEXT,
	objectId TEXT,
	objectType TEXT,
	startTime TEXT,
	endTime TEXT,
	date TEXT,
	attendeeId TEXT,
	userAdded TEXT
);

-- objectType is 'contact' or 'lead'.
CREATE TABLE MyScannedObjects (
	_id INTEGER PRIMARY KEY,
	objectId TEXT,
	attendeeId TEXT,
	objectType TEXT
);

-- objectType is the object name of the favourite ('Attendee').
CREATE TABLE MyFavourites (
	_id INTEGER PRIMARY KEY,
	objectId TEXT,
	attendeeId TEXT,
	objectType TEXT
);

-- The user's messages as getMessages returns them (sentTime in seconds).
CREATE TABLE Messages (
	_id INTEGER PRIMARY KEY,
	messageId TEXT,
	attendeeId TEXT,
	fromName TEXT,
	title TEXT,
	message TEXT,
	sentTime INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE MyNotes (
	_id INTEGER PRIMARY KEY,
	myNoteId TEXT,
	title TEXT,
	note TEXT,
	modified TEXT,
	qmActive INTEGER DEFAULT 1
);
