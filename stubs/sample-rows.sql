-- The rows that the sample pages need: their categories and enterprises.
INSERT IGNORE INTO product_type (puid, product_type_name, lableName) VALUES
  ('sample-type-phone', '手机', '手机'),
  ('sample-type-ac', '空调', '空调'),
  ('sample-type-tv', '平板电视', '平板电视'),
  ('sample-type-fridge', '冰箱', '冰箱'),
  ('sample-type-washer', '洗衣机', '洗衣机');
INSERT IGNORE INTO enterprise_info (puid, enterprise_name) VALUES
  ('sample-enterprise-gree', '珠海格力电器股份有限公司'),
  ('sample-enterprise-hisense', '海信集团有限公司'),
  ('sample-enterprise-haier', '海尔集团公司'),
  ('sample-enterprise-littleswan', '无锡小天鹅股份有限公司');
