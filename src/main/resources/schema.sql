-- Tables of the admin back end. Loading this file drops and recreates them.
DROP TABLE IF EXISTS data_versions, friendships, group_members, `groups`, users;

CREATE TABLE users (
  id INT AUTO_INCREMENT PRIMARY KEY,
  phone VARCHAR(32) NOT NULL,
  nickname VARCHAR(64),
  portraitUri VARCHAR(256) NOT NULL DEFAULT '',
  groupCount INT NOT NULL DEFAULT 0,
  isBoss INT NOT NULL DEFAULT 0,
  timestamp BIGINT NOT NULL DEFAULT 0,
  createdAt DATETIME,
  updatedAt DATETIME,
  deletedAt DATETIME NULL
);

CREATE TABLE `groups` (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(64) NOT NULL,
  creatorId INT NOT NULL,
  memberCount INT NOT NULL DEFAULT 0,
  maxMemberCount INT NOT NULL DEFAULT 500,
  isort INT NOT NULL DEFAULT 0,
  timestamp BIGINT NOT NULL DEFAULT 0,
  createdAt DATETIME,
  updatedAt DATETIME,
  deletedAt DATETIME NULL
);

CREATE TABLE group_members (
  id INT AUTO_INCREMENT PRIMARY KEY,
  groupId INT NOT NULL,
  memberId INT NOT NULL,
  displayName VARCHAR(64) NOT NULL DEFAULT '',
  role INT NOT NULL,
  isDeleted INT NOT NULL DEFAULT 0,
  timestamp BIGINT NOT NULL DEFAULT 0,
  createdAt DATETIME,
  updatedAt DATETIME
);

CREATE TABLE friendships (
  id INT AUTO_INCREMENT PRIMARY KEY,
  userId INT NOT NULL,
  friendId INT NOT NULL,
  status INT NOT NULL
);

CREATE TABLE data_versions (
  userId INT PRIMARY KEY,
  userVersion BIGINT NOT NULL DEFAULT 0,
  friendshipVersion BIGINT NOT NULL DEFAULT 0,
  groupVersion BIGINT NOT NULL DEFAULT 0,
  groupMemberVersion BIGINT NOT NULL DEFAULT 0
);
