-- The tags offered by the profile's tags dialog.
INSERT INTO tt_label (label_name) VALUES ('旅行'), ('音乐'), ('电影'), ('美食'), ('运动'), ('摄影'), ('阅读'), ('游戏'), ('宠物'), ('健身');
