-- Tables of the crawler's product data. Columns stand in the order the code reads them by position.
CREATE TABLE IF NOT EXISTS product_info (
  puid VARCHAR(64) NOT NULL PRIMARY KEY,
  enterprise_qualification_id VARCHAR(64),
  product_name VARCHAR(512),
  manufacturers VARCHAR(255),
  product_type VARCHAR(255),
  brand VARCHAR(255),
  file_path VARCHAR(1024),
  product_color VARCHAR(255),
  product_detail TEXT,
  add_time VARCHAR(32),
  product_type_id VARCHAR(64),
  labelName VARCHAR(512)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS product_price (
  puid VARCHAR(64) NOT NULL PRIMARY KEY,
  product_puid VARCHAR(64),
  shop_name VARCHAR(255),
  shop_price VARCHAR(64),
  add_time VARCHAR(32),
  shop_logo VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS product_info_brand (
  puid VARCHAR(64) NOT NULL PRIMARY KEY,
  brand_name VARCHAR(255),
  brand_logo VARCHAR(255),
  user_name VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS product_type (
  puid VARCHAR(64) NOT NULL PRIMARY KEY,
  product_type_name VARCHAR(255),
  lableName VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS product_evaluation (
  puid VARCHAR(64),
  product_type VARCHAR(255),
  product_source VARCHAR(255),
  evaluation_content TEXT,
  product_price VARCHAR(64),
  nickname VARCHAR(255),
  evaluation_time VARCHAR(32),
  grab_time VARCHAR(32),
  product_puid VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS enterprise_info (
  puid VARCHAR(64) NOT NULL PRIMARY KEY,
  enterprise_name VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;
