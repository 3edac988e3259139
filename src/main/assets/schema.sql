CREATE TABLE messages (_id INTEGER PRIMARY KEY, message_group_id INTEGER, subject TEXT, body TEXT, content_type TEXT,
  sent_at TEXT, sort_sent_at TEXT, author_id INTEGER, author_kind TEXT, author_name TEXT, author_photo_url TEXT,
  author_is_current_user INTEGER, panel_displayable INTEGER);
CREATE TABLE message_groups (_id INTEGER PRIMARY KEY, name TEXT, can_send INTEGER);
CREATE TABLE message_groups_participants (_id INTEGER PRIMARY KEY, message_group_id INTEGER, participant_id INTEGER,
  participant_kind TEXT, name TEXT, photo_url TEXT, position INTEGER, is_current_user INTEGER);
CREATE TABLE message_states (message_id INTEGER PRIMARY KEY, read_at TEXT, removed_at TEXT, dirty_at TEXT);
CREATE TABLE events (_id INTEGER PRIMARY KEY, name TEXT, hide_times INTEGER, starts_at TEXT, start_time TEXT, end_time TEXT,
  sort_starts_at TEXT, sort_ends_at TEXT, position INTEGER, speakers_json TEXT, location_name TEXT,
  listable_category_terms TEXT, check_in_type TEXT, check_in_code TEXT, check_in_starts_at TEXT, check_in_ends_at TEXT,
  check_outs_enabled INTEGER);
CREATE TABLE assigned_events (_id INTEGER PRIMARY KEY);
CREATE TABLE attendees (_id INTEGER PRIMARY KEY, name TEXT, photo_url TEXT, receives_messages INTEGER);
CREATE TABLE speakers (_id INTEGER PRIMARY KEY, photo_url TEXT);
CREATE TABLE members (_id INTEGER PRIMARY KEY, image_url TEXT);
CREATE TABLE videos (_id INTEGER PRIMARY KEY, playlist_url TEXT, media_url TEXT, media_uuid TEXT, media_secret TEXT);
CREATE TABLE check_ins (id INTEGER PRIMARY KEY, kind TEXT, resource_id INTEGER, code TEXT, checked_in_at TEXT,
  checked_out_at TEXT, dirty_at TEXT);
CREATE TABLE likes (_id INTEGER PRIMARY KEY, entity_id INTEGER, kind TEXT, removed_at TEXT, dirty_at TEXT);
CREATE TABLE social_objects (_id INTEGER PRIMARY KEY, kind TEXT);
CREATE TABLE tracks (_id INTEGER PRIMARY KEY, track_id INTEGER, name TEXT, color TEXT, position INTEGER);
CREATE TABLE media_objects (_id INTEGER PRIMARY KEY);
CREATE TABLE pages (_id INTEGER PRIMARY KEY);
CREATE TABLE events_surveys (_id INTEGER PRIMARY KEY, event_id INTEGER, survey_id INTEGER);
CREATE TABLE meetings_surveys (_id INTEGER PRIMARY KEY, meeting_id INTEGER, survey_id INTEGER);
CREATE TABLE events_tracks (event_id INTEGER, track_id INTEGER);
CREATE TABLE events_videos (event_id INTEGER, video_id INTEGER);
CREATE TABLE videos_terms (video_id INTEGER, term_id INTEGER);
