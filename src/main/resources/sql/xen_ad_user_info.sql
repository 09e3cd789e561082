-- Table the AD/Xen user report reads: one row per member of each configured AD group, security group
-- (SG) or OU, written by com.eg.EgSecurityGroupThread (positional insert, in this column order).
CREATE TABLE XEN_AD_USER_INFO (
	AD_GROUP_NAME VARCHAR(256),
	AD_GROUP_KEY VARCHAR(1024),
	USER_NAME VARCHAR(256),
	DOMAIN_NAME VARCHAR(256),
	XEN_USER_NAME VARCHAR(256)
)
