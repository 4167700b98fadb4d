-- The cloud tables the app reads and writes through com.mob.storage.MSCQL (H2, MySQL mode).
-- object_id, create_at and update_at are filled by the store; dates are written as the beans parse them.
CREATE DOMAIN OBJECT_ID AS VARCHAR(36) DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36));
CREATE DOMAIN STAMP AS VARCHAR(32) DEFAULT FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd''T''HH:mm:ss.SSSZ');

CREATE TABLE tt_label (object_id OBJECT_ID PRIMARY KEY, create_at STAMP, update_at STAMP,
  label_name VARCHAR(64));
CREATE TABLE tt_match_intent (object_id OBJECT_ID PRIMARY KEY, create_at STAMP, update_at STAMP,
  src_user_id VARCHAR(64), desc_user_id VARCHAR(64));
CREATE TABLE tt_match_contacts (object_id OBJECT_ID PRIMARY KEY, create_at STAMP, update_at STAMP,
  src_user_id VARCHAR(64), desc_user_id VARCHAR(64));
CREATE TABLE tt_user_img (object_id OBJECT_ID PRIMARY KEY, create_at STAMP, update_at STAMP,
  user_id VARCHAR(64), img_url VARCHAR(1024), img_url_medium VARCHAR(1024), img_url_small VARCHAR(1024), sort INT);
CREATE TABLE tt_user_report (object_id OBJECT_ID PRIMARY KEY, create_at STAMP, update_at STAMP,
  src_user_id VARCHAR(64), target_user_id VARCHAR(64), target_user_nick VARCHAR(255), report_reason VARCHAR(255),
  related_img VARCHAR(1024), comment VARCHAR(2048));
CREATE TABLE about_info (object_id OBJECT_ID PRIMARY KEY, create_at STAMP, update_at STAMP,
  app_name VARCHAR(255), app_icon VARCHAR(1024), about_desc VARCHAR(4096), company_name VARCHAR(255), copyright VARCHAR(255));
CREATE TABLE feedback (object_id OBJECT_ID PRIMARY KEY, create_at STAMP, update_at STAMP,
  feedback_id INT AUTO_INCREMENT, user_id VARCHAR(64), user_nickname VARCHAR(255), user_contact VARCHAR(255),
  user_contact_type VARCHAR(32), content VARCHAR(4096), pics VARCHAR(8192), device_type INT, fix_status INT);
CREATE TABLE version_remind (object_id OBJECT_ID PRIMARY KEY, create_at STAMP, update_at STAMP,
  version_code INT, version_name VARCHAR(64), remind_decs VARCHAR(4096), download_url VARCHAR(1024), md5 VARCHAR(32),
  is_constraint BOOLEAN, platform INT);
CREATE TABLE splash_config (object_id OBJECT_ID PRIMARY KEY, create_at STAMP, update_at STAMP,
  image_url VARCHAR(1024), jump_link VARCHAR(1024), online_status INT, device_type INT,
  post_start_time TIMESTAMP, post_end_time TIMESTAMP);
