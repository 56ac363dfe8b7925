/*
 * Holds app-wide state in one lazily created instance. It covers login and account details,
 * feature and membership flags, notice settings, and the lists of news items, embassies and
 * pharmacies. It also keeps the embassy and location type chosen for a detail screen. Screens
 * write through the setters, and other screens read the values later through getInstance. Every
 * string field starts as an empty string and every list starts empty, so getters return non-null
 * values until a caller stores null.
 */
package syvaza.android.v1;

import java.util.ArrayList;

public class Globals {
    static final String MSG_KEY = "m";
    /**
     * Created on the first getInstance call and then held in this static field for as long as the
     * class stays loaded.
     */
    private static Globals instance;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private Globals() {
    }

    private ArrayList<NewsSpotlight> newsItems = new ArrayList<>();
    /**
     * Replaced wholesale by setEmbassies; EmbassyLocator reads it to draw markers and to find the
     * embassy behind a tapped info window.
     */
    private ArrayList<Embassy> embassies = new ArrayList<>();
    private ArrayList<Embassy> pharmacies = new ArrayList<>();
    /**
     * Null until a caller picks an entry; EmbassyLocator sets it together with currentLocationType
     * before opening the detail screen.
     */
    private Embassy embassyToLoad;
    private String urlToLoad = "";
    private String loginResult = "";
    private String loginAccountNumber = "";
    private String loginClientName = "";
    private String loginPhoneDomestic = "";
    private String loginPhoneInternational = "";
    private String loginProvidedName = "";
    private String loginDistance = "";
    private String loginUnits = "";
    /**
     * These membership and feature flags are kept as strings rather than booleans, so what counts
     * as on or off is decided by the values their writers store.
     */
    private String cignaMember = "";
    private String medsureMember = "";
    private String mtiMember = "";
    private String bupaMember = "";
    private String smoOnly = "";
    private String customBranding = "";
    private String customBrandingImage = "";
    private String voipEnabled = "";
    private String outOfCountryOnly = "";
    private String noticeActive = "";
    private String noticeURL = "";
    private String noticeName = "";
    private String currentLocationType = "";
    private String customServices = "";
    private String customConditions = "";
    private String hideStudents = "";
    private String customEmail = "";

    public void setCustomBranding(String customBranding){
        this.customBranding = customBranding;
    }
    public String getCustomBranding(){
        return customBranding;
    }

    public void setCustomBrandingImage(String customBrandingImage){
        this.customBrandingImage = customBrandingImage;
    }
    public String getCustomBrandingImage(){
        return customBrandingImage;
    }

    /**
     * Setters keep the caller's list itself rather than a copy, and getters hand that same list
     * back, so changes made through either reference are seen by every reader.
     */
    public void setNewsItems(ArrayList<NewsSpotlight> newsItems) {
        this.newsItems = newsItems;
    }
    public ArrayList<NewsSpotlight> getNewsItems() {
        return newsItems;
    }
    public void setEmbassies(ArrayList<Embassy> embassies) {
        this.embassies = embassies;
    }
    public ArrayList<Embassy> getEmbassies() {
        return embassies;
    }
    /**
     * Pharmacy entries reuse the Embassy type.
     */
    public void setPharmacies(ArrayList<Embassy> pharmacies) {
        this.pharmacies = pharmacies;
    }
    public ArrayList<Embassy> getPharmacies() {
        return pharmacies;
    }
    public void setEmbassyToLoad(Embassy embassyToLoad) {
        this.embassyToLoad = embassyToLoad;
    }
    public Embassy getEmbassyToLoad() {
        return embassyToLoad;
    }
    public void setUrlToLoad(String urlToLoad){
        this.urlToLoad = urlToLoad;
    }
    public String getUrlToLoad(){
        return urlToLoad;
    }
    public void setLoginResult(String loginResult){
        this.loginResult = loginResult;
    }
    public String getLoginResult(){
        return loginResult;
    }
    public void setLoginClientName(String loginClientName){
        this.loginClientName = loginClientName;
    }
    public String getLoginClientName(){
        return loginClientName;
    }
    public void setLoginAccountNumber(String loginAccountNumber){
        this.loginAccountNumber = loginAccountNumber;
    }
    public String getLoginAccountNumber(){
        return loginAccountNumber;
    }
    public void setLoginUnits(String loginUnits){
        this.loginUnits = loginUnits;
    }
    public String getLoginUnits(){
        return loginUnits;
    }
    public void setLoginDistance(String loginDistance){
        this.loginDistance = loginDistance;
    }
    public String getLoginDistance(){
        return loginDistance;
    }
    public void setCignaMember(String cignaMember){
        this.cignaMember = cignaMember;
    }
    public String getCignaMember(){
        return cignaMember;
    }
    public void setMedsureMember(String medsureMember){
        this.medsureMember = medsureMember;
    }
    public String getMedsureMember(){
        return medsureMember;
    }
    public void setMtiMember(String mtiMember){
        this.mtiMember = mtiMember;
    }
    public String getMtiMember(){
        return mtiMember;
    }
    public void setBupaMember(String bupaMember){
        this.bupaMember = bupaMember;
    }
    public String getBupaMember(){
        return bupaMember;
    }
    public void setLoginPhoneDomestic(String loginPhoneDomestic){this.loginPhoneDomestic = loginPhoneDomestic;}
    public String getLoginPhoneDomestic(){return loginPhoneDomestic;}
    public void setLoginPhoneInternational(String loginPhoneInternational){this.loginPhoneInternational = loginPhoneInternational;}
    public String getLoginPhoneInternational(){return loginPhoneInternational;}
    public void setLoginProvidedName(String loginProvidedName){this.loginProvidedName = loginProvidedName;}
    public String getLoginProvidedName(){return loginProvidedName;}
    public void setVoipEnabled(String voipEnabled){this.voipEnabled = voipEnabled;}
    public String getVoipEnabled(){return voipEnabled;}
    public void setSmoOnly(String smoOnly){this.smoOnly = smoOnly;}
    public String getSmoOnly(){return smoOnly;}
    public void setOutOfCountryOnly(String outOfCountryOnly) {this.outOfCountryOnly = outOfCountryOnly;}
    public String getOutOfCountryOnly(){return outOfCountryOnly;}
    /**
     * EmbassyLocator sets this to "Embassy" at the same time as embassyToLoad.
     */
    public void setCurrentLocationType(String currentLocationType){this.currentLocationType = currentLocationType;}
    public String getCurrentLocationType(){return currentLocationType;}
    public void setNoticeActive(String active){this.noticeActive = active;}
    public String getNoticeActive(){return noticeActive;}
    public void setNoticeURL(String noticeURL){this.noticeURL = noticeURL;}
    public String getNoticeURL(){return noticeURL;}
    public void setNoticeName(String noticeName){this.noticeName = noticeName;}
    public String getNoticeName(){return noticeName;}
    public void setCustomServices(String customServices){
        this.customServices = customServices;
    }
    public String getCustomServices(){
        return customServices;
    }
    public void setCustomConditions(String customConditions){
        this.customConditions = customConditions;
    }
    public String getCustomConditions() {
        return customConditions;
    }
    public void setHideStudents(String hideStudents){this.hideStudents = hideStudents;}
    public String getCustomEmail(){return customEmail;}
    public void setCustomEmail(String customEmail){this.customEmail = customEmail;}
    public String getHideStudents(){
        return hideStudents;
    }

    /**
     * Synchronising on the class makes the null check and the creation one step, so two threads
     * calling at the same time still end up sharing a single instance.
     */
    public static synchronized Globals getInstance(){
        if (instance == null){
            instance = new Globals();
        }
        return instance;
    }
}
