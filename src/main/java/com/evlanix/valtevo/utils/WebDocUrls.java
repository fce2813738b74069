/*
 * Holds relative paths of the server's web documents, such as the teacher manual, the policies,
 * the help pages and the level test.
 */
package com.evlanix.valtevo.utils;

public class WebDocUrls {
	
	public static final String TEACHER_MANUAL_URL = "/mobile/docs/manual.html";
	
	public static final String REGISTER_POLICY_URL = "/mobile/docs/registration.html";
	
	public static final String APPLY_AS_TEACHER_POLICY_URL = "/mobile/docs/seller.html";
	
	public static final String TEACHER_UPGRADING_POLICY_URL = "/mobile/docs/upgrading.html";
	
	public static final String SUBMIT_MATERIAL_DESC_URL = "/mobile/docs/submit_request.html";
	
	public static final String CLASS_MATERIALS_URL = "/mobile/topic_card/index.html";

	public static final String HELP_DOCS_URL = "/mobile/help/index";

    /**
     * Ends with #, so anything appended becomes the URL fragment.
     */
    public static final String LEVEL_TEST_URL = "/mobile/exam/app/index.html#";
}
