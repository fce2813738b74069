/*
 * Compile-time switches for test-only features: choosing the test host, a settings entry, a banner
 * and test account names, all off.
 */
package com.evlanix.valtevo.config;

public class TestConfig {
	//测试环境
	public static final boolean ALLOW_CHOOSE_TEST_ENVIRONMENT = false;
	public static final boolean ALLOW_SHOW_TEST_ENTRANCE_IN_SYSTEM_CONFIG = false;
	public static final boolean ALLOW_SHOW_TESTING_BANNER = false;
	public static final boolean ALLOW_TEST_ACCOUNT_NAME = false;
}
