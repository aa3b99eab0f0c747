package com.zenretec.ads;

import java.util.Map;

/**
 * Values from targetingParams are sent under these keys. Codes such as ethnicity and education are
 * strings, and the same digits mean different things under different keys.
 */
public interface TargetingParamsListener {

	/**
	 *  Special value for gender - female
	 */
	public static final String kPAAdGenderFemale = "f";
	/**
	 *  Special value for gender - male
	 */
	public static final String kPAAdGenderMale = "m";
	
    //Use ethnicity in the params to be able to match target audience.
    
    /**
     * <p>Special value for ethnicity - African American</p>
     */
    public static final String kPAAdEthnicAfricanAmerican = "0";
    
    /**
     * <p>Special value for ethnicity - Asian-American</p>
     */
    public static final String kPAAdEthnicAsianAmerican = "1";
    
    /**
     * <p>Special value for ethnicity - Mediterranean European (Greek, Italian, Portuguese,
     * Spanish)</p>
     */
    public static final String kPAAdEthnicMediterranean = "2";
    

    /**
     * <p>Special value for ethnicity - American Indian/ Native American</p> 
     */
    public static final String kPAAdEthnicNativeAmerican = "3";
    
   /**
    * <p>Special value for ethnicity - Scandinavian (Danish, Finnish, Norwegian, Swedish)</p>
    */
    public static final String kPAAdEthnicScandinavian = "4";
    
    /**
     * <p>Special value for ethnicity - Polynesian (Fijian, Hawaiian, Samoan, Tahitian, and
     * Tongan)</p>
     */
    public static final String kPAAdEthnicPolynesian = "5";
    
    /**
     * <p>Special value for ethnicity - Middle East (Near Eastern, Persian)</p>
     */
    public static final String kPAAdEthnicMiddleEastern = "6";
    
    /**
     * <p>Special value for ethnicity - Jewish (Hebrew)</p> 
     */
    public static final String kPAAdEthnicJewish = "7";
    
    /**
     * <p>Special value for ethnicity - Western European (French, German)</p>
     */
    public static final String kPAAdEthnicWesternEuropean = "8";
    
    /**
     * <p>Special value for ethnicity - Eastern European (Balts, Bulgarian, Czech, Estonian,
     * Hungarian,Latvian, Lithuanian, Polish, Romanian, Rumanian, Slovak, Vend, Yugoslav)</p>
     */
    public static final String kPAAdEthnicEasternEuropean = "9";
    
    /**
     * <p>Special value for ethnicity - Miscellaeous, Other (Armenian, any European catch-all
     * including European Jew, Russian,Turkic, 
     * any undistinguishable White or Caucasian, Mixed Race)</p>
     */
    public static final String kPAAdEthnicMiscellaneousOther = "10";
    
    /**
     * <p>Special value for ethnicity - Oceania (Australian, Samoan, Tongan, Maori,
     * Melanesian,Micronesian, Polynesian etc - prefer Polynesian if Pacific Islander and origin
     * obvious)</p>
     */
    public static final String kPAAdEthnicOceania = "11";
    
    /**
     * <p>Special value for ethnicity - Hispanic (Any Hispanic, regardless of racial profiling)</p>
     */
    public static final String kPAAdEthnicHispanic = "12";
    

    /**
     * <p>Special value for education - High School</p>
     */
    public static final String kPAAdEduHighSchool = "0";
    

    /**
     * <p>Special value for education - College</p>
     */
    public static final String kPAAdEduCollege = "1";
    
    /**
     * <p>Special value for education - Bachelor</p>
     */
    public static final String kPAAdEduBachelor = "2";
    
    /**
     * <p>Special value for education - Graduate</p>
     */
    public static final String kPAAdEduGraduate = "3";
    

    /**
     *  <p>Special value for income: before 15000 (US dollars)</p>
     */
    public static final String kPAAdIncome15000 = "1";
    
    /**
     *  <p>Special value for income: 15000 - 19999 (US dollars)</p>
     */
    public static final String kPAAdIncome15000_19999 = "2";
    
    /**
     * <p>Special value for income: 20000 - 29999 (US dollars)</p>
     */
    public static final String kPAAdIncome20000_29999 = "3";
    
    /**
     * <p>Special value for income: 30000 - 39999 (US dollars)</p>
     */
    public static final String kPAAdIncome30000_39999 = "4";
    
    /**
     *  <p>Special value for income: 40000 - 49999 (US dollars)</p>
     */
    public static final String kPAAdIncome40000_49999 = "5";
    
    /**
     * <p>Special value for income: 50000 - 74999 (US dollars)</p>
     */
    public static final String kPAAdIncome50000_74999 = "6";


    /**
     * <p>Special value for income: 75000 - 99999 (US dollars)</p>
     */
    public static final String kPAAdIncome75000_99999 = "7";


    /**
     * <p>Special value for income: 100000 - 124999 (US dollars)</p>
     */
    public static final String kPAAdIncome100000_124999 = "8";


    /**
     * <p>Special value for income: 125000 - 149999 (US dollars)</p>
     */
    public static final String kPAAdIncome125000_149999 = "9";


    /**
     * <p>Special value for income: 150000 and more (US dollars)</p>
     */
    public static final String kPAAdIncome150000 = "10";




    /**
	 * <p>Special value for marital status - single</p>
	 */
	public static final String kPAAdMaritalSingle = "0";
	
	/**
	 * <p>Special value for marital status - married</p>
	 */
	public static final String kPAAdMaritalMarried = "1";
	
	/**
	 * <p>Special key for targeting by age</p>
	 */
	public static final String kPAAdTargetPropertyAge = "age";
	
	/**
	 * <p>Special key for targeting by ethnicity</p>
	 */
	public static final String kPAAdTargetPropertyEth = "eth";
	
	/**
	 * <p>Special key for targeting by education</p>
	 */
	public static final String kPAAdTargetPropertyEdu = "edu";
	
	/**
	 * <p>Special key for targeting by income</p>
	 */
	public static final String kPAAdTargetPropertyIncome = "income";
	
	/**
	 * <p>Special key for targeting by gender</p>
	 */
	public static final String kPAAdTargetPropertyGender = "gender";
	
	/**
	 * <p>Special key for targeting by marital status</p>
	 */
	public static final String kPAAdTargetPropertyMarital = "marital";
	
	/**
	 * <p>Special key for targeting by keywords</p>
	 */
	public static final String kPAAdTargetPropertyKeywords = "keywords";

	/**
	 * <p>Receives targeting parameters dynamically.</p>
	 * 
	 * @return {@link Map} of targeting parameters names with its values 
	 */
	Map<String, Object> targetingParams();
}
