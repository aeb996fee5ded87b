-- ConferenceDB.db: the conference content of one event (empty tables).
-- Content comes from the server; Database.swapDatabase replaces this file with a downloaded one
-- built from the same schema. qmActive is 1 for a live row, 0 for a removed one.

CREATE TABLE ActivityFeed (
	_id INTEGER PRIMARY KEY,
	activityFeedId TEXT,
	entityTableName TEXT,
	entityId TEXT,
	createdOn TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Announcements (
	_id INTEGER PRIMARY KEY,
	announcementId TEXT,
	title TEXT,
	description TEXT,
	sortOrder INTEGER,
	themeType TEXT,
	announcementImageUrl TEXT,
	scheduledDate TEXT,
	scheduledTime TEXT,
	scheduledEndDate TEXT,
	userTargeting INTEGER DEFAULT 0,
	postLater INTEGER DEFAULT 0,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE AnnouncementTargetings (
	_id INTEGER PRIMARY KEY,
	announcementTargetingId TEXT,
	announcementId TEXT,
	field TEXT,
	condition TEXT,
	value TEXT,
	operation TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Attendees (
	_id INTEGER PRIMARY KEY,
	attendeeId TEXT,
	salutation TEXT,
	firstName TEXT,
	lastName TEXT,
	title TEXT,
	company TEXT,
	category TEXT,
	description TEXT,
	email TEXT,
	phone TEXT,
	address TEXT,
	city TEXT,
	state TEXT,
	country TEXT,
	zipCode TEXT,
	exchangeNumber TEXT,
	isBuyer INTEGER DEFAULT 0,
	isSupplier INTEGER DEFAULT 0,
	allowPhone INTEGER DEFAULT 0,
	allowEmail INTEGER DEFAULT 0,
	allowMessage INTEGER DEFAULT 0,
	smallImageUrl TEXT,
	mediumImageUrl TEXT,
	largeImageUrl TEXT,
	sortOrder INTEGER,
	publish INTEGER DEFAULT 1,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE AttendeeEventLinks (
	_id INTEGER PRIMARY KEY,
	attendeeEventLinkId TEXT,
	attendeeId TEXT,
	eventId TEXT,
	qmActive INTEGER DEFAULT 1
);

-- eventDate is 'yyyy-MM-dd', startTime and endTime are 'HH:mm' (local event time).
CREATE TABLE Events (
	_id INTEGER PRIMARY KEY,
	eventId TEXT,
	title TEXT,
	description TEXT,
	eventDate TEXT,
	startTime TEXT,
	endTime TEXT,
	location TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE EventVenueLinks (
	_id INTEGER PRIMARY KEY,
	eventVenueLinkId TEXT,
	eventId TEXT,
	venueId TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Exhibitors (
	_id INTEGER PRIMARY KEY,
	exhibitorId TEXT,
	company TEXT,
	description TEXT,
	category TEXT,
	categoryOrder INTEGER,
	address TEXT,
	city TEXT,
	state TEXT,
	country TEXT,
	zipCode TEXT,
	phone TEXT,
	email TEXT,
	url TEXT,
	imageUrl TEXT,
	location TEXT,
	boothNumber TEXT,
	mainContactFirstName TEXT,
	mainContactLastName TEXT,
	mainContactTitle TEXT,
	mainContactPhone TEXT,
	mainContactEmail TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE ExhibitorDocumentLinks (
	_id INTEGER PRIMARY KEY,
	exhibitorDocumentLinks TEXT,
	exhibitorId TEXT,
	DocumentId TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Gallerys (
	_id INTEGER PRIMARY KEY,
	galleryId TEXT,
	title TEXT,
	description TEXT,
	modified TEXT,
	smallImageUrl TEXT,
	sortOrder INTEGER,
	publish INTEGER DEFAULT 1,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Photos (
	_id INTEGER PRIMARY KEY,
	photoId TEXT,
	galleryId TEXT,
	status TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE GameTexts (
	_id INTEGER PRIMARY KEY,
	gameTextId TEXT,
	textKey TEXT,
	text TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Landmarks (
	_id INTEGER PRIMARY KEY,
	landmarkId TEXT,
	mapId TEXT,
	name TEXT,
	description TEXT,
	type TEXT,
	x INTEGER,
	y INTEGER,
	radius INTEGER,
	tableId TEXT,
	tableReference TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Literals (
	_id INTEGER PRIMARY KEY,
	literalId TEXT,
	literalKey TEXT,
	DefaultStr TEXT,
	WebSiteStr TEXT,
	iPhoneStr TEXT,
	AndroidStr TEXT,
	BlackBerryStr TEXT,
	WP7Str TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Maps (
	_id INTEGER PRIMARY KEY,
	mapId TEXT,
	name TEXT,
	description TEXT,
	imageURL TEXT,
	resourcesId TEXT,
	mimeType TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE QMDatabases (
	_id INTEGER PRIMARY KEY,
	qmDatabaseId TEXT,
	fullName TEXT,
	shortName TEXT,
	description TEXT,
	timeZone TEXT,
	header1Colour TEXT,
	header2Colour TEXT,
	backgroundColour TEXT,
	foreground1Colour TEXT,
	foreground2Colour TEXT,
	category TEXT
);

CREATE TABLE SurveySessions (
	_id INTEGER PRIMARY KEY,
	surveySessionId TEXT,
	surveyId TEXT,
	state TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE SurveyQuestions (
	_id INTEGER PRIMARY KEY,
	surveyQuestionId TEXT,
	surveyId TEXT,
	question TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Twitter (
	_id INTEGER PRIMARY KEY,
	twitterId TEXT,
	tag TEXT,
	type TEXT,
	dateAdded TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE UiStrings (
	_id INTEGER PRIMARY KEY,
	uiStringId TEXT,
	key TEXT,
	value TEXT
);

CREATE TABLE Venues (
	_id INTEGER PRIMARY KEY,
	venueId TEXT,
	name TEXT,
	description TEXT,
	address TEXT,
	city TEXT,
	state TEXT,
	country TEXT,
	zip TEXT,
	latitude REAL,
	longitude REAL,
	mapFileUrl TEXT,
	website TEXT,
	phone TEXT,
	venueType TEXT,
	venueOrder INTEGER,
	sortOrder INTEGER,
	publish INTEGER DEFAULT 1,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Videos (
	_id INTEGER PRIMARY KEY,
	videoId TEXT,
	title TEXT,
	description TEXT,
	AndroidUrl TEXT,
	BlackBerryUrl TEXT,
	iPhoneUrl TEXT,
	WP7Url TEXT,
	websiteUrl TEXT,
	imageUrl TEXT,
	duration TEXT,
	categoryType TEXT,
	categoryOrder INTEGER,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

-- Tables of the list components (Articles, Documents, InfoBooths, Speakers, SpeakOuts, Sponsors,
-- Surveys, Tracks). type of Surveys is 'Poll' or 'Survey'.
CREATE TABLE Articles (
	_id INTEGER PRIMARY KEY,
	articleId TEXT,
	title TEXT,
	description TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Documents (
	_id INTEGER PRIMARY KEY,
	documentId TEXT,
	title TEXT,
	url TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE InfoBooths (
	_id INTEGER PRIMARY KEY,
	infoBoothId TEXT,
	name TEXT,
	description TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Speakers (
	_id INTEGER PRIMARY KEY,
	speakerId TEXT,
	firstName TEXT,
	lastName TEXT,
	company TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE SpeakOuts (
	_id INTEGER PRIMARY KEY,
	speakOutId TEXT,
	name TEXT,
	message TEXT,
	createdOn TEXT,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Sponsors (
	_id INTEGER PRIMARY KEY,
	sponsorId TEXT,
	name TEXT,
	description TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Surveys (
	_id INTEGER PRIMARY KEY,
	surveyId TEXT,
	title TEXT,
	description TEXT,
	type TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);

CREATE TABLE Tracks (
	_id INTEGER PRIMARY KEY,
	trackId TEXT,
	name TEXT,
	sortOrder INTEGER,
	qmActive INTEGER DEFAULT 1
);
