package com.zenretec.ads;

import java.util.Map;

/**
 * The key strings are the same as the targeting keys, with location fields and a test-mode flag
 * added.
 */
public interface TestingParamsListener {
    
    /**
     * <p>Special key for testing by age </p>
     */
    public static final String kPAAdTestingParamAge = "age";
    
    /**
     * <p>Special key for testing by ethnicity</p>
     */
    public static final String kPAAdTestingParamEthnicity = "eth";
    
    /**
     * <p>Special key for testing by education</p>
     */
    public static final String kPAAdTestingParamEducation = "edu";
    
    /**
     * <p>Special key for testing by income</p>
     */
    public static final String kPAAdTestingParamIncome = "income";
    
    /**
     * <p>Special key for testing by gender</p>
     */
    public static final String kPAAdTestingParamGender = "gender";
    
    /**
     * <p>Special key for testing by marital status</p>
     */
    public static final String kPAAdTestingParamMarital = "marital";
    
    /**
     * <p>Special key for testing by keywords</p>
     */
    public static final String kPAAdTestingParamKeyWords = "keywords";
    
    /**
     * <p>Special key for testing by geolocation</p>
     */
    public static final String kPAAdTestingParamLon = "lon";
    
    /**
     * <p>Special key for testing by geolocation</p>
     */
    public static final String kPAAdTestingParamLat = "lat";
    
    /**
     * <p>Special key for testing by geolocation</p>
     */
    
    public static final String kPAAdTestingParamCity = "city";
    /**
     * <p>Special key for testing by geolocation</p>
     */
    public static final String kPAAdTestingParamCountry = "country";
    /**
     * <p>Special key for testing by geolocation</p>
     */
    public static final String kPAAdTestingParamPostal = "postal";
    /**
     * <p>Special key for testing by geolocation</p>
     */
    public static final String kPAAdTestingParamRegion = "region";
    /**
	 * <p>Special key for testing mode</p>
	 */
	public static final String kPAAdTestingParamTest = "test";
	
	/**
	 * Returns test values keyed by the constants above.
	 */
	Map<String, Object> testingParams();
}
