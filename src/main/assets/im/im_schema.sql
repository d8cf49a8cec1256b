-- The IM client's database (one file per user, im_<empId>.db). ImDbHelper runs these statements,
-- separated by semicolons, when it creates the database.

CREATE TABLE IF NOT EXISTS Message (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    mid TEXT,
    msgLocalSeq TEXT,
    sId TEXT NOT NULL,
    fId TEXT,
    fName TEXT,
    toId TEXT,
    type INTEGER NOT NULL DEFAULT 0,
    subType INTEGER NOT NULL DEFAULT 0,
    body TEXT,
    scene TEXT,
    setting TEXT,
    push TEXT,
    pushsound TEXT,
    pushMultiLang TEXT,
    timestamp INTEGER NOT NULL DEFAULT 0,
    timestamp_u INTEGER NOT NULL DEFAULT 0,
    atIds TEXT,
    atAppkeys TEXT,
    readIds TEXT,
    readAppkeys TEXT,
    forwardId TEXT,
    fApp TEXT,
    app_key TEXT,
    remoteExt TEXT,
    localExt TEXT,
    msgDeliveryState INTEGER NOT NULL DEFAULT 0,
    isLocalRead INTEGER NOT NULL DEFAULT 0,
    visible INTEGER NOT NULL DEFAULT 1,
    isAtMe INTEGER NOT NULL DEFAULT 0,
    msgIsDeleted INTEGER NOT NULL DEFAULT 0
);
CREATE UNIQUE INDEX IF NOT EXISTS Message_mid ON Message (mid);
CREATE UNIQUE INDEX IF NOT EXISTS Message_local_seq ON Message (msgLocalSeq);
CREATE INDEX IF NOT EXISTS Message_sid_time ON Message (sId, timestamp);

CREATE TABLE IF NOT EXISTS Session (
    sid TEXT PRIMARY KEY,
    uid TEXT,
    name TEXT,
    last INTEGER NOT NULL DEFAULT 0,
    unread INTEGER NOT NULL DEFAULT 0,
    isTop INTEGER NOT NULL DEFAULT 0,
    isShown INTEGER NOT NULL DEFAULT 1,
    serviceNo TEXT,
    groupId TEXT,
    extra TEXT,
    lastMid TEXT,
    lastBody TEXT
);

CREATE TABLE IF NOT EXISTS TeamInfo (
    team_id TEXT PRIMARY KEY,
    name TEXT,
    app_key TEXT,
    owner TEXT,
    headinfo TEXT,
    join_mode TEXT,
    enable_member_invite INTEGER NOT NULL DEFAULT 0,
    client_custom TEXT,
    member_num INTEGER NOT NULL DEFAULT 0,
    depart INTEGER NOT NULL DEFAULT 0,
    timeTag TEXT
);

CREATE TABLE IF NOT EXISTS TeamMember (
    team_id TEXT NOT NULL,
    accountid TEXT NOT NULL,
    appKey TEXT NOT NULL DEFAULT '',
    nick_in_team TEXT,
    role TEXT,
    PRIMARY KEY (team_id, accountid, appKey)
);

CREATE TABLE IF NOT EXISTS FileState (
    taskId TEXT PRIMARY KEY,
    orgTaskId TEXT,
    filePath TEXT,
    fileName TEXT,
    fileSize INTEGER NOT NULL DEFAULT 0,
    dataSize INTEGER NOT NULL DEFAULT 0,
    offset INTEGER NOT NULL DEFAULT 0,
    upload INTEGER NOT NULL DEFAULT 0,
    transState TEXT NOT NULL DEFAULT 'PREPARATION'
);

CREATE TABLE IF NOT EXISTS FileSendRequest (
    sq INTEGER PRIMARY KEY,
    filePath TEXT NOT NULL,
    fileName TEXT,
    fileMd5 TEXT,
    toId TEXT,
    fileSize INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS recall_msg (
    mid TEXT PRIMARY KEY,
    timestamp INTEGER NOT NULL DEFAULT 0
);
